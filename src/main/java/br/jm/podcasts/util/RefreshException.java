package br.jm.podcasts.util;

/**
 * Carries an IabResult. The exception message always comes from that status, and a cause is
 * optional.
 */
public class RefreshException extends Exception {
    IabResult error;

    public RefreshException(IabResult error) {
        // No cause is attached.
        this(error,null);
    }

    public RefreshException(int errorId, String message) {
        this(new IabResult(errorId, message));
    }

    public RefreshException(IabResult error, Exception e) {
        super(error.getMessage(), e);
        this.error = error;
    }

    public RefreshException(int errorId, String message, Exception e) {
        this(new IabResult(errorId, message),e);
    }

    public IabResult getError() {
        return error;
    }
}
