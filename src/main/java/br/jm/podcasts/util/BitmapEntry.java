/*
 * Pairs a bitmap with an int sample size; both fields are package-private, for use inside this
 * package.
 */
package br.jm.podcasts.util;

import android.graphics.Bitmap;

public class BitmapEntry {
  Bitmap                            bitmap;
  int                               sampleSize;

  BitmapEntry(Bitmap bitmap, int sampleSize) {
    this.bitmap =                   bitmap;
    this.sampleSize =               sampleSize;
  }
}
