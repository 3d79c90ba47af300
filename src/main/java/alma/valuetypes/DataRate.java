/*
 * A data-rate value type whose single listed unit is MB/s. Its constructor is private, so
 * instances come only from the two factories.
 */
package alma.valuetypes;

import alma.hla.runtime.obsprep.bo.ValueUnitPair;

import java.util.Map;

/**
 * A data rate.
 */
public class DataRate extends ValueUnitPair<DataRate> {

    public static final String UNIT_MB_S = "MB/s";

    /** MB/s in each unit. */
    private static final Map<String, Double> UNIT_FACTORS = Map.of(UNIT_MB_S, 1.0);

    private DataRate(double value, String unit) {
        super(value, unit);
    }

    /**
     * @return a rate of 0 MB/s
     */
    public static DataRate createDataRate() {
        // The zero rate starts in MB/s, the single unit in the table.
        return new DataRate(0, UNIT_MB_S);
    }

    public static DataRate createDataRate(double value, String unit) {
        return new DataRate(value, unit);
    }

    @Override
    protected Map<String, Double> getUnitFactors() {
        // The same immutable one-entry map is returned on every call.
        return UNIT_FACTORS;
    }
}
