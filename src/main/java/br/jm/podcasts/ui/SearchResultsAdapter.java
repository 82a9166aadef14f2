/*
 * Draws the fragment's results as view type 0 rows, plus a type 1 footer after the last result
 * while more pages may exist. Footer text and row activation follow the fragment's loading and
 * selection state.
 */
package br.jm.podcasts.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import br.jm.podcasts.free.R;
import br.jm.podcasts.model.PodcastEntry;

class SearchResultsAdapter extends RecyclerView.Adapter {

    final SearchFragment fragment;

    SearchResultsAdapter(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 0:
                holder = new ItemViewHolder(this,
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.list_item_podcast, parent, false));
                break;
            case 1:
                holder = new SearchFooterViewHolder(this,
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.list_footer_search, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                // Stored so the holder's listeners act on this result; it changes whenever
                // RecyclerView binds the holder to another position.
                itemHolder.position = position;
                itemHolder.titleText.setText(((PodcastEntry) fragment.results.get(position)).getTitle());
                itemHolder.artistText.setText(((PodcastEntry) fragment.results.get(position)).getArtist());
                if (fragment.isInSelectionMode())
                    itemHolder.itemView.setActivated(fragment.getSelectedPositions().get(position));
                else
                    itemHolder.itemView.setActivated(false);
                break;
            case 1:
                SearchFooterViewHolder footerHolder = (SearchFooterViewHolder) holder;
                ((TextView) footerHolder.itemView).setText(
                        (fragment.loading) ? R.string.loading_ : R.string.show_more_results);
                break;
        }

    }

    @Override
    public int getItemCount() {
        // Null results give no rows; 10 results with endReached false give 11, with the footer at
        // position 10.
        return (fragment.results == null) ?
                0 : (fragment.endReached) ?
                fragment.results.size() : fragment.results.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the single position just past the last result is the footer, and only while
        // endReached is false.
        return (!fragment.endReached && (position == fragment.results.size())) ? 1 : 0;
    }
}
