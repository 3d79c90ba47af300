/*
 * Holds a scheduling block target: the field source it points at, the spectral spec it is observed
 * with, and the observing parameters it serves. Both lookups scan those parameters in the order
 * they were given and pick out one subclass by runtime type.
 */
package alma.obsprep.bo.schedblock;

import java.util.Optional;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.Setter;

/**
 * A target of a scheduling block: where it points, with which spectral spec and what for.
 */
@Getter
@Setter
public class Target {

    private FieldSource fieldSource;
    private SpectralSpec spectralSpec;
    private final ObservingParameters[] observingParameters;

    public Target(FieldSource fieldSource, SpectralSpec spectralSpec, ObservingParameters... observingParameters) {
        this.fieldSource = fieldSource;
        this.spectralSpec = spectralSpec;
        // The varargs array is stored as it comes, so a caller that passes an array rather than
        // separate arguments shares it with this target.
        this.observingParameters = observingParameters;
    }

    /**
     * Takes the first DGC science entry in array order, or an empty Optional when there is none.
     */
    public Optional<DGCScienceCalParameters> getFirstDGCScienceParameters() {
        return Stream.of(observingParameters)
                .filter(DGCScienceCalParameters.class::isInstance)
                .map(DGCScienceCalParameters.class::cast)
                .findFirst();
    }

    public DGCReferenceCalParameters[] getDGCReferenceCalParametersList() {
        // Returns a new array that is empty when no entry matches; null entries fail isInstance
        // and are skipped.
        return Stream.of(observingParameters)
                .filter(DGCReferenceCalParameters.class::isInstance)
                .toArray(DGCReferenceCalParameters[]::new);
    }
}
