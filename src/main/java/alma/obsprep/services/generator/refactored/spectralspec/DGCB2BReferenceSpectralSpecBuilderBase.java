package alma.obsprep.services.generator.refactored.spectralspec;

import alma.obsprep.bo.enumerations.ReceiverBand;
import alma.obsprep.services.generator.WizardSBGenerationException;
import alma.valuetypes.Frequency;

import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Finds where the band-to-band DGC reference of a science tuning is observed.
 */
public class DGCB2BReferenceSpectralSpecBuilderBase {

    /** The reference band of each science band that band-to-band DGC serves. */
    public static final Map<ReceiverBand, ReceiverBand> REFERENCE_BANDS = Map.of(
            ReceiverBand.BAND7, ReceiverBand.BAND3,
            ReceiverBand.BAND8, ReceiverBand.BAND4,
            ReceiverBand.BAND9, ReceiverBand.BAND6,
            ReceiverBand.BAND10, ReceiverBand.BAND7);

    /** The lowest whole divisor of the science LO1 tried as a harmonic. */
    private static final int FIRST_HARMONIC = 2;

    /**
     * The reference band and LO1, and whether that LO1 is a harmonic of the science LO1.
     */
    @Getter
    @RequiredArgsConstructor
    public static class DGCB2BRefData {
        private final ReceiverBand referenceBand;
        private final Frequency referenceLO1;
        private final boolean harmonic;
    }

    /**
     * The reference LO1 is lo1 / n for the smallest whole n of at least 2 that puts it in the
     * reference band; when there is none, it is the reference band's centre.
     *
     * @throws WizardSBGenerationException for a band without a band-to-band reference band
     */
    public static DGCB2BRefData lookUpDGCB2BRefData(ReceiverBand scienceBand, Frequency lo1) {
        final ReceiverBand referenceBand = REFERENCE_BANDS.get(scienceBand);
        if (referenceBand == null) {
            throw new WizardSBGenerationException("Band " + scienceBand.getNumber() + " has no band-to-band reference band");
        }
        final double lo1GHz = lo1.getContentInUnits(Frequency.UNIT_GHZ);
        for (int n = FIRST_HARMONIC; lo1GHz / n >= referenceBand.getLowestFrequencyGHz(); n++) {
            if (lo1GHz / n <= referenceBand.getHighestFrequencyGHz()) {
                return new DGCB2BRefData(referenceBand, Frequency.createFrequency(lo1GHz / n, Frequency.UNIT_GHZ), true);
            }
        }
        final double centreGHz = (referenceBand.getLowestFrequencyGHz() + referenceBand.getHighestFrequencyGHz()) / 2;
        return new DGCB2BRefData(referenceBand, Frequency.createFrequency(centreGHz, Frequency.UNIT_GHZ), false);
    }
}
