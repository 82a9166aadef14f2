/*
 * Callback contract invoked with an IabResult when an operation fails.
 */
package br.jm.podcasts.util;

/**
 * Simple callback interface that receives a result.
 */
public interface OperationCallback {
    void onFailure(IabResult result);
}
