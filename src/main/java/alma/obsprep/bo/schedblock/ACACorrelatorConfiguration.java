/*
 * A configuration of the ACA correlator, holding its own 180-degree phase switching settings.
 */
package alma.obsprep.bo.schedblock;

import alma.obsprep.bo.enumerations.CorrelatorType;

import lombok.Getter;
import lombok.Setter;

/**
 * The ACA correlator's configuration.
 */
@Getter
@Setter
public class ACACorrelatorConfiguration extends AbstractCorrelatorConfiguration {

    /**
     * The field shares its type's name, so a bare name here would mean the field itself. The
     * factory is therefore reached through the type's full name, giving each configuration its own
     * instance with both flags on.
     */
    private ACAPhaseSwitchingConfiguration ACAPhaseSwitchingConfiguration =
            alma.obsprep.bo.schedblock.ACAPhaseSwitchingConfiguration.createACAPhaseSwitchingConfiguration();

    @Override
    public CorrelatorType getCorrelatorType() {
        return CorrelatorType.ACA;
    }
}
