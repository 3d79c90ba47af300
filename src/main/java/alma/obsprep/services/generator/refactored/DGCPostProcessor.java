package alma.obsprep.services.generator.refactored;

import alma.obsprep.bo.schedblock.ACACorrelatorConfiguration;
import alma.obsprep.bo.schedblock.ACAPhaseSwitchingConfiguration;
import alma.obsprep.bo.schedblock.ACASpectrometerCorrelatorConfiguration;
import alma.obsprep.bo.schedblock.AbstractCorrelatorConfiguration;
import alma.obsprep.bo.schedblock.AmplitudeCalParameters;
import alma.obsprep.bo.schedblock.BLCorrelatorConfiguration;
import alma.obsprep.bo.schedblock.BandpassCalParameters;
import alma.obsprep.bo.schedblock.DGCReferenceCalParameters;
import alma.obsprep.bo.schedblock.DGCScienceCalParameters;
import alma.obsprep.bo.schedblock.FieldSource;
import alma.obsprep.bo.schedblock.ObservingParameters;
import alma.obsprep.bo.schedblock.PhaseCalParameters;
import alma.obsprep.bo.schedblock.SchedBlock;
import alma.obsprep.bo.schedblock.ScienceParameters;
import alma.obsprep.bo.schedblock.SpectralSpec;
import alma.obsprep.bo.schedblock.Target;
import alma.obsprep.services.generator.WizardSBGenerationException;
import alma.obsprep.services.generator.refactored.sbbuilder.SBGeneratorTemplate;
import alma.obsprep.services.generator.refactored.sbbuilder.SBGeneratorTemplate.SBGenerationSchema;
import alma.obsprep.services.generator.refactored.spectralspec.DGCB2BReferenceSpectralSpecBuilderBase;
import alma.valuetypes.Time;

import com.google.common.collect.ImmutableList;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Lombok generates a constructor that throws NullPointerException when the SchedBlock is null.
 */
@RequiredArgsConstructor
public class DGCPostProcessor {
    @NonNull
    private final SchedBlock sb;

    /**
     * Order matters. The T2 targets get the science spec before the calibrator reassignments. The
     * phase calibrators take the reference spec before the subscan alignment reads their
     * integration durations.
     */
    public void postProcessDGCTargets() {
        // By this point, the T2 science targets have been ordered and the T1 reference targets have been inserted.

        configureDGCTargets(sb);

        reassignCalibratorSpectralSpecToDGCReferenceSpectralSpec(BandpassCalParameters.bandpassParametersFilter);

        // DGC Amp calibration is only scheduled when the system defined amplitude calibration is used.
        //
        if (sb.getSbGenerationContext().getGoal().getCalibrationSetupParameters().isAmplitudeSpecificSystemDefinedCalibration()) {
            reassignCalibratorSpectralSpecToDGCReferenceSpectralSpec(AmplitudeCalParameters.ampCalParametersFilter);
            // Runs after the reassignment above, so an amplitude target whose spectral spec name
            // contains TDM ends with the science spec, even if it has just been given the reference spec.
            reassignAmpCalSpectralSpecToScienceSpectralSpec();
        }

        // DGC PhaseCal target in the SB must have the same spectral spec as the DGC T1 reference target.
        //
        reassignPhaseCalCalibratorSpectralSpec();

        // Copy the science correlator settings (integration duration, channel average and such)
        // to the DGC T1 reference spectral specs and align the subscan durations.
        //
        this.correctCalibratorConfigurations();

        // Configure the internal cyclecount for the science targets
        configureInternalCycleCount();
    }

    /**
     * Helper method to configure the number of T3 scans for one T2 science target. The number of T3 scans is
     * three, or five when the band to band reference data of the science tuning is harmonic.
     */
    private void configureInternalCycleCount() {
        int numberOfT3ScansPerT2Scan = 0;
        List<Target> scienceTargets = sb.getAllTargets(DGCScienceCalParameters.DGCScienceCalParametersFilter);
        // Without DGC science targets, no internal cycle count is set.
        if (scienceTargets.isEmpty()) {
            return;
        }

        final EnumSet<SBGenerationSchema> schemaToUseForSBGeneration = sb.getSbGenerationContext().getSchemaToUseForSBGeneration();
        // Multiple tuning is rejected here and in every reassignment step.
        if (schemaToUseForSBGeneration.contains(SBGenerationSchema.MULTIPLE_TUNING)) {
            throw new UnsupportedOperationException("We cannot handle the DGC multiple tuning scenario yet");
        }

        // The BWSW schema always uses 3 scans without looking up the band to band reference data.
        if (schemaToUseForSBGeneration.contains(SBGenerationSchema.DGC_BWSW)){
            numberOfT3ScansPerT2Scan = 3;
        } else {
            // Only the first science target's band and LO1 frequency decide the count for all
            // science targets.
            Target scienceTarget0 = sb.getAllTargets(ScienceParameters.scienceParametersFilter).get(0);
            SpectralSpec scienceSpectralSpec = scienceTarget0.getSpectralSpec();
            var dgcB2BRefData = DGCB2BReferenceSpectralSpecBuilderBase.lookUpDGCB2BRefData(scienceSpectralSpec.getReceiverBand(), scienceSpectralSpec.getLO1Frequency());

            numberOfT3ScansPerT2Scan = 3;
            if (dgcB2BRefData.isHarmonic()) {
                numberOfT3ScansPerT2Scan = 5;
            }
        }

            // Populate the new internal cycle count
        final int numberOfT3ScansPerT2ScanFinal = numberOfT3ScansPerT2Scan;
        // Targets without DGC science parameters are left unchanged.
        scienceTargets.forEach(target-> {
            target.getFirstDGCScienceParameters().ifPresent(dgcScienceCalParameters -> {
                dgcScienceCalParameters.setInternalCycleCount(numberOfT3ScansPerT2ScanFinal);
            });
        });
    }

    // Assigns the science spectral spec to the first amplitude calibrator target with a TDM spectral spec, if any.
    //
    private void reassignAmpCalSpectralSpecToScienceSpectralSpec() {
        final EnumSet<SBGenerationSchema> schemaToUseForSBGeneration = sb.getSbGenerationContext().getSchemaToUseForSBGeneration();
        if (schemaToUseForSBGeneration.contains(SBGenerationSchema.MULTIPLE_TUNING)) {
            throw new UnsupportedOperationException("We cannot handle the DGC multiple tuning scenario yet");
        }

        List<Target> calibratorTargets = sb.getAllTargets(AmplitudeCalParameters.ampCalParametersFilter);
        List<Target> scateTargets = sb.getAllTargets(ScienceParameters.scienceParametersFilter);
        // Only one science target is accepted. With none and a TDM amplitude target present, the
        // get(0) below fails.
        if(scateTargets.size()>1){
            throw new IllegalArgumentException("Expecting only a single science target for a single tuning");
        } else {
            // Only the first amplitude target whose spectral spec name contains "TDM" is
            // reassigned.
            Optional<Target> ampTDMTarget = calibratorTargets.stream().filter(target -> target.getSpectralSpec().getName().contains("TDM")).findFirst();
            if(ampTDMTarget.isEmpty()) {
                return;
            }
            ampTDMTarget.get().setSpectralSpec(scateTargets.get(0).getSpectralSpec());
        }
    }

    private void correctCalibratorConfigurations() {
        // Throws when either list is empty. Only the first science target serves as the source of
        // the correlator settings.
        List<Target> dgcReferenceTargets = sb.getAllTargets(DGCReferenceCalParameters.DGCReferenceCalParametersFilter);
        List<Target> scateTargets =  sb.getAllTargets(ScienceParameters.scienceParametersFilter);

        if (scateTargets.isEmpty() || dgcReferenceTargets.isEmpty()) {
            throw new WizardSBGenerationException("Unable to find any science/DGC reference targets");
        }

        // For now, we assume that the scate sb will have only one science target/scan
        Target t2SciTarget = scateTargets.get(0);

        AbstractCorrelatorConfiguration t2correlatorConfig = t2SciTarget.getSpectralSpec().getCorrelatorConfiguration();

        dgcReferenceTargets
                .stream()
                .forEach(t1Target -> {
                    SpectralSpec t1ReferenceSpecSpec = t1Target.getSpectralSpec();
                    AbstractCorrelatorConfiguration t1CorrelatorConfig = t1ReferenceSpecSpec.getCorrelatorConfiguration();

                    // Durations are passed as copies, while the Walsh, APC and CAM values below
                    // are assigned directly.
                    t1CorrelatorConfig.setIntegrationDuration(t2correlatorConfig.getIntegrationDuration().deepCopy());
                    t1CorrelatorConfig.setChannelAverageDuration(t2correlatorConfig.getChannelAverageDuration().deepCopy());

                    // Complete the set of correlator parameters for the TDM reference scans
                    //
                    t1CorrelatorConfig.setEnable180DegreeWalshFunction(t2correlatorConfig.getEnable180DegreeWalshFunction());
                    t1CorrelatorConfig.setAPCDataSets(t2correlatorConfig.getAPCDataSets());
                    t1CorrelatorConfig.setCAM(t2correlatorConfig.getCAM());

                    // The 90 degree Walsh flag is only ever cleared here, never copied from the
                    // science configuration.
                    if (!t1ReferenceSpecSpec.getReceiverBand().is90DegWalshSwitchingCapable()) {
                        t1CorrelatorConfig.setEnable90DegreeWalshFunction(false);
                    }


                    // The T1 configuration is cast to the same correlator type as the science one,
                    // so a T1 target with a different correlator type raises a ClassCastException.
                    if (t2SciTarget.getSpectralSpec().isACASpectralSpec()) {
                        if(t2correlatorConfig instanceof ACACorrelatorConfiguration) {
                            ACAPhaseSwitchingConfiguration t1ACAConfig =
                                    ((ACACorrelatorConfiguration)t1CorrelatorConfig).getACAPhaseSwitchingConfiguration();

                            ACAPhaseSwitchingConfiguration t2scienceACAConfig =
                                    ((ACACorrelatorConfiguration)t2correlatorConfig).getACAPhaseSwitchingConfiguration();

                            t1ACAConfig.setDoD180demodulation(t2scienceACAConfig.getDoD180demodulation());
                            t1ACAConfig.setDoD180modulation(t2scienceACAConfig.getDoD180modulation());
                        } else if(t2correlatorConfig instanceof ACASpectrometerCorrelatorConfiguration) {
                            ACAPhaseSwitchingConfiguration t1ACAConfig =
                                    ((ACASpectrometerCorrelatorConfiguration)t1CorrelatorConfig).getACAPhaseSwitchingConfiguration();

                            ACAPhaseSwitchingConfiguration t2scienceACAConfig =
                                    ((ACASpectrometerCorrelatorConfiguration)t2correlatorConfig).getACAPhaseSwitchingConfiguration();

                            t1ACAConfig.setDoD180demodulation(t2scienceACAConfig.getDoD180demodulation());
                            t1ACAConfig.setDoD180modulation(t2scienceACAConfig.getDoD180modulation());
                        }
                    } else if (t2SciTarget.getSpectralSpec().isBLSpectralSpec()) {
                        ((BLCorrelatorConfiguration)t1CorrelatorConfig).setDumpDuration(((BLCorrelatorConfiguration)t2correlatorConfig).getDumpDuration().deepCopy());
                    } else {
                        // The correlator fields above have already been copied into this T1 target
                        // and the earlier ones before this throws.
                        throw new WizardSBGenerationException("Unknown correlator found");
                    }
                });


        // let's revise the sub scan durations
        dgcReferenceTargets
                .stream()
                .forEach(target -> {
                    // Every DGC reference target starts from 12 s and is aligned per target, so
                    // different targets may end with different subscan durations.
                    Time targetTau0SubscanDuration = Time.createTimeSec(12.0);

                    Time idealSubscan = SchedBlockWorker.getAlignedSubscanDuration(targetTau0SubscanDuration, target);

                    // Each reference parameter entry gets its own copy of the same aligned
                    // duration.
                    Stream.of(target.getDGCReferenceCalParametersList())
                            .forEach(dgcRefCalParams -> {
                                dgcRefCalParams.setSubScanDuration(idealSubscan.deepCopy());
                            });
                });

        // Revisit bandpass, phaseCal and amp cal
        alignCalibratorSubscanDurations();
    }

    /**
     * Assigns the science spectral spec to the DGC science targets and makes the DGC reference targets
     * share the field source of the first DGC science target, which is renamed to "DGC".
     *
     * @param sb the SchedBlock whose DGC targets are configured
     */
    private void configureDGCTargets(@NonNull SchedBlock sb) {
        // Find science spectral spec
        @NonNull SpectralSpec sciSpectralSpec = sb.getScienceTargets().get(0).getSpectralSpec();

        @NonNull List<Target> t2Targets = sb.getAllUnorderedTargets(DGCScienceCalParameters.DGCScienceCalParametersFilter.get());
        // Fails before any target is modified.
        if (t2Targets.isEmpty()) {
            throw new WizardSBGenerationException("No DGC science targets have been found");
        }
        // Set the same spectral specs to the science targets.
        t2Targets.stream().forEach(target -> target.setSpectralSpec(sciSpectralSpec));

        @NonNull List<Target> t1Targets = sb.getAllUnorderedTargets(DGCReferenceCalParameters.DGCReferenceCalParametersFilter.get());
        // The T2 targets have already received the science spec when this throws.
        if (t1Targets.isEmpty()) {
            throw new WizardSBGenerationException("No DGC reference targets have been found");
        }

        // Only the first DGC science target's field source is shared; the other T2 targets keep
        // their own.
        final FieldSource fieldSourceToBeUsedForTheTargets = t2Targets
                .get(0)
                .getFieldSource();

        // Assign the field source for all the references as well
        t1Targets.forEach(target -> {
            // The reference's own field source is removed from the SB before it is replaced by the
            // shared one.
            sb.removeFieldSource(target.getFieldSource());
            target.setFieldSource(fieldSourceToBeUsedForTheTargets);
        });

        // The rename happens after sharing, so it applies to the first T2 target and every T1
        // reference through the same field source.
        fieldSourceToBeUsedForTheTargets.setName("DGC");
    }

    private void reassignPhaseCalCalibratorSpectralSpec() {
        final EnumSet<SBGenerationSchema> schemaToUseForSBGeneration = sb.getSbGenerationContext().getSchemaToUseForSBGeneration();
        // Non-DGC schedule blocks leave their phase calibrators unchanged.
        if (!schemaToUseForSBGeneration.contains(SBGeneratorTemplate.SBGenerationSchema.DGC)) {
            return;
        }

        if (schemaToUseForSBGeneration.contains(SBGenerationSchema.MULTIPLE_TUNING)) {
            throw new UnsupportedOperationException("We cannot handle the multiple tuning scenario yet");
        }

        List<Target> calibratorTargets = sb.getAllTargets(PhaseCalParameters.phaseCalParametersFilter);
        // configureDGCTargets has already thrown if there were no DGC reference targets, so index
        // 0 exists here.
        SpectralSpec t1ReferenceSpectralSpec = sb
                .getAllUnorderedTargets(DGCReferenceCalParameters.DGCReferenceCalParametersFilter.get())
                .get(0)
                .getSpectralSpec();

        // All phase calibrator targets use the spectral spec of the first DGC reference target
        calibratorTargets
                .stream()
                .forEach(calibratorTarget -> {
                    calibratorTarget.setSpectralSpec(t1ReferenceSpectralSpec);
                });
    }

    /**
     * Two passes are made. Phase calibrator references are first reset to their spectral spec's
     * integration duration, then bandpass, amplitude and phase references are aligned from their
     * current durations.
     */
    private void alignCalibratorSubscanDurations() {
        final EnumSet<SBGenerationSchema> schemaToUseForSBGeneration = sb.getSbGenerationContext().getSchemaToUseForSBGeneration();
        if (schemaToUseForSBGeneration.contains(SBGeneratorTemplate.SBGenerationSchema.MULTIPLE_TUNING)) {
            throw new UnsupportedOperationException("We cannot handle the multiple tuning scenario yet");
        }

        List<Target> calibratorTargets = sb.getAllTargets(PhaseCalParameters.phaseCalParametersFilter);
        calibratorTargets
                .stream()
                .forEach(target -> {
                    Stream.of(target.getFieldSource().getReference())
                            .forEach(ref -> {
                                ref.setSubScanDuration(
                                        target.getSpectralSpec()
                                                .getAbstractCorrelatorConfiguration()
                                                .getIntegrationDuration()
                                                .deepCopy());
                            });
                });

        // Phase calibrators were already reset in the first pass, so here they are aligned from
        // their integration duration.
        for (Optional<Predicate<Target>> parameterfilter : ImmutableList.of(BandpassCalParameters.bandpassParametersFilter, AmplitudeCalParameters.ampCalParametersFilter, PhaseCalParameters.phaseCalParametersFilter)) {
            sb.getAllTargets(parameterfilter)
                    .stream()
                    .forEach(target -> {
                        Stream.of(target.getFieldSource().getReference())
                                .forEach(ref -> {
                                    ref.setSubScanDuration(SchedBlockWorker.getAlignedSubscanDuration(ref.getSubScanDuration(), target));
                                });
                    });
        }
    }

    /**
     * Changes at most one calibrator target per call. For example, with calibrators A matching the
     * science spec and B not, the count is 1, so A is skipped and B gets the reference spec. If
     * both A and B match, the count is 2, so A is replaced and B keeps the science spec.
     */
    private void reassignCalibratorSpectralSpecToDGCReferenceSpectralSpec(@NonNull final Optional<Predicate<Target>> calibratorParametersfilter) {
        final EnumSet<SBGenerationSchema> schemaToUseForSBGeneration = sb.getSbGenerationContext().getSchemaToUseForSBGeneration();
        if (schemaToUseForSBGeneration.contains(SBGenerationSchema.MULTIPLE_TUNING)) {
            throw new UnsupportedOperationException("We cannot handle the DGC multiple tuning scenario yet");
        }

        List<Target> allCalibrationTargets = sb.getAllTargets(calibratorParametersfilter);
        List<Target> scienceTargets = sb.getAllTargets(ScienceParameters.scienceParametersFilter);
        List<Target> allT1Targets = sb.getAllUnorderedTargets(DGCReferenceCalParameters.DGCReferenceCalParametersFilter.get());

        // Let's look for a case where a calibrator spectral spec is identical to that of the science
        // this will be a bandpass calibration case for example
        long countNumberMatchingTargets = allCalibrationTargets
                .stream()
                .filter(cal -> {
                   return scienceTargets
                            .stream()
                            .filter(sci -> cal.getSpectralSpec().equals(sci.getSpectralSpec()))
                            .findFirst()
                            .isPresent();
                })
                .count();

        boolean changeAll = false;
        int scienceTargetCnt=0;
        for (Target calibratorTarget : allCalibrationTargets) {
            SpectralSpec calibratorTargetSpectralSpec = calibratorTarget.getSpectralSpec();

            // Spw configurations can be identical to the science targets when bp or amp calibrator matches
            // If they do, we only modify the first spectral spec shared by the science target and leave the rest
            // to point to the science spectral spec
            //
            // the zeroeth target
            if (countNumberMatchingTargets > 1 && scienceTargetCnt==0) {
                // Whenever more than one calibrator matches the science spec, this is set on the
                // first pass, so the first calibrator in the list is replaced whether or not it
                // shares the science spec.
                changeAll = true;
            }

            boolean isCommonSpectralSpecShared = scienceTargets
                    .stream()
                    .map(Target::getSpectralSpec)
                    .filter(sciSpecSpec -> {
                        return calibratorTargetSpectralSpec.equals(sciSpecSpec);
                    })
                    .findFirst()
                    .isPresent();

            if (isCommonSpectralSpecShared) {
                if (!changeAll) {
                  continue;
                }
            }

            // Insert the corresponding DGC T1 reference calibrator spectral spec
            SpectralSpec dgcT1DploSpectralSpec = allT1Targets
                    .get(0)
                    .getSpectralSpec();

            calibratorTarget.setSpectralSpec(dgcT1DploSpectralSpec);
            final ObservingParameters observingParameters = calibratorTarget.getObservingParameters()[0];
            // The name is built from the runtime class of the first observing parameters and the
            // reference spec name, e.g. a spec named Ref on bandpass parameters gives
            // "BandpassCalParameters(Ref)".
            observingParameters.setName(observingParameters.getClass().getSimpleName() + "(" + dgcT1DploSpectralSpec.getName() + ")");
            // Stops after the first replacement, so the remaining calibrators keep their spectral
            // specs.
            break;
        }
    }
}
