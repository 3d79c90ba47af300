package alma.obsprep.bo.obsproject;

import alma.obsprep.bo.enumerations.ReceiverBand;
import alma.obsprep.bo.schedblock.AbstractBaseBandConfig;
import alma.obsprep.services.generator.refactored.RequestedArray;

import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * The spectral setup of a science goal: its band, its science windows and how to switch.
 */
@Getter
@Setter
public class SpectralSetupParameters {

    private final ReceiverBand receiverBand;
    private final ScienceSpectralWindow[] scienceWindows;
    private boolean singleContinuum;
    private boolean walshSwitching;
    @Setter(AccessLevel.PACKAGE)
    private ScienceGoal scienceGoal;

    public SpectralSetupParameters(ReceiverBand receiverBand, ScienceSpectralWindow... scienceWindows) {
        this.receiverBand = receiverBand;
        this.scienceWindows = scienceWindows;
    }

    /**
     * @return the science goal that holds this setup, or null when none does
     */
    public Object getParent() {
        return scienceGoal;
    }

    /**
     * TP has no TDM spec. Elsewhere a window of more channels than TDM gives is an FDM window, and
     * the calibrators then need a TDM spec of their own.
     */
    public boolean needsTDMSpec(RequestedArray array) {
        return !RequestedArray.TP.equals(array) && Stream.of(scienceWindows)
                .anyMatch(window -> window.getNumberOfChannels() > AbstractBaseBandConfig.TDM_CHANNELS);
    }
}
