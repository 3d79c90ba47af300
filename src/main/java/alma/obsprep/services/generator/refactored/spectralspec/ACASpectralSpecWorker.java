/*
 * Supplies the ACA flavour of correlator configuration that the shared SpectralSpecWorker steps
 * fill with base bands. Which configuration is used depends on the requested array in the
 * generation context.
 */
package alma.obsprep.services.generator.refactored.spectralspec;

import alma.obsprep.bo.obsproject.SpectralSetupParameters;
import alma.obsprep.bo.schedblock.ACACorrelatorConfiguration;
import alma.obsprep.bo.schedblock.ACASpectrometerCorrelatorConfiguration;
import alma.obsprep.bo.schedblock.AbstractCorrelatorConfiguration;
import alma.obsprep.services.generator.refactored.RequestedArray;
import alma.obsprep.services.generator.refactored.sbbuilder.SBGenerationContext;
import alma.valuetypes.Velocity;

/**
 * Builds the spectral specs for the ACA correlator, or for the ACA spectrometer on total power.
 */
public class ACASpectralSpecWorker extends SpectralSpecWorker {

    public ACASpectralSpecWorker(SpectralSetupParameters ssp, Velocity velocity, SBGenerationContext sbContext) {
        super(ssp, velocity, sbContext);
    }

    @Override
    protected AbstractCorrelatorConfiguration createCorrelatorConfiguration() {
        // TP gets the spectrometer, while TWELVE_M, SEVEN_M, ACA and a null array get the ACA
        // correlator. Each call makes a new object, so no two specs share one.
        return RequestedArray.TP.equals(sbContext.getArray())
                ? new ACASpectrometerCorrelatorConfiguration() : new ACACorrelatorConfiguration();
    }
}
