/*
 * Shows one podcast episode and lets the user play it, download it or delete its file, mark it
 * played, star it, queue it, share it and open its link. The episode either arrives as a
 * parcelable argument and is bound at once, or is loaded by id through loader 0. Loader 0 then
 * starts loader 1 to find a pending download row, and only after that are the views bound and the
 * options menu invalidated. Playback state comes in through local broadcasts handled by
 * PlayerStateReceiver, which updates isPlaying, isCurrentEpisode and the play button icon.
 * FabLayoutListener tints and places that button after the layout pass.
 */
package br.jm.podcasts.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.jm.podcasts.AppController;
import br.jm.podcasts.data.DownloadQueue;
import br.jm.podcasts.data.DownloadsContract;
import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.data.EpisodesContract;
import br.jm.podcasts.data.QueueQueries;
import br.jm.podcasts.free.R;
import br.jm.podcasts.media.PlayerService;
import br.jm.podcasts.model.DownloadItem;
import br.jm.podcasts.model.Episode;
import br.jm.podcasts.model.QueueItem;
import br.jm.podcasts.util.DownloadService;
import br.jm.podcasts.util.FormatUtils;
import br.jm.podcasts.util.NetworkUtils;
import br.jm.podcasts.widget.SimpleWidgetProvider;

public class EpisodeFragment extends SelectableListFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, View.OnLongClickListener {

    /**
     * Stays null until it is set from the arguments or by loader 0; the menu handlers, click
     * handlers and bindEpisodeViews all dereference it.
     */
    Episode episode;
    /**
     * Written by PlayerStateReceiver and onCursorLoaded, and read by bindEpisodeViews to choose
     * the play or pause icon; the pause icon needs both flags true.
     */
    boolean isPlaying;
    boolean isCurrentEpisode;
    /**
     * Set to -1 when the caller passed a parcelable episode instead of an id; FabLayoutListener
     * then hides the play button. Both loaders use this value in their selection arguments.
     */
    int episodeId;
    /**
     * Tints the play button; darkVibrantColor colors the bar, the action texts and the description
     * links.
     */
    int vibrantColor;
    String podcastTitle;
    FloatingActionButton playFab;
    TextView saveView;
    /**
     * Holds the _id of this episode's row in the downloads table, or -1 when there is none. A
     * value above 0 changes what a click or long click on the save view does.
     */
    private int downloadId;
    private int darkVibrantColor;
    /**
     * Kept across recreation through onSaveInstanceState and onCreate.
     */
    private boolean fromPodcast;
    BroadcastReceiver playerReceiver;
    BroadcastReceiver downloadReceiver;
    /**
     * Bound in onAttach with flags 0, so the service is not created by this binding and the
     * connection only succeeds if the service already exists.
     */
    private final ServiceConnection downloadConnection = new EpisodeDownloadServiceConnection(this);
    /**
     * Holds the result of bindService; onStop unbinds only when it is true and then clears it.
     */
    boolean bound;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        episodeId = args.getInt("episodeId", -1);
        if (episodeId == -1) {
            episode = args.getParcelable("episode");
            if (episode == null) {
                Toast.makeText(getActivity(), getString(R.string.episode_not_found), Toast.LENGTH_SHORT).show();
                ((MainActivity) activity).navigateUp();
            }
        }
        isPlaying = false;
        downloadId = -1;
        podcastTitle = args.getString("podcastTitle");
        // Only vibrantColor is compared with -1. When it is missing, both colors are replaced with
        // defaults. An argument of exactly -1, which is opaque white as an ARGB int, is also
        // treated as missing.
        vibrantColor = args.getInt("color1", -1);
        darkVibrantColor = args.getInt("color2", -1);
        if (vibrantColor == -1) {
            vibrantColor = activity.getResources().getColor(R.color.default_vibrant_color);
            darkVibrantColor = activity.getResources().getColor(R.color.default_dark_vibrant_color);
        }
        // Binding happens only here, so once onStop unbinds, the fragment stays unbound when it
        // starts again.
        bound = activity.bindService(new Intent(activity, DownloadService.class),
                downloadConnection, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("fromPodcast", fromPodcast);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the flag comes from the arguments; after recreation it comes from the
        // saved state, which overrides the arguments.
        if (savedInstanceState == null)
            fromPodcast = getArguments().getBoolean("fromPodcast", false);
        else
            fromPodcast = savedInstanceState.getBoolean("fromPodcast", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_episode, container, false);
        setToolbarTitleText(view, null);
        saveView = (TextView) view.findViewById(R.id.episode_save);
        playFab = (FloatingActionButton) view.findViewById(R.id.fab_play);
        final View barView = view.findViewById(R.id.episode_bar);
        // The button's offset depends on the bar's measured height, which is only known after
        // layout, so the listener runs on the next global layout.
        barView.getViewTreeObserver().addOnGlobalLayoutListener(
                new FabLayoutListener(this, barView));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A parcelable episode can be bound immediately. Otherwise loader 0 queries the row, and
        // binding waits until loader 1 has also finished.
        if (episode == null)
            getLoaderManager().initLoader(0, null, this);
        else
            bindEpisodeViews();
        // Created here but registered only in onStart and unregistered in onStop, so broadcasts
        // are handled only while the fragment is started.
        playerReceiver = new PlayerStateReceiver(this);
        downloadReceiver = new EpisodeDownloadProgressReceiver(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player receiver is registered with the activity's LocalBroadcastManager and the
        // download receiver with the application's; onStop unregisters each from the same manager.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((playerReceiver),
                new IntentFilter("br.jm.podcasts.player.action.UPDATE_UI")
        );
        // null once the download has finished (EpisodeDownloadProgressReceiver).
        if (downloadReceiver != null)
            LocalBroadcastManager.getInstance(AppController.getInstance()).registerReceiver(
                downloadReceiver,
                new IntentFilter("br.jm.podcasts.downloads.UPDATE_UI")
        );
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinding happens before the receivers are removed; it is skipped when bindService had
        // returned false.
        if (bound) {
            getActivity().unbindService(downloadConnection);
            bound = false;
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(playerReceiver);
        LocalBroadcastManager.getInstance(AppController.getInstance())
                .unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onToolbarCreated(Toolbar toolbar) {
        // The static menu must contain menu_episode_share with a ShareActionProvider, because the
        // cast and setShareIntent below rely on it. The other items are added only when the
        // episode is already known.
        toolbar.inflateMenu(R.menu.episode);
        if (episode != null) {
            if (episode.getLink() != null)
                toolbar.getMenu().add(Menu.NONE, R.id.menu_episode_site, Menu.NONE, R.string.see_article).
                        setIcon(R.drawable.ic_public_white_24dp).
                        setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            // The share intent carries just the episode link as plain text, so sharing is set up
            // only when a link exists.
            if (episode.getLink() != null) {
                Intent sIntent = new Intent();
                sIntent.setAction(Intent.ACTION_SEND);
                sIntent.putExtra(Intent.EXTRA_TEXT, episode.getLink());
                sIntent.setType("text/plain");
                ShareActionProvider shareActionProvider = (ShareActionProvider)
                        MenuItemCompat.getActionProvider(toolbar.getMenu().findItem(R.id.menu_episode_share));
                shareActionProvider.setShareIntent(sIntent);
            }
            // An id above 0 marks an episode stored in the database. Only such episodes get the
            // star and queue actions, since both write by id. The star title and icon reflect the
            // starred value held in memory.
            if (episode.getId() > 0) {
                if (episode.isStarred())
                    toolbar.getMenu().add(Menu.NONE, R.id.menu_episode_star, Menu.NONE, R.string.mark_not_starred).
                            setIcon(R.drawable.ic_star_white_24dp).
                            setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                else
                    toolbar.getMenu().add(Menu.NONE, R.id.menu_episode_star, Menu.NONE, R.string.mark_starred).
                            setIcon(R.drawable.ic_star_outline_white_24dp).
                            setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                toolbar.getMenu().add(Menu.NONE, R.id.menu_episode_queue, Menu.NONE, R.string.add_to_queue).
                        setIcon(R.drawable.ic_playlist_add_white_24dp).
                        setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
    }

    @Override
    protected void onMenuItemSelected(MenuItem item) {
        // Item ids without a matching case are ignored.
        switch (item.getItemId()) {
            case R.id.menu_episode_site:
                openArticle();
                break;
            case R.id.menu_episode_star:
                toggleStar();
                break;
            case R.id.menu_episode_queue:
                addToQueue();
                break;
        }
    }

    @SuppressWarnings({"deprecation", "ConstantConditions"})
    private void bindEpisodeViews() {
        View v = getView();
        // Without a view there is nothing to fill, for example after the view was destroyed before
        // a loader returned, so the fragment navigates up instead.
        if (v == null) {
            ((MainActivity) getActivity()).navigateUp();
            return;
        }

        TextView tv = (TextView) v.findViewById(R.id.episode_title);
        tv.setText(episode.getTitle());
        tv.setSelected(true);

        tv = (TextView) v.findViewById(R.id.episode_podcast);
        tv.setText(podcastTitle);
        tv.setSelected(true);

        // The pause icon appears only when this episode is the current one and is playing; every
        // other combination shows play.
        if (isCurrentEpisode) {
            if (isPlaying)
                playFab.setImageResource(R.drawable.ic_pause_white_36dp);
            else
                playFab.setImageResource(R.drawable.ic_play_arrow_white_36dp);
        } else
            playFab.setImageResource(R.drawable.ic_play_arrow_white_36dp);
        // A media type of 0 is labelled audio and any other value video. The result reads like
        // "<date> - Audio (<duration>)", with the bracketed part left out when the duration is 0
        // or less.
        String format = getString((episode.getMediaType() == 0 ? R.string.audio : R.string.video));
        tv = (TextView) v.findViewById(R.id.episode_date);
        tv.setText(FormatUtils.formatDateTime(episode.getDateTime()) + " - " + format +
                (episode.getDuration() > 0 ? " (" + FormatUtils.formatDuration(episode.getDuration()) + ")" : ""));

        tv = (TextView) v.findViewById(R.id.episode_mark);
        // Stored episodes show the save and mark-played controls in the dark vibrant color;
        // unsaved ones hide them along with both divider strokes.
        if (episode.getId() > 0) {
            tv.setOnClickListener(this);
            saveView.setOnClickListener(this);
            saveView.setOnLongClickListener(this);
            saveView.setTextColor(darkVibrantColor);
            // While a download row exists, the label becomes the in-queue text unless it already
            // shows the starting-download text, which is not overwritten.
            if (downloadId > 0) {
                if (!saveView.getText().equals(getString(R.string.starting_down)))
                    saveView.setText(getString(R.string.in_down_queue));
            } else {
                String str = (episode.isSaved()) ? getString(R.string.saved_on_device) :
                        getString(R.string.save);
                // The size is appended only when known, for example "Save (<formatted size>)".
                if (episode.getSize() != null)
                    str += " (" + FormatUtils.formatSize(episode.getSize()) + ")";
                saveView.setText(str);
            }
            tv.setTextColor(darkVibrantColor);
            if (episode.isPlayed())
                tv.setText(getString(R.string.mark_unplayed));
            else
                tv.setText(getString(R.string.mark_played));
        } else {
            tv.setVisibility(View.GONE);
            saveView.setVisibility(View.GONE);
            v.findViewById(R.id.episode_stroke_1).setVisibility(View.GONE);
            v.findViewById(R.id.episode_stroke_2).setVisibility(View.GONE);
        }
        tv = (TextView) v.findViewById(R.id.episode_description);
        // The description is rendered as HTML with clickable links; when it is null, a fixed
        // no-description text is shown instead.
        if (episode.getDescription() != null) {
            tv.setText(Html.fromHtml(episode.getDescription()));
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tv.setText(getString(R.string.no_desc));
        }
        tv.setLinkTextColor(darkVibrantColor);
        v.findViewById(R.id.episode_bar).setBackgroundColor(darkVibrantColor);
        setupMenu();
        // The progress bar is hidden only after every field is filled.
        v.findViewById(R.id.episode_pbar).setVisibility(View.GONE);
    }

    private void togglePlayback() {
        // For the current episode the player service only toggles. Any other episode is first
        // marked unplayed, then made the single queue entry at order 0 after the queue is cleared,
        // and then handed to the activity to play.
        if (isCurrentEpisode) {
            getActivity().startService(new
                    Intent(getActivity(), PlayerService.class)
                    .setAction("br.jm.podcasts.player.action.TOGGLE_PLAYBACK"));

        } else {
            ContentResolver resolver = getActivity().getContentResolver();
            if (episode.isPlayed()) {
                EpisodeDao.setPlayed(resolver, episode.getId(), false);
            }
            QueueQueries.clearQueue(resolver, true);
            QueueQueries.insertQueueEntry(resolver, new QueueItem(episode.getId(), episode.getPodcastId(),
                    episode.getTitle(), podcastTitle, 0));
            ((MainActivity) getActivity()).playEpisode(episode.getId());
        }
    }

    /**
     * Adds this episode to the download queue (with -1 and 0 as the last two DownloadItem values).
     * The download service is resumed only when startService is true; otherwise the item just
     * waits in the queue.
     */
    void queueDownload(boolean startService) {
        Context context = getActivity();
        DownloadItem item = new DownloadItem(episode.getId(), episode.getPodcastId(), episode.getTitle(),
                podcastTitle, episode.getMediaUrl(), -1, 0);
        ContentResolver resolver = context.getContentResolver();
        DownloadQueue.addToQueue(resolver, item);
        if (startService)
            AppController.getInstance().
                    startDownloadService("br.jm.podcasts.downloads.RESUME", null);

    }

    /**
     * Marking unplayed happens at once. Marking a saved episode played first asks whether to
     * delete its file too: yes goes to ConfirmDeleteListener, no to MarkPlayedDialogListener, and
     * cancel does nothing. An episode that is not saved is marked played at once.
     */
    private void toggleMarkPlayed() {
        if (episode.isPlayed()) {
            EpisodeDao.setPlayed(getActivity().getContentResolver(), episode.getId(), false);
            Toast.makeText(getActivity(), getString(R.string.marked_unplayed),
                    Toast.LENGTH_SHORT).show();
        } else {
            if (episode.isSaved())
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.media_file))
                        .setMessage(getString(R.string.also_delete_one))
                        .setPositiveButton(getString(R.string.yes), new ConfirmDeleteListener(this))
                        .setNeutralButton(getString(R.string.no), new MarkPlayedDialogListener(this))
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
            else {
                EpisodeDao.setPlayed(getActivity().getContentResolver(), episode.getId(), true);
                Toast.makeText(getActivity(), getString(R.string.marked_played),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void toggleStar() {
        // The new value is the inverse of the starred flag held in memory, not a fresh read from
        // the database.
        EpisodeDao.setStarred(getActivity().getContentResolver(), episode.getId(), !episode.isStarred());
    }

    private void openArticle() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(episode.getLink())));
    }

    /**
     * A played episode is first marked unplayed. A last queue order of -1 means the queue is
     * empty. For example, with a last order of 3 the episode is inserted at 4; with an empty queue
     * it is inserted at 0 and the home-screen widget is asked to refresh. The duplicate check and
     * the toasts apply only when the queue was not empty.
     */
    private void addToQueue() {
        Context context = getActivity();
        ContentResolver resolver = context.getContentResolver();
        if (episode.isPlayed()) {
            EpisodeDao.setPlayed(resolver, episode.getId(), false);
        }
        int queueOrder = QueueQueries.getLastQueueOrder(resolver);
        if (queueOrder != -1) {
            if (QueueQueries.getQueueOrderByEpisode(resolver, episode.getId()) != -1)
                Toast.makeText(context, getString(R.string.epsiode_in_queue),
                        Toast.LENGTH_SHORT).show();
            else {
                QueueQueries.insertQueueEntry(resolver,
                        new QueueItem(episode.getId(), episode.getPodcastId(), episode.getTitle(),
                                podcastTitle, ++queueOrder));
                Toast.makeText(context, getString(R.string.episode_added_queue),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            QueueQueries.insertQueueEntry(resolver,
                    new QueueItem(episode.getId(), episode.getPodcastId(), episode.getTitle(),
                            podcastTitle, ++queueOrder));
            context.sendBroadcast(new Intent(context,
                    SimpleWidgetProvider.class)
                    .setAction("br.jm.podcasts.ACTION_MANUAL_UPDATE"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_play:
                togglePlayback();
                break;
            case R.id.episode_save:
                // With a pending download, a click only shows a hint, since removal is done by
                // long press. An unsaved episode is queued: online with a download already
                // running, it is queued and the service is resumed; online with none running, a
                // dialog lets the user choose; offline, it is queued without starting the service.
                // A saved episode only shows the delete-by-long-press hint.
                if (downloadId > 0) {
                    Toast.makeText(getActivity(), getString(R.string.long_press_del_down),
                            Toast.LENGTH_SHORT).show();
                } else if (!episode.isSaved()) {
                    if (NetworkUtils.isNetworkAvailable(getActivity(), false)) {
                        SharedPreferences prefs = PreferenceManager.
                                getDefaultSharedPreferences(getActivity());
                        // The "downloading" preference is read as the flag for whether the
                        // download service is currently running.
                        boolean isDownloading = prefs.getBoolean("downloading", false);
                        if (isDownloading) {
                            queueDownload(true);
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.save))
                                    .setMessage(getString(R.string.ep_added_download))
                                    .setNegativeButton(getString(R.string.no), new NegativeDialogListener(this))
                                    .setPositiveButton(getString(R.string.yes),
                                            new PositiveDialogListener(this))
                                    .show();
                        }
                    } else {
                        queueDownload(false);
                        Toast.makeText(getActivity(),
                                getString(R.string.episode_added_down_queue),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.del_ep_long_press),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.episode_mark:
                toggleMarkPlayed();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on the save view always consumes the event, even when there is neither a
        // download nor a saved file; any other view returns false.
        switch (v.getId()) {
            case R.id.episode_save:
                if (downloadId > 0) {
                    // The queue row is removed by its _id. If any download is running, its current
                    // transfer is also cancelled, without checking which episode that transfer
                    // belongs to.
                    DownloadQueue.deleteByItemId(getActivity().getContentResolver(),
                            downloadId);
                    SharedPreferences prefs = PreferenceManager.
                            getDefaultSharedPreferences(getActivity());
                    boolean isDownloading = prefs.getBoolean("downloading", false);
                    if (isDownloading) {
                        AppController.getInstance().startDownloadService("br.jm.podcasts.downloads.CANCEL_CURRENT", null);
                    }
                    Toast.makeText(getActivity(), R.string.ep_removed_downs,
                            Toast.LENGTH_SHORT).show();
                    // Only the label is reset here; downloadId keeps its old value.
                    saveView.setText(getString(R.string.save));
                } else if (episode.isSaved()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.warn_del_ep))
                            .setMessage(getString(R.string.warn_del_ep_message))
                            .setPositiveButton(getString(android.R.string.ok), new DeleteEpisodeDialogListener(this))
                            .setNegativeButton(getString(R.string.cancel), null)
                            .show();
                }
                return true;
        }
        return false;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        // Loader 0 selects the episode row by _id with every column Episode needs. Loader 1
        // selects only the _id of any download row for this episode. Any other id returns null.
        switch (id) {
            case 0:
                loader = new CursorLoader(getActivity(),
                        EpisodesContract.episodesUri,
                        new String[]{"title",
                                "date_time", "played", "saved",
                                "media_url", "starred", "art",
                                "link", "media_type", "duration",
                                "position", "description",
                                "size", "podcast"},
                        "_id = ?", new String[]{"" + episodeId}, null);
                break;
            case 1:
                loader = new CursorLoader(getActivity(),
                        DownloadsContract.downloadsUri,
                        new String[]{"_id"},
                        "episode_id = ?", new String[]{"" + episodeId}, null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    /**
     * The cursor is read once and its values are copied into objects or fields, so nothing keeps a
     * reference to it.
     */
    public void onCursorLoaded(Loader loader, Cursor cursor) {
        switch (loader.getId()) {
            case 0:
                if (cursor.moveToFirst()) {
                    // Saved, starred and played are stored as integers and are true only when they
                    // equal 1. The size is read as a string, and the third constructor argument is
                    // always null here.
                    episode = new Episode(episodeId,
                            cursor.getString(cursor.getColumnIndex("title")),
                            null,
                            cursor.getLong(cursor.getColumnIndex("date_time")),
                            cursor.getString(cursor.getColumnIndex("media_url")),
                            cursor.getString(cursor.getColumnIndex("art")),
                            cursor.getString(cursor.getColumnIndex("link")),
                            cursor.getString(cursor.getColumnIndex("description")),
                            cursor.getInt(cursor.getColumnIndex("saved")) == 1,
                            cursor.getInt(cursor.getColumnIndex("starred")) == 1,
                            cursor.getString(cursor.getColumnIndex("size")),
                            cursor.getInt(cursor.getColumnIndex("duration")),
                            cursor.getInt(cursor.getColumnIndex("position")),
                            cursor.getInt(cursor.getColumnIndex("media_type")),
                            cursor.getInt(cursor.getColumnIndex("played")) == 1,
                            cursor.getInt(cursor.getColumnIndex("podcast"))
                    );

                    // This is the current episode when its id equals the activity's first episode
                    // id. PlayerStateReceiver makes the same comparison.
                    isCurrentEpisode = episode.getId() ==
                            ((MainActivity) getActivity()).getFirstEpisodeId();
                    // The download lookup starts only once the episode exists, because its result
                    // triggers bindEpisodeViews, which needs the episode.
                    getLoaderManager().initLoader(1, null, this);
                } else {
                    // When no row matches, the toast and navigation are posted to run after this
                    // loader callback returns instead of inside it.
                    new Handler().post(new EpisodeNotFoundRunner(this));
                }
                break;
            case 1:
                // No matching row leaves -1, which the save view treats as nothing queued.
                if (cursor.moveToFirst()) {
                    downloadId = cursor.getInt(cursor.getColumnIndex("_id"));
                } else {
                    downloadId = -1;
                }
                bindEpisodeViews();
                getActivity().invalidateOptionsMenu();
                break;
        }
    }

    /**
     * Nothing needs releasing, because neither loader's cursor is kept past onCursorLoaded.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }
}
