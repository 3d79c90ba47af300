package alma.obsprep.bo.schedblock;

import alma.obsprep.services.generator.refactored.sbbuilder.SBGenerationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * A scheduling block: its targets in observing order and the field sources they point at.
 */
@Getter
@RequiredArgsConstructor
public class SchedBlock {

    private final SBGenerationContext sbGenerationContext;
    private final List<Target> targets = new ArrayList<>();
    private final List<FieldSource> fieldSources = new ArrayList<>();

    /**
     * Adds the target, and its field source when the SB does not hold that yet.
     */
    public void addTarget(Target target) {
        targets.add(target);
        if (!fieldSources.contains(target.getFieldSource())) {
            fieldSources.add(target.getFieldSource());
        }
    }

    /**
     * @return the targets that the filter accepts, or all of them for an empty filter, in the SB's order
     */
    public List<Target> getAllTargets(Optional<Predicate<Target>> filter) {
        return filter.map(this::getAllUnorderedTargets).orElseGet(() -> new ArrayList<>(targets));
    }

    public List<Target> getAllUnorderedTargets(Predicate<Target> filter) {
        return targets.stream().filter(filter).collect(Collectors.toList());
    }

    public List<Target> getScienceTargets() {
        return getAllTargets(ScienceParameters.scienceParametersFilter);
    }

    public void removeFieldSource(FieldSource fieldSource) {
        fieldSources.remove(fieldSource);
    }
}
