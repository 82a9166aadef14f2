/*
 * Lets a SparseBooleanArray travel in a Parcel. writeToParcel writes the count, then all keys,
 * then all values, in index order, and SparseBooleanArrayParcelableCreator reads them back in that
 * same order.
 */
package br.jm.podcasts.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

public class SparseBooleanArrayParcelable extends SparseBooleanArray implements Parcelable {

  @Override
  public int describeContents() {
    return 0;
  }


  @Override
  public void writeToParcel(Parcel out, int flags) {
    int[] keys =                              new int[this.size()];
    boolean[] values =                        new boolean[this.size()];

    for (int i = 0; i < this.size(); i++) {
      keys[i] =                               this.keyAt(i);
      values[i] =                             this.valueAt(i);
    }

    out.writeInt(this.size());
    out.writeIntArray(keys);
    out.writeBooleanArray(values);
  }


  /**
   * Android finds the creator through a public static field named CREATOR.
   */
  public static Creator CREATOR =             new SparseBooleanArrayParcelableCreator();
}
