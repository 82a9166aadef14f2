/*
 * Handles the subscribe action bar in search selection mode: its subscribe item starts
 * AddPodcastsTask with the selected result positions.
 */
package br.jm.podcasts.ui;

import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.MenuItem;

import br.jm.podcasts.free.R;

class SubscribeMenuListener implements Toolbar.OnMenuItemClickListener {

    final SearchFragment fragment;

    SubscribeMenuListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        SparseBooleanArray selectedItems = fragment.getSelectedPositions();

        boolean processed = false;

        if (item.getItemId() == R.id.cab_subscribe) {
            new AddPodcastsTask(this, selectedItems).execute(new Void[0]);
            processed = true;
        }
        // Any other item returns false, leaving it unhandled here.
        return processed;
    }

}
