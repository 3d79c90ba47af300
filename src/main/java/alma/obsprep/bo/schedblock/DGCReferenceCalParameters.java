/*
 * Marks a target as a DGC reference and holds its sub-scan duration.
 */
package alma.obsprep.bo.schedblock;

import alma.valuetypes.Time;

import java.util.Optional;
import java.util.function.Predicate;

import lombok.Getter;
import lombok.Setter;

/**
 * The parameters of a DGC reference (T1) target.
 */
@Getter
@Setter
public class DGCReferenceCalParameters extends ObservingParameters {

    public static final Optional<Predicate<Target>> DGCReferenceCalParametersFilter =
            targetsHolding(DGCReferenceCalParameters.class);

    /**
     * Null until something sets it.
     */
    private Time subScanDuration;
}
