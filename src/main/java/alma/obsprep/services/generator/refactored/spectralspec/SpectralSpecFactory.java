/*
 * Builds the SpectralSpec used for each scan intent of a scheduling block: a worker chosen by
 * requested array produces a named group of candidate specs, one is picked by observation type,
 * and its correlator dump, channel-average and integration durations are then computed. Selection
 * depends on whether the setup is single continuum, whether TDM is needed, and whether the array
 * is total power (TP), in which case TP-specific correlator settings, data products and durations
 * overwrite the generic ones. Durations start from a fixed per-correlator, per-mode table refined
 * by CorrelatorExpert, with optional 90 degree Walsh switching and a data-rate-driven integration
 * time for long-baseline 12-m configurations. The generation context given to the constructor
 * supplies the array, SB type, configuration and goal to most steps. The chosen spec is changed in
 * place, except the TP amplitude calibrator, which is replaced by a topocentric copy.
 */
package alma.obsprep.services.generator.refactored.spectralspec;

import alma.hla.runtime.obsprep.bo.ValueUnitPair;
import alma.hla.runtime.obsprep.util.Log;
import alma.observatorycharacteristics.policies.AlmaPolicies;
import alma.obsprep.bo.enumerations.Antenna;
import alma.obsprep.bo.enumerations.CorrelatorType;
import alma.obsprep.bo.obsproject.Rectangle;
import alma.obsprep.bo.obsproject.ScienceGoal;
import alma.obsprep.bo.obsproject.SpectralSetupParameters;
import alma.obsprep.bo.obsproject.TargetParameters;
import alma.obsprep.bo.obsproject.TargetWithIntent;
import alma.obsprep.bo.schedblock.ACACorrelatorConfiguration;
import alma.obsprep.bo.schedblock.ACAPhaseSwitchingConfiguration;
import alma.obsprep.bo.schedblock.ACASpectrometerCorrelatorConfiguration;
import alma.obsprep.bo.schedblock.AbstractBaseBandConfig;
import alma.obsprep.bo.schedblock.AbstractCorrelatorConfiguration;
import alma.obsprep.bo.schedblock.BLCorrelatorConfiguration;
import alma.obsprep.bo.schedblock.FrequencySetup;
import alma.obsprep.bo.schedblock.SpectralSpec;
import alma.obsprep.services.experts.Configuration;
import alma.obsprep.services.experts.CorrelatorExpert;
import alma.obsprep.services.experts.MinBoundingBoxExpert;
import alma.obsprep.services.generator.WizardSBGenerationException;
import alma.obsprep.services.generator.refactored.DGCExpert;
import alma.obsprep.services.generator.refactored.ObsType;
import alma.obsprep.services.generator.refactored.RequestedArray;
import alma.obsprep.services.generator.refactored.SchedBlockWorker;
import alma.obsprep.services.generator.refactored.sbbuilder.SBGenerationContext;
import alma.obsprep.services.generator.refactored.sbbuilder.SBGeneratorTemplate;
import alma.valuetypes.Angle;
import alma.valuetypes.DataRate;
import alma.valuetypes.Frequency;
import alma.valuetypes.Time;
import alma.valuetypes.UserAngle;
import alma.valuetypes.Velocity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

/**
 * This class creates SpectralSpec
 */
public class SpectralSpecFactory {

    /**
     * Keys into the map returned by SpectralSpecWorker.getSpectralSpecGroup; each names one
     * candidate spec for a group of intents.
     */
    public static final String TDM_PHASE = "TDMPhase";
    static final String FDM_PHASE = "FDMPhase";
    static final String DELAY = "DELAY";
    static final String TDMATM = "TDMATM";
    static final String FOCUS = "FOCUS";
    static final String SCIENCE = "SCIENCE";
    static final String POINTING = "POINTING";
    /**
     * Set once by the constructor and read by most instance methods for the requested array, SB
     * type, array configuration and goal.
     */
    private SBGenerationContext sbContext = null;

    /**
     * Second-level key of desiredCorrelatorParameterTimes, choosing time-division or
     * frequency-division mode values.
     */
    private enum SpectralMode {FDM, TDM}

    /**
     * Third-level key of desiredCorrelatorParameterTimes: the dump duration is stored in
     * milliseconds, the other two in seconds.
     */
    private enum TimeTypes {DUMPDURATION, CHANNELAVG, INTEGRATIONTIME}

    /**
     * Read-only table correlator type -> spectral mode -> time type -> requested value; filled
     * once by the static initialiser at the end of the class.
     */
    private static final Map<CorrelatorType, Map<SpectralMode, Map<TimeTypes, Double>>> desiredCorrelatorParameterTimes;

	public SpectralSpecFactory(final @NonNull SBGenerationContext sbContext) {
		this.sbContext = sbContext;
	}

    public SpectralSpec getSpectralSpec(final @NonNull SpectralSetupParameters ssp,
            final @NonNull Velocity v, final @NonNull TargetWithIntent target) {
        // Only the target's observation type matters here; the rest of the target is not used.
        return getSpectralSpec(ssp, v, target.getObsType());
    }

    /**
     * Get the spectral spec for the given observation type.
     * @param ssp
     * @param v
     * @param obsType
     * @return SpectralSpec for the given obstype
     */
    public SpectralSpec getSpectralSpec(final @NonNull SpectralSetupParameters ssp,
            final @NonNull Velocity v, final @NonNull ObsType obsType) {
        // The spectral spec worker is either an ACA or a BL spectral spec worker, depending on the array
        final SpectralSpecWorker specWorker = getSpectralSpecWorker(ssp, v);
        // A new worker, and so a new group, is built on each call; selection and time calculation
        // below act on the specs in that group.
        final Map<String, SpectralSpec> spectralSpecMap = specWorker.getSpectralSpecGroup();

        return getSpectralSpecFromMap(spectralSpecMap, obsType, ssp);
    }

    /***
     * Get the correct spec for the given input obstype.
     *
     * @param spectralSpecMap
     * @param obsType
     * @param ssp
     * @return SpectralSpec for given obstype must not be null
     */

    private SpectralSpec getSpectralSpecFromMap(final Map<String, SpectralSpec> spectralSpecMap,
            final @NonNull ObsType obsType, final @NonNull SpectralSetupParameters ssp) {

        SpectralSpec result;

        // The requested array decides TP handling, the TDM need and which specs get TP
        // reconfiguration.
        final @NonNull RequestedArray requestedArray = this.sbContext.getArray();

        // Single continuum forces the TDM path for every obs type except DGC reference, which
        // still goes through the normal selection below so it can pick a DGC spec.
        if (ssp.isSingleContinuum()) {
            if (!obsType.equals(ObsType.DGCREFERENCE)) {
                // single continuum takes priority over any other settings
                result = getTDMSpectralSpec(spectralSpecMap, obsType, requestedArray, ssp);
                return result; // return
            }
        }

        // Whether TDM is needed is decided by the setup parameters for this array; it only steers
        // the calibrator intents in getSpectralSpec.
        final boolean useTDM = ssp.needsTDMSpec(requestedArray);
        // For TP amplitude calibration TDM is not used
        if (RequestedArray.TP.equals(requestedArray) && ObsType.AMPLITUDE.equals(obsType)) {
            // TP amplitude calibration always takes the non-TDM branch; for example a TP setup
            // needing TDM still gets the SCIENCE spec with FDM timing for AMPLITUDE.
            result = getSpectralSpec(spectralSpecMap, obsType, false, ssp);
        } else {
            result = getSpectralSpec(spectralSpecMap, obsType, useTDM, ssp);
        }
        return result;
    }

    /**
     * Select the spectral spec for the given obstype from the map and calculate its times and durations.
     *
     * @param spectralSpecMap
     * @param obsType
     * @param useTDM
     * @param ssp
     * @return SpectralSpec for given obstype
     */
    private SpectralSpec getSpectralSpec(final @NonNull Map<String, SpectralSpec> spectralSpecMap,
            final @NonNull ObsType obsType, final boolean useTDM, final @NonNull SpectralSetupParameters ssp) {
        // TP drives three choices below: the DELAY spec is used only for TP, FOCUS maps to its own
        // spec only for TP, and TP specs are reconfigured at the end.
        final @NonNull RequestedArray requestedArray = this.sbContext.getArray();
        final boolean isTP = RequestedArray.TP.equals(requestedArray);

        SpectralSpec result;

        // DELAY on any other array has no case of its own and falls to the default branch, getting
        // the SCIENCE spec with FDM timing.
        if (ObsType.DELAY.equals(obsType) && isTP) {
            result = spectralSpecMap.get(DELAY);
            calculateTDMTimeAndDurations(true, result, this.sbContext);
        } else {
            switch (obsType) {
            case AMPLITUDE:
            case BANDPASS:
            case PHASE:
                // Amplitude, bandpass and phase calibrators share one path that chooses between
                // the TDM phase spec and the science spec.
                result = getCalibratorSpectralSpec(spectralSpecMap, useTDM, obsType, requestedArray, true);
                break;
            case DGCREFERENCE:
                // The DGC reference spec is returned without any time or duration calculation
                // here.
                result = getDGCReferenceSpectralSpec(spectralSpecMap, ssp);
                break;
            case ATMOSPHERIC:
                // Atmospheric scans always use the TDM atmosphere spec, whatever useTDM says.
                result = spectralSpecMap.get(TDMATM);
                calculateTDMTimeAndDurations(true, result, this.sbContext);
                break;
            case FOCUS:
                // Non-TP arrays have no focus-specific spec, so focus reuses the pointing spec;
                // Walsh switching is never added for focus or pointing.
                result = spectralSpecMap.get(isTP ? FOCUS : POINTING);
                calculateTDMTimeAndDurations(false, result, this.sbContext);
                break;
            case POINTING:
                result = spectralSpecMap.get(POINTING);
                calculateTDMTimeAndDurations(false, result, this.sbContext);
                break;
            default:
                result = spectralSpecMap.get(SCIENCE);
                // Every other obs type, including SCIENCE, uses the science spec with FDM timing,
                // which itself falls back to TDM timing for a pure-TDM BL spec.
                calculateFDMTimeAndDurations(true, result);
                break;
            }
        }

        if (isTP) {
            // Runs after the generic timing so the TP values replace it; for obs types the TP
            // switch does not handle, this still fails if the setup's parent is not a ScienceGoal.
            configureTPSpectralSpec(result, obsType, ssp);
        }

        return result;
    }

    /**
     * Get the SpectralSpec describing a TDM spectral setup.
     * <p>
     * The spec is taken from the map according to the obstype and array, and its TDM times and durations
     * are calculated. Walsh function switching is not added for focus and pointing.
     *
     * @param ssHash
     * @return SpectralSpec with TDM times and durations
     */

    private SpectralSpec getTDMSpectralSpec(final @NonNull Map<String, SpectralSpec> ssHash,
            final @NonNull ObsType obsType, final @NonNull RequestedArray array,
            final SpectralSetupParameters ssp) {
        // Mirrors the spec choice in getSpectralSpec, but every spec here gets TDM timing,
        // including the SCIENCE spec that any other obs type receives.
        SpectralSpec result = null;

        boolean addWalshFunctionSwitching = true;

        // Focus and pointing both switch Walsh switching off; on non-TP arrays focus again borrows
        // the pointing spec.
        if (ObsType.FOCUS.equals(obsType)) {
            addWalshFunctionSwitching = false;

            if (RequestedArray.TP.equals(array)) {
                result = ssHash.get(SpectralSpecFactory.FOCUS);
            } else {
                result = ssHash.get(SpectralSpecFactory.POINTING);
            }
        } else if (obsType.equals(ObsType.POINTING)) {
            result = ssHash.get(POINTING);
            addWalshFunctionSwitching = false;
        } else {
            // DELAY has its own spec only on TP; elsewhere it gets the SCIENCE spec, as do
            // amplitude, bandpass, phase and atmospheric intents on this path.
            if (obsType.equals(ObsType.DELAY) && RequestedArray.TP.equals(array)) {
                result = ssHash.get(DELAY);
            } else {
                result = ssHash.get(SpectralSpecFactory.SCIENCE);
            }
        }

        // TDM timing runs before the TP reconfiguration so that, for TP, the TP-specific values
        // are the ones left in the spec.
        calculateTDMTimeAndDurations(addWalshFunctionSwitching, result, this.sbContext);
        if (RequestedArray.TP.equals(array)) {
            configureTPSpectralSpec(result, obsType, ssp);
        }

        return result;
    }

    /**
     * Get the spectral spec required for DGC_REF calibration scans. This is either the DGC spec or the bandwidth
     * switching spec for the science goal.
     *
     * @param spectralSpecMap
     * @param ssp
     * @return SpectralSpec must not be null
     */
    public SpectralSpec getDGCReferenceSpectralSpec(final @NonNull Map<String, SpectralSpec> spectralSpecMap,
            final @NonNull SpectralSetupParameters ssp) {
        SpectralSpec result = null;

        // The science goal decides which DGC reference strategies are required.
        final ScienceGoal scienceGoal = ssp.getScienceGoal();

        // Get the DGC reference first. The set is not copied, so the removal and clearing below
        // change the set DGCExpert returned.
        final Set<DGCExpert.DGCTypeEnum> dgcreferenceTypes =
                DGCExpert.dgcObservingStrategiesRequired(scienceGoal, false);

        // None in the set means no usable DGC strategy, which is rejected outright.
        if (dgcreferenceTypes.contains(DGCExpert.DGCTypeEnum.None)) {
            throw new WizardSBGenerationException(
                    "The DGC reference calibrator strategy should be either B2B|BWSW");
        }

        // Remove B2B for 12-m compact SBs
        if (this.sbContext.getSBType().equals(SBGeneratorTemplate.SchedBlockType.TWELVEMCOMPACTCONFIGURATION)) {
            // Example: a compact 12-m SB whose goal requires only band-to-band ends with an empty
            // set here, so the bandwidth-switching spec is chosen below.
            dgcreferenceTypes.remove(DGCExpert.DGCTypeEnum.DGCBandToBand);
        }

        // When every strategy is still required, the set is cut down to the single strategy the
        // expert ranks first, judged with the TDM phase spec of this group.
        if (dgcreferenceTypes.containsAll(DGCExpert.allDGCStrategies)) {
            dgcreferenceTypes.clear();
            dgcreferenceTypes.add(DGCExpert.prioritiseDGCReferenceCalibrationStrategy(scienceGoal, 
                    spectralSpecMap.get(TDM_PHASE)));
        }

        // Band-to-band wins whenever present; any set without it, including an empty one, gives
        // the bandwidth-switching spec.
        if (dgcreferenceTypes.contains(DGCExpert.DGCTypeEnum.DGCBandToBand)) {
            result = spectralSpecMap.get(DGC_REF_B2B);
        } else {
            result = spectralSpecMap.get(DGC_REF_BWSW);
        }
        assert(result != null);

        return result;
    }

    /**
     * Only 12-m requests are handled; for other arrays config stays null and the method returns
     * without changes.
     */
    private void optimiseIntegrationTimeForLongBaselineSpectralSpecs(@NonNull SpectralSpec spectralSpec) {
        final RequestedArray requestedArray = this.sbContext.getArray();
        Configuration config = null;

        if (RequestedArray.TWELVE_M.equals(requestedArray)) {
        	config = sbContext.getConfiguration();

            // A 12-m request without a configuration is logged and aborts generation.
            if (config == null) {
                String message = "A valid configuration should be specified for the 12-m array";
                Log.logger(SpectralSpecFactory.class).warning(message);
                throw new WizardSBGenerationException(message);

            }
        }

        if (config == null) {
            return;
        }
        
        // Short-baseline configurations keep the integration time already set by
        // calculateTimeAndDurations.
        if (config.isLongBaselineConfiguration()) {
            // Depending upon the data rate for the long baseline configuration we might need to modify
            // the integration time, so that the data rate stays below the policy warning threshold
            AbstractCorrelatorConfiguration correlator = spectralSpec.getCorrelatorConfiguration();
            // we need to update the correlator data rate info for the array being used
            // The rate must be recomputed for the control-block array before the spectral spec's
            // instantaneous rate is read below.
            correlator.getDataRateCalculator().updateDataRateForConfig(correlator, requestedArray.getControlBlockArray());
            // Get the instantaneous data rate for the SPECTRAL SPEC (NOT THE CORRELATOR)
            DataRate dataRate = spectralSpec.getInstantaneousDataRate();
            // A null instantaneous rate after the update stops the optimisation before any
            // comparison is made.
            if (dataRate == null) {
                throw new NullPointerException("Illegal argument. The argument cannot be null: instantaneousDataRate");
            }
            // The warning threshold comes from the observatory policies, in megabytes per second,
            // and is the limit the integration time is chosen against.
            DataRate dataRateThresholdHighCorr = DataRate.createDataRate(
            		AlmaPolicies.getInstance().getWarning12mDataRateMBPS(),
            		DataRate.UNIT_MB_S);
            assert (dataRate.isGreaterThan(DataRate.createDataRate()));
            assert (dataRateThresholdHighCorr.getContentInUnits(DataRate.UNIT_MB_S) > 0);
            // Only the BL correlator is tuned; any other correlator on a long-baseline 12-m
            // configuration aborts generation.
            if (correlator instanceof BLCorrelatorConfiguration) {
                // get the channel average time in seconds
                BLCorrelatorConfiguration blCorr = (BLCorrelatorConfiguration) correlator;

                // The integration time must be a multiple the expert derives from the
                // channel-average time, so that time is read first.
                double chanAvgTime = blCorr.getChannelAverageDuration().getContentInUnits(Time.UNIT_S);
                CorrelatorExpert corrExpert = CorrelatorExpert.getInstance(correlator.getCorrelatorType());
                // The below are the rounded off values for 2 and 3 seconds integration time; 
                // start with 2s but if this gives a high data rate, then instead use 3s as the integration time.
                blCorr.setIntegrationDuration(Time.createTime(
                        corrExpert.calcIntegrationDurationInsecs(2.016, chanAvgTime), Time.UNIT_S));
                // The rate is recomputed after each change so the comparison sees the rate for the
                // new integration time.
                blCorr.getDataRateCalculator().updateDataRateForConfig(correlator, requestedArray.getControlBlockArray());
                // The 3 s value is the last step; once set it is kept whatever rate it produces.
                if (spectralSpec.getInstantaneousDataRate().isGreaterThan(dataRateThresholdHighCorr)) {
                    // now set to 3 seconds instead as the previous data rate is above the threshold
                    blCorr.setIntegrationDuration(Time.createTime(
                            corrExpert.calcIntegrationDurationInsecs(3.024, chanAvgTime), Time.UNIT_S));
                    blCorr.getDataRateCalculator().updateDataRateForConfig(correlator, requestedArray.getControlBlockArray());
                }
            } else {
                throw new WizardSBGenerationException("Expected a BL correlator configuration "
                        + "when optimising the integration duration");
            }
        }
    }

    private void configureTPSpectralSpec(final SpectralSpec result, final ObsType obsType, final SpectralSetupParameters spectralSetupParameters) {
        ScienceGoal sg = null;

        // The science goal is taken from the setup's parent, not from the context, and any other
        // parent type aborts generation.
        if (spectralSetupParameters.getParent() instanceof ScienceGoal) {
            sg = (ScienceGoal) spectralSetupParameters.getParent();
        }

        if (sg == null) {
            throw new WizardSBGenerationException("Science goal is null when configuring spectral spec");
        }
        final AbstractCorrelatorConfiguration correlatorConfiguration = result.getAbstractCorrelatorConfiguration();

        // Science and amplitude share one configurator that branches again on obs type; focus and
        // delay share another; other obs types keep the generic settings.
        switch (obsType) {
        case SCIENCE:
            configureTPScienceSpectralSpecs(result, correlatorConfiguration, obsType, spectralSetupParameters);
            break;
        case AMPLITUDE:
            configureTPScienceSpectralSpecs(result, correlatorConfiguration, obsType, spectralSetupParameters);
            break;
        case FOCUS:
            configureTPDelayAndFocusSpectralSpec(result, correlatorConfiguration);
            break;
        case DELAY:
            configureTPDelayAndFocusSpectralSpec(result, correlatorConfiguration);
            break;

        default:
            break;
        }
    }

    /**
     * Derives TP dump and channel-average durations from the size of the region to map on the sky
     * (L), the receiver band and the highest window frequency.
     */
    private void configureTPScienceSBScienceSpectralSpec(final SpectralSpec result, final ObsType obsType,
            final SpectralSetupParameters spectralSetupParameters, AbstractCorrelatorConfiguration correlatorConfiguration) {
        Frequency highestFrequency = null;

        try {
            // The highest frequency of the spec's windows is passed to both duration calculations
            // at the end.
            highestFrequency = result.getFilteredSpectralWindow(SpectralSpec.FilteringCriteria.HIGHESTFREQUENCY);
        } catch (SpectralSpec.IncompleteCorrelatorSetupFoundException e) {
            throw new WizardSBGenerationException(e);
        }

        // Only the first target parameters of the science goal are considered.
        TargetParameters tp = spectralSetupParameters.getScienceGoal().getTargetParameters()[0];

        assert(tp != null);
        Rectangle rect = null;

        // A rectangle pattern gives the mapped rectangle directly; a pointing pattern must be
        // turned into one, and any other pattern leaves rect null, which getL then rejects with a
        // NullPointerException.
        if (tp.isRectanglePattern()) {
            rect = tp.getSingleRectangle().getTPArrayRectangle(result);
        } else if (tp.isPointingPattern()) {
            // A non-mosaic target with several pointings cannot be mapped as one TP field, so
            // generation stops with a message asking for separate field sources.
            if (!tp.isMosaic() && tp.getPointingPattern().getPhaseCenterCoordinates().length > 1) {
                String message = "Multiple pointings that require Total Power must go into separate Field Sources ("
                        + tp.getSourceName() + ") if not mosaic";

                Log.logger(SpectralSpecFactory.class).warning(message);
                throw new WizardSBGenerationException(message);
            }

            if (tp.getPointingPattern().getPhaseCenterCoordinates().length < 1) {
                Log.logger(SpectralSpecFactory.class).warning(
                        "At least one pointing should be specified - " + tp.getSourceName());
                throw new WizardSBGenerationException("At least one pointing should be specified - "
                        + tp.getSourceName());
            }

            // Overlap is required because the pointings are replaced by one bounding rectangle;
            // separate, non-overlapping pointings abort generation.
            boolean pointingsOverlap = false;

            try {
                pointingsOverlap = SchedBlockWorker.isMosaicPointingsOverlapping(tp);
            } catch (SchedBlockWorker.InfiniteBandwithException e) {
                String message =
                        "The bandwidth cannot be calculated - unable to do mosaic spacing checks for target "
                                + tp.getSourceName();

                Log.logger(SpectralSpecFactory.class).warning(message);
                throw new WizardSBGenerationException(message);
            } catch (SchedBlockWorker.NotAMosaicException e) {
                // should not get this..
                throw new RuntimeException("Logic error in determining if target parameters " + tp.getSourceName()
                        + " is a mosaic");
            }

            if (pointingsOverlap) {
                // use the minimum bounding box around the mosaic pointings
                try {
                    rect = MinBoundingBoxExpert.getBoundingRectangle(tp).getTPArrayRectangle(result);
                    Log.logger(SpectralSpecFactory.class).fine(
                            "TP bounding rectangle dimensions (arcsec) are : "
                                    + rect.getLongitudeLength().getContentInUnits(Angle.UNIT_ARCSEC) + " "
                                    + rect.getLatitudeLength().getContentInUnits(Angle.UNIT_ARCSEC));
                } catch (IllegalArgumentException e) {
                    Log.logger(SpectralSpecFactory.class).warning(
                            "Unable to determine minimum bounding box around pointings: " + e.getMessage());
                    throw new WizardSBGenerationException(e);
                }

            } else {
                throw new WizardSBGenerationException("Pointings in mosaic for target " + tp.getSourceName()
                        + " do not overlap");
            }
        }

        final Optional<TargetParameters> targetParametersOptional = Optional.of(tp);
        // For SCIENCE, L is the longer side of the rectangle; see getL.
        ValueUnitPair<Angle> longestDimensionAngle = getL(rect, result, obsType, targetParametersOptional);

        Integer bandNumber = result.getReceiverBand().getNumber();
        // The dump duration comes back in seconds and the channel average in milliseconds,
        // matching the units used in the two setters below.
        double dumpDurationSecs =
                CorrelatorExpert.TPCorrelatorConfiguratorHelper.calcIntegrationDurationInSecs(longestDimensionAngle, bandNumber, highestFrequency, obsType);
        double channelAverage =
                CorrelatorExpert.TPCorrelatorConfiguratorHelper.calculateChannelAverageDurationInMsecs(longestDimensionAngle, bandNumber, highestFrequency, obsType);
        correlatorConfiguration.setIntegrationDuration(Time.createTime(dumpDurationSecs, Time.UNIT_S));
        correlatorConfiguration.setChannelAverageDuration(Time.createTime(channelAverage, Time.UNIT_MS));
    }

    /**
     * Gives TP science and amplitude specs two-LO offsetting, fast CAM, no Walsh switching,
     * autocorrelation-only data products and, for the ACA correlators, a fresh phase-switching
     * setup with 180 degree modulation and demodulation off.
     */
    private void configureTPScienceSpectralSpecs(final SpectralSpec result,
            final AbstractCorrelatorConfiguration correlatorConfiguration, final ObsType obsType,
            final SpectralSetupParameters spectralSetupParameters) {
        correlatorConfiguration.setLOOffsettingMode(AbstractCorrelatorConfiguration.LOOFFSETTINGMODE_TWO_LOS);
        correlatorConfiguration.setEnable180DegreeWalshFunction(false);
        correlatorConfiguration.setEnable90DegreeWalshFunction(false);
        correlatorConfiguration.setCAM(AbstractCorrelatorConfiguration.CAM_FAST);
        // A new phase-switching object replaces any existing one rather than editing it.
        if (correlatorConfiguration instanceof ACACorrelatorConfiguration) {
            final ACACorrelatorConfiguration acaConfig = (ACACorrelatorConfiguration) correlatorConfiguration;
            final ACAPhaseSwitchingConfiguration acaPhaseSwitchingConfiguration =
                    ACAPhaseSwitchingConfiguration.createACAPhaseSwitchingConfiguration();
            acaPhaseSwitchingConfiguration.setDoD180demodulation(false);
            acaPhaseSwitchingConfiguration.setDoD180modulation(false);
            acaConfig.setACAPhaseSwitchingConfiguration(acaPhaseSwitchingConfiguration);
        } else if (correlatorConfiguration instanceof ACASpectrometerCorrelatorConfiguration) {
            final ACASpectrometerCorrelatorConfiguration acaSpectrometerCorrelatorConfiguration =
                    ACASpectrometerCorrelatorConfiguration.class.cast(correlatorConfiguration);
            final ACAPhaseSwitchingConfiguration acaPhaseSwitchingConfiguration =
                    ACAPhaseSwitchingConfiguration.createACAPhaseSwitchingConfiguration();
            acaPhaseSwitchingConfiguration.setDoD180demodulation(false);
            acaPhaseSwitchingConfiguration.setDoD180modulation(false);
            acaSpectrometerCorrelatorConfiguration.setACAPhaseSwitchingConfiguration(acaPhaseSwitchingConfiguration);
        }
       
        // Every baseband is set to autocorrelation only.
        setDataProduct(result, AbstractBaseBandConfig.DATAPRODUCTS_AUTO_ONLY);

        if (ObsType.SCIENCE.equals(obsType)) {
            // Science durations depend on the mapped area and frequency, so they are computed per
            // target.
            configureTPScienceSBScienceSpectralSpec(result, obsType, spectralSetupParameters, correlatorConfiguration);


        } else if (ObsType.AMPLITUDE.equals(obsType)) {
            // Fixed durations for amplitude calibration
            correlatorConfiguration.setIntegrationDuration(Time.createTime(144, Time.UNIT_MS));
            // Example: an amplitude scan ends with integration and channel average both 144 ms,
            // replacing whatever earlier steps set.
            correlatorConfiguration.setChannelAverageDuration(Time.createTime(144, Time.UNIT_MS));
        }
    }

    /**
     * Used for TP focus and delay scans, which keep cross correlations, unlike TP science and
     * amplitude scans.
     */
    private void configureTPDelayAndFocusSpectralSpec(final SpectralSpec result,
            final AbstractCorrelatorConfiguration correlatorConfiguration) {
        // Overwrite whatever is there
        correlatorConfiguration.setChannelAverageDuration(Time.createTime(1.008, Time.UNIT_S));
        // The integration time is ten channel-average periods: 10 x 1.008 s = 10.080 s.
        correlatorConfiguration.setIntegrationDuration(Time.createTime(10.080,Time.UNIT_S));
        setDataProduct(result, AbstractBaseBandConfig.DATAPRODUCTS_CROSS_AND_AUTO);
        // Normal CAM here, where TP science and amplitude use fast CAM.
        correlatorConfiguration.setCAM(AbstractCorrelatorConfiguration.CAM_NORMAL);
        correlatorConfiguration.setLOOffsettingMode(AbstractCorrelatorConfiguration.LOOFFSETTINGMODE_TWO_LOS);
        correlatorConfiguration.setEnable180DegreeWalshFunction(false);
        correlatorConfiguration.setEnable90DegreeWalshFunction(false);
        // Disable 180 degree modulation and demodulation on the ACA correlators
        if (correlatorConfiguration instanceof ACACorrelatorConfiguration) {
            ACACorrelatorConfiguration acaCorrConfig =
                    ACACorrelatorConfiguration.class.cast(correlatorConfiguration);
            ACAPhaseSwitchingConfiguration phaseSwitchingConfiguration =
                    ACAPhaseSwitchingConfiguration.createACAPhaseSwitchingConfiguration();
            phaseSwitchingConfiguration.setDoD180demodulation(false);
            phaseSwitchingConfiguration.setDoD180modulation(false);
            acaCorrConfig.setACAPhaseSwitchingConfiguration(phaseSwitchingConfiguration);
        } else if (correlatorConfiguration instanceof ACASpectrometerCorrelatorConfiguration) {
            final ACASpectrometerCorrelatorConfiguration acaSpectrometerCorrelatorConfiguration =
                    ACASpectrometerCorrelatorConfiguration.class.cast(correlatorConfiguration);
            final ACAPhaseSwitchingConfiguration phaseSwitchingConfiguration =
                    ACAPhaseSwitchingConfiguration.createACAPhaseSwitchingConfiguration();
            phaseSwitchingConfiguration.setDoD180demodulation(false);
            phaseSwitchingConfiguration.setDoD180modulation(false);
            acaSpectrometerCorrelatorConfiguration.setACAPhaseSwitchingConfiguration(phaseSwitchingConfiguration);
        }
    }

    /**
     * Returns a copy of the spec with its baseband centre frequencies Doppler-shifted by the
     * source velocity and marked topocentric; the spec passed in is left untouched by the steps
     * below.
     */
    static SpectralSpec convertToTopo(SpectralSpec ss) {
        SpectralSpec ssClone = ss.deepCopy();

        // Set the velocity first, then doppler shift each base band config
        ssClone.setSourceVelocity(ss.getSourceVelocity().deepCopy());

        // The shift uses the original spec's velocity; the clone received its own copy of it
        // above.
        Velocity velocity = ss.getSourceVelocity();

        // Every baseband of the clone is shifted, so each keeps its place relative to the others.
        for (AbstractBaseBandConfig bb : ssClone.getBaseBandConfig()) {
            bb.setCenterFrequency(velocity.dopplerShift(bb.getCenterFrequency()));
        }

        // modify the doppler reference
        ssClone.getFrequencySetup().setDopplerReference(FrequencySetup.DOPPLERREFERENCE_TOPO);

        // The suffix tells the copy apart from the spec it came from; for example "Band 3 Science"
        // becomes "Band 3 Science (topo)".
        ssClone.setName(ssClone.getName() + " (topo)");

        // The correlator setup is recalculated only after the frequencies are shifted and the
        // reference changed, so it works from the shifted values.
        ssClone.calculateCorrelatorSetup(Velocity.createVelocity());

        // The sideband is updated last, after the correlator setup has been recalculated.
        ssClone.getCorrelatorConfiguration().updateSideband();

        return ssClone;
    }

    /**
     * Calculate the TDM time and durations of the spectral spec and add 90 degree walsh
     * function switching if required.
     * @param addWalshFunctionSwitching
     * @param result
     * @param sbContext
     * @throws WizardSBGenerationException
     */
    public static void calculateTDMTimeAndDurations(final boolean addWalshFunctionSwitching, SpectralSpec result, SBGenerationContext sbContext)
            throws WizardSBGenerationException {
        // Any spec that is not a BL spec is timed with the ACA row of the table.
        CorrelatorType correlatorType  = (result.isBLSpectralSpec())? CorrelatorType.BL: CorrelatorType.ACA;
        double dumpDuration = desiredCorrelatorParameterTimes.get(
        		correlatorType).get(SpectralMode.TDM).get(TimeTypes.DUMPDURATION);
        double channelAverage = desiredCorrelatorParameterTimes.get(
        		correlatorType).get(SpectralMode.TDM).get(TimeTypes.CHANNELAVG);
        double integrationTime = desiredCorrelatorParameterTimes.get(
        		correlatorType).get(SpectralMode.TDM).get(TimeTypes.INTEGRATIONTIME);
        // Example: a BL spec requests a 1000 ms dump, 1.0 s channel average and 2.0 s integration;
        // an ACA spec the same but 1.0 s integration.
        calculateTimeAndDurations(result, dumpDuration, channelAverage, integrationTime);

        if (addWalshFunctionSwitching) {
            // The Walsh flag is read from the goal in the context, not from the setup passed to
            // the callers.
            boolean hasWalshSwitching = sbContext.getGoal().getSpectralSetupParameters().isWalshSwitching();
            AbstractCorrelatorConfiguration acc = result.getAbstractCorrelatorConfiguration();
            if (hasWalshSwitching) {
            	// The configurator is chosen for the concrete correlator configuration and may
            	// further adjust the spec.
            	Walsh90DegConfiguratorFactory.getConfigurator(acc).configureSpectralSpec(sbContext, result);
            }
        }
    }

    /**
     * Calculate the time and durations of the spectral spec and add 90 degree walsh
     * function switching if required.
     *
     * @param addWalshFunctionSwitching
     * @param result
     * @throws WizardSBGenerationException
     */
    private void calculateFDMTimeAndDurations(final boolean addWalshFunctionSwitching, SpectralSpec result)
            throws WizardSBGenerationException {

        // Read before any timing, so a missing goal or setup fails before the spec is changed.
        boolean hasWalshSwitching = this.sbContext.getGoal().getSpectralSetupParameters().isWalshSwitching();
        AbstractCorrelatorConfiguration acc = result.getAbstractCorrelatorConfiguration();

        if (result.isBLSpectralSpec()) {
            // BL spec request
            if (result.isPureTDM()) {
                // A BL spec with only TDM windows takes TDM values even though the FDM path was
                // requested.
                calculateTDMTimeAndDurations(addWalshFunctionSwitching, result, this.sbContext);
            } else {
                double dumpDuration = desiredCorrelatorParameterTimes.get(CorrelatorType.BL).get(SpectralMode.FDM).
                		get(TimeTypes.DUMPDURATION);
                double channelAverage = desiredCorrelatorParameterTimes.get(CorrelatorType.BL).get(SpectralMode.FDM).
                		get(TimeTypes.CHANNELAVG);
                double integrationTime = desiredCorrelatorParameterTimes.get(CorrelatorType.BL).get(SpectralMode.FDM).
                		get(TimeTypes.INTEGRATIONTIME);
                calculateTimeAndDurations(result, dumpDuration, channelAverage, integrationTime);
                // Only BL FDM specs may have their integration time raised for long-baseline 12-m
                // configurations, after the table values are applied.
                optimiseIntegrationTimeForLongBaselineSpectralSpecs(result);
            }
        } else {
            double dumpDuration = desiredCorrelatorParameterTimes.get(CorrelatorType.ACA).get(SpectralMode.FDM).
            		get(TimeTypes.DUMPDURATION);
            double channelAverage = desiredCorrelatorParameterTimes.get(CorrelatorType.ACA).get(SpectralMode.FDM).
            		get(TimeTypes.CHANNELAVG);
            double integrationTime = desiredCorrelatorParameterTimes.get(CorrelatorType.ACA).get(SpectralMode.FDM).
            		get(TimeTypes.INTEGRATIONTIME);
            // ACA FDM specs get the table values with a 10.0 s requested integration and no
            // data-rate optimisation.
            calculateTimeAndDurations(result, dumpDuration, channelAverage, integrationTime);
        }

        // Walsh switching needs both the caller's request and the goal's setting.
        if (hasWalshSwitching && addWalshFunctionSwitching) {
        	Walsh90DegConfiguratorFactory.getConfigurator(acc).configureSpectralSpec(sbContext, result);
        }
    }

    /**
     *
     * @param spectralSpecHash
     * @param doTDM
     * @param obsType
     * @param array
     * @param addWalshFunctionSwitching
     * @return spectral spec for the calibrator intent, either the TDM phase spec or the science spec
     */
    private SpectralSpec getCalibratorSpectralSpec(final Map<String, SpectralSpec> spectralSpecHash, // we have this as an argument to make unit
            // testing easier
            final boolean doTDM, final ObsType obsType, final RequestedArray array, final boolean addWalshFunctionSwitching) {
        // doTDM chooses both the spec (TDM phase or science) and, below, which timing routine runs
        // on it.
        SpectralSpec r;

        if (doTDM) {
            r = spectralSpecHash.get(SpectralSpecFactory.TDM_PHASE);
        } else {
            r = spectralSpecHash.get(SpectralSpecFactory.SCIENCE);
        }

        // The TP amplitude calibrator is first timed with 1000 ms dump, 0.1 s channel average and
        // 0.1 s integration, then replaced by its topocentric copy, so all later steps act on that
        // copy.
        if (RequestedArray.TP.equals(array) && ObsType.AMPLITUDE.equals(obsType)) {
            calculateTimeAndDurations(r, 1000, 0.1, 0.1);
            r = convertToTopo(r);
        }

        if (doTDM) {
            calculateTDMTimeAndDurations(addWalshFunctionSwitching, r, this.sbContext);
        } else {
            calculateFDMTimeAndDurations(addWalshFunctionSwitching, r);
        }

        return r;
    }

    /**
     * Sets the given data-product option on every baseband; a spec with no basebands is left as it
     * is.
     */
    private void setDataProduct(SpectralSpec spectralSpec, String option) {
        for (int i = 0; i < spectralSpec.getBaseBandConfigCount(); ++i) {
            spectralSpec.getBaseBandConfig(i).setDataProducts(option);
        }
    }

    /**
     * For the given requested array, produce a spectral spec worker that produces the spectral spec for it
     *
     * @return a SpectralSpecWorker, must not be null
     */
    private SpectralSpecWorker getSpectralSpecWorker(final @NonNull SpectralSetupParameters ssp,
            final @NonNull Velocity v) {
        final RequestedArray reqArray = this.sbContext.getArray();
        // ACA, TP and 7-m share the ACA worker by default; every other array, assumed 12-m, gets
        // the BL worker.
        switch (reqArray) {
            case ACA: // fall through
            case TP: // fall through
            case SEVEN_M:
                // the system property UseBLCorrForAca selects the BL correlator for these arrays
                if (System.getProperty("UseBLCorrForAca", "false").equalsIgnoreCase("false")) {
                    return new ACASpectralSpecWorker(ssp, v, this.sbContext);
                }

                return new BLSpectralSpecWorker(ssp, v, this.sbContext);
            default: // 12 meter array - assume BL
                return new BLSpectralSpecWorker(ssp, v, this.sbContext);
        }
    }

    /**
     * Method to do the heavy lifting when calculating dump duration, integration time and channel average.
     *
     * @param result
     * @param dumpDuration
     *            - instantaneous dump duration required in milliseconds
     * @param channelAverage
     *            - channel average duration required in seconds
     * @param integrationTime
     *            - integration time required in seconds
	 * @throws WizardSBGenerationException
     */
    private static void calculateTimeAndDurations(
    		SpectralSpec result, double dumpDuration, double channelAverage, double integrationTime)
            throws WizardSBGenerationException {
        // Each step feeds the next: the dump duration limits the channel average, and the channel
        // average limits the integration time.
        AbstractCorrelatorConfiguration correlatorConfiguration = result.getCorrelatorConfiguration();
        CorrelatorExpert corrExpert = CorrelatorExpert.getInstance(
                correlatorConfiguration.getCorrelatorType());
        // Need to re-adjust from milliseconds to seconds for the BL correlator
        double dump = corrExpert.calcDumpDurationInmsecs(dumpDuration) / 1000.0;
        // Only the BL configuration stores a dump duration; other correlators still use the dump
        // value for the two calculations below.
        if (correlatorConfiguration instanceof BLCorrelatorConfiguration) {
            BLCorrelatorConfiguration blCorrelatorConfiguration =
                    BLCorrelatorConfiguration.class.cast(correlatorConfiguration);
            blCorrelatorConfiguration.setDumpDuration(Time.createTimeSec(dump));
        }
        dumpDuration = dump;

        // The channel average is set from the requested value and the adjusted dump, and the
        // integration time is then derived from that stored channel average.
        double channelAverageDuration = corrExpert.calcChannelAverageDurationInsecs(channelAverage, dumpDuration);
        correlatorConfiguration.setChannelAverageDuration(Time.createTimeSec(channelAverageDuration));

        correlatorConfiguration.setIntegrationDuration(Time.createTime(
                corrExpert.calcIntegrationDurationInsecs(integrationTime, channelAverageDuration), Time.UNIT_S));
    }

    /**
     * Given a rectangle, spectral spec and obstype, calculate L
     *
     * @param rect
     * @param ss
     * @param obsType
     * @param tP
     * @return the greater of rect's dimensions for science obstypes. For amplitude cal, 6 times the main beam
     * at the lowest frequency is used.
     */
    public static ValueUnitPair<Angle> getL(Rectangle rect, @NonNull SpectralSpec ss, @NonNull ObsType obsType, 
            								Optional<TargetParameters> tP) {
        ValueUnitPair<Angle> r = null;
        Frequency lowestFrequency = null;

        try {
            // The lowest frequency is needed only for the amplitude case, but it is fetched first,
            // so an incomplete correlator setup fails for every obs type.
            lowestFrequency = ss.getFilteredSpectralWindow(SpectralSpec.FilteringCriteria.LOWESTFREQUENCY);
        } catch (SpectralSpec.IncompleteCorrelatorSetupFoundException e) {
            throw new WizardSBGenerationException(e);
        }

        assert(lowestFrequency != null);

        // Amplitude calibration uses a fixed size of six main beams of a 12-m antenna at the
        // lowest frequency, so the rectangle is ignored.
        if (ObsType.AMPLITUDE.equals(obsType)) {
            UserAngle ang =
                    UserAngle.createUserAngle(6, UserAngle.USERUNIT_FRACTION_OF_MAIN_BEAM, lowestFrequency); // this
            // is 12M
            ang.setAntenna(Antenna.ANTENNA_12M);
            r = ang;
        } else if (ObsType.SCIENCE.equals(obsType)) {
            if (rect == null) {
                throw new NullPointerException("Illegal argument. The argument cannot be null: rectangle");
            }

            // Example: a 60 x 40 arcsec rectangle gives 60 arcsec; equal sides give the latitude
            // length, since the comparison is strict.
            if (rect.getLongitudeLength().isGreaterThan(rect.getLatitudeLength())) {
                r = rect.getLongitudeLength();
            } else {
                r = rect.getLatitudeLength();
            }
        } else {
            // Only AMPLITUDE and SCIENCE have an L; any other obs type is rejected.
            throw new IllegalArgumentException("Cannot calculate L for this type of obstype " + obsType);
        }

        assert(r != null);

        return r;
    }

    /**
     * Returns the TDM phase spec of a freshly built group without computing any times, or null if
     * the group has none.
     */
    public SpectralSpec getTDMPhaseSpectralSpec(final @NonNull SpectralSetupParameters ssp, final @NonNull Velocity v) {
        final SpectralSpecWorker specWorker = getSpectralSpecWorker(ssp, v);
        final Map<String, SpectralSpec> spectralSpecMap = specWorker.getSpectralSpecGroup();
        return spectralSpecMap.get(TDM_PHASE);
    }

    /**
     * Keys of the two DGC reference specs chosen by getDGCReferenceSpectralSpec: bandwidth
     * switching and band-to-band.
     */
    public static final String DGC_REF_BWSW = "DGC_BWSW";
    public static final String DGC_REF_B2B = "DGC_B2B";
    
    static {
        // Each level is wrapped unmodifiable, so the table can only be read; BL and ACA share dump
        // and channel-average requests and differ only in integration time: 2.0 and 6.048 s for
        // BL, 1.0 and 10.0 s for ACA, TDM then FDM.
        desiredCorrelatorParameterTimes = Collections.unmodifiableMap(
        		new HashMap<CorrelatorType, Map<SpectralMode, Map<TimeTypes, Double>>>() {{
            put(CorrelatorType.BL, Collections.unmodifiableMap(
            		new HashMap<SpectralMode, Map<TimeTypes, Double>>() {{
                put(SpectralMode.TDM,  Collections.unmodifiableMap(
                		new HashMap<TimeTypes, Double>() {{
                    put(TimeTypes.DUMPDURATION, 1000.0); // milliseconds
                    put(TimeTypes.CHANNELAVG, 1.0); // seconds
                    put(TimeTypes.INTEGRATIONTIME, 2.0);
                }}));
                put(SpectralMode.FDM,  Collections.unmodifiableMap(
                		new HashMap<TimeTypes, Double>() {{
                    put(TimeTypes.DUMPDURATION, 1000.0); // milliseconds
                    put(TimeTypes.CHANNELAVG, 1.0); // seconds
                    put(TimeTypes.INTEGRATIONTIME, 6.048);
                }}));

            }}));
            put(CorrelatorType.ACA, Collections.unmodifiableMap(
            		new HashMap<SpectralMode, Map<TimeTypes, Double>>() {{
                put(SpectralMode.TDM,  Collections.unmodifiableMap(
                		new HashMap<TimeTypes, Double>() {{
                    put(TimeTypes.DUMPDURATION, 1000.0); // milliseconds
                    put(TimeTypes.CHANNELAVG, 1.0); // seconds
                    put(TimeTypes.INTEGRATIONTIME, 1.0);
                }}));
                put(SpectralMode.FDM,  Collections.unmodifiableMap(
                		new HashMap<TimeTypes, Double>() {{
                    put(TimeTypes.DUMPDURATION, 1000.0); // milliseconds
                    put(TimeTypes.CHANNELAVG, 1.0); // seconds
                    put(TimeTypes.INTEGRATIONTIME, 10.0);
                }}));

            }}));
        }});
    }
}
