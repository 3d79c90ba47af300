package alma.obsprep.bo.schedblock;

import alma.valuetypes.Frequency;

/**
 * The base band of both correlators.
 */
public class BaseBandConfig extends AbstractBaseBandConfig {

    public BaseBandConfig(Frequency centerFrequency, int numberOfChannels) {
        super(centerFrequency, numberOfChannels);
    }
}
