package alma.obsprep.services.generator.refactored;

/**
 * The intents that a target is observed with.
 */
public enum ObsType {
    SCIENCE, AMPLITUDE, BANDPASS, PHASE, DGCREFERENCE, ATMOSPHERIC, FOCUS, POINTING, DELAY
}
