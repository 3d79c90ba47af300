package alma.obsprep.services.experts;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * An array configuration, known by its name and its longest baseline in km.
 */
@Getter
@RequiredArgsConstructor
public class Configuration {

    /** Configurations whose longest baseline exceeds this many km are long baseline ones. */
    private static final double LONG_BASELINE_KM = 5.0;

    private final String name;
    private final double longestBaselineKm;

    public boolean isLongBaselineConfiguration() {
        return longestBaselineKm > LONG_BASELINE_KM;
    }
}
