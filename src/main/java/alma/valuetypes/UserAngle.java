package alma.valuetypes;

import alma.obsprep.bo.enumerations.Antenna;

import lombok.Setter;

/**
 * An angle that may be given in main beams of an antenna at a frequency. The rest of the code
 * sizes beams with this class.
 */
public class UserAngle extends Angle {

    public static final String USERUNIT_FRACTION_OF_MAIN_BEAM = "fraction of main beam";

    /** The main beam FWHM is this many times the wavelength over the dish diameter. */
    private static final double BEAM_FWHM_FACTOR = 1.13;
    /** Speed of light in m/s. */
    private static final double SPEED_OF_LIGHT_M_S = 299792458.0;
    /** Hz in one GHz. */
    private static final double HZ_PER_GHZ = 1e9;
    /** Arcseconds in one radian. */
    private static final double ARCSEC_PER_RADIAN = 180 * 3600 / Math.PI;

    private final Frequency frequency;
    @Setter
    private Antenna antenna;

    private UserAngle(double value, String unit, Frequency frequency) {
        super(value, unit);
        this.frequency = frequency;
    }

    public static UserAngle createUserAngle(double value, String unit, Frequency frequency) {
        return new UserAngle(value, unit, frequency);
    }

    /**
     * One main beam is 1.13 λ / D, with λ = c / f, in arcseconds.
     */
    @Override
    protected double getUnitFactor(String unitName) {
        if (!USERUNIT_FRACTION_OF_MAIN_BEAM.equals(unitName)) {
            return super.getUnitFactor(unitName);
        }
        double wavelength = SPEED_OF_LIGHT_M_S / (frequency.getContentInUnits(Frequency.UNIT_GHZ) * HZ_PER_GHZ);
        return BEAM_FWHM_FACTOR * wavelength / antenna.getDiameter() * ARCSEC_PER_RADIAN;
    }
}
