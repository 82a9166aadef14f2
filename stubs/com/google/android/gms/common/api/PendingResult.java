/*
 * Stand-in for Google Play services' PendingResult (common.api): the result of a call, handed to
 * its callback on the main looper, as Play services answers, while the client stays connected.
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

    private final GoogleApiClient client;
    private final R result;

    /** Stand-in only: made by the stand-ins that answer a call. */
    public PendingResult(GoogleApiClient client, R result) {
        this.client = client;
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        client.deliver(() -> callback.onResult(result));
    }
}
