/*
 * Rebuilds a SparseBooleanArrayParcelable from the layout writeToParcel produces: count, then key
 * array, then value array.
 */
package br.jm.podcasts.util;

import android.os.Parcel;
import android.os.Parcelable;

final class SparseBooleanArrayParcelableCreator implements Parcelable.Creator {

  @Override
  public Object createFromParcel(Parcel source) {
    return readFromParcel(source);
  }


  @Override
  public Object[] newArray(int size) {
    return createArray(size);
  }


  public SparseBooleanArrayParcelable readFromParcel(Parcel source) {
    SparseBooleanArrayParcelable obj =        new SparseBooleanArrayParcelable();

    // The count is read first so both arrays get the lengths that were written; reading in any
    // other order misreads the parcel.
    int size =                                source.readInt();

    int[] keys =                              new int[size];
    boolean[] values =                        new boolean[size];

    source.readIntArray(keys);
    source.readBooleanArray(values);

    // put restores each pair; a count of zero gives an empty array.
    for (int i = 0; i < size; i++)
      obj.put(keys[i], values[i]);

    return obj;
  }


  public SparseBooleanArrayParcelable[] createArray(int size) {
    return                                    new SparseBooleanArrayParcelable[size];
  }
}
