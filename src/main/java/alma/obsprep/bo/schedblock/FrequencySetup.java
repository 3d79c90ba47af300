package alma.obsprep.bo.schedblock;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * The frequency frame of a spectral spec.
 */
@Getter
@Setter
public class FrequencySetup implements Serializable {

    public static final String DOPPLERREFERENCE_TOPO = "topo";
    /** The default reference: the kinematic local standard of rest. */
    private static final String DOPPLERREFERENCE_LSRK = "lsrk";

    private String dopplerReference = DOPPLERREFERENCE_LSRK;
}
