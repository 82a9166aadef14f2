package br.jm.podcasts.util;

/**
 * Carries a StatusMessage. The exception message always comes from that status, and a cause is
 * optional.
 */
public class RefreshException extends Exception {
    StatusMessage error;

    public RefreshException(StatusMessage error) {
        // No cause is attached.
        this(error,null);
    }

    public RefreshException(int errorId, String message) {
        this(new StatusMessage(errorId, message));
    }

    public RefreshException(StatusMessage error, Exception e) {
        super(error.getMessage(), e);
        this.error = error;
    }

    public RefreshException(int errorId, String message, Exception e) {
        this(new StatusMessage(errorId, message),e);
    }

    public StatusMessage getError() {
        return error;
    }
}
