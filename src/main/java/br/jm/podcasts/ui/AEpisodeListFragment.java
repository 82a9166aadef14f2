/*
 * Abstract base that, once the activity exists, tells the hosting MainActivity which drawer item
 * to check. The item is the value each subclass returns from getListType.
 */
package br.jm.podcasts.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Base of the episode list screens opened from the drawer. The toolbar and the selection mode are
 * those of SelectableListFragment; the host must be MainActivity.
 */
public abstract class AEpisodeListFragment extends SelectableListFragment {

    /**
     * @return the position of this screen's item in the drawer
     */
    protected abstract int getListType();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after super so the activity is fully created before the cast; any other host fails
        // here with ClassCastException.
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).checkDrawerItem(getListType());
    }
}
