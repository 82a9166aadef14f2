/*
 * Stand-in for the Cast SDK's MediaMetadata (play-services-cast): what the receiver shows of a
 * media item.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public class MediaMetadata {

    private final int mediaType;
    private final Bundle strings = new Bundle();
    private final List<WebImage> images = new ArrayList<>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public void putString(String key, String value) {
        // Any key is stored. The Cast SDK rejects a key whose field is not of type string.
        strings.putString(key, value);
    }

    public void addImage(WebImage image) {
        images.add(image);
    }
}
