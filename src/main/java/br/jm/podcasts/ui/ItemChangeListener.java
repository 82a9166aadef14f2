/*
 * Selection-mode callback that redraws every search result row, so activated states match the
 * current selection.
 */
package br.jm.podcasts.ui;

class ItemChangeListener implements ActionCallback {

    final ItemLongClickListener listener;

    ItemChangeListener(ItemLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAction() {
        listener.holder.adapter.fragment.resultsAdapter.notifyDataSetChanged();
    }
}
