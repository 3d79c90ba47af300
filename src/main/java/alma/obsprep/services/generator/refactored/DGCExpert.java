package alma.obsprep.services.generator.refactored;

import alma.obsprep.bo.obsproject.ScienceGoal;
import alma.obsprep.bo.schedblock.SpectralSpec;
import alma.obsprep.services.generator.refactored.spectralspec.DGCB2BReferenceSpectralSpecBuilderBase;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Chooses how the differential gain calibration (DGC) of a science goal is observed.
 */
public final class DGCExpert {

    public enum DGCTypeEnum {None, DGCBandToBand, DGCBandwidthSwitching}

    public static final Set<DGCTypeEnum> allDGCStrategies =
            Collections.unmodifiableSet(EnumSet.of(DGCTypeEnum.DGCBandToBand, DGCTypeEnum.DGCBandwidthSwitching));

    private DGCExpert() {
    }

    /**
     * @param optional true when the goal may also go without DGC, which adds None to the strategies
     * @return a new, modifiable set: None alone when the goal's band has no band-to-band reference
     *         band, else both strategies
     */
    public static Set<DGCTypeEnum> dgcObservingStrategiesRequired(ScienceGoal scienceGoal, boolean optional) {
        if (!DGCB2BReferenceSpectralSpecBuilderBase.REFERENCE_BANDS.containsKey(
                scienceGoal.getSpectralSetupParameters().getReceiverBand())) {
            return EnumSet.of(DGCTypeEnum.None);
        }
        Set<DGCTypeEnum> strategies = EnumSet.copyOf(allDGCStrategies);
        if (optional) {
            strategies.add(DGCTypeEnum.None);
        }
        return strategies;
    }

    /**
     * A TDM phase spec exists only for narrow science windows, which bandwidth switching serves;
     * without one the science is wide enough for band to band.
     */
    public static DGCTypeEnum prioritiseDGCReferenceCalibrationStrategy(ScienceGoal scienceGoal,
            SpectralSpec tdmPhaseSpec) {
        return tdmPhaseSpec != null ? DGCTypeEnum.DGCBandwidthSwitching : DGCTypeEnum.DGCBandToBand;
    }
}
