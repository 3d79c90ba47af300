package alma.obsprep.bo.obsproject;

import alma.valuetypes.Angle;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * An offset on the sky from a source position.
 */
@Getter
@RequiredArgsConstructor
public class Offset {

    private final Angle longitude;
    private final Angle latitude;
}
