package alma.obsprep.bo.obsproject;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

/**
 * A science target: a source observed either over a rectangle or at a pattern of pointings.
 */
@Getter
@Setter
@RequiredArgsConstructor
public class TargetParameters {

    private final String sourceName;
    private boolean mosaic;
    private Rectangle singleRectangle;
    private PointingPattern pointingPattern;
    @Setter(AccessLevel.PACKAGE)
    private ScienceGoal scienceGoal;

    public boolean isRectanglePattern() {
        return singleRectangle != null;
    }

    public boolean isPointingPattern() {
        return pointingPattern != null;
    }
}
