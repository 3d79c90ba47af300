package alma.obsprep.bo.schedblock;

import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.Setter;

/**
 * What a target is observed for. Each subclass names a filter that accepts the targets holding
 * parameters of its class.
 */
@Getter
@Setter
public abstract class ObservingParameters {

    private String name;

    protected static Optional<Predicate<Target>> targetsHolding(Class<? extends ObservingParameters> parametersClass) {
        return Optional.of(target -> Stream.of(target.getObservingParameters()).anyMatch(parametersClass::isInstance));
    }
}
