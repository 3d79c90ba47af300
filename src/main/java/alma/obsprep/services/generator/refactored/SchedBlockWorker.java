package alma.obsprep.services.generator.refactored;

import alma.obsprep.bo.enumerations.Antenna;
import alma.obsprep.bo.obsproject.Offset;
import alma.obsprep.bo.obsproject.ScienceSpectralWindow;
import alma.obsprep.bo.obsproject.TargetParameters;
import alma.obsprep.bo.schedblock.Target;
import alma.valuetypes.Angle;
import alma.valuetypes.Frequency;
import alma.valuetypes.Time;
import alma.valuetypes.UserAngle;

import java.util.stream.Stream;

/**
 * Timing and geometry rules for the targets of a scheduling block.
 */
public final class SchedBlockWorker {

    /**
     * The target has no pointing pattern.
     */
    public static class NotAMosaicException extends Exception {
        public NotAMosaicException(String message) {
            super(message);
        }
    }

    /**
     * The goal's spectral setup has no window to size the beam from.
     */
    public static class InfiniteBandwithException extends Exception {
        public InfiniteBandwithException(String message) {
            super(message);
        }
    }

    private SchedBlockWorker() {
    }

    /**
     * @return the duration rounded up to a whole number of the target spec's integration
     *         durations, at least one
     */
    public static Time getAlignedSubscanDuration(Time duration, Target target) {
        double integration = target.getSpectralSpec().getAbstractCorrelatorConfiguration()
                .getIntegrationDuration().getContentInUnits(Time.UNIT_S);
        double integrations = Math.max(1, Math.ceil(duration.getContentInUnits(Time.UNIT_S) / integration));
        return Time.createTimeSec(integrations * integration);
    }

    /**
     * @return true when every pointing lies within one 12 m main beam, at the goal's highest
     *         science window, of another pointing, or when there is only one
     */
    public static boolean isMosaicPointingsOverlapping(TargetParameters targetParameters)
            throws NotAMosaicException, InfiniteBandwithException {
        if (!targetParameters.isPointingPattern()) {
            throw new NotAMosaicException("Target " + targetParameters.getSourceName() + " has no pointing pattern");
        }
        Offset[] pointings = targetParameters.getPointingPattern().getPhaseCenterCoordinates();
        double highestGHz = Stream.of(targetParameters.getScienceGoal().getSpectralSetupParameters().getScienceWindows())
                .map(ScienceSpectralWindow::getCenterFrequency)
                .mapToDouble(f -> f.getContentInUnits(Frequency.UNIT_GHZ))
                .max()
                .orElseThrow(() -> new InfiniteBandwithException("No science window in the spectral setup"));
        UserAngle beam = UserAngle.createUserAngle(1, UserAngle.USERUNIT_FRACTION_OF_MAIN_BEAM,
                Frequency.createFrequency(highestGHz, Frequency.UNIT_GHZ));
        beam.setAntenna(Antenna.ANTENNA_12M);
        double beamArcsec = beam.getContentInUnits(Angle.UNIT_ARCSEC);
        return pointings.length == 1 || Stream.of(pointings).allMatch(p -> Stream.of(pointings)
                .anyMatch(q -> q != p && distanceArcsec(p, q) <= beamArcsec));
    }

    private static double distanceArcsec(Offset p, Offset q) {
        return Math.hypot(p.getLongitude().getContentInUnits(Angle.UNIT_ARCSEC) - q.getLongitude().getContentInUnits(Angle.UNIT_ARCSEC),
                p.getLatitude().getContentInUnits(Angle.UNIT_ARCSEC) - q.getLatitude().getContentInUnits(Angle.UNIT_ARCSEC));
    }
}
