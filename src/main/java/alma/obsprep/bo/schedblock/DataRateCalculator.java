package alma.obsprep.bo.schedblock;

import alma.obsprep.bo.enumerations.ArrayType;
import alma.valuetypes.DataRate;
import alma.valuetypes.Time;

import java.io.Serializable;

import lombok.Getter;

/**
 * Works out the data rate that a correlator configuration produces on an array.
 */
@Getter
public class DataRateCalculator implements Serializable {

    /** Each baseline and channel is recorded in both polarisations. */
    private static final int POLARISATIONS = 2;
    /** Bytes of one recorded visibility. */
    private static final int BYTES_PER_VISIBILITY = 4;
    /** Bytes in one MB. */
    private static final double BYTES_PER_MB = 1e6;

    /** The rate last computed, or null before any. */
    private DataRate dataRate;

    /**
     * Stores the rate: the N (N - 1) / 2 baselines of the array's N antennas, times the channels
     * of all base bands, both polarisations and the bytes of a visibility, once per integration.
     */
    public void updateDataRateForConfig(AbstractCorrelatorConfiguration config, ArrayType array) {
        int antennas = array.getAntennaCount();
        double baselines = antennas * (antennas - 1) / 2.0;
        int channels = config.getBaseBandConfigs().stream().mapToInt(AbstractBaseBandConfig::getNumberOfChannels).sum();
        double bytesPerIntegration = baselines * channels * POLARISATIONS * BYTES_PER_VISIBILITY;
        double seconds = config.getIntegrationDuration().getContentInUnits(Time.UNIT_S);
        dataRate = DataRate.createDataRate(bytesPerIntegration / seconds / BYTES_PER_MB, DataRate.UNIT_MB_S);
    }
}
