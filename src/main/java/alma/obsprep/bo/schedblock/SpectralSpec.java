package alma.obsprep.bo.schedblock;

import alma.obsprep.bo.enumerations.ReceiverBand;
import alma.valuetypes.DataRate;
import alma.valuetypes.Frequency;
import alma.valuetypes.Velocity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.DoubleSummaryStatistics;

import lombok.Getter;
import lombok.Setter;

/**
 * A spectral spec: the tuning and correlator setup that a target is observed with. Equality is
 * identity, so targets can be asked whether they share one spec object.
 */
@Getter
public class SpectralSpec implements Serializable {

    public enum FilteringCriteria {LOWESTFREQUENCY, HIGHESTFREQUENCY}

    /**
     * Thrown when a frequency is asked of a spec whose correlator has no base band.
     */
    public static class IncompleteCorrelatorSetupFoundException extends Exception {
        public IncompleteCorrelatorSetupFoundException(String message) {
            super(message);
        }
    }

    @Setter
    private String name;
    private final ReceiverBand receiverBand;
    private Frequency LO1Frequency;
    @Setter
    private Velocity sourceVelocity;
    private final FrequencySetup frequencySetup = new FrequencySetup();
    private final AbstractCorrelatorConfiguration correlatorConfiguration;

    public SpectralSpec(String name, ReceiverBand receiverBand, AbstractCorrelatorConfiguration correlatorConfiguration) {
        this.name = name;
        this.receiverBand = receiverBand;
        this.correlatorConfiguration = correlatorConfiguration;
    }

    public AbstractCorrelatorConfiguration getAbstractCorrelatorConfiguration() {
        return correlatorConfiguration;
    }

    public AbstractBaseBandConfig[] getBaseBandConfig() {
        return correlatorConfiguration.getBaseBandConfigs().toArray(new AbstractBaseBandConfig[0]);
    }

    public AbstractBaseBandConfig getBaseBandConfig(int index) {
        return correlatorConfiguration.getBaseBandConfigs().get(index);
    }

    public int getBaseBandConfigCount() {
        return correlatorConfiguration.getBaseBandConfigs().size();
    }

    public boolean isBLSpectralSpec() {
        return correlatorConfiguration instanceof BLCorrelatorConfiguration;
    }

    public boolean isACASpectralSpec() {
        return correlatorConfiguration instanceof ACACorrelatorConfiguration
                || correlatorConfiguration instanceof ACASpectrometerCorrelatorConfiguration;
    }

    /**
     * @return true when every base band has no more channels than TDM gives
     */
    public boolean isPureTDM() {
        return correlatorConfiguration.getBaseBandConfigs().stream()
                .allMatch(bb -> bb.getNumberOfChannels() <= AbstractBaseBandConfig.TDM_CHANNELS);
    }

    /**
     * @return the lowest or the highest base band centre frequency
     */
    public Frequency getFilteredSpectralWindow(FilteringCriteria criteria) throws IncompleteCorrelatorSetupFoundException {
        DoubleSummaryStatistics centres = correlatorConfiguration.getCenterFrequenciesGHz();
        if (centres.getCount() == 0) {
            throw new IncompleteCorrelatorSetupFoundException("Spectral spec " + name + " has no base band");
        }
        double ghz = FilteringCriteria.LOWESTFREQUENCY.equals(criteria) ? centres.getMin() : centres.getMax();
        return Frequency.createFrequency(ghz, Frequency.UNIT_GHZ);
    }

    /**
     * Sets LO1 to the midpoint of the lowest and highest base band centre, as shifted by the
     * given velocity.
     */
    public void calculateCorrelatorSetup(Velocity velocity) {
        DoubleSummaryStatistics centres = correlatorConfiguration.getCenterFrequenciesGHz();
        LO1Frequency = velocity.dopplerShift(
                Frequency.createFrequency((centres.getMin() + centres.getMax()) / 2, Frequency.UNIT_GHZ));
    }

    /**
     * @return the data rate last computed by the correlator's calculator, or null before any
     */
    public DataRate getInstantaneousDataRate() {
        return correlatorConfiguration.getDataRateCalculator().getDataRate();
    }

    /**
     * @return an equal spec that shares no object with this one
     */
    public SpectralSpec deepCopy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(this);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (SpectralSpec) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Unable to copy spectral spec " + name, e);
        }
    }
}
