/*
 * Template-method base class. SelectableListFragment's toolbar and menu hooks are sent on to the
 * abstract setupToolbar and handleMenuItem, and the two setToolbarTitle overloads forward to its
 * title setters. Once the activity exists, the drawer item at getFragmentType's position is
 * checked, so a subclass only supplies its type, toolbar setup and menu handling.
 */
package br.jm.podcasts.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

/**
 * Base of the drawer screens that only need the toolbar: title, drawer icon and main menu come
 * from SelectableListFragment, and the screen's drawer item is checked. The host must be
 * MainActivity.
 */
public abstract class ToolbarFragment extends SelectableListFragment {

    /**
     * @return the position of this screen's item in the drawer: 0 podcasts, 1 lists, 2 downloads,
     * 3 popular
     */
    protected abstract int getFragmentType();

    /**
     * Called from onToolbarCreated, once the base class has built the toolbar.
     */
    protected abstract void setupToolbar(Toolbar toolbar);

    protected abstract void handleMenuItem(MenuItem item);

    /**
     * Resource-id overload; the String overload takes already resolved text.
     */
    protected void setToolbarTitle(View root, @StringRes int resId) {
        setToolbarTitleRes(root, resId);
    }

    protected void setToolbarTitle(View root, String title) {
        setToolbarTitleText(root, title);
    }

    @Override
    protected void onToolbarCreated(Toolbar toolbar) {
        setupToolbar(toolbar);
    }

    @Override
    protected void onMenuItemSelected(MenuItem item) {
        handleMenuItem(item);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // super runs first, so the base class's setup finishes before the drawer is touched.
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).checkDrawerItem(getFragmentType());
    }
}
