/*
 * Shows the popular podcasts fetched from PodcastApi's backend in a list. onStart starts
 * PopularTask when nothing is loaded yet, and onStop cancels it. On success the task stores the
 * result in podcasts and sets a PopularAdapter on list; on failure it hands over to the empty
 * state. podcasts outlives the view, so a recreated view reuses it with no new fetch.
 */
package br.jm.podcasts.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.jm.podcasts.free.R;
import br.jm.podcasts.model.PodcastSummary;
import br.jm.podcasts.util.NetworkUtils;
import br.jm.podcasts.util.PodcastApi;

import java.util.ArrayList;

/**
 * The Popular screen: the backend's list of popular podcasts. A tap opens the podcast by its feed
 * and server id; when the list can't be had, the Popular empty state ("from" 3) takes its place.
 */
public class PopularFragment extends SelectableListFragment {

    /**
     * Null until a fetch succeeds; the adapter reads it by position.
     */
    ArrayList<PodcastSummary> podcasts;
    RecyclerView list;
    /**
     * The last task started, kept so onStop can cancel it.
     */
    PopularTask task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_searchable, container, false);
        setToolbarTitleRes(v, R.string.populars);
        // The searchable layout's empty view is never shown here.
        v.findViewById(R.id.search_empty).setVisibility(View.GONE);
        list = (RecyclerView) v.findViewById(android.R.id.list);
        list.setLayoutManager(new LinearLayoutManager(v.getContext()));
        // With data already loaded, the list and progress bar are set up at once; otherwise the
        // bar stays until the task ends.
        if (podcasts != null) {
            list.setAdapter(new PopularAdapter());
            v.findViewById(R.id.search_pbar).setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fetch starts on every start while no result is held, so an interrupted fetch is
        // retried on return.
        if (podcasts == null) {
            task = new PopularTask();
            task.execute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A cancelled task skips onPostExecute, so nothing is shown after stop.
        if (task != null) task.cancel(true);
    }

    @Override
    protected void onMenuItemSelected(MenuItem item) {
    }

    @Override
    protected void onToolbarCreated(Toolbar toolbar) {
    }

    /**
     * Fetches and parses the list; null means it failed.
     */
    class PopularTask extends AsyncTask<Void, Void, ArrayList<PodcastSummary>> {

        @Override
        protected ArrayList<PodcastSummary> doInBackground(Void... params) {
            try {
                // Any exception from the fetch or the parse becomes null, the failure signal for
                // onPostExecute.
                return PodcastApi.parsePodcastList(NetworkUtils.fetchDocument(PodcastApi.baseUrl + "/podcasts/popular"));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<PodcastSummary> result) {
            // Nothing is shown once the fragment is detached or its view is gone.
            if (getActivity() == null || getView() == null)
                return;
            if (result == null) {
                Bundle b = new Bundle();
                b.putInt("from", 3);
                ((MainActivity) getActivity()).showEmptyStateFragment(b);
            } else {
                podcasts = result;
                // A new adapter is set rather than notified, since onCreateView set none while
                // podcasts was null.
                list.setAdapter(new PopularAdapter());
                getView().findViewById(R.id.search_pbar).setVisibility(View.GONE);
            }
        }
    }

    class PopularAdapter extends RecyclerView.Adapter<PopularHolder> {

        @Override
        public PopularHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PopularHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_podcast, parent, false));
        }

        @Override
        public void onBindViewHolder(PopularHolder holder, int position) {
            holder.title.setText(podcasts.get(position).getTitle());
        }

        @Override
        public int getItemCount() {
            return podcasts.size();
        }
    }

    class PopularHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView title;

        PopularHolder(View item) {
            super(item);
            title = (TextView) item.findViewById(R.id.item_podcast_title);
            // Popular rows show the title only, so the artist line is hidden.
            item.findViewById(R.id.item_podcast_artist).setVisibility(View.GONE);
            item.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so it follows the holder's current row.
            PodcastSummary podcast = podcasts.get(getAdapterPosition());
            Bundle b = new Bundle();
            b.putString("feed", podcast.getFeed());
            b.putString("serverId", podcast.getId());
            ((MainActivity) getActivity()).showFeedFragment(b);
        }
    }
}
