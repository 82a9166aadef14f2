/*
 * Blank first row in portrait, sized once at creation to leave room for the fragment's header.
 */
package br.jm.podcasts.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.jm.podcasts.free.R;

public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
	
	public PlaceholderViewHolder(EpisodeAdapter a, View itemView) {
		super(itemView);
		adapter = a;
		// The cast holds because the view is inflated with the RecyclerView as parent. For
		// example, headerHeight 300 plus a margin of 16 gives 316 px.
		RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
		// Height is fragment.headerHeight plus the margin_view dimension.
		params.height = a.fragment.headerHeight + itemView.getContext().getResources().getDimensionPixelSize(R.dimen.margin_view);
		itemView.setLayoutParams(params);
	}

	final EpisodeAdapter adapter;
}
