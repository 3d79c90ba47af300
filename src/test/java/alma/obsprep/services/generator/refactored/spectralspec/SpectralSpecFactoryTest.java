package alma.obsprep.services.generator.refactored.spectralspec;

import static alma.obsprep.services.generator.refactored.Fixtures.COMPACT;
import static alma.obsprep.services.generator.refactored.Fixtures.VELOCITY;
import static alma.obsprep.services.generator.refactored.Fixtures.context;
import static alma.obsprep.services.generator.refactored.Fixtures.goal;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alma.obsprep.bo.enumerations.CorrelatorType;
import alma.obsprep.bo.enumerations.ReceiverBand;
import alma.obsprep.bo.obsproject.Offset;
import alma.obsprep.bo.obsproject.PointingPattern;
import alma.obsprep.bo.obsproject.Rectangle;
import alma.obsprep.bo.obsproject.ScienceGoal;
import alma.obsprep.bo.obsproject.SpectralSetupParameters;
import alma.obsprep.bo.obsproject.TargetParameters;
import alma.obsprep.bo.obsproject.TargetWithIntent;
import alma.obsprep.bo.schedblock.ACACorrelatorConfiguration;
import alma.obsprep.bo.schedblock.ACASpectrometerCorrelatorConfiguration;
import alma.obsprep.bo.schedblock.AbstractBaseBandConfig;
import alma.obsprep.bo.schedblock.AbstractCorrelatorConfiguration;
import alma.obsprep.bo.schedblock.BLCorrelatorConfiguration;
import alma.obsprep.bo.schedblock.FrequencySetup;
import alma.obsprep.bo.schedblock.SpectralSpec;
import alma.obsprep.services.experts.Configuration;
import alma.obsprep.services.experts.CorrelatorExpert;
import alma.obsprep.services.generator.WizardSBGenerationException;
import alma.obsprep.services.generator.refactored.DGCExpert;
import alma.obsprep.services.generator.refactored.DGCExpert.DGCTypeEnum;
import alma.obsprep.services.generator.refactored.ObsType;
import alma.obsprep.services.generator.refactored.RequestedArray;
import alma.obsprep.services.generator.refactored.sbbuilder.SBGenerationContext;
import alma.obsprep.services.generator.refactored.sbbuilder.SBGeneratorTemplate.SchedBlockType;
import alma.valuetypes.Angle;
import alma.valuetypes.Frequency;
import alma.valuetypes.Time;

import java.util.EnumSet;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * Tests how SpectralSpecFactory and the BL and ACA spec workers build spectral specs. It covers
 * the spec name chosen for each intent, the dump, channel-average and integration durations, and
 * the choice of correlator type per array. It also covers total-power timing taken from the
 * target's size, the data-rate limit on long baselines, the choice of DGC reference spec, getL,
 * the TDM phase spec, and topocentric conversion. A few expert helpers (CorrelatorExpert,
 * needsTDMSpec, DGCExpert) are checked alongside because the factory depends on them. All specs
 * use the shared 100 km/s velocity from Fixtures.
 */
class SpectralSpecFactoryTest {

    /** The 12 m main beam at 100 GHz in arcsec: 1.13 c / f / 12 m. */
    private static final double BEAM_100_GHZ = 1.13 * 299792458.0 / 100e9 / 12 * 180 * 3600 / Math.PI;
    private static final double DELTA = 1e-9;

    private static double seconds(Time time) {
        return time.getContentInUnits(Time.UNIT_S);
    }

    private static Angle angle(double arcsec) {
        return Angle.createAngle(arcsec, Angle.UNIT_ARCSEC);
    }

    /**
     * Checks dump, channel-average and integration durations in that order. NaN for dump skips
     * that check, because only the BL correlator is cast to read a dump duration.
     */
    private static void assertTimes(SpectralSpec spec, double dump, double channelAverage, double integration) {
        AbstractCorrelatorConfiguration correlator = spec.getCorrelatorConfiguration();
        if (!Double.isNaN(dump)) {
            assertEquals(dump, seconds(((BLCorrelatorConfiguration) correlator).getDumpDuration()), DELTA);
        }
        assertEquals(channelAverage, seconds(correlator.getChannelAverageDuration()), DELTA);
        assertEquals(integration, seconds(correlator.getIntegrationDuration()), DELTA);
    }

    /**
     * A new factory is made on each call, so specs from separate calls are separate objects.
     */
    private static SpectralSpec spec(SBGenerationContext context, ObsType obsType) {
        return new SpectralSpecFactory(context).getSpectralSpec(
                context.getGoal().getSpectralSetupParameters(), VELOCITY, obsType);
    }

    @Test
    void twelveMetreSpecsFollowTheIntent() {
        // Band 9 with two 3840-channel windows at 660 and 662 GHz. Walsh switching is turned on so
        // the tests can see which specs keep it.
        ScienceGoal goal = goal(ReceiverBand.BAND9, 3840, 660, 662);
        goal.getSpectralSetupParameters().setWalshSwitching(true);
        SBGenerationContext context = context(RequestedArray.TWELVE_M, goal);

        // This overload takes a TargetWithIntent. The rest of the test uses the plain ObsType
        // overload.
        SpectralSpec science = new SpectralSpecFactory(context).getSpectralSpec(goal.getSpectralSetupParameters(),
                VELOCITY, new TargetWithIntent(goal.getTargetParameters()[0], ObsType.SCIENCE));
        assertEquals("Science", science.getName());
        // The science spec dumps and channel-averages every 1.008 s and integrates over six of
        // those, 6.048 s.
        assertTimes(science, 1.008, 1.008, 6.048);
        assertTrue(science.getCorrelatorConfiguration().getEnable90DegreeWalshFunction());

        SpectralSpec bandpass = spec(context, ObsType.BANDPASS);
        assertEquals("TDM phase", bandpass.getName());
        // The bandpass calibrator gets the TDM phase spec with a shorter 2.016 s integration and
        // keeps Walsh switching.
        assertTimes(bandpass, 1.008, 1.008, 2.016);
        assertTrue(bandpass.getCorrelatorConfiguration().getEnable90DegreeWalshFunction());

        SpectralSpec pointing = spec(context, ObsType.POINTING);
        assertEquals("TDM pointing", pointing.getName());
        // Pointing and focus share the "TDM pointing" spec, with Walsh switching off.
        assertFalse(pointing.getCorrelatorConfiguration().getEnable90DegreeWalshFunction());
        SpectralSpec focus = spec(context, ObsType.FOCUS);
        assertEquals("TDM pointing", focus.getName());
        assertFalse(focus.getCorrelatorConfiguration().getEnable90DegreeWalshFunction());
        assertEquals("TDM atmosphere", spec(context, ObsType.ATMOSPHERIC).getName());
        // Delay uses the science spec, not a TDM one.
        assertEquals("Science", spec(context, ObsType.DELAY).getName());
        assertEquals("TDM DGC bandwidth switching", spec(context, ObsType.DGCREFERENCE).getName());
    }

    @Test
    void calibratorsTakeTheScienceSpecWithoutTDMAndSingleContinuumGoesTDM() {
        // With 128 channels the science spec needs no separate TDM spec, so the phase calibrator
        // uses "Science" but with the calibrator integration of 2.016 s.
        SpectralSpec phase = spec(context(RequestedArray.TWELVE_M, goal(ReceiverBand.BAND3, 128, 100)), ObsType.PHASE);
        assertEquals("Science", phase.getName());
        assertTimes(phase, 1.008, 1.008, 2.016);

        ScienceGoal continuum = goal(ReceiverBand.BAND7, 3840, 345);
        // With single continuum set, the amplitude calibrator also stays on "Science", while the
        // DGC reference still gets the bandwidth-switching spec.
        continuum.getSpectralSetupParameters().setSingleContinuum(true);
        SBGenerationContext context = context(RequestedArray.TWELVE_M, continuum);
        SpectralSpec amplitude = spec(context, ObsType.AMPLITUDE);
        assertEquals("Science", amplitude.getName());
        assertTimes(amplitude, 1.008, 1.008, 2.016);
        assertEquals("TDM DGC bandwidth switching", spec(context, ObsType.DGCREFERENCE).getName());
    }

    @Test
    void sevenMetreUsesTheACACorrelatorUnlessBLIsAsked() {
        SBGenerationContext context = context(RequestedArray.SEVEN_M, goal(ReceiverBand.BAND6, 3840, 230));
        SpectralSpec aca = spec(context, ObsType.SCIENCE);
        assertInstanceOf(ACACorrelatorConfiguration.class, aca.getCorrelatorConfiguration());
        // The ACA correlator has no dump duration here, so NaN skips that check, and it integrates
        // for 10.08 s.
        assertTimes(aca, Double.NaN, 1.008, 10.08);
        // The property is JVM-wide, so it is cleared in finally to keep it from leaking into other
        // tests. While it is set, the 7 m array gets BL timings.
        System.setProperty("UseBLCorrForAca", "true");
        try {
            assertTimes(spec(context, ObsType.SCIENCE), 1.008, 1.008, 6.048);
        } finally {
            System.clearProperty("UseBLCorrForAca");
        }
    }

    @Test
    void totalPowerTimesScienceFromItsRectangleAndFixesTheOtherIntents() {
        TargetParameters field = new TargetParameters("field");
        field.setSingleRectangle(new Rectangle(angle(300), angle(300)));
        // Total power, band 3 at 100 GHz, with a single 300 × 300 arcsec rectangle.
        SBGenerationContext context = context(RequestedArray.TP, goal(ReceiverBand.BAND3, 3840, field, 100));

        // L is the side grown by one beam; a third of the beam is crossed in floor(33.86) 16 ms ticks.
        SpectralSpec science = spec(context, ObsType.SCIENCE);
        // Dump is not checked for this spec, and channel average equals integration at 33 × 16 ms
        // = 0.528 s.
        assertTimes(science, Double.NaN, 0.528, 0.528);
        ACASpectrometerCorrelatorConfiguration correlator =
                (ACASpectrometerCorrelatorConfiguration) science.getCorrelatorConfiguration();
        // Total-power science runs with the fast CAM, phase switching off and auto-correlation
        // data only.
        assertEquals(AbstractCorrelatorConfiguration.CAM_FAST, correlator.getCAM());
        assertFalse(correlator.getEnable180DegreeWalshFunction());
        assertFalse(correlator.getACAPhaseSwitchingConfiguration().getDoD180modulation());
        assertEquals(AbstractBaseBandConfig.DATAPRODUCTS_AUTO_ONLY, science.getBaseBandConfig(0).getDataProducts());

        SpectralSpec amplitude = spec(context, ObsType.AMPLITUDE);
        // Amplitude on total power uses a topocentric copy of the science spec, with a fixed 0.144
        // s, which is 9 × 16 ms.
        assertEquals("Science (topo)", amplitude.getName());
        assertEquals(FrequencySetup.DOPPLERREFERENCE_TOPO, amplitude.getFrequencySetup().getDopplerReference());
        assertTimes(amplitude, Double.NaN, 0.144, 0.144);

        // Focus and delay each get a spec named "TDM " plus the lower-cased enum name, with 1.008
        // s and 10.08 s, cross and auto data, and the normal CAM.
        for (ObsType obsType : new ObsType[] {ObsType.FOCUS, ObsType.DELAY}) {
            SpectralSpec spec = spec(context, obsType);
            assertEquals("TDM " + obsType.name().toLowerCase(), spec.getName());
            assertTimes(spec, Double.NaN, 1.008, 10.08);
            assertEquals(AbstractBaseBandConfig.DATAPRODUCTS_CROSS_AND_AUTO, spec.getBaseBandConfig(0).getDataProducts());
            assertEquals(AbstractCorrelatorConfiguration.CAM_NORMAL, spec.getCorrelatorConfiguration().getCAM());
        }
    }

    @Test
    void totalPowerMosaicNeedsOverlappingPointings() {
        TargetParameters mosaic = new TargetParameters("mosaic");
        mosaic.setMosaic(true);
        // Two pointings 20 arcsec apart along the first offset coordinate.
        mosaic.setPointingPattern(new PointingPattern(new Offset(angle(0), angle(0)), new Offset(angle(20), angle(0))));
        SpectralSpec science = spec(context(RequestedArray.TP, goal(ReceiverBand.BAND3, 3840, mosaic, 100)), ObsType.SCIENCE);
        // The bounding box is 20 arcsec long, grown by one beam: floor(155.07) ticks.
        assertTimes(science, Double.NaN, 2.48, 2.48);

        // Moving the second pointing to 200 arcsec along the other coordinate gives a pattern that
        // is refused with a "do not overlap" message.
        mosaic.setPointingPattern(new PointingPattern(new Offset(angle(0), angle(0)), new Offset(angle(0), angle(200))));
        assertTPScienceFails(mosaic, "do not overlap");
        mosaic.setPointingPattern(new PointingPattern(new Offset(angle(0), angle(0)), new Offset(angle(20), angle(0))));
        // The same two overlapping pointings without the mosaic flag are refused as "Multiple
        // pointings".
        mosaic.setMosaic(false);
        assertTPScienceFails(mosaic, "Multiple pointings");
        // An empty pattern is refused, because at least one pointing is needed.
        mosaic.setPointingPattern(new PointingPattern());
        assertTPScienceFails(mosaic, "At least one pointing");
    }

    /**
     * Builds a fresh context from the mutated target on each call, so each failure reflects the
     * target's current settings.
     */
    private static void assertTPScienceFails(TargetParameters target, String message) {
        SBGenerationContext context = context(RequestedArray.TP, goal(ReceiverBand.BAND3, 3840, target, 100));
        assertTrue(assertThrows(WizardSBGenerationException.class, () -> spec(context, ObsType.SCIENCE))
                .getMessage().contains(message));
    }

    @Test
    void longBaselineIntegrationStaysBelowTheDataRateThreshold() {
        // A long-baseline configuration, whose baselines make the data rate matter.
        Configuration longBaseline = new Configuration("C-8", 8.5);
        // 1225 baselines x 3840 channels x 8 bytes in 2.016 s is 18.7 MB/s, under the 60 MB/s threshold.
        SBGenerationContext oneWindow = context(RequestedArray.TWELVE_M, goal(ReceiverBand.BAND6, 3840, 230),
                longBaseline, SchedBlockType.TWELVEMEXTENDEDCONFIGURATION);
        assertTimes(spec(oneWindow, ObsType.SCIENCE), 1.008, 1.008, 2.016);
        // Four windows give 74.7 MB/s at 2.016 s.
        SBGenerationContext fourWindows = context(RequestedArray.TWELVE_M, goal(ReceiverBand.BAND6, 3840, 230, 232, 246, 248),
                longBaseline, SchedBlockType.TWELVEMEXTENDEDCONFIGURATION);
        // Four windows push the rate over the threshold at 2.016 s. Moving one step up to 3.024 s,
        // or 3 × 1.008, brings it down to 74.7 × 2.016 / 3.024 ≈ 49.8 MB/s.
        assertTimes(spec(fourWindows, ObsType.SCIENCE), 1.008, 1.008, 3.024);

        SBGenerationContext noConfiguration = context(RequestedArray.TWELVE_M, goal(ReceiverBand.BAND6, 3840, 230),
                null, SchedBlockType.TWELVEMEXTENDEDCONFIGURATION);
        // Without a configuration the science spec cannot be built and a
        // WizardSBGenerationException is thrown.
        assertThrows(WizardSBGenerationException.class, () -> spec(noConfiguration, ObsType.SCIENCE));
    }

    @Test
    void dgcReferenceSpecIsBandToBandOrBandwidthSwitching() {
        ScienceGoal narrow = goal(ReceiverBand.BAND7, 128, 344, 346);
        SpectralSetupParameters ssp = narrow.getSpectralSetupParameters();
        SBGenerationContext extended = context(RequestedArray.TWELVE_M, narrow);
        // The worker's map holds every spec in the group, keyed by the factory's name constants.
        Map<String, SpectralSpec> specs = new BLSpectralSpecWorker(ssp, VELOCITY, extended).getSpectralSpecGroup();
        // With the extended-configuration context, the factory returns the band-to-band entry of
        // the map itself, not a copy.
        SpectralSpec b2b = new SpectralSpecFactory(extended).getDGCReferenceSpectralSpec(specs, ssp);
        assertSame(specs.get(SpectralSpecFactory.DGC_REF_B2B), b2b);
        assertEquals(ReceiverBand.BAND3, b2b.getReceiverBand());
        // The band-to-band reference tunes LO1 to a third of the science LO1, which puts it in
        // band 3.
        assertEquals(specs.get(SpectralSpecFactory.SCIENCE).getLO1Frequency().getContentInUnits(Frequency.UNIT_GHZ) / 3,
                b2b.getLO1Frequency().getContentInUnits(Frequency.UNIT_GHZ), 1e-6);

        SBGenerationContext compact = context(RequestedArray.TWELVE_M, narrow, COMPACT,
                SchedBlockType.TWELVEMCOMPACTCONFIGURATION);
        // The same map with a compact-configuration context yields the bandwidth-switching entry
        // instead.
        assertSame(specs.get(SpectralSpecFactory.DGC_REF_BWSW),
                new SpectralSpecFactory(compact).getDGCReferenceSpectralSpec(specs, ssp));

        SpectralSetupParameters band3 = goal(ReceiverBand.BAND3, 128, 100).getSpectralSetupParameters();
        // A band 3 setup has no band-to-band reference, so the extended context throws.
        assertThrows(WizardSBGenerationException.class,
                () -> new SpectralSpecFactory(extended).getDGCReferenceSpectralSpec(specs, band3));
    }

    @Test
    void lIsSixBeamsForAmplitudeAndTheLongerSideForScience() throws Exception {
        // The windows are at 110 and 100 GHz, and the expected amplitude value uses the 100 GHz
        // beam.
        SpectralSpec spec = spec(context(RequestedArray.TWELVE_M, goal(ReceiverBand.BAND3, 128, 110, 100)), ObsType.SCIENCE);
        // For amplitude, L ignores the rectangle, which can therefore be null, and is 6 main
        // beams, about 349 arcsec.
        assertEquals(6 * BEAM_100_GHZ, SpectralSpecFactory.getL(null, spec, ObsType.AMPLITUDE, Optional.empty())
                .getContentInUnits(Angle.UNIT_ARCSEC), 1e-6);
        // For science, L is the longer side of the rectangle, 80 of 50 × 80.
        assertEquals(80, SpectralSpecFactory.getL(new Rectangle(angle(50), angle(80)), spec, ObsType.SCIENCE,
                Optional.empty()).getContentInUnits(Angle.UNIT_ARCSEC), DELTA);
        // An intent that getL does not handle, such as PHASE, throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> SpectralSpecFactory.getL(new Rectangle(angle(50), angle(80)), spec, ObsType.PHASE, Optional.empty()));
    }

    @Test
    void tdmPhaseSpecIsRawAndOnlyThereForFDMScience() {
        ScienceGoal fdm = goal(ReceiverBand.BAND6, 3840, 230);
        // The 3840-channel window makes this FDM, so a TDM phase spec is built.
        SpectralSpec tdmPhase = new SpectralSpecFactory(context(RequestedArray.TWELVE_M, fdm))
                .getTDMPhaseSpectralSpec(fdm.getSpectralSetupParameters(), VELOCITY);
        assertTrue(tdmPhase.getName().contains("TDM"));
        assertTrue(tdmPhase.isPureTDM());
        // The spec comes back raw, with no integration duration set yet.
        // calculateTDMTimeAndDurations fills that in.
        assertNull(tdmPhase.getCorrelatorConfiguration().getIntegrationDuration());

        ScienceGoal tdm = goal(ReceiverBand.BAND6, 128, 230);
        // With only 128 channels no TDM phase spec exists and null is returned.
        assertNull(new SpectralSpecFactory(context(RequestedArray.TWELVE_M, tdm))
                .getTDMPhaseSpectralSpec(tdm.getSpectralSetupParameters(), VELOCITY));
    }

    @Test
    void tdmTimesComeFromTheTableOfTheSpecsCorrelator() {
        ScienceGoal goal = goal(ReceiverBand.BAND9, 3840, 660);
        goal.getSpectralSetupParameters().setWalshSwitching(true);
        SBGenerationContext twelveM = context(RequestedArray.TWELVE_M, goal);
        SpectralSpec bl = new BLSpectralSpecWorker(goal.getSpectralSetupParameters(), VELOCITY, twelveM)
                .getSpectralSpecGroup().get(SpectralSpecFactory.SCIENCE);
        // Called with true for the BL spec. Its TDM times are 1.008, 1.008 and 2.016 s, and Walsh
        // switching follows the goal.
        SpectralSpecFactory.calculateTDMTimeAndDurations(true, bl, twelveM);
        assertTimes(bl, 1.008, 1.008, 2.016);
        assertTrue(bl.getCorrelatorConfiguration().getEnable90DegreeWalshFunction());

        SBGenerationContext sevenM = context(RequestedArray.SEVEN_M, goal);
        SpectralSpec aca = new ACASpectralSpecWorker(goal.getSpectralSetupParameters(), VELOCITY, sevenM)
                .getSpectralSpecGroup().get(SpectralSpecFactory.SCIENCE);
        // Called with false for the ACA spec, which gets 1.008 s for both durations and no Walsh
        // switching.
        SpectralSpecFactory.calculateTDMTimeAndDurations(false, aca, sevenM);
        assertTimes(aca, Double.NaN, 1.008, 1.008);
        assertFalse(aca.getCorrelatorConfiguration().getEnable90DegreeWalshFunction());
    }

    @Test
    void correlatorExpertRoundsToWholeTicksAndAtLeastOne() {
        CorrelatorExpert expert = CorrelatorExpert.getInstance(CorrelatorType.BL);
        // 1000 ms is 62.5 ticks of 16 ms, rounded up to 63, which gives 1008 ms.
        assertEquals(1008, expert.calcDumpDurationInmsecs(1000), DELTA);
        // 3 ms is less than one tick but still yields one whole 16 ms tick.
        assertEquals(16, expert.calcDumpDurationInmsecs(3), DELTA);
        // 2.0 s is rounded up to two 1.008 s dumps, 2.016 s.
        assertEquals(2.016, expert.calcChannelAverageDurationInsecs(2.0, 1.008), DELTA);
        // An integration shorter than one channel average becomes one whole channel average.
        assertEquals(1.008, expert.calcIntegrationDurationInsecs(0.1, 1.008), DELTA);
    }

    @Test
    void needsTDMSpecForAnFDMWindowOffTotalPower() {
        // On 7 m a 129-channel window is over 128 and needs a TDM spec. On 12 m, 128 channels does
        // not, and on total power even 3840 channels does not.
        assertTrue(goal(ReceiverBand.BAND6, 129, 230).getSpectralSetupParameters().needsTDMSpec(RequestedArray.SEVEN_M));
        assertFalse(goal(ReceiverBand.BAND6, 128, 230).getSpectralSetupParameters().needsTDMSpec(RequestedArray.TWELVE_M));
        assertFalse(goal(ReceiverBand.BAND6, 3840, 230).getSpectralSetupParameters().needsTDMSpec(RequestedArray.TP));
    }

    @Test
    void dgcExpertOffersBothStrategiesOnlyWhereAReferenceBandExists() {
        // Band 6 has no DGC strategy, only None.
        assertEquals(EnumSet.of(DGCTypeEnum.None),
                DGCExpert.dgcObservingStrategiesRequired(goal(ReceiverBand.BAND6, 128, 230), false));
        ScienceGoal band10 = goal(ReceiverBand.BAND10, 128, 800);
        // Band 10 offers both strategies in allDGCStrategies.
        java.util.Set<DGCTypeEnum> strategies = DGCExpert.dgcObservingStrategiesRequired(band10, false);
        assertEquals(DGCExpert.allDGCStrategies, strategies);
        // Clearing the returned set leaves allDGCStrategies with its 2 members, so callers get a
        // set that is not the shared one.
        strategies.clear();
        assertEquals(2, DGCExpert.allDGCStrategies.size());
        // The second argument may be null, and band 10 then prefers band-to-band.
        assertEquals(DGCTypeEnum.DGCBandToBand, DGCExpert.prioritiseDGCReferenceCalibrationStrategy(band10, null));
    }

    @Test
    void convertToTopoShiftsRenamesAndReferencesACopy() {
        ScienceGoal goal = goal(ReceiverBand.BAND3, 128, 100, 110);
        SpectralSpec science = new BLSpectralSpecWorker(goal.getSpectralSetupParameters(), VELOCITY,
                context(RequestedArray.TWELVE_M, goal)).getSpectralSpecGroup().get(SpectralSpecFactory.SCIENCE);
        SpectralSpec topo = SpectralSpecFactory.convertToTopo(science);
        // The 100 GHz window is Doppler-shifted by 100 km/s: 100 × (1 − 100 / 299792.458) ≈
        // 99.96664 GHz.
        assertEquals(100 * (1 - 100 / 299792.458),
                topo.getBaseBandConfig(0).getCenterFrequency().getContentInUnits(Frequency.UNIT_GHZ), 1e-9);
        // LO1 keeps the same value in the copy.
        assertEquals(science.getLO1Frequency().getContentInUnits(Frequency.UNIT_GHZ),
                topo.getLO1Frequency().getContentInUnits(Frequency.UNIT_GHZ), 1e-9);
        assertEquals("Science (topo)", topo.getName());
        // The 100 GHz window sits in the lower sideband and the 110 GHz window in the upper one.
        assertEquals(AbstractBaseBandConfig.SIDEBAND_LSB, topo.getBaseBandConfig(0).getSideBand());
        assertEquals(AbstractBaseBandConfig.SIDEBAND_USB, topo.getBaseBandConfig(1).getSideBand());
        assertEquals(FrequencySetup.DOPPLERREFERENCE_TOPO, topo.getFrequencySetup().getDopplerReference());
        // The science spec keeps its 100 GHz centre and non-topocentric Doppler reference, so
        // convertToTopo works on a copy.
        assertEquals(100, science.getBaseBandConfig(0).getCenterFrequency().getContentInUnits(Frequency.UNIT_GHZ), DELTA);
        assertFalse(FrequencySetup.DOPPLERREFERENCE_TOPO.equals(science.getFrequencySetup().getDopplerReference()));
    }
}
