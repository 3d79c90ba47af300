/*
 * Marks a target as a phase calibrator.
 */
package alma.obsprep.bo.schedblock;

import java.util.Optional;
import java.util.function.Predicate;

/**
 * The parameters of a phase calibrator.
 */
public class PhaseCalParameters extends ObservingParameters {

    /**
     * The filter is always present, so getAllTargets applies it.
     */
    public static final Optional<Predicate<Target>> phaseCalParametersFilter = targetsHolding(PhaseCalParameters.class);
}
