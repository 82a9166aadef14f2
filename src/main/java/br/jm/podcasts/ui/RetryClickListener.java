/*
 * After a failed search, hides the empty view and restarts the search from the first page with the
 * current query.
 */
package br.jm.podcasts.ui;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final SearchFragment fragment;

    RetryClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.emptyView.setVisibility(View.INVISIBLE);
        fragment.resetSearch();

    }
}
