/*
 * Stand-in for Google Play services' Result (common.api): what a PendingResult hands over.
 */
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
