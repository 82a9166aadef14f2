/*
 * Shows one podcast, passed in the arguments, as a header with cover art and a list of episodes
 * that the user can act on. For a podcast with a positive id, a metadata CursorLoader fills its
 * link and description and then starts the episodes loader. That loader's rows are rebuilt into
 * the shared episodes list behind the adapter; otherwise a LoadEpisodesTask is run. Artwork comes
 * from the file cache or the image loader, and its Palette colors, or defaults, tint the header,
 * bar and subscribe button. Download, played and starred helpers write through a ContentResolver,
 * and the dialog listener classes call back into queueDownload and queueSelectedDownloads.
 */
package br.jm.podcasts.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.jm.podcasts.AppController;
import br.jm.podcasts.data.DownloadQueue;
import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.data.EpisodesContract;
import br.jm.podcasts.data.PodcastQueries;
import br.jm.podcasts.data.PodcastsContract;
import br.jm.podcasts.free.R;
import br.jm.podcasts.model.DownloadItem;
import br.jm.podcasts.model.Episode;
import br.jm.podcasts.model.Podcast;
import br.jm.podcasts.util.NetworkUtils;
import br.jm.podcasts.util.PodcastFileCache;
import br.jm.podcasts.util.SyncHelper;
import br.jm.podcasts.util.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment that presents a podcast's header, cover art and episodes.
 * @see MainActivity
 */
public class PodcastFragment extends SelectableListFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    /**
     * Loader ids: the metadata loader is started first from onActivityCreated, and only its
     * successful result starts the episodes loader; handleLoaderResult tells them apart by
     * loader.getId().
     */
    static final int PODCAST_METADATA_LOADER = 0;
    static final int PODCAST_EPISODES_LOADER = 1;

    /**
     * Created in onActivityCreated, registered for the player's UPDATE_UI action in onStart and
     * unregistered in onStop, so onActivityCreated must have run before the first onStart.
     */
    private BroadcastReceiver uiReceiver;

    /**
     * Added to the episode list only when the layout has a header color view, and only after the
     * header has been bound in loadPodcast or fetchArtwork.
     */
    final RecyclerView.OnScrollListener scrollListener = new PodcastScrollListener(this);
    /**
     * isPortrait decides whether the small art is shown, whether the adapter is set immediately,
     * and the extra one-position shift in adjustPosition; headerColorShown survives recreation
     * under the key isHeaderColorShown.
     */
    boolean isPortrait, headerColorShown, isPlaying;
    RecyclerView episodeList;
    LinearLayoutManager layoutManager;
    /**
     * listPosition is the first visible row, refreshed in onPause and onStop and saved as
     * mPosition. headerOffset is built in steps: minus margin_screen when the header color view
     * exists, plus actionBarSize, plus toolbarOffset when positive.
     */
    int actionBarSize, listPosition, headerOffset, fabSizeMini;
    int barHeight, headerHeight;
    View headerView, barView, headerColorView, shadowView;
    ImageView artView;
    FloatingActionButton subscribeButton;

    /**
     * Null until the episodes loader first delivers; later deliveries clear and refill the same
     * list, so anything holding this reference sees the new rows.
     */
    ArrayList<Episode> episodes;
    Podcast podcast;
    EpisodeAdapter adapter;
    /**
     * Artwork bitmap from the file cache or image loader; when null, setupToolbar shows the
     * placeholder and applies the stored or default colors.
     */
    Bitmap artBitmap;
    /**
     * Kept so onDestroyView can cancel the task if it is still running.
     */
    private LoadEpisodesTask loadTask;

    /**
     * The attached activity, which must implement EpisodeListCallbacks; it is told when the screen
     * starts and stops and is cleared in onDestroy.
     */
    private EpisodeListCallbacks host;

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        final Resources res = a.getResources();
        fabSizeMini = res.getDimensionPixelSize(R.dimen.fab_size_mini);
        // Throws ClassCastException if the activity does not implement EpisodeListCallbacks.
        host = (EpisodeListCallbacks) a;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("isHeaderColorShown", headerColorShown);
        // These keys are read back in onCreate (mPosition) and onCreateView (isHeaderColorShown).
        bundle.putInt("mPosition", listPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headerColorShown = false;
        isPlaying = false;
        // Requires arguments to be set; a null podcast is allowed and makes onCreateView show the
        // progress bar and onActivityCreated run LoadEpisodesTask.
        podcast = getArguments().getParcelable("podcast");
        headerOffset = 0;
        if (savedInstanceState != null) {
            listPosition = savedInstanceState.getInt("mPosition", 0);
        } else {
            listPosition = 0;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader loader, Object data) {
        // Both loaders created in onCreateLoader are CursorLoaders, so the cast holds for every
        // loader this fragment starts.
        handleLoaderResult(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_podcast, container, false);
        adapter = new EpisodeAdapter(this, v.getContext());
        // Overrides the false set in onCreate, so the header color view keeps its visibility
        // across recreation.
        if (savedInstanceState != null)
            headerColorShown = savedInstanceState.getBoolean("isHeaderColorShown");

        setToolbarTitleRes(v, -1);
        // Re-enters selection mode after the view is recreated, with EpisodeListUpdater as the
        // callback that refreshes the adapter.
        if (isInSelectionMode()) {
            startSelectionModeWithBack(R.menu.episodes_cab,
                    new EpisodeSelectionMenuListener(this), -1, new EpisodeListUpdater(this));
        }
        headerView = v.findViewById(R.id.podcast_header);
        artView = (ImageView) v.findViewById(R.id.podcast_art_small);
        barView = v.findViewById(R.id.podcast_bar);
        episodeList = (RecyclerView) v.findViewById(R.id.podcast_list);
        subscribeButton = (FloatingActionButton) v.findViewById(R.id.fab_subscribe);
        headerColorView = v.findViewById(R.id.podcast_header_color);
        // Only some layouts contain the header color view; its presence also gates the shadow, the
        // toolbar-offset padding in onActivityCreated and the scroll listener.
        if (headerColorView != null) {
            shadowView = v.findViewById(R.id.podcast_shadow);
            // Starts negative so the later additions net out; for example a 16 px margin and a 56
            // px action bar give 56 - 16 = 40 px.
            headerOffset = -v.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.margin_screen);
            if (headerColorShown)
                headerColorView.setVisibility(View.VISIBLE);
            else
                headerColorView.setVisibility(View.INVISIBLE);
        }

        final int orientation = getResources().getConfiguration().orientation;
        isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;

        final TypedValue tv = new TypedValue();
        Activity a = getActivity();
        Resources.Theme theme = a.getTheme();
        theme.resolveAttribute(android.R.attr.actionBarSize, tv, true);
        // Resolves the theme's action bar height attribute into pixels for the current display.
        actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        headerOffset += actionBarSize;

        // The header layout listener is attached to the bar view and fires on each layout pass of
        // its view tree.
        barView.getViewTreeObserver().addOnGlobalLayoutListener(new HeaderLayoutListener(this));

        // In landscape the adapter is set at once; in portrait it is not set here, and a
        // ListLayoutListener is attached to the header's layout instead.
        if (!isPortrait) {
            episodeList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ListLayoutListener(this));
        }

        // Without a podcast the header cannot be bound, so only the progress bar is made visible.
        if (podcast != null) {
            loadPodcast(v);
        } else {
            final View pbar = v.findViewById(R.id.podcast_pbar);
            pbar.setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The layout manager is created here, after onCreateView, so onPause and onStop read it
        // only when the list view exists.
        layoutManager = new LinearLayoutManager(getActivity());
        episodeList.setHasFixedSize(true);
        episodeList.setLayoutManager(layoutManager);

        // toolbarOffset comes from SelectableListFragment; with a positive value the header and
        // shadow grow by it, e.g. a 56 px action bar and a 24 px offset give a shadow height of 80
        // px and add 24 to headerOffset.
        if (toolbarOffset > 0 && headerColorView != null) {
            headerOffset += toolbarOffset;
            headerColorView.setPadding(0, toolbarOffset, 0, 0);
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) shadowView.getLayoutParams();
            params.height = actionBarSize + toolbarOffset;
            shadowView.setLayoutParams(params);
        }

        // Skips loading when both podcast and episodes are already present, as when the fragment
        // instance outlived its view.
        if (podcast == null || episodes == null) {
            // A positive id means a stored podcast, read through the loaders; a null podcast or a
            // non-positive id goes to LoadEpisodesTask.
            if (podcast != null && podcast.getId() > 0) {
                getLoaderManager().initLoader(PODCAST_METADATA_LOADER, null, this);
            } else {
                loadTask = new LoadEpisodesTask(this);
                loadTask.execute();
            }
        }
        // Registration happens later in onStart, which needs this receiver to exist.
        uiReceiver = new PlaybackStateReceiver(this);
    }

    @Override
    public void onStart() {
        // Paired with onStop: onPodcastScreenStarted with onPodcastScreenStopped, and the receiver
        // registration with its removal.
        super.onStart();
        host.onPodcastScreenStarted();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uiReceiver,
                new IntentFilter("br.jm.podcasts.player.action.UPDATE_UI"));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (episodeList != null) {
            // Remembers the first visible row so onSaveInstanceState can store it.
            listPosition = layoutManager.findFirstVisibleItemPosition();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        host.onPodcastScreenStopped();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uiReceiver);
        if (episodeList != null) {
            listPosition = layoutManager.findFirstVisibleItemPosition();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped so the fragment keeps no reference to a destroyed activity; host must not be
        // used after this.
        host = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels with interruption allowed once the view is gone.
        if (loadTask != null)
            loadTask.cancel(true);
    }

    /**
     * Populates the Toolbar menu widgets.
     */
    @Override
    protected void onToolbarCreated(final Toolbar toolbar) {
        // The base menu is inflated first; the site, description, mark and artwork items are then
        // added according to the podcast's fields.
        toolbar.inflateMenu(R.menu.podcast);
        if (podcast != null) {
            // The share provider is only configured inside this check, and the shared text is the
            // feed URL rather than the site link.
            if (podcast.getLink() != null) {
                MenuItem openSite = toolbar.getMenu().add(Menu.NONE, R.id.menu_podcast_site,
                        Menu.NONE, R.string.see_website);
                openSite.setIcon(R.drawable.ic_public_white_24dp)
                        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                //create share podcast intent
                final Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, podcast.getFeed());
                share.setType("text/plain");
                ShareActionProvider sap = (ShareActionProvider) MenuItemCompat
                        .getActionProvider(toolbar.getMenu().findItem(R.id.menu_podcast_share));
                sap.setShareIntent(share);
            }
            if (podcast.getDescription() != null) {
                MenuItem showDesc = toolbar.getMenu().add(Menu.NONE, R.id.menu_podcast_desc,
                        Menu.NONE, R.string.see_desc);
                showDesc.setIcon(R.drawable.ic_info_outline_white_24dp)
                        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
            if (podcast.getId() > 0) {
                // The mark submenu is only added when episodes are loaded and non-empty;
                // handleLoaderResult calls setupMenu after each load.
                if (episodes != null && !episodes.isEmpty()) {
                    SubMenu markSub = toolbar.getMenu().addSubMenu(R.string.mark_eps_as_);
                    // Both items share group menu_podcast_mark, which onMenuItemSelected checks
                    // before switching on the item id.
                    markSub.add(R.id.menu_podcast_mark,
                            R.id.menu_podcast_mark_played, 0, R.string.played);
                    markSub.add(R.id.menu_podcast_mark,
                            R.id.menu_podcast_mark_unplayed, 1, R.string.unplayed);
                }
                MenuItem updateArt = toolbar.getMenu().add(Menu.NONE, R.id.menu_podcast_up_art,
                        Menu.NONE, R.string.update_art);
                updateArt.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
    }

    /**
     * Callback for menu item selection.
     * Calls the proper method for the selected menu item.
     * @param item The clicked item.
     */
    @Override
    protected void onMenuItemSelected(MenuItem item) {
        // Mark-played asks whether to delete media too. Yes and No share one
        // MarkAllEpisodesPlayedTask, and Cancel has no listener, so nothing runs.
        if (item.getGroupId() == R.id.menu_podcast_mark) {
            switch (item.getItemId()) {
                case R.id.menu_podcast_mark_played :
                    final MarkAllEpisodesPlayedTask mpt = new MarkAllEpisodesPlayedTask(this);
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.media_file))
                            .setMessage(getString(R.string.also_delete))
                            .setPositiveButton(getString(R.string.yes),
                                    new MarkPlayedClearListener(this, mpt))
                            .setNegativeButton(getString(R.string.no),
                                    new MarkPlayedKeepListener(this, mpt))
                            .setNeutralButton(getString(R.string.cancel), null)
                            .show();
                    break;
                case R.id.menu_podcast_mark_unplayed :
                    // Marking unplayed asks nothing and starts the task at once.
                    new MarkAllEpisodesUnplayedTask(this).execute();
                    break;
            }
        } else {
            switch (item.getItemId()) {
                case R.id.menu_podcast_site :
                    openWebsite();
                    break;
                case R.id.menu_podcast_desc :
                    showDescription();
                    break;
                case R.id.menu_podcast_up_art :
                    // The non-cancelable progress dialog is handed to UpdateArtworkTask, so the
                    // user cannot dismiss it while the update runs.
                    final ProgressDialog pd = new ProgressDialog(getActivity());
                    pd.setMessage(getString(R.string.updating_art));
                    pd.setCancelable(false);
                    pd.show();
                    new UpdateArtworkTask(this, pd).execute();
                    break;
            }
        }
    }

    /**
     * Compares with the in-memory episode first, so a request matching its current starred state
     * writes nothing.
     */
    void setEpisodeStarred(ContentResolver cr, Episode episode, boolean flag) {
        if (episode.isStarred() != flag)
            EpisodeDao.setStarred(cr, episode.getId(), flag);
    }

    /**
     * Does nothing for episodes already saved. Otherwise it adds a DownloadItem unless the episode
     * id is already queued, and starts the resume service when asked even if the episode was
     * queued before.
     */
    void queueDownload(Episode episode, boolean startService, ContentResolver cr) {
        if (!episode.isSaved()) {
            // The queue is read so the same episode is not added twice.
            ArrayList queuedEps = DownloadQueue.getQueuedEpisodeIds(cr);
            if (!queuedEps.contains(episode.getId())) {
                DownloadItem item = new DownloadItem(episode.getId(), podcast.getId(),
                        episode.getTitle(), podcast.getTitle(), episode.getMediaUrl(), -1, 0);
                DownloadQueue.addToQueue(cr, item);
            }
            if (startService) {
                AppController.getInstance().startDownloadService("br.jm.podcasts.downloads.RESUME", null);
            }
        }
    }

    /**
     * Queues every checked, unsaved, not yet queued episode, then optionally starts the service
     * and always ends selection mode. Example: checked {0:true, 2:false, 3:true} with episode 3
     * saved queues only episode 0.
     */
    void queueSelectedDownloads(boolean startService, SparseBooleanArray checked, ContentResolver cr)
    {
        Episode episode;
        // The queue is read once before the loop; since SparseBooleanArray keys are unique, no
        // episode is added twice within one call.
        ArrayList queuedEps = DownloadQueue.getQueuedEpisodeIds(cr);
        for(int i=0;i<checked.size();i++) {
            if (checked.valueAt(i)) {
                // Each checked key is used directly as an index into episodes, so keys must lie in
                // 0..episodes.size()-1.
                episode = episodes.get(checked.keyAt(i));
                if (!episode.isSaved()) {
                    if (!queuedEps.contains(episode.getId())) {
                        DownloadItem item = new DownloadItem(episode.getId(), podcast.getId(),
                                episode.getTitle(), podcast.getTitle(), episode.getMediaUrl(), -1, 0);
                        DownloadQueue.addToQueue(cr, item);
                    }
                }
            }
        }
        if (startService)
            AppController.getInstance().startDownloadService("br.jm.podcasts.downloads.RESUME", null);
        endSelectionMode();
    }

    /**
     * Returns false only when a saved episode's file could not be deleted. An unsaved episode is
     * removed from the download queue instead, and the result is true.
     */
    boolean removeDownload(ContentResolver cr, Episode episode) {
        if (episode.isSaved()) {
            // The saved flag is cleared only after the file deletion succeeds, so a failed
            // deletion leaves the episode still marked saved.
            if(PodcastFileCache.deleteFile(episode.getTitle(), podcast.getTitle(), episode.getMediaUrl())) {
                EpisodeDao.setSaved(cr, episode.getId(), false);
            } else {
                return false;
            }
        } else {
            DownloadQueue.deleteByEpisodeId(cr, episode.getId());
        }
        return true;
    }

    /**
     * With flag true, marks played if needed and, when deleteFile is set, removes the media as
     * removeDownload does; false is returned only when that file deletion fails, after the played
     * flag was already written. With flag false, clears played and ignores deleteFile.
     */
    boolean setEpisodePlayed(ContentResolver cr, Episode episode, boolean flag, boolean deleteFile) {
        if (flag) {
            if (!episode.isPlayed())
                EpisodeDao.setPlayed(cr, episode.getId(), true);
            if (deleteFile) {
                if (episode.isSaved()) {
                    if (PodcastFileCache.deleteFile(episode.getTitle(), podcast.getTitle(), episode.getMediaUrl())) {
                        EpisodeDao.setSaved(cr, episode.getId(), false);
                    } else {
                        return false;
                    }
                } else {
                    DownloadQueue.deleteByEpisodeId(cr, episode.getId());
                }
            }
        } else {
            if (episode.isPlayed())
                EpisodeDao.setPlayed(cr, episode.getId(), false);
        }
        return true;
    }

    /**
     * Three outcomes: online with the downloading preference on, it queues and starts the service
     * at once; online with it off, it asks, Yes queuing and starting, No only queuing; offline, it
     * queues without starting and shows a toast.
     */
    void confirmDownload(Episode e, ContentResolver cr) {
        if (NetworkUtils.isNetworkAvailable(getActivity(), false)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean downloading = sp.getBoolean("downloading", false);
            if (downloading) {
                queueDownload(e, true, cr);
            } else {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.save))
                        .setMessage(getString(R.string.ep_added_download))
                        .setNegativeButton(getString(R.string.no),
                                new DownloadDeclineListener(this, e, cr))
                        .setPositiveButton(getString(R.string.yes),
                                new DownloadConfirmListener(this, e, cr))
                        .show();
            }
        } else {
            queueDownload(e, false, cr);
            Toast.makeText(getActivity(), getString(R.string.episode_added_down_queue),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same decision as confirmDownload, applied to the checked positions through
     * queueSelectedDownloads and the two Selected listeners.
     */
    void confirmSelectedDownloads(SparseBooleanArray checked, ContentResolver cr) {
        if (NetworkUtils.isNetworkAvailable(getActivity(), false)) {
            final SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            final boolean downloading = sp.getBoolean("downloading", false);
            if (downloading) {
                queueSelectedDownloads(true, checked, cr);
            } else {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.save))
                        .setMessage(getString(R.string.ep_added_download))
                        .setNegativeButton(getString(R.string.no),
                                new SelectedQueueOnlyListener(this, checked, cr))
                        .setPositiveButton(getString(R.string.yes),
                                new SelectedDownloadListener(this, checked, cr))
                        .show();
            }
        } else {
            queueSelectedDownloads(false, checked, cr);
            Toast.makeText(getActivity(), getString(R.string.episodes_added_down_queue),
                    Toast.LENGTH_SHORT).show();
        }
    }

    final void bindPodcastHeader() {
        // A positive id marks a subscribed podcast, shown by the done icon on the subscribe
        // button.
        if (podcast.getId() > 0) {
            subscribeButton.setImageResource(R.drawable.ic_done_white_24dp);
        }
        final TextView title = (TextView) barView.findViewById(R.id.podcast_title);
        title.setText(podcast.getTitle());
        // Selecting the title and artist lets them scroll when their layout uses marquee
        // ellipsizing.
        title.setSelected(true);
        final TextView artist = (TextView) barView.findViewById(R.id.podcast_artist);
        artist.setText(podcast.getArtist());
        artist.setSelected(true);
        subscribeButton.setOnClickListener(this);
    }

    /**
     * Turns a list position into an episodes index. Portrait removes one; for a subscribed podcast
     * one more is removed when the result equals the list size or points at a played episode.
     * Example: portrait, 5 episodes, position 3 gives 2, and gives 1 if episode 2 is played;
     * position 6 gives 5, equal to the size, so 4.
     */
    int adjustPosition(int pos) {
        if (isPortrait) {
            pos -= 1;
        }
        // The size comparison runs first, so get is not called with an index equal to the size; a
        // value below zero here, e.g. position 0 in portrait, makes get throw.
        if (podcast != null && podcast.getId() > 0 &&
                (pos == episodes.size() || episodes.get(pos).isPlayed())) {
            pos -= 1;
        }
        return pos;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_subscribe :
                // An id of -1 means not subscribed; any other id leads to unsubscription.
                if (podcast.getId() == -1) {
                    subscribePodcast();
                } else {
                    confirmUnsubscribe();
                }
                break;
        }
    }

    /**
     * Blocks input with a non-cancelable dialog and passes it and the ContentResolver to
     * AddToListsTask.
     */
    private void subscribePodcast() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.subscribing));
        pd.show();
        ContentResolver cr = getActivity().getContentResolver();
        AddToListsTask task = new AddToListsTask(this, cr, pd);
        task.execute();
    }

    private void confirmUnsubscribe() {
        // Unsubscribing is refused while a sync is running.
        if (SyncHelper.isSyncActive()) {
            Toast.makeText(getActivity(), R.string.sync_in_prog_try, Toast.LENGTH_LONG).show();
        } else {
            RemovePodcastConfirmListener removeListener =
                    new RemovePodcastConfirmListener(this);
            // The yes label sits on the negative button, which carries the remove listener, while
            // no on the positive button has none; swapping the setters changes which label removes
            // the podcast.
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.unsubscribe))
                    .setMessage(getString(R.string.warn_del_pod))
                    .setPositiveButton(getString(R.string.no), null)
                    .setNegativeButton(getString(R.string.yes), removeListener)
                    .show();
        }
    }

    /**
     * Shows a dialog with the podcast's description.
     */
    private void showDescription() {
        if (podcast != null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View v = inflater.inflate(R.layout.dialog_description, null);
            TextView desc = (TextView) v.findViewById(R.id.dialog_description_text);
            desc.setText(podcast.getDescription());
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.description))
                    .setView(v)
                    .setCancelable(true)
                    .show();
        }
    }

    /**
     * Launches an intent to open a url in the browser.
     */
    private void openWebsite() {
        // Only reachable from the site menu item, which onToolbarCreated adds only when the link
        // is non-null.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(podcast.getLink())));
    }

    final void openEpisode(int pos) {
        // Detaches the legacy scroll listener before navigating to the episode.
        episodeList.setOnScrollListener(null);
        Bundle bundle = new Bundle();
        // Stored episodes are passed by id; episodes of an unsubscribed podcast are passed whole
        // as a Parcelable.
        if (podcast.getId() > 0) {
            bundle.putInt("episodeId", episodes.get(pos).getId());
        } else {
            bundle.putParcelable("episode", episodes.get(pos));
        }
        bundle.putString("podcastTitle", podcast.getTitle());
        bundle.putInt("color1", podcast.getColor1());
        bundle.putInt("color2", podcast.getColor2());
        bundle.putBoolean("fromPodcast", true);
        ((MainActivity) getActivity())
                .showSecondaryFragment(bundle, true);
    }

    /**
     * Shows the art in portrait, then colors the header: with background true and a bitmap,
     * Palette runs asynchronously and PaletteColorListener receives the result; otherwise
     * applyColors runs now with the stored or default colors.
     */
    void setupToolbar(boolean background) {
        if (artBitmap != null) {
            if (isPortrait)
                artView.setImageBitmap(artBitmap);
            if (background && artBitmap != null) {
                final Palette.Builder pb = new Palette.Builder(artBitmap);
                pb.generate(new PaletteColorListener(this));
            } else {
                applyColors();
            }
        } else {
            if (isPortrait)
                artView.setImageResource(R.drawable.placeholder_large);
            applyColors();
        }
    }

    final void applyColors() {
        // Returns when detached, since the colors are read through resources and views of an
        // attached fragment.
        if (getActivity() == null)
            return;
        int color1, color2;
        final Resources res = episodeList.getContext().getResources();
        // -1 means no stored colors, so both theme defaults are used; -1 is also the ARGB value of
        // opaque white, so a white color1 takes this path as well.
        if (podcast.getColor1() == -1) {
            color1 = res.getColor(R.color.default_vibrant_color);
            color2 = res.getColor(R.color.default_dark_vibrant_color);
        } else {
            color1 = podcast.getColor1();
            color2 = podcast.getColor2();
        }
        if (headerColorView != null) {
            headerColorView.setBackgroundColor(color2);
        }
        barView.setBackgroundColor(color2);

        // A single empty state set matches every state, so the button is tinted color1 whatever
        // its state.
        ColorStateList csl = new ColorStateList(new int[][]{ new int[0]},
                new int[] { color1 });
        subscribeButton.setBackgroundTintList(csl);

        // Subscribed podcasts also refresh the episode rows after recoloring.
        if (podcast.getId() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * This matches on feed URL. When the in-memory map exists and has no match, it returns -1
     * without querying the database.
     */
    int findPodcastIdByFeed(String feed) {
        HashMap<?, Podcast> podcastsById =
                ((MainActivity) getActivity()).getPodcastsById();
        // A null map sends the lookup to the database; otherwise each in-memory podcast's feed is
        // compared, and a null feed there would throw.
        if(podcastsById != null) {
            for (Podcast pod : podcastsById.values()) {
                if (pod.getFeed().equals(feed))
                    return pod.getId();
            }
        } else {
            ContentResolver cr = getActivity().getContentResolver();
            return PodcastQueries.getPodcastIdByFeed(cr, feed);
        }
        return -1;
    }

    /**
     * Uses the podcast's cached artwork if there is one; otherwise fetches it.
     * @param v Fragment's View.
     */
    void loadPodcast(View v) {
        // -1 marks a podcast not stored locally, so there is no cached artwork to read.
        if (podcast.getId() == -1) {
            fetchArtwork(v, true);
        } else {
            artBitmap = PodcastFileCache.loadArtwork(podcast.getId(), true);
            if (artBitmap == null) {
                fetchArtwork(v, true);
            } else {
                // On a cache hit the header is bound and colored synchronously, using the stored
                // colors since background is false.
                bindPodcastHeader();
                setupToolbar(false);
                if (headerColorView != null)
                    episodeList.addOnScrollListener(scrollListener);
            }
        }
    }

    private void fetchArtwork(View v, boolean isUpdate) {
        // Without an art URL the header is bound now with the placeholder and the progress bar is
        // hidden.
        if (podcast.getArt() == null) {
            bindPodcastHeader();
            setupToolbar(false);
            v.findViewById(R.id.podcast_pbar).setVisibility(View.GONE);
            if (headerColorView != null)
                episodeList.addOnScrollListener(scrollListener);
        } else {
            // Otherwise the image loader fetches the art at the thumb width on both sides, and
            // ArtworkLoadListener receives the view and the isUpdate flag.
            AppController.getInstance().getImageLoader().get(podcast.getArt(),
                new ArtworkLoadListener(this, v, isUpdate),
                UiHelper.getThumbWidth(), UiHelper.getThumbWidth());
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        switch (id) {
            case PODCAST_METADATA_LOADER :
                // Reads only link and description for the row whose _id is the podcast id.
                loader = new CursorLoader(getActivity(),
                        PodcastsContract.podcastsUri,
                        new String[] {"link", "description"},
                        "_id = ?", new String[] {podcast.getId() + ""}, null);
                break;
            case PODCAST_EPISODES_LOADER :
                final String[] epCols = new String[] {"_id", "title", "date_time",
                        "saved", "played", "media_url", "media_type",
                        "description", "starred"};
                // Selects this podcast's episodes whose media_type is not -1, unplayed first and
                // newest id first within each group; e.g. ids 10 and 11 unplayed and 12 played
                // come as 11, 10, 12.
                loader = new CursorLoader(getActivity(),
                        EpisodesContract.episodesUri, epCols,
                        "podcast = ? AND media_type != ?",
                        new String[] {podcast.getId() + "", "-1"}, "played ASC, _id DESC");
                break;
        }
        return loader;
    }

    public void handleLoaderResult(Loader loader, Cursor cursor) {
        switch (loader.getId()) {
            case PODCAST_METADATA_LOADER :
                // If the row is missing or the podcast was removed, the episodes are not loaded. A
                // navigation up is posted to run after this callback returns.
                if (cursor.moveToFirst() && !podcast.isRemoved()) {
                    // Fills the podcast's link and description before the episodes loader starts,
                    // so the setupMenu call after the episodes load sees them.
                    podcast.setLink(cursor.getString(cursor.getColumnIndex("link")));
                    podcast.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    getLoaderManager().initLoader(PODCAST_EPISODES_LOADER, null, this);
                } else {
                    new Handler().post(new NavigateUpRunnable(this));
                }
                break;
            case PODCAST_EPISODES_LOADER :
                // The list is created once and cleared on each later delivery, keeping the same
                // object.
                if (episodes == null) {
                    episodes = new ArrayList<>();
                } else {
                    episodes.clear();
                }
                String desc;
                if (cursor.moveToFirst()) {
                    do {
                        desc = cursor.getString(cursor.getColumnIndex("description"));
                        // Descriptions are cut to at most 200 characters before trimming; e.g. a
                        // 350-character text keeps its first 200, less any leading or trailing
                        // whitespace.
                        if (desc != null) {
                            //get first 200 characters
                            desc = desc.substring(0, Math.min(desc.length(), 200)).trim();
                        }
                        // Only the queried columns are filled; the other fields are null or -1,
                        // and saved, starred and played are true only when their column equals 1.
                        Episode epi = new Episode(cursor.getInt(cursor.getColumnIndex
                                ("_id")),
                                cursor.getString(cursor.getColumnIndex
                                        ("title")),
                                null,
                                cursor.getLong(cursor.getColumnIndex
                                        ("date_time")),
                                cursor.getString(cursor.getColumnIndex
                                        ("media_url")),
                                null,
                                null,
                                desc,
                                cursor.getInt(cursor.getColumnIndex
                                        ("saved")) == 1,
                                cursor.getInt(cursor.getColumnIndex
                                        ("starred")) == 1,
                                null,
                                -1, -1,
                                cursor.getInt(cursor.getColumnIndex
                                        ("media_type")),
                                cursor.getInt(cursor.getColumnIndex
                                        ("played")) == 1,
                                podcast.getId());//podcast id
                        episodes.add(epi);
                    } while (cursor.moveToNext());
                }
                // The setupMenu call matters because onToolbarCreated adds the mark submenu only
                // when episodes is non-empty.
                adapter.notifyDataSetChanged();
                setupMenu();
                break;
        }
    }

}
