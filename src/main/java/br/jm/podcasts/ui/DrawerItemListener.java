/*
 * Forwards navigation drawer selections from a NavigationView to
 * MainActivity2.onDrawerItemSelected. It keeps no state except the activity reference.
 */
package br.jm.podcasts.ui;

import android.support.design.widget.NavigationView;
import android.view.MenuItem;

/**
 * Hands the tapped drawer item to the activity. The activity checks the item itself, so false is
 * returned and Settings or Remove ads never show as checked.
 */
class DrawerItemListener implements NavigationView.OnNavigationItemSelectedListener {

    final MainActivity2 activity;

    DrawerItemListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        activity.onDrawerItemSelected(item);
        // A false return tells NavigationView not to show the tapped item as selected.
        return false;
    }
}
