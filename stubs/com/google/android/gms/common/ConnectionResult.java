/*
 * Stand-in for Google Play services' ConnectionResult (common), which can't be had here. The
 * GoogleApiClient stand-in never fails to connect, so none is ever made.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
}
