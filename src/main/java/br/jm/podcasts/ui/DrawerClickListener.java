/*
 * Opens the drawer of the host activity on click, so the fragment must be attached to a
 * MainActivity; used in multi-pane layouts.
 */
package br.jm.podcasts.ui;

import android.view.View;

class DrawerClickListener implements View.OnClickListener {

    final SelectableListFragment fragment;

    DrawerClickListener(SelectableListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((MainActivity) fragment.getActivity()).openDrawer();
    }
}
