package alma.obsprep.bo.obsproject;

import lombok.Getter;

/**
 * The pointings of a target, as offsets from its source position.
 */
@Getter
public class PointingPattern {

    private final Offset[] phaseCenterCoordinates;

    public PointingPattern(Offset... phaseCenterCoordinates) {
        this.phaseCenterCoordinates = phaseCenterCoordinates;
    }
}
