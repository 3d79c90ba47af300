package alma.obsprep.services.experts;

import alma.hla.runtime.obsprep.bo.ValueUnitPair;
import alma.obsprep.bo.enumerations.Antenna;
import alma.obsprep.bo.enumerations.CorrelatorType;
import alma.obsprep.services.generator.refactored.ObsType;
import alma.valuetypes.Angle;
import alma.valuetypes.Frequency;
import alma.valuetypes.UserAngle;

/**
 * Rounds the correlator's times to what it can do. Both correlators dump in whole numbers of the
 * same 16 ms tick, so one expert serves both.
 */
public class CorrelatorExpert {

    /** The correlators' time tick in ms. */
    private static final double TICK_MS = 16.0;

    private static final CorrelatorExpert INSTANCE = new CorrelatorExpert();

    private CorrelatorExpert() {
    }

    public static CorrelatorExpert getInstance(CorrelatorType correlatorType) {
        return INSTANCE;
    }

    /**
     * @return the nearest whole number of 16 ms ticks to the given duration, at least one, in ms
     */
    public double calcDumpDurationInmsecs(double dumpDurationMs) {
        return nearestMultiple(dumpDurationMs, TICK_MS);
    }

    /**
     * @return the nearest whole number of dumps to the given duration, at least one, in s
     */
    public double calcChannelAverageDurationInsecs(double channelAverageSecs, double dumpDurationSecs) {
        return nearestMultiple(channelAverageSecs, dumpDurationSecs);
    }

    /**
     * @return the nearest whole number of channel averages to the given duration, at least one, in s
     */
    public double calcIntegrationDurationInsecs(double integrationSecs, double channelAverageSecs) {
        return nearestMultiple(integrationSecs, channelAverageSecs);
    }

    private static double nearestMultiple(double duration, double unit) {
        return Math.max(1, Math.round(duration / unit)) * unit;
    }

    /**
     * Times the total power correlator's integrations for an on-the-fly map.
     */
    public static class TPCorrelatorConfiguratorHelper {

        /** Seconds taken to scan one row of the map, whatever its length. */
        private static final double ROW_TIME_SECS = 10.0;
        /** The beam moves at most this fraction of its width in one integration. */
        private static final double BEAM_FRACTION_PER_INTEGRATION = 1.0 / 3;
        /** ms in one second. */
        private static final double MS_PER_SEC = 1000.0;

        /**
         * @return the time, in s, the 12 m main beam at the given frequency takes to move a third of
         *         its width while a row of length L is crossed in the row time, rounded down to whole
         *         16 ms ticks and at least one
         */
        public static double calcIntegrationDurationInSecs(ValueUnitPair<Angle> L, Integer band,
                Frequency highestFrequency, ObsType obsType) {
            UserAngle beam = UserAngle.createUserAngle(1, UserAngle.USERUNIT_FRACTION_OF_MAIN_BEAM, highestFrequency);
            beam.setAntenna(Antenna.ANTENNA_12M);
            double scanSpeed = L.getContentInUnits(Angle.UNIT_ARCSEC) / ROW_TIME_SECS;
            double ms = beam.getContentInUnits(Angle.UNIT_ARCSEC) * BEAM_FRACTION_PER_INTEGRATION / scanSpeed * MS_PER_SEC;
            return Math.max(1, Math.floor(ms / TICK_MS)) * TICK_MS / MS_PER_SEC;
        }

        /**
         * Only auto-correlations are recorded, so the channel average equals the integration.
         *
         * @return the duration of calcIntegrationDurationInSecs in ms
         */
        public static double calculateChannelAverageDurationInMsecs(ValueUnitPair<Angle> L, Integer band,
                Frequency highestFrequency, ObsType obsType) {
            return calcIntegrationDurationInSecs(L, band, highestFrequency, obsType) * MS_PER_SEC;
        }
    }
}
