/*
 * Marks a target as an amplitude calibrator.
 */
package alma.obsprep.bo.schedblock;

import java.util.Optional;
import java.util.function.Predicate;

/**
 * The parameters of an amplitude calibrator.
 */
public class AmplitudeCalParameters extends ObservingParameters {

    /**
     * The filter is always present, so getAllTargets applies it.
     */
    public static final Optional<Predicate<Target>> ampCalParametersFilter = targetsHolding(AmplitudeCalParameters.class);
}
