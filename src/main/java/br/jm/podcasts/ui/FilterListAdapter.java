/*
 * RecyclerView adapter over a list of FilterItem objects, with a header at position 0 and a footer
 * at the last position. Filter i is shown at position i + 1. View types are 0 header, 1 normal
 * filter, 2 filter of type 5 and 3 footer. Row and footer listeners call back into editFilter,
 * removeFilter or the owning dialog. Removing a filter also clears its field on the dialog's list
 * and its filterUsed flag. The filters reference is kept as passed in, so the adapter and its
 * caller share one list.
 */
package br.jm.podcasts.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.jm.podcasts.free.R;

import java.util.ArrayList;

class FilterListAdapter extends RecyclerView.Adapter {
	final CreateListDialog fragment;
	private final ArrayList filters;

	public FilterListAdapter(CreateListDialog fragment, ArrayList filters) {
		this.fragment = fragment;

		this.filters = filters;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Stays null for an unknown viewType; getItemViewType only returns 0 to 3.
		RecyclerView.ViewHolder holder = null;

		switch (viewType) {
			case 0: {
				final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_header, viewGroup, false);
				holder = new HeaderViewHolder(this, view);
				break;
			}
			case 1: {
				final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_filter, viewGroup, false);
				holder = new FilterViewHolder(this, view);
				break;
			}
			case 2: {
				// Type 5 filters use this starred layout. If that layout has no filter_summary
				// view, summaryText is null, which the bind step checks for.
				final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_filter_starred, viewGroup, false);
				holder = new FilterViewHolder(this, view);
				break;
			}
			case 3: {
				final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_footer_filters, viewGroup, false);
				holder = new FooterViewHolder(this, view);
				break;
			}
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if (viewHolder instanceof FilterViewHolder) {
			final FilterViewHolder filterViewHolder = (FilterViewHolder) viewHolder;

			// Minus one because the header takes position 0.
			final FilterItem filterItem = (FilterItem) filters.get(position - 1);

			filterViewHolder.icon.setImageResource(filterItem.iconRes);
			filterViewHolder.typeText.setText(fragment.filterTitles[filterItem.type]);

			if (filterViewHolder.summaryText != null)
				filterViewHolder.summaryText.setText(filterItem.title);

			// Both listeners capture the position at bind time. Every change calls
			// notifyDataSetChanged, which rebinds all rows, so the captured positions stay
			// current.
			filterViewHolder.removeButton.setOnClickListener(new RemoveFilterClickListener(this, position));

			filterViewHolder.itemView.setOnClickListener(new EditFilterClickListener(this, position));
		} else if (viewHolder instanceof HeaderViewHolder) {
			final HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;

			headerViewHolder.headerText.setText(filters.isEmpty() ? R.string.no_filters_set :
					R.string.filters);
		} else {
			final FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;

			final boolean noPodcastChoices = fragment.podcastChoices.isEmpty();

			// The footer is disabled when every filter type is already added, or when all but one
			// are added and there are no podcast choices. For example, with 6 titles, 5 filters
			// and no podcast choices, it shows "all filters added" and takes no clicks.
			if (filters.size() == (fragment.filterTitles.length) || filters.size() + 1 == fragment.filterTitles.length && noPodcastChoices) {
				footerViewHolder.footerText.setText(fragment.getString(R.string.all_filters_added));
				footerViewHolder.footerText.setTextColor(footerViewHolder.footerText.getContext().getResources().getColor(R.color.text_unfocused));
				footerViewHolder.footerText.setOnClickListener(null);
			} else {
				footerViewHolder.footerText.setText(R.string.add_filter);
				footerViewHolder.footerText.setTextColor(footerViewHolder.footerText.getContext().getResources().getColor(R.color.accent));
				footerViewHolder.footerText.setOnClickListener(new AddFilterClickListener(this));
			}
		}
	}

	@Override
	public int getItemCount() {
		// Filters plus one header row and one footer row.
		return filters.size() + 2;
	}

	@Override
	public int getItemViewType(int position) {
		// With 2 filters: position 0 is the header, 3 is the footer, and 1 and 2 read filters 0
		// and 1.
		return position == 0 ? 0 : position == filters.size() + 1 ? 3 : ((FilterItem) filters.get(position - 1)).type == 5 ? 2 : 1;
	}

	public void addFilter(FilterItem filter) {
		filters.add(filter);

		notifyDataSetChanged();
	}

	public void editFilter(int position) {
		final FilterItem filterItem = (FilterItem) filters.get(position - 1);

		// Types outside 0 to 4, including the starred type 5, open no dialog.
		switch (filterItem.type) {
			case 0:
				fragment.showStateDialog(filterItem);
				break;
			case 1:
				fragment.showMediaDialog(filterItem);
				break;
			case 2:
				fragment.showSavedDialog(filterItem);
				break;
			case 3:
				fragment.showDateDialog(filterItem);
				break;
			case 4:
				fragment.showPodcastDialog(filterItem);
				break;
		}
	}

	public void removeFilter(int position) {
		final FilterItem filterItem = (FilterItem) filters.get(position - 1);

		// Clearing the used flag lets this filter type be added again.
		fragment.filterUsed[filterItem.type] = false;

		// Each type resets its own field on the list to its cleared value: state 7, media -1,
		// saved -1, date period -1, from-all true, starred false.
		switch (filterItem.type) {
			case 0:
				fragment.list.setState(7);
				break;
			case 1:
				fragment.list.setMedia(-1);
				break;
			case 2:
				fragment.list.setSaved(-1);
				break;
			case 3:
				fragment.list.setDatePeriod(-1);
				break;
			case 4:
				fragment.list.setFromAll(true);
				break;
			case 5:
				fragment.list.setStarred(false);
				break;
		}

		// Removed only after its type has been read above.
		filters.remove(position - 1);

		notifyDataSetChanged();
	}
}
