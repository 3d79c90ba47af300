package alma.valuetypes;

import alma.hla.runtime.obsprep.bo.ValueUnitPair;

import java.util.Map;

/**
 * A source velocity along the line of sight, positive away from the observer.
 */
public class Velocity extends ValueUnitPair<Velocity> {

    public static final String UNIT_KM_S = "km/s";

    /** Speed of light in km/s. */
    private static final double SPEED_OF_LIGHT_KM_S = 299792.458;
    /** km/s in each unit. */
    private static final Map<String, Double> UNIT_FACTORS = Map.of(UNIT_KM_S, 1.0);

    private Velocity(double value, String unit) {
        super(value, unit);
    }

    /**
     * @return a velocity of 0 km/s
     */
    public static Velocity createVelocity() {
        return new Velocity(0, UNIT_KM_S);
    }

    public static Velocity createVelocity(double value, String unit) {
        return new Velocity(value, unit);
    }

    /**
     * @return the frequency seen by an observer for a source moving at this velocity,
     *         f (1 - v / c) in the radio convention
     */
    public Frequency dopplerShift(Frequency restFrequency) {
        return Frequency.createFrequency(restFrequency.getContentInUnits(Frequency.UNIT_GHZ)
                * (1 - getContentInUnits(UNIT_KM_S) / SPEED_OF_LIGHT_KM_S), Frequency.UNIT_GHZ);
    }

    @Override
    protected Map<String, Double> getUnitFactors() {
        return UNIT_FACTORS;
    }
}
