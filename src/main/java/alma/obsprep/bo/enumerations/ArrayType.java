package alma.obsprep.bo.enumerations;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The array that an SB's control block names, with the number of antennas it correlates.
 */
@Getter
@RequiredArgsConstructor
public enum ArrayType {
    /** The 12 m array correlates up to 50 antennas. */
    TWELVE_M(50),
    /** The 7 m array of the ACA has 12 antennas. */
    SEVEN_M(12),
    /** The total power array has 4 antennas. */
    TP_ARRAY(4);

    private final int antennaCount;
}
