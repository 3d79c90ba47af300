package alma.obsprep.services.generator.refactored.spectralspec;

import alma.obsprep.bo.schedblock.AbstractCorrelatorConfiguration;
import alma.obsprep.bo.schedblock.SpectralSpec;
import alma.obsprep.services.generator.refactored.sbbuilder.SBGenerationContext;

/**
 * Hands out what sets the 90 degree Walsh switching of a correlator configuration.
 */
public final class Walsh90DegConfiguratorFactory {

    /**
     * Sets the 90 degree Walsh switching of a spectral spec.
     */
    public interface Walsh90DegConfigurator {
        void configureSpectralSpec(SBGenerationContext sbContext, SpectralSpec spectralSpec);
    }

    private Walsh90DegConfiguratorFactory() {
    }

    /**
     * @return a configurator that switches the configuration's 90 degree Walsh function on exactly
     *         when the spec's band can use it
     */
    public static Walsh90DegConfigurator getConfigurator(AbstractCorrelatorConfiguration correlatorConfiguration) {
        return (sbContext, spectralSpec) -> correlatorConfiguration.setEnable90DegreeWalshFunction(
                spectralSpec.getReceiverBand().is90DegWalshSwitchingCapable());
    }
}
