/*
 * Click handler for the empty state's create-list button: it starts CreateListActivity from the
 * fragment's activity with a "count" extra of 0.
 */
package br.jm.podcasts.ui;

import android.content.Intent;
import android.view.View;

class CreateListClickListener implements View.OnClickListener {
    final EmptyStateFragment fragment;

    CreateListClickListener(EmptyStateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.startActivity(new Intent(fragment.getActivity(), CreateListActivity.class).putExtra("count", 0));
    }
}
