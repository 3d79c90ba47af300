/*
 * Computes the width and height, in arcsec, of the smallest axis-aligned box around a target's
 * pointing offsets. It does this by taking max minus min of longitude and of latitude separately,
 * so the Rectangle gets sizes only and no centre.
 */
package alma.obsprep.services.experts;

import alma.obsprep.bo.obsproject.Offset;
import alma.obsprep.bo.obsproject.Rectangle;
import alma.obsprep.bo.obsproject.TargetParameters;
import alma.valuetypes.Angle;

import java.util.DoubleSummaryStatistics;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Finds the smallest rectangle around a target's pointings.
 */
public final class MinBoundingBoxExpert {

    private MinBoundingBoxExpert() {
    }

    /**
     * @return the rectangle spanning the longitude and latitude offsets of the pointings
     * @throws IllegalArgumentException when the target has no pointing
     */
    public static Rectangle getBoundingRectangle(TargetParameters targetParameters) {
        // The guard is needed because an empty array would leave max at -Infinity and min at
        // +Infinity, giving a span of -Infinity.
        if (!targetParameters.isPointingPattern()
                || targetParameters.getPointingPattern().getPhaseCenterCoordinates().length == 0) {
            throw new IllegalArgumentException("Target " + targetParameters.getSourceName() + " has no pointing");
        }
        Offset[] pointings = targetParameters.getPointingPattern().getPhaseCenterCoordinates();
        // For example, pointings (0,0), (10,-5) and (4,3) give a longitude span of 10 arcsec and a
        // latitude span of 8.
        return new Rectangle(span(pointings, Offset::getLongitude), span(pointings, Offset::getLatitude));
    }

    private static Angle span(Offset[] pointings, Function<Offset, Angle> coordinate) {
        DoubleSummaryStatistics values = Stream.of(pointings)
                .mapToDouble(p -> coordinate.apply(p).getContentInUnits(Angle.UNIT_ARCSEC))
                .summaryStatistics();
        // A single pointing gives a zero-sized box.
        return Angle.createAngle(values.getMax() - values.getMin(), Angle.UNIT_ARCSEC);
    }
}
