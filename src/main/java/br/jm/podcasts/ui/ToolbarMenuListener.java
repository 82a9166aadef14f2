/*
 * Forwards every toolbar menu click to the fragment's onMenuItemSelected and returns true, so each
 * click counts as handled; installed only outside selection mode.
 */
package br.jm.podcasts.ui;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {

    final SelectableListFragment fragment;

    ToolbarMenuListener(SelectableListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        fragment.onMenuItemSelected(item);
        return true;
    }
}
