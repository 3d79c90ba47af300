/*
 * Tests DGCPostProcessor on a SchedBlock built the way the generator leaves it. dgcSchedBlock adds
 * targets in a fixed order, and the assertions read them back by index. The tests run
 * postProcessDGCTargets and check the result: the reference target shares the science field
 * source, calibrators move between the reference and science specs, reference correlator settings
 * and durations are copied or derived from the science spec, sub-scans are rounded, and the
 * internal cycle count is set. The last test covers the inputs that are rejected. Contexts and
 * goals come from Fixtures.
 */
package alma.obsprep.services.generator.refactored;

import static alma.obsprep.services.generator.refactored.Fixtures.COMPACT;
import static alma.obsprep.services.generator.refactored.Fixtures.VELOCITY;
import static alma.obsprep.services.generator.refactored.Fixtures.context;
import static alma.obsprep.services.generator.refactored.Fixtures.goal;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alma.obsprep.bo.enumerations.ReceiverBand;
import alma.obsprep.bo.obsproject.SpectralSetupParameters;
import alma.obsprep.bo.schedblock.ACACorrelatorConfiguration;
import alma.obsprep.bo.schedblock.AbstractCorrelatorConfiguration;
import alma.obsprep.bo.schedblock.AmplitudeCalParameters;
import alma.obsprep.bo.schedblock.BLCorrelatorConfiguration;
import alma.obsprep.bo.schedblock.BandpassCalParameters;
import alma.obsprep.bo.schedblock.DGCReferenceCalParameters;
import alma.obsprep.bo.schedblock.DGCScienceCalParameters;
import alma.obsprep.bo.schedblock.FieldSource;
import alma.obsprep.bo.schedblock.ObservingParameters;
import alma.obsprep.bo.schedblock.PhaseCalParameters;
import alma.obsprep.bo.schedblock.Reference;
import alma.obsprep.bo.schedblock.SchedBlock;
import alma.obsprep.bo.schedblock.ScienceParameters;
import alma.obsprep.bo.schedblock.SpectralSpec;
import alma.obsprep.bo.schedblock.Target;
import alma.obsprep.services.generator.WizardSBGenerationException;
import alma.obsprep.services.generator.refactored.sbbuilder.SBGenerationContext;
import alma.obsprep.services.generator.refactored.sbbuilder.SBGeneratorTemplate.SBGenerationSchema;
import alma.obsprep.services.generator.refactored.sbbuilder.SBGeneratorTemplate.SchedBlockType;
import alma.obsprep.services.generator.refactored.spectralspec.SpectralSpecFactory;
import alma.valuetypes.Time;

import java.util.List;

import org.junit.jupiter.api.Test;

class DGCPostProcessorTest {

    /**
     * Tolerance for comparing durations in seconds, which are sums of 1.008 s steps.
     */
    private static final double DELTA = 1e-9;

    /**
     * Wraps the source in one Reference whose sub-scan lasts the given number of seconds, then
     * adds the target to the SchedBlock. The order of calls therefore fixes each target's index in
     * getTargets().
     */
    private static Target target(SchedBlock sb, String name, double subScanSecs, SpectralSpec spec,
            ObservingParameters... parameters) {
        Target target = new Target(new FieldSource(name, new Reference(Time.createTimeSec(subScanSecs))), spec, parameters);
        sb.addTarget(target);
        return target;
    }

    /**
     * A DGC SB as the generator leaves it: T2 science, T1 reference, two bandpass calibrators that
     * share the science spec, an amplitude and a phase calibrator on the TDM phase spec.
     */
    private static SchedBlock dgcSchedBlock(SBGenerationContext context, boolean withT2, boolean withT1) {
        // A single factory serves the whole SchedBlock, so every spec below is derived from the
        // same context and goal.
        SpectralSpecFactory factory = new SpectralSpecFactory(context);
        SpectralSetupParameters ssp = context.getGoal().getSpectralSetupParameters();
        // The science spec object is reused by the science target and both bandpass targets.
        // Post-processing tells the bandpass targets apart by this sharing.
        SpectralSpec science = factory.getSpectralSpec(ssp, VELOCITY, ObsType.SCIENCE);
        SchedBlock sb = new SchedBlock(context);
        // Without withT2 the science target lacks DGCScienceCalParameters, which triggers the
        // missing-science error.
        target(sb, "science", 30, science, withT2
                ? new ObservingParameters[] {new ScienceParameters(), new DGCScienceCalParameters()}
                : new ObservingParameters[] {new ScienceParameters()});
        // Without withT1 no reference target is added, so every later target sits one index lower.
        if (withT1) {
            target(sb, "reference", 30, factory.getSpectralSpec(ssp, VELOCITY, ObsType.DGCREFERENCE),
                    new DGCReferenceCalParameters());
        }
        target(sb, "bandpass", 30, science, new BandpassCalParameters());
        target(sb, "bandpass 2", 30, science, new BandpassCalParameters());
        target(sb, "amplitude", 20, factory.getSpectralSpec(ssp, VELOCITY, ObsType.AMPLITUDE), new AmplitudeCalParameters());
        target(sb, "phase", 20, factory.getSpectralSpec(ssp, VELOCITY, ObsType.PHASE), new PhaseCalParameters());
        return sb;
    }

    private static double seconds(Time time) {
        return time.getContentInUnits(Time.UNIT_S);
    }

    /**
     * Runs the full post-processing on a complete DGC SchedBlock and reads the count from target
     * 0. Optional.get throws if the science parameters are absent.
     */
    private static int cycleCount(SBGenerationContext context) {
        SchedBlock sb = dgcSchedBlock(context, true, true);
        new DGCPostProcessor(sb).postProcessDGCTargets();
        return sb.getTargets().get(0).getFirstDGCScienceParameters().get().getInternalCycleCount();
    }

    @Test
    void postProcessingFinishesTheDGCTargetsOfABLSchedBlock() {
        // Band 7, one 3840-channel window at 345 GHz, on the 12 m array with the default DGC
        // context.
        SchedBlock sb = dgcSchedBlock(context(RequestedArray.TWELVE_M, goal(ReceiverBand.BAND7, 3840, 345)), true, true);
        List<Target> targets = sb.getTargets();
        Target t2 = targets.get(0);
        Target t1 = targets.get(1);
        SpectralSpec science = t2.getSpectralSpec();
        SpectralSpec reference = t1.getSpectralSpec();
        // The original reference field source is kept so the test can check it was dropped from
        // the SchedBlock.
        FieldSource t1FieldSource = t1.getFieldSource();
        AbstractCorrelatorConfiguration scienceCorrelator = science.getCorrelatorConfiguration();
        // These science correlator values are set away from what the later checks expect to be
        // copied, so the checks can only pass if the post-processor copies them onto the reference
        // correlator.
        scienceCorrelator.setEnable180DegreeWalshFunction(false);
        scienceCorrelator.setAPCDataSets("AP_CORRECTED");
        scienceCorrelator.setCAM(AbstractCorrelatorConfiguration.CAM_FAST);
        // Set to true on the reference so that reading false afterwards shows the value was
        // overwritten.
        reference.getCorrelatorConfiguration().setEnable90DegreeWalshFunction(true);

        new DGCPostProcessor(sb).postProcessDGCTargets();

        // The reference target now holds the science target's FieldSource object, and the name
        // "DGC" applies to both because they are one object.
        assertSame(t2.getFieldSource(), t1.getFieldSource());
        assertEquals("DGC", t1.getFieldSource().getName());
        assertFalse(sb.getFieldSources().contains(t1FieldSource));
        // Both bandpass calibrators share the science spec, so only the first one moves.
        assertSame(reference, targets.get(2).getSpectralSpec());
        // The moved bandpass target's parameters are renamed after the reference spec it now uses.
        assertEquals("BandpassCalParameters(TDM DGC bandwidth switching)", targets.get(2).getObservingParameters()[0].getName());
        assertSame(science, targets.get(3).getSpectralSpec());
        // The amplitude calibrator moves to the reference spec, whose TDM name sends it back to the science spec.
        assertSame(science, targets.get(4).getSpectralSpec());
        assertSame(reference, targets.get(5).getSpectralSpec());

        BLCorrelatorConfiguration referenceCorrelator = (BLCorrelatorConfiguration) reference.getCorrelatorConfiguration();
        // 6.048 s is 6 × 1.008 s.
        assertEquals(6.048, seconds(referenceCorrelator.getIntegrationDuration()), DELTA);
        // The reference gets its own Time object, so a later change to one correlator's duration
        // does not change the other.
        assertNotSame(scienceCorrelator.getIntegrationDuration(), referenceCorrelator.getIntegrationDuration());
        assertEquals(1.008, seconds(referenceCorrelator.getChannelAverageDuration()), DELTA);
        assertEquals(1.008, seconds(referenceCorrelator.getDumpDuration()), DELTA);
        assertFalse(referenceCorrelator.getEnable180DegreeWalshFunction());
        assertFalse(referenceCorrelator.getEnable90DegreeWalshFunction());
        assertEquals("AP_CORRECTED", referenceCorrelator.getAPCDataSets());
        assertEquals(AbstractCorrelatorConfiguration.CAM_FAST, referenceCorrelator.getCAM());

        // Sub-scans round up to whole 6.048 s integrations; the phase calibrator restarts from one.
        assertEquals(12.096, seconds(t1.getDGCReferenceCalParametersList()[0].getSubScanDuration()), DELTA);
        // The bandpass target's 30 s sub-scan becomes ceil(30 / 6.048) = 5 integrations, so 5 ×
        // 6.048 = 30.24 s.
        assertEquals(30.24, seconds(targets.get(2).getFieldSource().getReference()[0].getSubScanDuration()), DELTA);
        // The amplitude target's 20 s sub-scan becomes ceil(3.31) = 4 integrations, so 24.192 s.
        assertEquals(24.192, seconds(targets.get(4).getFieldSource().getReference()[0].getSubScanDuration()), DELTA);
        // The phase target's 20 s sub-scan is reset to one integration, 6.048 s.
        assertEquals(6.048, seconds(targets.get(5).getFieldSource().getReference()[0].getSubScanDuration()), DELTA);
        // Band 7 science LO1 over 3 lies in band 3: a harmonic reference.
        assertEquals(5, t2.getFirstDGCScienceParameters().get().getInternalCycleCount());
    }

    @Test
    void internalCycleCountIsThreeForBandwidthSwitchingOrAnInharmonicReference() {
        // Adding the DGC_BWSW schema gives 3 cycles even in band 7, where the band-to-band case in
        // the test above gives 5.
        assertEquals(3, cycleCount(context(RequestedArray.TWELVE_M, goal(ReceiverBand.BAND7, 3840, 345), COMPACT,
                SchedBlockType.TWELVEMEXTENDEDCONFIGURATION, SBGenerationSchema.DGC, SBGenerationSchema.DGC_BWSW)));
        // 610 GHz over 2 lies above band 6, over 3 below it.
        assertEquals(3, cycleCount(context(RequestedArray.TWELVE_M, goal(ReceiverBand.BAND9, 3840, 610))));
    }

    @Test
    void acaReferenceTakesTheSciencePhaseSwitching() {
        // On the 7 m array the correlators are ACA configurations, which the casts below rely on.
        SchedBlock sb = dgcSchedBlock(context(RequestedArray.SEVEN_M, goal(ReceiverBand.BAND7, 3840, 345)), true, true);
        ACACorrelatorConfiguration science = (ACACorrelatorConfiguration) sb.getTargets().get(0)
                .getSpectralSpec().getCorrelatorConfiguration();
        // Both 180-degree flags are switched off on the science side, so reading false on the
        // reference shows they were copied.
        science.getACAPhaseSwitchingConfiguration().setDoD180modulation(false);
        science.getACAPhaseSwitchingConfiguration().setDoD180demodulation(false);

        new DGCPostProcessor(sb).postProcessDGCTargets();

        ACACorrelatorConfiguration reference = (ACACorrelatorConfiguration) sb.getTargets().get(1)
                .getSpectralSpec().getCorrelatorConfiguration();
        assertFalse(reference.getACAPhaseSwitchingConfiguration().getDoD180modulation());
        assertFalse(reference.getACAPhaseSwitchingConfiguration().getDoD180demodulation());
        // The ACA reference integrates for 10.08 s, which is 10 × 1.008, unlike the 6.048 s on the
        // 12 m array.
        assertEquals(10.08, seconds(reference.getIntegrationDuration()), DELTA);
    }

    @Test
    void multipleTuningMissingDGCTargetsAndANullSchedBlockAreRejected() {
        SBGenerationContext multipleTuning = context(RequestedArray.TWELVE_M, goal(ReceiverBand.BAND7, 3840, 345),
                COMPACT, SchedBlockType.TWELVEMEXTENDEDCONFIGURATION, SBGenerationSchema.DGC, SBGenerationSchema.MULTIPLE_TUNING);
        // A context that also carries MULTIPLE_TUNING is refused outright with
        // UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class,
                () -> new DGCPostProcessor(dgcSchedBlock(multipleTuning, true, true)).postProcessDGCTargets());

        SBGenerationContext context = context(RequestedArray.TWELVE_M, goal(ReceiverBand.BAND7, 3840, 345));
        // The thrown messages name the missing kind of DGC target, and the test checks them as
        // substrings.
        assertTrue(assertThrows(WizardSBGenerationException.class,
                () -> new DGCPostProcessor(dgcSchedBlock(context, false, true)).postProcessDGCTargets())
                .getMessage().contains("No DGC science targets"));
        assertTrue(assertThrows(WizardSBGenerationException.class,
                () -> new DGCPostProcessor(dgcSchedBlock(context, true, false)).postProcessDGCTargets())
                .getMessage().contains("No DGC reference targets"));
        // A null SchedBlock is rejected by the constructor, before any processing runs.
        assertThrows(NullPointerException.class, () -> new DGCPostProcessor(null));
    }
}
