/*
 * Holds the outcome of a billing call. Both fields are set in the constructor and only read
 * afterwards here, and isSuccess and isFailure depend only on the response code, never on the
 * message.
 */
package br.jm.podcasts.util;

/**
 * Outcome of a billing operation: the store's response code (0 is success) and a message.
 */
public class IabResult {
    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Negative codes such as BillingHelper's -1 and -2 therefore count as failures.
     */
    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
