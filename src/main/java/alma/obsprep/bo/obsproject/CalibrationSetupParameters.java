package alma.obsprep.bo.obsproject;

import lombok.Getter;
import lombok.Setter;

/**
 * How the science goal is to be calibrated.
 */
@Getter
@Setter
public class CalibrationSetupParameters {

    /** True when the system chooses the amplitude calibration. */
    private boolean amplitudeSpecificSystemDefinedCalibration;
}
