package alma.obsprep.bo.obsproject;

import alma.obsprep.services.generator.refactored.ObsType;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * A target and the intent it is observed with.
 */
@Getter
@RequiredArgsConstructor
public class TargetWithIntent {

    private final TargetParameters target;
    private final ObsType obsType;
}
