/*
 * Drives the player panel shared by the audio and video player screens. It binds to PlayerService,
 * listens for its UI-update broadcasts, and chains three cursor loaders: one finds the queue head,
 * one loads that episode, and one loads the episode's podcast title and colours. Results land in
 * onCursorLoaded, which fills the views, recolours them, and asks the service to stop when it is
 * busy with another episode. setPlaybackState caches the last state it applied, so the menu, seek
 * controls and toggle icons are rebuilt only when the state changes.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import br.jm.podcasts.AppController;
import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.data.EpisodesContract;
import br.jm.podcasts.data.PodcastsContract;
import br.jm.podcasts.data.QueueContract;
import br.jm.podcasts.data.QueueQueries;
import br.jm.podcasts.free.R;
import br.jm.podcasts.media.PlayerService;
import br.jm.podcasts.model.Episode;
import br.jm.podcasts.util.FormatUtils;
import br.jm.podcasts.util.PodcastFileCache;
import br.jm.podcasts.widget.SimpleWidgetProvider;

/**
 * Shared player base. The instanceof checks on PlayerFragment and VideoPlayerFragment pick
 * layout-specific behavior. The host activity must implement PanelController and be a
 * MainActivity.
 */
public abstract class BasePlayerFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener,
        View.OnLongClickListener, SeekBar.OnSeekBarChangeListener, TimerListener, DurationListener {
    /**
     * Reused as the end action of both toggle animations that flashControls starts.
     */
    private final Runnable panelAlphaRunnable = new PanelAlphaRunnable(this);
    /**
     * Handler on the creating thread's looper. onCursorLoaded sends message 1 when the queue is
     * empty and message 2 when the episode's media type does not fit this fragment, leaving the
     * handling to PlayerMessageCallback.
     */
    private final Handler messageHandler = new Handler(new PlayerMessageCallback(this));
    private int animLongDuration;
    PanelController host;
    /**
     * Last state applied by setPlaybackState; bindViews resets it to 6.
     */
    private int state;
    /**
     * Set when state 7 disables and flashes the toggles. Cleared when a later state of 9, 6 or 8
     * arrives while the cached state is still 7.
     */
    boolean animating;
    /**
     * True only between the user's touch start and release on the seek bar, and onProgressChanged
     * updates the labels only then.
     */
    boolean seeking;
    boolean twoPane;
    /**
     * True for layouts without mini seek buttons, so setControlsEnabled skips attaching their
     * listeners.
     */
    boolean miniRewindMissing;
    /**
     * onStop unbinds only while this is true and then clears it, so a second stop does not unbind
     * twice.
     */
    boolean bound;

    /**
     * Saved across recreation, and replaced by the podcast row's colours or by the defaults when
     * loader 2 or loadArtwork runs.
     */
    int vibrantColor;
    int darkVibrantColor;

    // Arguments
    Episode episode;
    /**
     * Changed only by loader 2 or saved state. Case 1 of onCursorLoaded compares it with the
     * episode's podcast to decide whether loader 2 must run.
     */
    private int podcastId;
    String podcastTitle;
    /**
     * Which child is shown in player_frame. It is saved and restored so the notes child can be
     * rebuilt after recreation.
     */
    DetailTab fragmentMode;

    // Views
    View frame;
    Toolbar toolbar;
    TextView positionText;
    TextView lengthText;
    ImageView playPause;
    ImageView miniPlayPause;
    ImageView rewind;
    ImageView fastForward;
    ImageView miniRewind;
    ImageView miniFastForward;
    FloatingActionButton starFab;
    SeekBar seekBar;

    // other
    PlayerService playerService;
    /**
     * Created in onActivityCreated, registered in onStart and unregistered in onStop.
     */
    BroadcastReceiver uiReceiver;
    /**
     * The same instance is passed to bindService in onStart and to unbindService in onStop, so it
     * must stay the same between them.
     */
    ServiceConnection serviceConnection;

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Every loader here produces a cursor, so the raw callback casts and forwards to
        // onCursorLoaded.
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate.
        super.onSaveInstanceState(outState);
        // Store the currently active fragment if any.
        outState.putSerializable("currentFragment", fragmentMode);
        outState.putInt("mVibrantColor", vibrantColor);
        outState.putInt("mDarkVibrantColor", darkVibrantColor);
        outState.putInt("mPodcastId", podcastId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails with ClassCastException if the activity does not implement PanelController.
        host = (PanelController) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        seeking = false;
        // Read once and reused as the length of each flash animation.
        animLongDuration = getResources().getInteger(android.R.integer.config_longAnimTime);

        // Without saved state both colors start as white and podcastId stays 0 until loader 2 sets
        // it.
        if (savedInstanceState == null) {
            darkVibrantColor = vibrantColor = Color.WHITE;
            fragmentMode = null;
        } else {
            fragmentMode = (DetailTab) savedInstanceState.getSerializable("currentFragment");
            darkVibrantColor = savedInstanceState.getInt("mDarkVibrantColor");
            vibrantColor = savedInstanceState.getInt("mVibrantColor");
            // podcastTitle is not saved, so after recreation loader 2 runs again regardless of the
            // restored id.
            podcastId = savedInstanceState.getInt("mPodcastId");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view and toolbar must already be bound, since they are used directly here.
        host.setDragView(getView().findViewById(R.id.player_drag_view));

        // Starts the chain: loader 0 finds the queue head, loader 1 loads that episode, and loader
        // 2 loads its podcast.
        getLoaderManager().initLoader(0, null, this);
        // Created here, before onStart registers it, so onStart depends on onActivityCreated
        // having run first.
        uiReceiver = new PlaybackProgressReceiver(this);

        toolbar.setNavigationIcon(R.drawable.ic_expand_more_white_24dp);
        toolbar.setNavigationOnClickListener(new CollapseClickListener(this));
        toolbar.setOnMenuItemClickListener(new PlayerMenuItemListener(this));

        // Make room for status bar
        int padding = ((MainActivity) getActivity()).getStatusBarHeight();
        // Top padding only when a status bar height is reported, so the toolbar sits below the
        // status bar.
        if (padding > 0) toolbar.setPadding(0, padding, 0, 0);
    }

    @Override
    public void onStart() {
        super.onStart();

        // host is the activity from onAttach, cast back to reach bindService and startService.
        Activity activity = (Activity) host;

        // Bind to the service
        Intent intent = new Intent(activity, PlayerService.class);
        // Binding is skipped while the activity is finishing. startService is called as well as
        // bindService, so the service stays started after onStop unbinds.
        if (!activity.isFinishing()) {
            activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            activity.startService(intent);
        }

        // Register receiver for service media action broadcasts
        LocalBroadcastManager.getInstance(activity).registerReceiver(uiReceiver, new IntentFilter("br.jm.podcasts.player.action.UPDATE_UI"));

        // On a first start with no view yet, the menu is built later, when loader 1 delivers an
        // episode.
        if (getView() != null) {
            refreshMenu();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The service may already be connected on resume. Otherwise its state arrives later
        // through the connection.
        if (playerService != null) {
            setPlaybackState(playerService.getPlaybackState());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Paired with the registration in onStart, so update broadcasts stop reaching a stopped
        // fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uiReceiver);

        // Unbind from the service
        if (bound) {
            ((Activity) host).unbindService(serviceConnection);
            // Cleared so a later onStop does not unbind a connection that is no longer bound.
            bound = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Views are dropped with the view hierarchy. Code that may run later, like refreshMenu and
        // updateStarButton, checks these for null.
        toolbar = null;
        starFab = null;
        seekBar = null;
        playPause = null;
        miniPlayPause = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment no longer holds the activity once detached.
        host = null;
    }

    private void refreshMenu() {
        // The toolbar is null after onDestroyView, so a late call does nothing.
        if (toolbar != null) {
            // Clearing first makes each call rebuild the menu instead of appending duplicate
            // items.
            toolbar.getMenu().clear();

            // Video and audio players start from different base menus, and the items below are
            // added on top each time.
            toolbar.inflateMenu(this instanceof VideoPlayerFragment ? R.menu.player_video : R.menu.player_audio);

            // Add a star menu item if there is no star fab
            if (this.starFab == null && episode != null) {
                // Runs only with a loaded episode, so no star item appears before loader 1
                // delivers one. Icon and label follow the current starred value.
                if (episode.isStarred()) {
                    toolbar.getMenu().add(Menu.NONE, R.id.menu_player_star, Menu.NONE, R.string.mark_not_starred)
                            .setIcon(R.drawable.ic_star_white_24dp)
                            .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                } else {
                    toolbar.getMenu().add(Menu.NONE, R.id.menu_player_star, Menu.NONE, R.string.mark_starred)
                            .setIcon(R.drawable.ic_star_outline_white_24dp)
                            .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }

            // Position, timer and stop items appear only when the service exists and reports a
            // state other than 6. Otherwise only "mark played" is offered.
            if (playerService != null && playerService.getPlaybackState() != 6) {

                toolbar.getMenu().add(Menu.NONE, R.id.menu_player_position, Menu.NONE, R.string.go_to_)
                        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

                // A timer_end of -1 means no sleep timer is set, so "timer" is shown. Any other
                // value shows "cancel timer".
                if (PreferenceManager.getDefaultSharedPreferences(toolbar.getContext())
                        .getLong("timer_end", -1) == -1) {
                    toolbar.getMenu().add(Menu.NONE, R.id.menu_player_timer, Menu.NONE, R.string.timer_)
                            .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
                } else {
                    toolbar.getMenu().add(Menu.NONE, R.id.menu_player_cancel_timer, Menu.NONE, R.string.cancel_timer)
                            .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
                }

                toolbar.getMenu().add(Menu.NONE, R.id.menu_player_stop, Menu.NONE, R.string.stop)
                        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

                toolbar.getMenu().add(Menu.NONE, R.id.menu_player_stop_mark, Menu.NONE, R.string.stop_mark_played)
                        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

            } else {
                toolbar.getMenu().add(Menu.NONE, R.id.menu_player_mark, Menu.NONE, R.string.mark_played)
                        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
    }

    /**
     * Returns true for every item it handles, including those it only routes through the host, and
     * false otherwise, so the toolbar treats other items as not consumed.
     */
    boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_player_position:
                TimerDialogFragment.newInstance(darkVibrantColor, 1)
                        .show(getChildFragmentManager(), "position");
                return true;
            case R.id.menu_player_star:
                // Only the database row is written here; unlike the fab path in onClick, the local
                // episode copy is not flipped.
                EpisodeDao.setStarred(getActivity().getContentResolver(),
                        episode.getId(), !episode.isStarred());
                return true;
            case R.id.menu_player_timer:
                showSleepTimerDialog();
                return true;
            case R.id.menu_player_cancel_timer:
                // The item exists only when refreshMenu found a service, so playerService is
                // expected to be set here.
                playerService.cancelSleepTimer();
                // The menu is rebuilt so "timer" replaces "cancel timer".
                toolbar.getMenu().clear();
                refreshMenu();
                return true;
            case R.id.menu_player_mark:
                markPlayed();
                return true;
            case R.id.menu_player_notes:
                toggleNotes();
                return true;
            case R.id.menu_player_queue:
                toggleQueue();
                return true;
            case R.id.menu_player_clear:
                final Context context = getActivity();
                final ContentResolver resolver = context.getContentResolver();
                // With more than one item, the user chooses whether the first item is cleared too.
                // A single item is cleared directly and the widget is told to refresh.
                if (QueueQueries.countQueue(resolver) > 1) {
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.clear_queue)
                            .setMessage(R.string.clear_queue_also_fisrt)
                            .setPositiveButton(R.string.yes, new ClearWholeQueueClickListener(this, resolver, context))
                            .setNegativeButton(R.string.no, new ClearQueueKeepFirstClickListener(this, resolver))
                            .setNeutralButton(R.string.cancel, null)
                            .show();
                } else {
                    QueueQueries.clearQueue(resolver, true);
                    // The widget refresh broadcast is sent on this direct path only; the dialog
                    // branches leave it to their listeners.
                    context.sendBroadcast(new Intent(context, SimpleWidgetProvider.class)
                            .setAction("br.jm.podcasts.ACTION_MANUAL_UPDATE"));
                }
                return true;
        }
        // A second switch holds the actions sent to the service through the host.
        switch (item.getItemId()) {
            case R.id.menu_player_stop:
                host.sendPlayerAction("br.jm.podcasts.player.action.STOP");
                return true;
            case R.id.menu_player_stop_mark:
                host.sendPlayerAction("br.jm.podcasts.player.action.STOP_MARK");
                return true;
        }
        return false;
    }

    void bindViews(View v) {
        // Resets the cached state to 6 so that the first setPlaybackState call with any other
        // value passes the change check and sets up the controls.
        state = 6;

        // Every lookup must succeed except miniRewind, miniFastForward and starFab, which later
        // code checks for null. The listeners set below need playPause, miniPlayPause and seekBar
        // right away.
        seekBar = (SeekBar) v.findViewById(R.id.player_seekbar);
        positionText = (TextView) v.findViewById(R.id.player_position);
        lengthText = (TextView) v.findViewById(R.id.player_length);
        playPause = (ImageView) v.findViewById(R.id.player_toggle);
        miniPlayPause = (ImageView) v.findViewById(R.id.player_miniplaypause);
        miniRewind = (ImageView) v.findViewById(R.id.player_mini_rewind);
        rewind = (ImageView) v.findViewById(R.id.player_rewind);
        miniFastForward = (ImageView) v.findViewById(R.id.player_mini_fast_forward);
        fastForward = (ImageView) v.findViewById(R.id.player_fast_forward);
        starFab = (FloatingActionButton) v.findViewById(R.id.fab_star);
        toolbar = (Toolbar) v.findViewById(R.id.player_toolbar);
        frame = v.findViewById(R.id.player_frame);

        // Layouts without mini seek buttons have a null miniRewind. miniFastForward is assumed to
        // be present exactly when miniRewind is.
        miniRewindMissing = miniRewind == null;

        playPause.setOnClickListener(this);
        miniPlayPause.setOnClickListener(this);

        // Starts disabled, and setControlsEnabled enables it once the service reports a loaded
        // item.
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(this);

        // Enable marquee
        if (twoPane || !(this instanceof VideoPlayerFragment)) {
            // TextView marquee scrolling only runs while the view is selected.
            v.findViewById(R.id.player_episode).setSelected(true);
            v.findViewById(R.id.player_podcast).setSelected(true);
        }

        // From API 21 one drawable switches between play and pause through setSelected. Older
        // versions swap image resources instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            playPause.setImageResource(R.drawable.ic_pause_resume);
            miniPlayPause.setImageResource(R.drawable.ic_pause_resume);
        } else {
            playPause.setImageResource(R.drawable.ic_play_arrow_white_36dp);
            miniPlayPause.setImageResource(R.drawable.ic_play_arrow_white_36dp);
        }
    }

    void setControlsEnabled() {
        // Null listeners disable the seek buttons. They are attached only when the service reports
        // neither 6 nor 7.
        View.OnClickListener listener = null;
        View.OnLongClickListener longListener = null;
        // Enable controls for a properly loaded media item.
        if (playerService != null && playerService.getPlaybackState() != 6
                && playerService.getPlaybackState() != 7) {
            seekBar.setEnabled(true);
            listener = this;
            longListener = this;
        } else {
            seekBar.setEnabled(false);
        }
        // Listeners are replaced on every call, so passing null removes ones attached earlier.
        rewind.setOnClickListener(listener);
        rewind.setOnLongClickListener(longListener);
        fastForward.setOnClickListener(listener);
        fastForward.setOnLongClickListener(longListener);
        // Mini buttons get click listeners but never long-click ones.
        if (!miniRewindMissing) {
            miniRewind.setOnClickListener(listener);
            miniFastForward.setOnClickListener(listener);
        }
    }

    /**
     * With seekButtonsOnly true nothing is recoloured. setPlaybackState passes true, so only the
     * call from loadArtwork with false applies colours.
     */
    void applyColors(View rootView, boolean seekButtonsOnly) {
        if (!seekButtonsOnly) {
            // Only video in two-pane mode and audio in single-pane mode color the toolbar.
            if (this instanceof VideoPlayerFragment && twoPane || this instanceof PlayerFragment && !twoPane) {
                toolbar.setBackgroundColor(darkVibrantColor);
            }

            // Filters
            playPause.setColorFilter(darkVibrantColor);
            miniPlayPause.setColorFilter(darkVibrantColor);
            positionText.setTextColor(darkVibrantColor);
            lengthText.setTextColor(darkVibrantColor);

            // SRC_ATOP keeps the thumb's shape and paints its opaque pixels in the vibrant colour.
            PorterDuffColorFilter vibrantFilter = new PorterDuffColorFilter(vibrantColor, PorterDuff.Mode.SRC_ATOP);

            // Tint the seek bar progress fill
            final GradientDrawable fill;
            final LayerDrawable progressDrawable;
            // Both drawables are mutated before tinting so the color change stays on this instance
            // and doesn't spread to other users of the same resource.
            fill = (GradientDrawable) getResources().getDrawable(R.drawable.seek_progress_fill);
            fill.mutate();
            // A stroke as wide as the drawable's intrinsic height fills the whole bar with the
            // vibrant color.
            fill.setStroke(fill.getIntrinsicHeight(), vibrantColor);

            progressDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.seek_bar);
            progressDrawable.mutate();
            // The clip reveals the fill from the start edge in proportion to the progress level.
            progressDrawable.setDrawableByLayerId(android.R.id.progress, new ClipDrawable(fill, Gravity.START, ClipDrawable.HORIZONTAL));
            // The whole progress drawable is replaced with the tinted copy each time colours are
            // applied.
            seekBar.setProgressDrawable(progressDrawable);

            seekBar.getThumb().invalidateSelf();
            seekBar.getThumb().setColorFilter(vibrantFilter);
        }
    }

    /**
     * Needs episode, podcastTitle and the bound views. It sets the mini labels, the bar and both
     * time labels, then the star.
     */
    void updateEpisodeInfo(View v) {
        ((TextView) v.findViewById(R.id.player_mini_episode)).setText(episode.getTitle());
        ((TextView) v.findViewById(R.id.player_mini_podcast)).setText(podcastTitle);

        // Max is set before progress because SeekBar clamps progress to max. Otherwise a position
        // past the old max would be cut short.
        seekBar.setMax(episode.getDuration());
        seekBar.setProgress(episode.getPosition());

        positionText.setText(FormatUtils.formatDuration(episode.getPosition()));
        // Remaining time is shown with a leading minus. For example, duration 3000 and position
        // 1000 show "-" plus the formatted 2000.
        lengthText.setText("-" + FormatUtils.formatDuration(episode.getDuration() - episode.getPosition()));

        updateStarButton();
    }

    void updateStarButton() {
        // Layouts without a star FAB show the star in the menu instead.
        if (starFab != null) {
            if (episode.isStarred()) {
                starFab.setImageResource(R.drawable.ic_star_white_24dp);
            } else {
                starFab.setImageResource(R.drawable.ic_star_outline_white_24dp);
            }
        }
    }

    void setMiniArt(View v, Bitmap bitmap) {
        ImageView miniArt = (ImageView) v.findViewById(R.id.player_miniart);
        int size = getResources().getDimensionPixelSize(R.dimen.sliding_panel_bar_height);
        // Art taller than the panel bar is scaled to a size×size square. For example, 512×512 art
        // with a 168 px bar becomes 168×168. Smaller art is used unscaled.
        miniArt.setImageBitmap(bitmap.getHeight() > size
                ? Bitmap.createScaledBitmap(bitmap, size, size, false) : bitmap);
    }

    void loadArtwork(View v) {
        // Without cached artwork, the default colors override any colors loaded from the podcast
        // row, and the placeholder is shown.
        Bitmap bitmap = PodcastFileCache.loadArtwork(podcastId, true);

        if (bitmap == null) {
            // Fall back to the default colors and placeholder art
            vibrantColor = v.getContext().getResources().getColor(R.color.default_vibrant_color);
            darkVibrantColor = v.getContext().getResources().getColor(R.color.default_dark_vibrant_color);

            bitmap = BitmapFactory.decodeResource(v.getContext().getResources(), R.drawable.placeholder);
        }

        // Colours are applied after the fallback, so the defaults, if chosen, reach the toolbar,
        // toggles, labels and seek bar.
        setMiniArt(v, bitmap);
        applyColors(v, false);
    }

    void setPlaybackState(int state) {
        View v = getView();

        // Reacts only when the state differs from the last one applied and the view exists.
        // this.state is assigned at the end, so the cases below compare against the previous
        // state. Menu and controls are rebuilt before the switch, even for state values with no
        // case.
        if (state != this.state && v != null) {
            setControlsEnabled();
            applyColors(v, true);
            toolbar.getMenu().clear();
            refreshMenu();

            switch (state) {
                case 7:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        playPause.setSelected(false);
                        miniPlayPause.setSelected(false);
                    } else {
                        playPause.setImageResource(R.drawable.ic_play_arrow_white_36dp);
                        miniPlayPause.setImageResource(R.drawable.ic_play_arrow_white_36dp);
                    }
                    playPause.setEnabled(false);
                    miniPlayPause.setEnabled(false);
                    // Set before flashControls starts the first pulse, and cleared only when a
                    // later state arrives while the cached state is 7.
                    animating = true;
                    flashControls();
                    break;
                case 9:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        playPause.setSelected(false);
                        miniPlayPause.setSelected(false);
                    } else {
                        playPause.setImageResource(R.drawable.ic_play_arrow_white_36dp);
                        miniPlayPause.setImageResource(R.drawable.ic_play_arrow_white_36dp);
                    }
                    // Only a change away from 7 re-enables the toggles and stops their animation,
                    // because only state 7 disables them and starts flashControls.
                    if (this.state == 7) {
                        playPause.setEnabled(true);
                        miniPlayPause.setEnabled(true);
                        animating = false;
                        playPause.clearAnimation();
                        miniPlayPause.clearAnimation();
                    }
                    break;
                case 6:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        playPause.setSelected(false);
                        miniPlayPause.setSelected(false);
                    } else {
                        playPause.setImageResource(R.drawable.ic_play_arrow_white_36dp);
                        miniPlayPause.setImageResource(R.drawable.ic_play_arrow_white_36dp);
                    }
                    if (this.state == 7) {
                        playPause.setEnabled(true);
                        miniPlayPause.setEnabled(true);
                        animating = false;
                        playPause.clearAnimation();
                        miniPlayPause.clearAnimation();
                    }
                    break;
                // The only case that selects the toggles or shows the pause icon; the other cases
                // show the play form.
                case 8:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        playPause.setSelected(true);
                        miniPlayPause.setSelected(true);
                    } else {
                        playPause.setImageResource(R.drawable.ic_pause_white_36dp);
                        miniPlayPause.setImageResource(R.drawable.ic_pause_white_36dp);
                    }
                    if (this.state == 7) {
                        playPause.setEnabled(true);
                        miniPlayPause.setEnabled(true);
                        animating = false;
                        playPause.clearAnimation();
                        miniPlayPause.clearAnimation();
                    }
                    break;
            }
            this.state = state;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_star:
                EpisodeDao.setStarred(getActivity().getContentResolver(), this.episode.getId(), !this.episode.isStarred());
                // The local copy is flipped right after the database write so the icon changes
                // without waiting for a reload.
                this.episode.setStarred(!episode.isStarred());
                if (episode.isStarred()) {
                    starFab.setImageResource(R.drawable.ic_star_white_24dp);
                } else {
                    starFab.setImageResource(R.drawable.ic_star_outline_white_24dp);
                }
                break;
            case R.id.player_mini_rewind:
            case R.id.player_rewind:
                // Mini and full buttons share each action, so both sets behave the same.
                host.sendPlayerAction("br.jm.podcasts.player.action.REWIND");
                break;
            case R.id.player_mini_fast_forward:
            case R.id.player_fast_forward:
                host.sendPlayerAction("br.jm.podcasts.player.action.FAST_FORWARD");
                break;
            case R.id.player_miniplaypause:
            case R.id.player_toggle:
                host.sendPlayerAction("br.jm.podcasts.player.action.TOGGLE_PLAYBACK");
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.player_mini_rewind:
            case R.id.player_rewind:
                // Update UI immediately
                positionText.setText(FormatUtils.formatDuration(0));
                // At position 0 the remaining time is the whole duration.
                lengthText.setText("-" + FormatUtils.formatDuration(episode.getDuration()));
                seekBar.setProgress(0);

                // Request seek
                getActivity().startService(new Intent(AppController.getInstance(), PlayerService.class)
                        .setAction("br.jm.podcasts.player.action.SEEK")
                        .putExtra("position", 0));
                return true;
        }

        // Any other view, including fast forward, leaves the long click unconsumed.
        return false;
    }

    private void showSleepTimerDialog() {
        // The first four items match the four minute values in the array given to the listener.
        // The fifth item, customized, has no entry in that array.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.stop_after))
                .setItems(new CharSequence[]{
                                getResources().getQuantityString(R.plurals.int_minutes, 10, 10),
                                getResources().getQuantityString(R.plurals.int_minutes, 20, 20),
                                getResources().getQuantityString(R.plurals.int_minutes, 30, 30),
                                getString(R.string.one_hour),
                                getString(R.string.customized)
                        }
                        , new TimerOptionClickListener(this, new int[]{10, 20, 30, 60}))
                .show();
    }

    /**
     * Shows the notes child with the episode description and the vibrant colour as its arguments,
     * tagged "frag" like the queue child.
     */
    void toggleNotes() {
        // Choosing notes while notes are shown only fades them out, and only in the two-pane audio
        // player; elsewhere it does nothing.
        if (fragmentMode != DetailTab.Notes) {
            // Coming from Artwork, the frame is faded back to full alpha instead of running a
            // transition.
            if (fragmentMode == DetailTab.Artwork) {
                Bundle notesArgs = new Bundle();
                notesArgs.putString("notes", episode.getDescription());
                notesArgs.putInt("color", vibrantColor);
                EpisodeNotesFragment notesFragment = new EpisodeNotesFragment();
                notesFragment.setArguments(notesArgs);
                getChildFragmentManager().beginTransaction().replace(R.id.player_frame, notesFragment, "frag").commit();
                fragmentMode = DetailTab.Notes;
                frame.animate().alpha(1).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
            } else {
                Bundle notesArgs = new Bundle();
                notesArgs.putString("notes", episode.getDescription());
                notesArgs.putInt("color", vibrantColor);
                EpisodeNotesFragment notesFragment = new EpisodeNotesFragment();
                notesFragment.setArguments(notesArgs);
                getChildFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.player_frame, notesFragment, "frag").commit();
                fragmentMode = DetailTab.Notes;
            }
        } else if (twoPane && this instanceof PlayerFragment) {
            // The child is removed only after the fade ends, by the end action.
            frame.animate().alpha(0).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .withEndAction(new ArtworkFragmentRemoveRunnable(this)).start();
        }
    }

    /**
     * Same pattern as toggleNotes with the queue child, which needs no arguments.
     */
    void toggleQueue() {
        if (fragmentMode != DetailTab.Queue) {
            if (fragmentMode == DetailTab.Artwork) {
                // The child is tagged "frag", which is the tag onCursorLoaded looks up.
                getChildFragmentManager().beginTransaction().replace(R.id.player_frame, new QueueFragment(), "frag").commit();
                fragmentMode = DetailTab.Queue;
                frame.animate().alpha(1).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
            } else {
                getChildFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.player_frame, new QueueFragment(), "frag").commit();
                fragmentMode = DetailTab.Queue;
            }
        } else if (twoPane && this instanceof PlayerFragment) {
            frame.animate().alpha(0).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .withEndAction(new ArtworkFragmentRemoveRunnable(this)).start();
        }
    }

    private void markPlayed() {
        final ContentResolver resolver = getActivity().getContentResolver();

        // Played is written before any deletion, so it sticks even when the delete fails.
        EpisodeDao.setPlayed(resolver, episode.getId(), true);
        // The file is deleted only for saved episodes with pref_delete on. The saved flag is
        // cleared only when the delete succeeds, so a file left on disk stays marked saved.
        if (episode.isSaved() && PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("pref_delete", false)) {
            if (PodcastFileCache.deleteFile(episode.getTitle(), podcastTitle, episode.getMediaUrl())) {
                EpisodeDao.setSaved(resolver, episode.getId(), false);
            }
        }
    }

    /**
     * Ids 0, 1 and 2 form the chain queue head → episode → podcast; the arguments for 1 and 2 come
     * from onCursorLoaded.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                // LIMIT 1 after the sort order returns only the lowest item_order row, the head of
                // the queue.
                return new CursorLoader(getActivity(), QueueContract.queueUri, new String[]{"episode_id"},
                        null, null, "item_order ASC LIMIT 1");
            case 1:
                // The id goes in as a string selection argument; a missing argument becomes -1.
                return new CursorLoader(getActivity(), EpisodesContract.episodesUri,
                        new String[]{
                                "_id",
                                "title",
                                "art",
                                "podcast",
                                "position",
                                "duration",
                                "description",
                                "starred",
                                "saved",
                                "media_type",
                                "media_url"
                        }, "_id = ?", new String[]{args.getInt("episodeId", -1) + ""}, null);
            case 2:
                return new CursorLoader(getActivity(), PodcastsContract.podcastsUri,
                        new String[]{
                                "_id",
                                "title",
                                "color_1",
                                "color_2"
                        }, "_id = ?", new String[]{args.getInt("podcastId", -1) + ""}, null);
        }
        // Any other id gets no loader.
        return null;
    }

    /**
     * No cursor is kept after onCursorLoaded returns, so there is nothing to release on reset.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void onCursorLoaded(Loader loader, Cursor c) {
        switch (loader.getId()) {
            case 0:
                // Get the episode
                if (c.moveToFirst()) {
                    // The episode id comes from the queue row and is passed as loader 1's
                    // argument.
                    Bundle args = new Bundle();
                    args.putInt("episodeId", c.getInt(c.getColumnIndex("episode_id")));

                    // initLoader reuses an existing loader and keeps its old arguments, so
                    // restartLoader is needed to load a different episode id once loader 1 exists.
                    if (episode == null) {
                        getLoaderManager().initLoader(1, args, this);
                    } else {
                        getLoaderManager().restartLoader(1, args, this);
                    }
                } else {
                    // There is no episode in the queue!
                    if (playerService != null && playerService.getPlaybackState() != 6) {
                        // The service is stopped only when it reports a state other than 6; the
                        // empty queue is then left to the message handler.
                        getActivity().startService(new Intent(getActivity(), PlayerService.class)
                                .setAction("br.jm.podcasts.player.action.STOP"));
                    }
                    messageHandler.sendEmptyMessage(1);
                }
                break;
            case 1:
                if (c.moveToFirst()) {
                    boolean newArt = false;
                    int episodeId = c.getInt(c.getColumnIndex("_id"));

                    // newArt is true only when an earlier episode was loaded and the id changed.
                    // On the first load it stays false, and the podcast lookup below handles the
                    // UI setup.
                    if (episode != null && episode.getId() != episodeId) {
                        newArt = true;
                    }

                    // played is passed as false because the projection does not load it; date,
                    // link and size stay empty.
                    episode = new Episode(episodeId,
                            c.getString(c.getColumnIndex("title")),
                            c.getString(c.getColumnIndex("art")),
                            c.getString(c.getColumnIndex("description")),
                            c.getInt(c.getColumnIndex("starred")) == 1,
                            c.getInt(c.getColumnIndex("duration")),
                            c.getInt(c.getColumnIndex("position")),
                            c.getInt(c.getColumnIndex("media_type")),
                            false,
                            c.getInt(c.getColumnIndex("saved")) == 1,
                            c.getInt(c.getColumnIndex("podcast")));
                    // The shorter constructor takes no media URL, so it is set separately;
                    // markPlayed needs it to delete the file.
                    episode.setMediaUrl(c.getString(c.getColumnIndex("media_url")));

                    // If the fragment is not of the appropriate type, leave
                    if ((episode.getMediaType() == 1 && this instanceof PlayerFragment)
                            || (episode.getMediaType() == 0 && this instanceof VideoPlayerFragment)) {
                        // The message is sent and the case ends before any menu or view change.
                        messageHandler.sendEmptyMessage(2);
                        break;
                    }

                    // Rebuilt with the new episode so the star item matches its starred value.
                    refreshMenu();

                    // The podcast is loaded when no title is known yet or the episode belongs to
                    // another podcast. Loader 2 then fills the views, so the in-place update below
                    // runs only for the same podcast.
                    if (podcastTitle == null || podcastId != episode.getPodcastId()) {
                        Bundle args = new Bundle();
                        args.putInt("podcastId", episode.getPodcastId());

                        // Same init/restart rule as loader 1, keyed on whether a podcast was
                        // loaded before.
                        if (podcastTitle == null) {
                            getLoaderManager().initLoader(2, args, this);
                        } else {
                            getLoaderManager().restartLoader(2, args, this);
                        }

                        // Rebuilds the notes child after a restore. fragmentMode comes back from
                        // the saved bundle but no fragment tagged "frag" is present yet.
                        if (((this instanceof PlayerFragment && !twoPane)
                                || (this instanceof VideoPlayerFragment && twoPane))
                                && fragmentMode == DetailTab.Notes
                                && getFragmentManager().findFragmentByTag("frag") == null) {
                            Bundle notesArgs = new Bundle();
                            notesArgs.putString("notes", episode.getDescription());
                            notesArgs.putInt("color", vibrantColor);

                            EpisodeNotesFragment notesFragment = new EpisodeNotesFragment();
                            notesFragment.setArguments(notesArgs);

                            getChildFragmentManager().beginTransaction().replace(R.id.player_frame, notesFragment, "frag").commit();
                        }
                    } else {
                        // If present, update episode info
                        View view = getView();
                        if (view != null) {
                            if (newArt) {
                                // Stop playback of a different episode
                                if (playerService != null && playerService.getPlaybackState() != 6
                                        && playerService.getEpisodeId() != episode.getId()) {
                                    getActivity().startService(new Intent(getActivity(), PlayerService.class)
                                            .setAction("br.jm.podcasts.player.action.STOP"));
                                }

                                // On this path only the audio player redraws artwork and
                                // recolours.
                                if (this instanceof PlayerFragment) {
                                    loadArtwork(view);
                                }

                                updateEpisodeInfo(view);

                                // If the fragment is notes, update the text too
                                if (fragmentMode == DetailTab.Notes) {
                                    Bundle args = new Bundle();
                                    args.putString("notes", episode.getDescription());
                                    args.putInt("color", vibrantColor);

                                    EpisodeNotesFragment notesFragment = new EpisodeNotesFragment();
                                    notesFragment.setArguments(args);

                                    getChildFragmentManager().beginTransaction().replace(R.id.player_frame, notesFragment, "frag").commit();
                                }
                            } else {
                                // The same episode was delivered again, so only the star, duration
                                // and position are refreshed.
                                updateStarButton();
                                // A changed duration is detected against the bar's max. For
                                // example, max 3000 and a new duration 3600 relabel the remaining
                                // time and set max to 3600.
                                if (episode.getDuration() != seekBar.getMax()) {
                                    lengthText.setText("-" + FormatUtils.formatDuration(episode.getDuration() - episode.getPosition()));

                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                        seekBar.getThumb().invalidateSelf();
                                    }
                                    seekBar.setMax(episode.getDuration());
                                }

                                // If a new position has been saved, update it
                                if ((playerService != null
                                        && playerService.getPlaybackState() == 8)
                                        || episode.getPosition() == seekBar.getProgress()) {
                                    // While the service reports 8 the bar is not moved back to the
                                    // stored position, and an unchanged position needs no update.
                                    break;
                                }

                                seekBar.setProgress(episode.getPosition());
                                positionText.setText(FormatUtils.formatDuration(episode.getPosition()));
                                lengthText.setText("-" + FormatUtils.formatDuration(episode.getDuration() - episode.getPosition()));
                            }
                        }
                    }
                }
                break;

            case 2:
                // Ignored until an episode exists, because the stop check and updateEpisodeInfo
                // below read it.
                if (episode != null && c.moveToFirst()) {
                    // podcastId changes only here, so the comparison in case 1 sees the new
                    // podcast only after this loader finishes.
                    podcastId = c.getInt(c.getColumnIndex("_id"));
                    podcastTitle = c.getString(c.getColumnIndex("title"));

                    int tempVibrantColor = c.getInt(c.getColumnIndex("color_1"));
                    int tempDarkColor = c.getInt(c.getColumnIndex("color_2"));

                    // A stored color_1 of -1 means no podcast colors, so both colors fall back to
                    // the defaults. color_2 is used only together with a valid color_1.
                    if (tempVibrantColor != -1) {
                        vibrantColor = tempVibrantColor;
                        darkVibrantColor = tempDarkColor;
                    } else {
                        vibrantColor = getActivity().getResources().getColor(R.color.default_vibrant_color);
                        darkVibrantColor = getActivity().getResources().getColor(R.color.default_dark_vibrant_color);
                    }

                    // Stop playback of a different episode
                    if (playerService != null && playerService.getPlaybackState() != 6
                            && playerService.getEpisodeId() != episode.getId()) {
                        getActivity().startService(new Intent(getActivity(), PlayerService.class)
                                .setAction("br.jm.podcasts.player.action.STOP"));
                    }

                    // Update fields/set controls
                    View view = getView();
                    if (view != null) {
                        // updateEpisodeInfo runs before loadArtwork. loadArtwork may swap in the
                        // default colors when there is no artwork, and it then applies the final
                        // colors.
                        updateEpisodeInfo(view);
                        loadArtwork(view);
                    }
                }
                break;
        }
    }

    // SeekBar

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Text follows the bar only while the user drags it. Programmatic setProgress calls don't
        // change the labels.
        if (seeking) {
            positionText.setText(FormatUtils.formatDuration(progress));
            lengthText.setText("-" + FormatUtils.formatDuration(episode.getDuration() - (progress)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // From here until release, onProgressChanged drives the labels.
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cleared before seekTo, so later programmatic progress updates leave the labels alone.
        seeking = false;
        // The seek is sent once, on release, not on every progress change.
        seekTo(seekBar.getProgress());
    }

    /**
     * Labels update at once. Remaining time is duration minus target, for example 3600 - 600 gives
     * "-" followed by the formatted 3000.
     */
    private void seekTo(int seek) {
        positionText.setText(FormatUtils.formatDuration(seek));
        lengthText.setText("-" + FormatUtils.formatDuration(episode.getDuration() - seek));

        // The target travels in the position extra of a SEEK start request; the rewind long press
        // sends the same action with 0.
        getActivity().startService(new Intent(AppController.getInstance(), PlayerService.class)
                .setAction("br.jm.podcasts.player.action.SEEK").putExtra("position", seek));
    }

    final void flashControls() {
        if (playPause != null && miniPlayPause != null) {
            // Both toggles animate with the same duration and end action; the null guard skips
            // this after onDestroyView cleared them.
            playPause.animate().alpha(playPause.getAlpha() * -1)
                    .setDuration(animLongDuration).withEndAction(panelAlphaRunnable).start();
            miniPlayPause.animate().alpha(miniPlayPause.getAlpha() * -1)
                    .setDuration(animLongDuration).withEndAction(panelAlphaRunnable).start();
        }
    }

    @Override
    public void onDurationSet(int millis) {
        // Values below 1000 are ignored and no sleep timer is started.
        if (millis >= 1000) {
            // For example, 600000 starts a ten-minute timer; 999 or less starts nothing.
            playerService.startSleepTimer(millis);

            // Update menu with the "cancel" button
            toolbar.getMenu().clear();
            refreshMenu();
        }
    }

    @Override
    public void onTimerSet(int millis) {
        // A position chosen in the dialog becomes a seek, with the same immediate label update as
        // dragging the bar.
        seekTo(millis);
    }

    /**
     * Static class holding an explicit fragment reference. It forwards toolbar menu clicks to
     * handleMenuItem.
     */
    private static class PlayerMenuItemListener implements Toolbar.OnMenuItemClickListener {
        private final BasePlayerFragment fragment;

        private PlayerMenuItemListener(BasePlayerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return fragment.handleMenuItem(item);
        }
    }
}
