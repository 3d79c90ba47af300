package alma.obsprep.services.generator.refactored.sbbuilder;

/**
 * The kinds of scheduling block and the schemas they are generated with.
 */
public final class SBGeneratorTemplate {

    public enum SBGenerationSchema {DGC, DGC_BWSW, MULTIPLE_TUNING}

    public enum SchedBlockType {TWELVEMCOMPACTCONFIGURATION, TWELVEMEXTENDEDCONFIGURATION, TOTALPOWER}

    private SBGeneratorTemplate() {
    }
}
