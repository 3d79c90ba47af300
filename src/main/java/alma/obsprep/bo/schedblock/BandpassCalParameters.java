/*
 * Marks a target as a bandpass calibrator.
 */
package alma.obsprep.bo.schedblock;

import java.util.Optional;
import java.util.function.Predicate;

/**
 * The parameters of a bandpass calibrator.
 */
public class BandpassCalParameters extends ObservingParameters {

    /**
     * The filter is always present, so getAllTargets applies it.
     */
    public static final Optional<Predicate<Target>> bandpassParametersFilter = targetsHolding(BandpassCalParameters.class);
}
