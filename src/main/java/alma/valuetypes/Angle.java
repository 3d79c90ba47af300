/*
 * An angle value type whose unit table, handed to ValueUnitPair, lists arcsec alone with factor 1.
 */
package alma.valuetypes;

import alma.hla.runtime.obsprep.bo.ValueUnitPair;

import java.util.Map;

/**
 * An angle on the sky.
 */
public class Angle extends ValueUnitPair<Angle> {

    public static final String UNIT_ARCSEC = "arcsec";

    /** Arcseconds in each unit. */
    private static final Map<String, Double> UNIT_FACTORS = Map.of(UNIT_ARCSEC, 1.0);

    protected Angle(double value, String unit) {
        super(value, unit);
    }

    public static Angle createAngle(double value, String unit) {
        return new Angle(value, unit);
    }

    @Override
    protected Map<String, Double> getUnitFactors() {
        // The only entry is arcsec, so it is the only unit this table names.
        return UNIT_FACTORS;
    }
}
