package alma.obsprep.bo.enumerations;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The receiver bands, each with its sky frequency range in GHz.
 */
@RequiredArgsConstructor
public enum ReceiverBand {
    BAND1(1, 35, 50, false),
    BAND2(2, 67, 116, false),
    BAND3(3, 84, 116, false),
    BAND4(4, 125, 163, false),
    BAND5(5, 163, 211, false),
    BAND6(6, 211, 275, false),
    BAND7(7, 275, 373, false),
    BAND8(8, 385, 500, false),
    BAND9(9, 602, 720, true),
    BAND10(10, 787, 950, true);

    @Getter
    private final int number;
    @Getter
    private final double lowestFrequencyGHz;
    @Getter
    private final double highestFrequencyGHz;
    /**
     * Only the double-sideband bands 9 and 10 can separate their sidebands with 90 degree Walsh
     * switching.
     */
    private final boolean walsh90DegSwitchingCapable;

    public boolean is90DegWalshSwitchingCapable() {
        return walsh90DegSwitchingCapable;
    }

}
