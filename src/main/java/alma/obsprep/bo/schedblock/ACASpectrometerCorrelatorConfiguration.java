package alma.obsprep.bo.schedblock;

import alma.obsprep.bo.enumerations.CorrelatorType;

import lombok.Getter;
import lombok.Setter;

/**
 * The configuration of the ACA spectrometer, which the total power array uses.
 */
@Getter
@Setter
public class ACASpectrometerCorrelatorConfiguration extends AbstractCorrelatorConfiguration {

    private ACAPhaseSwitchingConfiguration ACAPhaseSwitchingConfiguration =
            alma.obsprep.bo.schedblock.ACAPhaseSwitchingConfiguration.createACAPhaseSwitchingConfiguration();

    @Override
    public CorrelatorType getCorrelatorType() {
        return CorrelatorType.ACA;
    }
}
