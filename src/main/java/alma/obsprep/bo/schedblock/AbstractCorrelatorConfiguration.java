/*
 * Holds the correlator settings and base bands of a spectral spec, with the defaults shared by the
 * BL and ACA kinds. updateSideband labels each base band USB or LSB from the current centre
 * frequencies, so it has to run again whenever a centre changes.
 */
package alma.obsprep.bo.schedblock;

import alma.obsprep.bo.enumerations.CorrelatorType;
import alma.valuetypes.Frequency;
import alma.valuetypes.Time;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * The correlator settings of a spectral spec, and its base bands.
 */
@Getter
@Setter
public abstract class AbstractCorrelatorConfiguration implements Serializable {

    public static final String CAM_NORMAL = "NORMAL";
    public static final String CAM_FAST = "FAST";
    public static final String LOOFFSETTINGMODE_TWO_LOS = "TWO_LOS";

    private Time integrationDuration;
    private Time channelAverageDuration;
    /**
     * 180-degree Walsh switching starts on and 90-degree switching off; the boxed type lets either
     * be set to null.
     */
    private Boolean enable180DegreeWalshFunction = true;
    private Boolean enable90DegreeWalshFunction = false;
    private String APCDataSets;
    private String CAM = CAM_NORMAL;
    private String LOOffsettingMode;
    /**
     * There is no setter, so base bands are added through the list the getter returns.
     */
    @Setter(AccessLevel.NONE)
    private List<AbstractBaseBandConfig> baseBandConfigs = new ArrayList<>();
    /**
     * Each configuration owns its calculator, which keeps the last rate computed for it.
     */
    @Setter(AccessLevel.NONE)
    private DataRateCalculator dataRateCalculator = new DataRateCalculator();

    public abstract CorrelatorType getCorrelatorType();

    /**
     * Each base band is USB when its centre lies above the midpoint of the lowest and highest
     * centre, else LSB.
     */
    public void updateSideband() {
        // With no base bands, min and max are infinities and the midpoint is NaN, but the loop
        // then does nothing.
        DoubleSummaryStatistics centres = getCenterFrequenciesGHz();
        double midpoint = (centres.getMin() + centres.getMax()) / 2;
        for (AbstractBaseBandConfig bb : baseBandConfigs) {
            // The comparison is strict. For centres 343.8 and 345.796 GHz the midpoint is 344.798,
            // so the first band is LSB and the second USB. With a single base band, or with equal
            // centres, every band is LSB.
            boolean upper = bb.getCenterFrequency().getContentInUnits(Frequency.UNIT_GHZ) > midpoint;
            bb.setSideBand(upper ? AbstractBaseBandConfig.SIDEBAND_USB : AbstractBaseBandConfig.SIDEBAND_LSB);
        }
    }

    DoubleSummaryStatistics getCenterFrequenciesGHz() {
        return baseBandConfigs.stream()
                .mapToDouble(bb -> bb.getCenterFrequency().getContentInUnits(Frequency.UNIT_GHZ))
                .summaryStatistics();
    }
}
