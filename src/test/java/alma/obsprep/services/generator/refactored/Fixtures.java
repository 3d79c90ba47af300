/*
 * Builds the science goals and generation contexts that the generator tests run on. A goal has one
 * spectral window per given frequency, the same channel count in each, one target, and amplitude
 * calibration turned on. The short context overload picks the COMPACT configuration, the 12 m
 * extended SchedBlock type and the DGC schema, and tests override these through the long overload.
 */
package alma.obsprep.services.generator.refactored;

import alma.obsprep.bo.enumerations.ReceiverBand;
import alma.obsprep.bo.obsproject.CalibrationSetupParameters;
import alma.obsprep.bo.obsproject.ScienceGoal;
import alma.obsprep.bo.obsproject.ScienceSpectralWindow;
import alma.obsprep.bo.obsproject.SpectralSetupParameters;
import alma.obsprep.bo.obsproject.TargetParameters;
import alma.obsprep.services.experts.Configuration;
import alma.obsprep.services.generator.refactored.sbbuilder.SBGenerationContext;
import alma.obsprep.services.generator.refactored.sbbuilder.SBGeneratorTemplate.SBGenerationSchema;
import alma.obsprep.services.generator.refactored.sbbuilder.SBGeneratorTemplate.SchedBlockType;
import alma.valuetypes.Frequency;
import alma.valuetypes.Velocity;

import java.util.EnumSet;
import java.util.stream.DoubleStream;

/**
 * Builds the science goals and contexts that the tests run the jobs on.
 */
public final class Fixtures {

    /**
     * A shared 100 km/s source velocity. Tests pass it as the Doppler velocity for every spec they
     * build.
     */
    public static final Velocity VELOCITY = Velocity.createVelocity(100, Velocity.UNIT_KM_S);
    public static final Configuration COMPACT = new Configuration("C-3", 0.5);

    private Fixtures() {
    }

    /**
     * @return a goal with one window of the given channels at each frequency, and the given target
     */
    public static ScienceGoal goal(ReceiverBand band, int channels, TargetParameters target, double... ghz) {
        // Each varargs frequency becomes one window in GHz. With no frequencies the goal gets an
        // empty window array.
        SpectralSetupParameters ssp = new SpectralSetupParameters(band, DoubleStream.of(ghz)
                .mapToObj(f -> new ScienceSpectralWindow(Frequency.createFrequency(f, Frequency.UNIT_GHZ), channels))
                .toArray(ScienceSpectralWindow[]::new));
        CalibrationSetupParameters calibration = new CalibrationSetupParameters();
        // Every goal built here has this flag set. No caller turns it off.
        calibration.setAmplitudeSpecificSystemDefinedCalibration(true);
        return new ScienceGoal(ssp, calibration, target);
    }

    public static ScienceGoal goal(ReceiverBand band, int channels, double... ghz) {
        // Default target named "source", with no rectangle or pointing pattern set.
        return goal(band, channels, new TargetParameters("source"), ghz);
    }

    public static SBGenerationContext context(RequestedArray array, ScienceGoal goal, Configuration configuration,
            SchedBlockType type, SBGenerationSchema... schemas) {
        // Starts from noneOf and adds the schemas because EnumSet.of needs at least one element.
        // Zero schemas give an empty set, and repeated schemas collapse into one.
        EnumSet<SBGenerationSchema> schemaSet = EnumSet.noneOf(SBGenerationSchema.class);
        schemaSet.addAll(java.util.List.of(schemas));
        // The configuration is passed through as given. The data-rate test relies on this by
        // passing null.
        return new SBGenerationContext(array, goal, type, configuration, schemaSet);
    }

    public static SBGenerationContext context(RequestedArray array, ScienceGoal goal) {
        return context(array, goal, COMPACT, SchedBlockType.TWELVEMEXTENDEDCONFIGURATION, SBGenerationSchema.DGC);
    }
}
