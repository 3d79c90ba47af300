package alma.obsprep.bo.obsproject;

import lombok.Getter;

/**
 * The user's science goal: what to observe, where and how to calibrate it.
 */
@Getter
public class ScienceGoal {

    private final SpectralSetupParameters spectralSetupParameters;
    private final CalibrationSetupParameters calibrationSetupParameters;
    private final TargetParameters[] targetParameters;

    /**
     * The goal makes itself the parent of its spectral setup and target parameters.
     */
    public ScienceGoal(SpectralSetupParameters spectralSetupParameters,
            CalibrationSetupParameters calibrationSetupParameters, TargetParameters... targetParameters) {
        this.spectralSetupParameters = spectralSetupParameters;
        this.calibrationSetupParameters = calibrationSetupParameters;
        this.targetParameters = targetParameters;
        spectralSetupParameters.setScienceGoal(this);
        for (TargetParameters tp : targetParameters) {
            tp.setScienceGoal(this);
        }
    }
}
