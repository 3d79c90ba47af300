package alma.obsprep.services.generator.refactored.spectralspec;

import alma.obsprep.bo.enumerations.ReceiverBand;
import alma.obsprep.bo.obsproject.ScienceSpectralWindow;
import alma.obsprep.bo.obsproject.SpectralSetupParameters;
import alma.obsprep.bo.schedblock.AbstractBaseBandConfig;
import alma.obsprep.bo.schedblock.AbstractCorrelatorConfiguration;
import alma.obsprep.bo.schedblock.BaseBandConfig;
import alma.obsprep.bo.schedblock.SpectralSpec;
import alma.obsprep.services.generator.refactored.sbbuilder.SBGenerationContext;
import alma.valuetypes.Frequency;
import alma.valuetypes.Velocity;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the group of spectral specs that one spectral setup is observed with on one correlator,
 * keyed by the names that SpectralSpecFactory looks up.
 */
public abstract class SpectralSpecWorker {

    protected final SpectralSetupParameters ssp;
    private final Velocity velocity;
    protected final SBGenerationContext sbContext;

    protected SpectralSpecWorker(SpectralSetupParameters ssp, Velocity velocity, SBGenerationContext sbContext) {
        this.ssp = ssp;
        this.velocity = velocity;
        this.sbContext = sbContext;
    }

    /**
     * @return a new, empty configuration of this worker's correlator
     */
    protected abstract AbstractCorrelatorConfiguration createCorrelatorConfiguration();

    /**
     * Every spec but SCIENCE is TDM and says so in its name. The TDM phase spec is there only when
     * the science needs one, the DGC reference specs only when band-to-band DGC serves the band.
     *
     * @return a new map of new specs
     */
    public Map<String, SpectralSpec> getSpectralSpecGroup() {
        final ReceiverBand band = ssp.getReceiverBand();
        final Map<String, SpectralSpec> group = new HashMap<>();
        final SpectralSpec science = createSpectralSpec("Science", band, 1, false);
        group.put(SpectralSpecFactory.SCIENCE, science);
        if (ssp.needsTDMSpec(sbContext.getArray())) {
            group.put(SpectralSpecFactory.TDM_PHASE, createSpectralSpec("TDM phase", band, 1, true));
        }
        group.put(SpectralSpecFactory.POINTING, createSpectralSpec("TDM pointing", band, 1, true));
        group.put(SpectralSpecFactory.TDMATM, createSpectralSpec("TDM atmosphere", band, 1, true));
        group.put(SpectralSpecFactory.FOCUS, createSpectralSpec("TDM focus", band, 1, true));
        group.put(SpectralSpecFactory.DELAY, createSpectralSpec("TDM delay", band, 1, true));
        if (DGCB2BReferenceSpectralSpecBuilderBase.REFERENCE_BANDS.containsKey(band)) {
            group.put(SpectralSpecFactory.DGC_REF_BWSW, createSpectralSpec("TDM DGC bandwidth switching", band, 1, true));
            // The band-to-band windows sit in the reference band at the science ones scaled by
            // the ratio of the two LO1s.
            final DGCB2BReferenceSpectralSpecBuilderBase.DGCB2BRefData refData =
                    DGCB2BReferenceSpectralSpecBuilderBase.lookUpDGCB2BRefData(band, science.getLO1Frequency());
            final double scale = refData.getReferenceLO1().getContentInUnits(Frequency.UNIT_GHZ)
                    / science.getLO1Frequency().getContentInUnits(Frequency.UNIT_GHZ);
            group.put(SpectralSpecFactory.DGC_REF_B2B,
                    createSpectralSpec("TDM DGC band to band", refData.getReferenceBand(), scale, true));
        }
        return group;
    }

    private SpectralSpec createSpectralSpec(String name, ReceiverBand band, double frequencyScale, boolean tdm) {
        final AbstractCorrelatorConfiguration correlator = createCorrelatorConfiguration();
        for (ScienceSpectralWindow window : ssp.getScienceWindows()) {
            final double centreGHz = window.getCenterFrequency().getContentInUnits(Frequency.UNIT_GHZ) * frequencyScale;
            correlator.getBaseBandConfigs().add(new BaseBandConfig(Frequency.createFrequency(centreGHz, Frequency.UNIT_GHZ),
                    tdm ? AbstractBaseBandConfig.TDM_CHANNELS : window.getNumberOfChannels()));
        }
        final SpectralSpec spec = new SpectralSpec(name, band, correlator);
        spec.setSourceVelocity(velocity);
        spec.calculateCorrelatorSetup(velocity);
        return spec;
    }
}
