package alma.obsprep.bo.schedblock;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The 180 degree phase switching of the ACA correlators; both modulation and demodulation are on
 * unless turned off.
 */
@Getter
@Setter
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ACAPhaseSwitchingConfiguration implements Serializable {

    private Boolean doD180modulation = true;
    private Boolean doD180demodulation = true;

    public static ACAPhaseSwitchingConfiguration createACAPhaseSwitchingConfiguration() {
        return new ACAPhaseSwitchingConfiguration();
    }
}
