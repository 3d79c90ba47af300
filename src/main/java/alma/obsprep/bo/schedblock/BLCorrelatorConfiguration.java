package alma.obsprep.bo.schedblock;

import alma.obsprep.bo.enumerations.CorrelatorType;
import alma.valuetypes.Time;

import lombok.Getter;
import lombok.Setter;

/**
 * The baseline correlator's configuration, which alone keeps a dump duration.
 */
@Getter
@Setter
public class BLCorrelatorConfiguration extends AbstractCorrelatorConfiguration {

    private Time dumpDuration;

    @Override
    public CorrelatorType getCorrelatorType() {
        return CorrelatorType.BL;
    }
}
