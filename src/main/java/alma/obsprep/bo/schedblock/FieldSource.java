package alma.obsprep.bo.schedblock;

import lombok.Getter;
import lombok.Setter;

/**
 * A source on the sky and the references observed with it.
 */
@Getter
@Setter
public class FieldSource {

    private String name;
    private final Reference[] reference;

    public FieldSource(String name, Reference... reference) {
        this.name = name;
        this.reference = reference;
    }
}
