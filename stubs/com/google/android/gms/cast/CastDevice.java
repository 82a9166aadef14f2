/*
 * Stand-in for the Cast SDK's CastDevice (play-services-cast), which can't be had here: the device
 * a media route stands for, carried in the route's extras.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {

    private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    private final String friendlyName;

    /** Stand-in only: the MediaRouter stand-in makes its one device. */
    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public static CastDevice getFromBundle(Bundle extras) {
        String name = extras == null ? null : extras.getString(EXTRA_CAST_DEVICE);
        return name == null ? null : new CastDevice(name);
    }

    public void putInBundle(Bundle bundle) {
        // Only the friendly name goes into the bundle. The Cast SDK stores the whole device, with
        // its id, address and other fields.
        bundle.putString(EXTRA_CAST_DEVICE, friendlyName);
    }
}
