/*
 * Holds one filter chip's data. The icon and type are fixed at construction, while the title can
 * be replaced in place. Listeners such as DateFilterDialogListener receive an instance and pass it
 * back to the editor to update.
 */
package br.jm.podcasts.ui;

import android.support.annotation.DrawableRes;

/**
 * One filter chip of the list editor. type is the filter type (0 state, 1 media, 2 saved, 3 date,
 * 4 podcasts, 5 starred) and title the text of the chosen option, which the editor replaces when
 * the filter is changed.
 */
class FilterItem {
    final int iconRes;
    final int type;
    /**
     * Not final, because the editor overwrites it on this same instance when the option changes.
     */
    String title;

    FilterItem(@DrawableRes int iconRes, int type, String title) {
        this.iconRes = iconRes;
        this.type = type;
        this.title = title;
    }
}
