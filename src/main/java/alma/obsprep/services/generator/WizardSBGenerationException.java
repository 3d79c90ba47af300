package alma.obsprep.services.generator;

/**
 * Thrown when a scheduling block cannot be generated from the user's science goal.
 */
public class WizardSBGenerationException extends RuntimeException {

    public WizardSBGenerationException(String message) {
        super(message);
    }

    public WizardSBGenerationException(Throwable cause) {
        super(cause);
    }
}
