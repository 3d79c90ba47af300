/*
 * Holds a frequency as a value with a unit and gives ValueUnitPair the number of GHz in each of
 * its two units, GHz and MHz. Instances come only from createFrequency, because the constructor is
 * private.
 */
package alma.valuetypes;

import alma.hla.runtime.obsprep.bo.ValueUnitPair;

import java.util.Map;

/**
 * A frequency.
 */
public class Frequency extends ValueUnitPair<Frequency> {

    public static final String UNIT_GHZ = "GHz";
    public static final String UNIT_MHZ = "MHz";

    /** GHz in each unit. */
    private static final Map<String, Double> UNIT_FACTORS = Map.of(UNIT_GHZ, 1.0, UNIT_MHZ, 0.001);

    private Frequency(double value, String unit) {
        super(value, unit);
    }

    public static Frequency createFrequency(double value, String unit) {
        return new Frequency(value, unit);
    }

    @Override
    protected Map<String, Double> getUnitFactors() {
        // The same immutable Map.of instance is returned on every call, so callers cannot add
        // units to it.
        return UNIT_FACTORS;
    }
}
