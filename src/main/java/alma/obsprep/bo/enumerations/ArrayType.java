package alma.obsprep.bo.enumerations;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The array that an SB's control block names, with the number of antennas it correlates.
 */
@Getter
@RequiredArgsConstructor
public enum ArrayType {
    TWELVE_M(50),
    SEVEN_M(12),
    TP_ARRAY(4);

    private final int antennaCount;
}
