/*
 * A BitmapDrawable that also records the BitmapLoadTask it was made for, holding that task only
 * weakly.
 */
package br.jm.podcasts.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public class OwnedBitmapDrawable extends BitmapDrawable {
    private final WeakReference owner;

    public OwnedBitmapDrawable(final Resources resources, final Bitmap bitmap, final BitmapLoadTask task) {
        super(resources, bitmap);
        owner = new WeakReference<BitmapLoadTask>(task);
    }

    /**
     * Returns null once the task has been garbage collected, so callers must check before use.
     */
    public BitmapLoadTask getOwner() {
        return (BitmapLoadTask) owner.get();
    }
}
