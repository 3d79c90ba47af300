package alma.hla.runtime.obsprep.bo;

import java.io.Serializable;
import java.util.Map;

/**
 * A value and its unit. Each subclass names its units and the factor that turns each into the
 * subclass's base unit; conversions and comparisons go through that base unit.
 *
 * @param <T> the subclass itself, so that comparisons and copies keep their type
 */
public abstract class ValueUnitPair<T extends ValueUnitPair<T>> implements Cloneable, Serializable {

    private final double value;
    private final String unit;

    protected ValueUnitPair(double value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    /**
     * @return the factor that turns one of each unit of this type into its base unit
     */
    protected abstract Map<String, Double> getUnitFactors();

    /**
     * The factor that turns one of the given unit into the base unit; an unknown unit throws.
     */
    protected double getUnitFactor(String unitName) {
        Double factor = getUnitFactors().get(unitName);
        if (factor == null) {
            throw new IllegalArgumentException("Unknown unit " + unitName + " for " + getClass().getSimpleName());
        }
        return factor;
    }

    public double getContentInUnits(String unitName) {
        return value * getUnitFactor(unit) / getUnitFactor(unitName);
    }

    /**
     * Both values are compared in the base unit, so they may be held in different units.
     */
    public boolean isGreaterThan(T other) {
        final ValueUnitPair<T> that = other;
        return value * getUnitFactor(unit) > that.value * that.getUnitFactor(that.unit);
    }

    /**
     * The fields are immutable, so a field by field clone is an equal, separate object.
     */
    @SuppressWarnings("unchecked")
    public T deepCopy() {
        try {
            return (T) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return value + " " + unit;
    }
}
