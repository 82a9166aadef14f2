/*
 * On a navigation click, makes the hidden view visible again, ends selection mode and then runs
 * the callback, as installed by startSelectionModeWithHide after it hid that view.
 */
package br.jm.podcasts.ui;

import android.view.View;

class ActionViewClickListener implements View.OnClickListener {

    final SelectableListFragment fragment;
    final View view;
    final ActionCallback callback;

    ActionViewClickListener(SelectableListFragment fragment, View view, ActionCallback callback) {
        this.fragment = fragment;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        fragment.showViewAndEndSelection(view);
        callback.onAction();
    }
}
