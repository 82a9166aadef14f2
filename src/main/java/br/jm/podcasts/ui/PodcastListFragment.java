/*
 * Shows the subscribed podcasts in a two-column grid with a selection mode. MainActivity owns the
 * data: while the fragment is started it is the activity's main fragment and receives podcasts and
 * counts through setPodcasts, and onStart pulls them itself when they are already loaded. Taps go
 * to openPodcast, which hands the podcast to the activity's feed screen, or they toggle the
 * selection. A long press or a view recreated in selection mode starts the selection with a
 * PodcastSelectionMenuListener.
 */
package br.jm.podcasts.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.jm.podcasts.free.R;
import br.jm.podcasts.model.Podcast;
import br.jm.podcasts.util.BitmapLoadTask;
import br.jm.podcasts.util.PodcastFileCache;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Podcasts screen: the subscribed podcasts with their unplayed counts. While started it is
 * registered as the activity's main fragment, which pushes every reload through setPodcasts.
 */
public class PodcastListFragment extends SelectableListFragment {

    /**
     * Raw list of Podcast that adapter positions index directly; setPodcasts replaces it rather
     * than changing it in place.
     */
    ArrayList podcasts = new ArrayList();
    /**
     * Podcast id to unplayed count; a podcast with no entry shows an empty count.
     */
    HashMap unplayedCounts = new HashMap();
    /**
     * One adapter for the fragment's lifetime; setPodcasts and the holders notify it.
     */
    final PodcastAdapter adapter = new PodcastAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_podcasts, container, false);
        setToolbarTitleRes(v, R.string.podcasts);
        RecyclerView list = (RecyclerView) v.findViewById(R.id.podcasts_list);
        list.setLayoutManager(new GridLayoutManager(v.getContext(), 2));
        list.setAdapter(adapter);
        // When the view is recreated while selecting, the contextual menu is started again with -1
        // in place of a tapped position.
        if (isInSelectionMode()) {
            PodcastSelectionMenuListener listener = new PodcastSelectionMenuListener(this);
            startSelectionModeWithBack(R.menu.podcasts_cab, listener, -1, listener);
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        MainActivity activity = (MainActivity) getActivity();
        // Registration lasts until onStop clears it, so pushes only reach a started fragment.
        activity.setMainFragment(this);
        activity.checkDrawerItem(0);
        // Created after the loads that would have pushed the data, so it is pulled here.
        if (activity.getPodcastsById() != null)
            setPodcasts(new ArrayList(activity.getPodcastsById().values()),
                    activity.getEpisodeCountsByPodcast(),
                    activity.isTwoPane() && !activity.isRightFragAttached());
    }

    @Override
    public void onStop() {
        super.onStop();
        ((MainActivity) getActivity()).setMainFragment(null);
    }

    @Override
    protected void onMenuItemSelected(MenuItem item) {
    }

    @Override
    protected void onToolbarCreated(Toolbar toolbar) {
    }

    /**
     * Shows the given podcasts and their unplayed counts (podcast id to count). With openFirst the
     * first podcast is opened, which the activity asks for in two-pane while the right pane is
     * empty.
     */
    void setPodcasts(ArrayList podcasts, HashMap unplayedCounts, boolean openFirst) {
        // Both are kept by reference; callers pass a fresh list, but the counts map is the
        // activity's own.
        this.podcasts = podcasts;
        this.unplayedCounts = unplayedCounts;
        adapter.notifyDataSetChanged();
        // An empty list skips the open, so index 0 is never read out of range.
        if (openFirst && !podcasts.isEmpty())
            openPodcast(0);
    }

    /**
     * Ends the selection and shows the activity's current podcasts again.
     */
    void reload() {
        // Selection mode is left first; reload is what MarkPodcastsPlayedTask calls when it
        // finishes.
        if (isInSelectionMode())
            endSelectionMode();
        MainActivity activity = (MainActivity) getActivity();
        // The activity is null once detached and the podcasts map is null before the first load;
        // either way the grid is left as it is.
        if (activity != null && activity.getPodcastsById() != null)
            setPodcasts(new ArrayList(activity.getPodcastsById().values()),
                    activity.getEpisodeCountsByPodcast(), false);
    }

    /**
     * position must index podcasts; the chosen Podcast goes to the feed screen as the "podcast"
     * parcelable.
     */
    void openPodcast(int position) {
        Bundle b = new Bundle();
        b.putParcelable("podcast", (Podcast) podcasts.get(position));
        ((MainActivity) getActivity()).showFeedFragment(b);
    }

    class PodcastAdapter extends RecyclerView.Adapter<PodcastHolder> {

        @Override
        public PodcastHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PodcastHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item_podcast, parent, false));
        }

        @Override
        public void onBindViewHolder(PodcastHolder holder, int position) {
            Podcast podcast = (Podcast) podcasts.get(position);
            Object count = unplayedCounts.get(podcast.getId());
            holder.title.setText(podcast.getTitle());
            holder.count.setText(count == null ? "" : count.toString());
            // A cell is drawn activated only while selecting and only when its position is
            // selected.
            holder.itemView.setActivated(isInSelectionMode() && getSelectedPositions().get(position));
            BitmapLoadTask.loadInto(holder.art.getResources(),
                    PodcastFileCache.getSmallArtFile(podcast.getId()), holder.art, 0, 0);
        }

        @Override
        public int getItemCount() {
            return podcasts.size();
        }
    }

    /**
     * A tap opens the podcast, or toggles it while selecting; a long press starts the selection.
     */
    class PodcastHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        final ImageView art;
        final TextView title;
        final TextView count;

        PodcastHolder(View item) {
            super(item);
            art = (ImageView) item.findViewById(R.id.grid_item_art);
            title = (TextView) item.findViewById(R.id.grid_item_title);
            count = (TextView) item.findViewById(R.id.grid_item_count);
            item.setOnClickListener(this);
            item.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (isInSelectionMode()) {
                // Toggles and redraws only the tapped cell.
                toggleSelectionAt(getAdapterPosition());
                adapter.notifyItemChanged(getAdapterPosition());
            } else {
                openPodcast(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (!isInSelectionMode()) {
                PodcastSelectionMenuListener listener = new PodcastSelectionMenuListener(PodcastListFragment.this);
                // The long-pressed position is passed as the first selection, and that cell is
                // redrawn to show it.
                startSelectionModeWithBack(R.menu.podcasts_cab, listener, getAdapterPosition(), listener);
                adapter.notifyItemChanged(getAdapterPosition());
            }
            // Returning true consumes the long press, also when already selecting.
            return true;
        }
    }
}
