package alma.observatorycharacteristics.policies;

/**
 * The observatory's policy values that the SB generation checks against.
 */
public final class AlmaPolicies {

    private static final AlmaPolicies INSTANCE = new AlmaPolicies();

    /** Data rate in MB/s above which a 12 m spectral spec draws a warning. */
    private static final double WARNING_12M_DATA_RATE_MBPS = 60.0;

    private AlmaPolicies() {
    }

    public static AlmaPolicies getInstance() {
        return INSTANCE;
    }

    public double getWarning12mDataRateMBPS() {
        return WARNING_12M_DATA_RATE_MBPS;
    }
}
