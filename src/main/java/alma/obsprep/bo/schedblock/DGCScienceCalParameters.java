package alma.obsprep.bo.schedblock;

import java.util.Optional;
import java.util.function.Predicate;

import lombok.Getter;
import lombok.Setter;

/**
 * The DGC parameters of a science (T2) target, which holds ScienceParameters too.
 */
@Getter
@Setter
public class DGCScienceCalParameters extends ObservingParameters {

    public static final Optional<Predicate<Target>> DGCScienceCalParametersFilter =
            targetsHolding(DGCScienceCalParameters.class);

    /** The reference (T3) scans per science scan. */
    private int internalCycleCount;
}
