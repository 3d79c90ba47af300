package alma.obsprep.services.generator.refactored;

import alma.obsprep.bo.enumerations.ArrayType;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The array that the user asks an SB for, and the array its control block then names.
 */
@Getter
@RequiredArgsConstructor
public enum RequestedArray {
    TWELVE_M(ArrayType.TWELVE_M),
    SEVEN_M(ArrayType.SEVEN_M),
    ACA(ArrayType.SEVEN_M),
    TP(ArrayType.TP_ARRAY);

    private final ArrayType controlBlockArray;
}
