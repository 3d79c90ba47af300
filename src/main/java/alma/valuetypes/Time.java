/*
 * Holds a duration as a value with a unit and gives ValueUnitPair the number of seconds in each of
 * its two units, s and ms. Instances come only from the two static factories.
 */
package alma.valuetypes;

import alma.hla.runtime.obsprep.bo.ValueUnitPair;

import java.util.Map;

/**
 * A duration.
 */
public class Time extends ValueUnitPair<Time> {

    public static final String UNIT_S = "s";
    public static final String UNIT_MS = "ms";

    /** Seconds in each unit. */
    private static final Map<String, Double> UNIT_FACTORS = Map.of(UNIT_S, 1.0, UNIT_MS, 0.001);

    private Time(double value, String unit) {
        super(value, unit);
    }

    public static Time createTime(double value, String unit) {
        return new Time(value, unit);
    }

    /**
     * Shortcut for the unit whose factor is 1.0, so createTimeSec(2.5) holds 2.5 s, which reads
     * back as 2500 in ms.
     */
    public static Time createTimeSec(double seconds) {
        return new Time(seconds, UNIT_S);
    }

    @Override
    protected Map<String, Double> getUnitFactors() {
        return UNIT_FACTORS;
    }
}
