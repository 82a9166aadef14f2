/*
 * Feeds the license names array into a RecyclerView. Each row is a list_item_simple with a book
 * icon, the name at its position, and a click listener that reports that position to the
 * fragment's callbacks. The item count is the array length, so an empty array shows an empty list.
 */
package br.jm.podcasts.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import br.jm.podcasts.free.R;

class LicensesAdapter extends RecyclerView.Adapter<LicenseViewHolder> {

    final LicensesListFragment fragment;
    private String[] licenseNames;

    LicensesAdapter(LicensesListFragment fragment, String[] licenseNames) {
        this.fragment = fragment;
        this.licenseNames = licenseNames;
    }

    @Override
    public LicenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LicenseViewHolder(this, LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_simple, parent, false));
    }

    @Override
    public void onBindViewHolder(LicenseViewHolder holder, int position) {
        holder.iconView.setImageResource(R.drawable.ic_book_grey600_24dp);
        holder.titleView.setText(licenseNames[position]);
        // A new listener is made on every bind because recycled rows get reused for other
        // positions; it captures the current one.
        holder.itemView.setOnClickListener(new LicenseClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return licenseNames.length;
    }

}
