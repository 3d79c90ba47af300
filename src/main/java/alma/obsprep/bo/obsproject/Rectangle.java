package alma.obsprep.bo.obsproject;

import alma.obsprep.bo.enumerations.Antenna;
import alma.obsprep.bo.schedblock.SpectralSpec;
import alma.obsprep.services.generator.WizardSBGenerationException;
import alma.valuetypes.Angle;
import alma.valuetypes.Frequency;
import alma.valuetypes.UserAngle;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * A rectangular field, given by its side lengths.
 */
@Getter
@RequiredArgsConstructor
public class Rectangle {

    private final Angle longitudeLength;
    private final Angle latitudeLength;

    /**
     * @return a new rectangle whose sides are each grown by one 12 m main beam at the spec's lowest
     *         base band centre frequency, so that the total power map covers the edges
     */
    public Rectangle getTPArrayRectangle(SpectralSpec spectralSpec) {
        Frequency lowestFrequency;
        try {
            lowestFrequency = spectralSpec.getFilteredSpectralWindow(SpectralSpec.FilteringCriteria.LOWESTFREQUENCY);
        } catch (SpectralSpec.IncompleteCorrelatorSetupFoundException e) {
            throw new WizardSBGenerationException(e);
        }
        UserAngle beam = UserAngle.createUserAngle(1, UserAngle.USERUNIT_FRACTION_OF_MAIN_BEAM, lowestFrequency);
        beam.setAntenna(Antenna.ANTENNA_12M);
        double beamArcsec = beam.getContentInUnits(Angle.UNIT_ARCSEC);
        return new Rectangle(
                Angle.createAngle(longitudeLength.getContentInUnits(Angle.UNIT_ARCSEC) + beamArcsec, Angle.UNIT_ARCSEC),
                Angle.createAngle(latitudeLength.getContentInUnits(Angle.UNIT_ARCSEC) + beamArcsec, Angle.UNIT_ARCSEC));
    }
}
