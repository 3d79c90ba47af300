package alma.obsprep.bo.enumerations;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The antenna kinds, with their dish diameter in metres.
 */
@Getter
@RequiredArgsConstructor
public enum Antenna {
    ANTENNA_12M(12.0);

    private final double diameter;
}
