/*
 * Switches the fragment to the list chosen in the toolbar spinner, reloading its info and
 * episodes.
 */
package br.jm.podcasts.ui;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    final MyListFragment fragment;

    SpinnerSelectionListener(MyListFragment owner) {
        fragment = owner;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reloads when the id changed, or when the placeholder is still shown even if the id is
        // unchanged, so a first or failed load is retried.
        if (fragment.adapter.isPlaceholder() ||
                fragment.currentListId !=
                        fragment.listIds.get(position)) {
            fragment.currentListId = fragment.listIds.get(position);
            fragment.reloadEpisodes();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
