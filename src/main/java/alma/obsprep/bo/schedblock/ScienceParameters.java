package alma.obsprep.bo.schedblock;

import java.util.Optional;
import java.util.function.Predicate;

/**
 * The parameters of a science target.
 */
public class ScienceParameters extends ObservingParameters {

    public static final Optional<Predicate<Target>> scienceParametersFilter = targetsHolding(ScienceParameters.class);
}
