package cz.brirarex.redalc.backend.shared.dto.validation;

/**
 * The backend's answer to a request it refuses: what was wrong with it.
 */
public class ValidationError {

    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it null.
     */
    private String message;

    public ValidationError() {
    }

    public ValidationError(String message) {
        this.message = message;
    }
}
