package alma.obsprep.bo.schedblock;

import alma.valuetypes.Frequency;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * One base band of a correlator configuration.
 */
@Getter
@Setter
public abstract class AbstractBaseBandConfig implements Serializable {

    /** The channels of a TDM window; a window of more channels is FDM. */
    public static final int TDM_CHANNELS = 128;
    public static final String DATAPRODUCTS_AUTO_ONLY = "AUTO_ONLY";
    public static final String DATAPRODUCTS_CROSS_AND_AUTO = "CROSS_AND_AUTO";
    public static final String SIDEBAND_USB = "USB";
    public static final String SIDEBAND_LSB = "LSB";

    private Frequency centerFrequency;
    private final int numberOfChannels;
    private String sideBand;
    private String dataProducts = DATAPRODUCTS_CROSS_AND_AUTO;

    protected AbstractBaseBandConfig(Frequency centerFrequency, int numberOfChannels) {
        this.centerFrequency = centerFrequency;
        this.numberOfChannels = numberOfChannels;
    }
}
