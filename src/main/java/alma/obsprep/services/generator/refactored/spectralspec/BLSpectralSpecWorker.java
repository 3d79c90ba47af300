/*
 * Supplies the baseline correlator configuration to the shared SpectralSpecWorker steps, whatever
 * array the context requests.
 */
package alma.obsprep.services.generator.refactored.spectralspec;

import alma.obsprep.bo.obsproject.SpectralSetupParameters;
import alma.obsprep.bo.schedblock.AbstractCorrelatorConfiguration;
import alma.obsprep.bo.schedblock.BLCorrelatorConfiguration;
import alma.obsprep.services.generator.refactored.sbbuilder.SBGenerationContext;
import alma.valuetypes.Velocity;

/**
 * Builds the spectral specs for the baseline correlator.
 */
public class BLSpectralSpecWorker extends SpectralSpecWorker {

    public BLSpectralSpecWorker(SpectralSetupParameters ssp, Velocity velocity, SBGenerationContext sbContext) {
        super(ssp, velocity, sbContext);
    }

    @Override
    protected AbstractCorrelatorConfiguration createCorrelatorConfiguration() {
        // Returns a new configuration on every call, so specs in a group never share one; each
        // built spec then answers true to isBLSpectralSpec.
        return new BLCorrelatorConfiguration();
    }
}
