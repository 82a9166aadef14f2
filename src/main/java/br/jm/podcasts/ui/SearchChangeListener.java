/*
 * Selection-mode callback for the action bar restored in onCreateView; it redraws all result rows
 * when called back.
 */
package br.jm.podcasts.ui;

class SearchChangeListener implements ActionCallback {

    final SearchFragment fragment;

    SearchChangeListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAction() {
        fragment.resultsAdapter.notifyDataSetChanged();
    }
}
