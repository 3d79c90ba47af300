package alma.obsprep.bo.schedblock;

import alma.valuetypes.Time;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * A reference position of a field source, observed in sub-scans of this duration.
 */
@Getter
@Setter
@AllArgsConstructor
public class Reference {

    private Time subScanDuration;
}
