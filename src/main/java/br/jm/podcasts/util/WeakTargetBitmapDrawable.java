/*
 * A BitmapDrawable that holds its BitmapLoadTask only through a weak reference, so the drawable
 * does not keep the task alive; getTarget returns null once the task has been collected.
 */
package br.jm.podcasts.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public class WeakTargetBitmapDrawable extends BitmapDrawable {
  private final                     WeakReference target;

  public WeakTargetBitmapDrawable(Resources res, Bitmap bitmap,
                                  BitmapLoadTask target) {
    super(res, bitmap);
    this.target =                   new WeakReference(target);
  }

  public BitmapLoadTask getTarget() {
    return (BitmapLoadTask) target.get();
  }
}
