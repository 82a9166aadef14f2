/*
 * Handles the empty-results button by opening the add-by-URL dialog on the search fragment's
 * current host activity.
 */
package br.jm.podcasts.ui;

import android.view.View;

import br.jm.podcasts.util.UiHelper;

class AddUrlClickListener implements View.OnClickListener {

    final SearchFragment fragment;

    AddUrlClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        UiHelper.showAddByUrlDialog(fragment.getActivity());
    }
}
