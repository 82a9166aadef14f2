/*
 * Handles the podcast grid's selection mode. Its menu click shows a media-files dialog whose Yes
 * or No starts MarkPodcastsPlayedTask with true or false, and its back action redraws the grid.
 * The task reaches the fragment through listFragment.
 */
package br.jm.podcasts.ui;

import android.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import br.jm.podcasts.free.R;

/**
 * Menu listener of the podcast list's selection. Marking the checked podcasts played first asks
 * whether their media files go too; the back arrow redraws the rows.
 */
class PodcastSelectionMenuListener implements Toolbar.OnMenuItemClickListener, ActionCallback {

    final PodcastListFragment listFragment;

    PodcastSelectionMenuListener(PodcastListFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Other items return false so they stay unhandled here.
        if (item.getItemId() != R.id.cab_podcasts_played)
            return false;
        // Yes and No start the same task with true or false; Cancel has no listener.
        MarkPodcastsPlayedTask task = new MarkPodcastsPlayedTask(this, listFragment.getSelectedPositions());
        // The selection array is fetched as the dialog opens and handed to the task then.
        new AlertDialog.Builder(listFragment.getActivity())
                .setTitle(listFragment.getString(R.string.media_files))
                .setMessage(listFragment.getString(R.string.also_delete))
                .setPositiveButton(listFragment.getString(R.string.yes), new StartTaskTrueClickListener(this, task))
                .setNegativeButton(listFragment.getString(R.string.no), new StartTaskFalseClickListener(this, task))
                .setNeutralButton(listFragment.getString(R.string.cancel), null).show();
        // The item counts as handled even if the user then cancels.
        return true;
    }

    @Override
    public void onAction() {
        listFragment.adapter.notifyDataSetChanged();
    }
}
