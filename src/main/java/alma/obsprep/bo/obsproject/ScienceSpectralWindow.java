package alma.obsprep.bo.obsproject;

import alma.valuetypes.Frequency;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * One spectral window that the science goal asks for.
 */
@Getter
@RequiredArgsConstructor
public class ScienceSpectralWindow {

    private final Frequency centerFrequency;
    private final int numberOfChannels;
}
