/*
 * Runs background playback of one current episode through a swappable Playback provider, which
 * starts as LocalPlayback and is replaced for Cast sessions by switchPlayer. Commands arrive as
 * intents carrying the ACTION_ strings, from the notification, MusicIntentReceiver and other
 * starters, and onStartCommand routes them to the provider. The provider reports back through the
 * PlaybackCallback methods, where the service saves the position to the episode database and
 * refreshes the notification, remote-control client, widget, the "pref_service_state" preference
 * and local UI broadcasts. State codes used throughout are 6 stopped, 7 loading, 8 playing and 9
 * paused. A ServiceHandler carries delayed messages: what 0 is the sleep timer and what 1 is the
 * one-second progress tick. The notification must be built by updateNotification before
 * updatePlaybackState or updateNotificationArt write into it.
 */
package br.jm.podcasts.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import br.jm.podcasts.AppController;
import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.data.PodcastQueries;
import br.jm.podcasts.data.QueueQueries;
import br.jm.podcasts.free.R;
import br.jm.podcasts.model.Episode;
import br.jm.podcasts.ui.MainActivity;
import br.jm.podcasts.util.NetworkUtils;
import br.jm.podcasts.util.PodcastFileCache;
import br.jm.podcasts.widget.SimpleWidgetProvider;

import com.google.android.gms.cast.CastDevice;

import java.util.Date;

/**
 * Service that controls background playback.
 * <p>
 * It may be thought of as a mediator between the various components involved in playback,
 * like provider ({@link LocalPlayback} and {@link CastPlayback}), UI, (intent action) receivers and
 * system commands (headphone button), notifications, widgets and
 * sleep timer mechanism.
 * </p>
 */
public class PlayerService extends Service implements PlaybackCallback {

    /**
     * UI updates go out with action UPDATE_UI and an int "code" extra: 4 position (with
     * "position"), 5 buffering (with "percent"), 6 stopped, 7 loading, 8 playing, 9 paused.
     */
    protected LocalBroadcastManager localBroadcastManager;
    // pending intent actions
    public static final String ACTION_PLAY =
            "br.jm.podcasts.player.action.PLAY";
    /**
     * Matched in onStartCommand; a pause may carry a boolean "becommingNoisy" extra, which is
     * ignored while casting.
     */
    public static final String ACTION_PAUSE =
            "br.jm.podcasts.player.action.PAUSE";
    public static final String ACTION_TOGGLE_PLAYBACK =
            "br.jm.podcasts.player.action.TOGGLE_PLAYBACK";
    public static final String ACTION_STOP =
            "br.jm.podcasts.player.action.STOP";
    /**
     * Marks the current episode, or else the first queued one, as played and stops, instead of
     * saving a resume position.
     */
    public static final String ACTION_STOP_MARK =
            "br.jm.podcasts.player.action.STOP_MARK";
    /**
     * Fast forward and rewind move by fastForwardMs and rewindMs, clamped to the episode's
     * duration and to zero.
     */
    public static final String ACTION_FF =
            "br.jm.podcasts.player.action.FAST_FORWARD";
    public static final String ACTION_REWIND =
            "br.jm.podcasts.player.action.REWIND";
    /**
     * Reads an int "position" extra in milliseconds; when it is missing the current position is
     * used, so the seek lands where playback already is.
     */
    public static final String ACTION_SEEK =
            "br.jm.podcasts.player.action.SEEK";
    /**
     * Expects extras "episode" (a Parcelable Episode), "podcastTitle", "podcastArtist" and
     * "podcastArtUrl"; the episode starts playing at once.
     */
    public static final String ACTION_ADD_EPISODE =
            "br.jm.podcasts.player.action.ADD_EPISODE";
    /**
     * The extras must hold a device that CastDevice.getFromBundle can read.
     */
    public static final String ACTION_CAST =
            "br.jm.podcasts.player.action.CAST";
    public static final String ACTION_LOCAL =
            "br.jm.podcasts.player.action.LOCAL";
    /**
     * Both volume actions change the Cast receiver's volume in 0.05 steps within 0.0 to 1.0, and
     * expect the provider to be a CastPlayback.
     */
    public static final String ACTION_VOLUME_UP =
            "br.jm.podcasts.player.action.VOLUME_UP";
    public static final String ACTION_VOLUME_DOWN =
            "br.jm.podcasts.player.action.VOLUME_DOWN";
    private static final String TAG = "PlayerService";
    /**
     * Returned by onBind to every binding client and constructed with this service.
     */
    private final IBinder binder = new PlayerBinder(this);
    private NotificationManager notificationManager;
    private AudioManager audioManager;
    /**
     * Both registered as the media-button receiver and used as the target of the remote-control
     * client's PendingIntent, so hardware keys reach MusicIntentReceiver.
     */
    private ComponentName mediaButtonReceiver;
    /**
     * Stays null until the first updateMediaSession call, which is why callbacks check it before
     * use.
     */
    protected RemoteControlClientWrapper mediaSession;
    /**
     * Queues message 0 (sleep timer) and message 1 (progress tick), each carrying this service as
     * obj.
     */
    protected ServiceHandler timerHandler;
    /**
     * Null when nothing is loaded; getEpisodeId then gives -1. onDurationChanged, onCompleted and
     * onPositionChanged dereference it unguarded, so the provider must only report while an
     * episode is set.
     */
    protected Episode currentEpisode = null;
    /**
     * Filled from ACTION_ADD_EPISODE extras or from PodcastQueries.getPodcastInfo entries 0, 1 and
     * 2, and cleared when the queue runs out.
     */
    protected String podcastTitle;
    protected String podcastArtist;
    protected String podcastArtUrl;
    /**
     * Step sizes in milliseconds, set once in onCreate from preferences.
     */
    protected int fastForwardMs;
    protected int rewindMs;
    /**
     * Null until updateNotification builds it; rebuilt on each new episode.
     */
    private Notification notification = null;
    private CastDevice castDevice;
    /**
     * Passed to stopApplication when a Cast session is torn down and reset to null in
     * stopCastSession.
     */
    String castSessionId;
    /**
     * stopCastSession stops the receiver application and media channel only while this is true.
     */
    boolean castApplicationStarted;
    /**
     * Reset to false whenever the Cast session is stopped.
     */
    boolean castConnectionSuspended;
    /**
     * A new client is built per startCastSession and dropped to null in stopCastSession.
     */
    com.google.android.gms.common.api.GoogleApiClient castApiClient;
    /**
     * Handed to the CastOptions of every newly built client.
     */
    com.google.android.gms.cast.Cast.Listener castMediaListener = new SessionCallback(this);
    /**
     * Registered on each new client in startCastSession and unregistered in stopCastSession,
     * together with the failure listener below.
     */
    private com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks castCallbacks;
    private ConnectionFailedCallback castConnectionFailedListener;
    // Playback stuff
    Playback playbackController;

    /**
     * Sets up the long-lived collaborators once; every command handler relies on
     * playbackController and timerHandler existing, and playback always begins on the local
     * provider.
     */
    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(this, MusicIntentReceiver.class);
        // load fast forward/rewind settings
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The preferences hold strings, and the defaults are already milliseconds.
        fastForwardMs = Integer.parseInt(prefs.getString("pref_fast_forward", "30000"));
        rewindMs = Integer.parseInt(prefs.getString("pref_rewind", "15000"));
        // Any value other than the default is taken as seconds: a stored "10" becomes 10000 ms,
        // while the default "30000" stays 30000 ms; the rewind check below works the same way
        // against "15000".
        if (fastForwardMs != Integer.parseInt("30000")) {
            fastForwardMs *= 1000;
        }
        if (rewindMs != Integer.parseInt("15000")) {
            rewindMs *= 1000;
        }
        // local UI broadcasts
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // start the timer handler
        timerHandler = new ServiceHandler();
        // Cast connection callbacks
        castCallbacks = new SessionConnectionCallbacks(this);
        castConnectionFailedListener = new ConnectionFailedCallback(this);
        // set playback providers
        playbackController = new LocalPlayback(this);
        // Makes the provider report loading, playing, pausing, stopping and errors back to this
        // service's callback methods.
        playbackController.setCallback(this);
    }

    /**
     * Unknown or null actions do nothing. The intent itself is read without a null check, and
     * START_NOT_STICKY keeps the system from recreating the service with a null intent after
     * killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case ACTION_TOGGLE_PLAYBACK:
                    togglePlayback();
                    break;
                case ACTION_PLAY:
                    play();
                    break;
                case ACTION_PAUSE:
                    // Headphones being unplugged does not affect a Cast receiver's output, so the
                    // noisy pause is dropped in that case.
                    if (playbackController instanceof CastPlayback &&
                            intent.getBooleanExtra("becommingNoisy", false)) {
                        break;
                    }
                    pause();
                    break;
                case ACTION_STOP:
                    stopPlayback();
                    break;
                case ACTION_STOP_MARK:
                    finishEpisode();
                    break;
                case ACTION_FF:
                    fastForward();
                    break;
                case ACTION_REWIND:
                    rewind();
                    break;
                case ACTION_ADD_EPISODE:
                    // Replaces the current episode and its podcast fields, clears the episode's
                    // description in memory, then starts playback right away.
                    Bundle extras = intent.getExtras();
                    currentEpisode = extras.getParcelable("episode");
                    podcastTitle = extras.getString("podcastTitle");
                    podcastArtist = extras.getString("podcastArtist");
                    podcastArtUrl = extras.getString("podcastArtUrl");
                    currentEpisode.setDescription(null);
                    currentEpisode.setDescription(null);
                    loadEpisode();
                    break;
                case ACTION_SEEK:
                    seekTo(intent);
                    break;
                case ACTION_CAST:
                    startCastSession(intent.getExtras());
                    break;
                case ACTION_LOCAL:
                    switchToLocalPlayback();
                    break;
                case ACTION_VOLUME_UP:
                    // Example: at volume 0.97 an up step sets min(1.02, 1.0) = 1.0; at 1.0 no call
                    // is made.
                    if (((CastPlayback) playbackController).hasMediaChannel()) {
                        final double currentVolume = com.google.android.gms.cast.Cast.CastApi.getVolume(castApiClient);
                        final double volumeStep = .05d;
                        if (currentVolume < 1.0) {
                            try {
                                com.google.android.gms.cast.Cast.CastApi.setVolume(castApiClient,
                                        Math.min(currentVolume + volumeStep, 1.0));
                            } catch (Exception ex) {
                                Log.e(TAG, "unable to set volume", ex);
                            }
                        }
                    } else {
                        Log.e(TAG, "dispatchKeyEvent - volume up");
                    }
                    break;
                case ACTION_VOLUME_DOWN:
                    // Example: at volume 0.03 a down step sets max(-0.02, 0.0) = 0.0; at 0.0 no
                    // call is made.
                    if (((CastPlayback) playbackController).hasMediaChannel()) {
                        final double currentVolume = com.google.android.gms.cast.Cast.CastApi.getVolume(castApiClient);
                        final double volumeStep = .05d;
                        if (currentVolume > 0.0) {
                            try {
                                com.google.android.gms.cast.Cast.CastApi.setVolume(castApiClient,
                                        Math.max(currentVolume - volumeStep, 0.0));
                            } catch (Exception ex) {
                                Log.e(TAG, "unable to set volume", ex);
                            }
                        }
                    } else {
                        Log.e(TAG, "dispatchKeyEvent - volume down");
                    }
                    break;
                default:
                    break;
            }
        }
        // Returned for every command, whatever action was handled.
        return START_NOT_STICKY;
    }

    /**
     * Returns the current state of the playback provider.
     *
     * @return the provider's state code.
     */
    public int getPlaybackState() {
        // Uses the same codes as the rest of the class: 6 stopped, 7 loading, 8 playing, 9 paused.
        return playbackController.getState();
    }

    /**
     * Video size queries go straight to whichever provider is installed.
     */
    public int getVideoWidth() {
        return playbackController.getVideoWidth();
    }

    public int getVideoHeight() {
        return playbackController.getVideoHeight();
    }

    /**
     * Returns {@code true} if playback is in local device.
     *
     * @return {@code true} if playback is in local device,
     * {@code false} otherwise.
     */
    public boolean isLocalPlayback() {
        // onStopped uses this to decide whether the service stops itself.
        return playbackController instanceof LocalPlayback;
    }

    /**
     * Needs the notification already built by updateNotification. On Lollipop and later the
     * artwork becomes a square large icon of the big notification height; on older versions it is
     * scaled separately into the small and big custom layouts.
     */
    void updateNotificationArt(final Bitmap artwork) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int height =
                    getResources().getDimensionPixelSize(R.dimen.big_notification_height);
            notification.largeIcon = Bitmap.createScaledBitmap(artwork, height, height, false);
        } else {
            final int height = getResources().getDimensionPixelSize(R.dimen.notification_height);
            notification.contentView.setImageViewBitmap(R.id.notification_player_art,
                    Bitmap.createScaledBitmap(artwork, height, height, false));
            final int bHeight
                    = getResources().getDimensionPixelSize(R.dimen.big_notification_height);
            notification.bigContentView.setImageViewBitmap(R.id.notification_player_art,
                    Bitmap.createScaledBitmap(artwork, bHeight, bHeight, false));
        }
        // Id 1 is the same id used by startForeground, so this replaces the visible player
        // notification.
        notificationManager.notify(1, notification);
        // The lock-screen client gets its own 500×500 copy of the artwork, and only once it
        // exists.
        if (mediaSession != null) {
            mediaSession.editMetadata(false)
                    .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, Bitmap.createScaledBitmap(artwork, 500, 500, false))
                    .apply();
        }
    }

    /**
     * Passes the video surface to the local provider.
     *
     * @param surface a {@link SurfaceTexture} to render video in.
     */
    public void setVideoSurface(SurfaceTexture surface) {
        ((LocalPlayback) playbackController).setSurface(surface);
    }

    /**
     * Returns current episode {@code id} or {@code -1} if there is no current episode.
     *
     * @return current episode {@code id} or {@code -1} if there is no current episode.
     */
    public int getEpisodeId() {
        return currentEpisode == null ? -1 : currentEpisode.getId();
    }

    /**
     * Sets a sleep timer action sent with a delay of {@code duration} milliseconds
     * on a service message.
     *
     * @param duration time, in milliseconds, to wait before stopping playback.
     */
    public void startSleepTimer(int duration) {
        // Stores the absolute end time in epoch milliseconds under "timer_end"; for example, a
        // duration of 600000 ends ten minutes from the call.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putLong("timer_end", new Date().getTime() + duration).commit();
        // setup the new timer (message 0: sleep timer)
        Message msg = new Message();
        msg.what = 0;
        // The handler receives this service with the message.
        msg.obj = PlayerService.this;
        // add the new timer
        timerHandler.removeMessages(0);
        // Removing pending message 0 first keeps a single sleep timer, so a new call replaces any
        // earlier one.
        timerHandler.sendMessageDelayed(msg, duration);
    }

    /**
     * Cancels a sleep timer and clears the stored timer end.
     */
    public void cancelSleepTimer() {
        // remove service messages
        timerHandler.removeMessages(0);
        // clear timer end
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // onStopped also clears this key, so a stopped player never keeps a stale timer end.
        prefs.edit().remove("timer_end").commit();
    }

    /**
     * Updates playback state on provider updates.
     */
    private void updatePlaybackState() {
        // 8: playing, 7: loading
        boolean isPlaying = playbackController.getState() == 8 ||
                playbackController.getState() == 7;
        // Loading counts as playing, so the button shows pause while buffering.
        int playBtn = isPlaying ? R.drawable.ic_pause_white_36dp
                : R.drawable.ic_play_arrow_white_36dp;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Index 1 is the play/pause action, as added second in updateNotification.
            notification.actions[1].icon = playBtn;
        } else {
            notification.contentView.setImageViewResource(R.id.notification_player_toggle, playBtn);
            notification.bigContentView.setImageViewResource(R.id.notification_player_toggle,
                    playBtn);
        }
        // The service stays in the foreground only while playing or loading; stopForeground(false)
        // keeps the notification visible so controls remain available while paused.
        if (isPlaying) {
            startForeground(1, notification);
        } else {
            stopForeground(false);
        }
        // Re-posting is needed for the changed button icon to appear.
        notificationManager.notify(1, notification);
    }

    /**
     * Updates information on the notification.
     */
    final void updateNotification() {
        // Every service PendingIntent uses request code 0 but a different action, and since
        // actions take part in intent matching they stay distinct. The notification is then posted
        // with startForeground under id 1, and currentEpisode must be non-null.
        PendingIntent playIntent = PendingIntent.getService(this, 0,
                new Intent(AppController.getInstance(), getClass())
                        .setAction(ACTION_TOGGLE_PLAYBACK), 0);
        PendingIntent rewIntent = PendingIntent.getService(this, 0,
                new Intent(AppController.getInstance(), getClass())
                        .setAction(ACTION_REWIND), 0);
        PendingIntent ffIntent = PendingIntent.getService(this, 0,
                new Intent(AppController.getInstance(), getClass())
                        .setAction(ACTION_FF), 0);
        PendingIntent stopIntent = PendingIntent.getService(this, 0,
                new Intent(AppController.getInstance(), getClass())
                        .setAction(ACTION_STOP), 0);
        PendingIntent markIntent = PendingIntent.getService(this, 0,
                new Intent(AppController.getInstance(), getClass())
                        .setAction(ACTION_STOP_MARK), 0);
        // Tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                new Intent(getApplicationContext(), MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // build notification
        Notification.Builder builder = new Notification.Builder(this)
                .setTicker(podcastTitle + " - " + currentEpisode.getTitle())
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_small_icon)
                .setDeleteIntent(stopIntent);

        // Actions are added in the order rewind (0), play/pause (1), fast forward (2), and the
        // compact view shows 1 and 2. Labels come from the steps: rewindMs 15000 gives "-15 s".
        // State 9 (paused) shows the play icon, any other state the pause icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification = builder
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .addAction(R.drawable.ic_fast_rewind_white_36dp,
                            "-" + rewindMs / 1000 + " s", rewIntent)
                    .addAction(playbackController.getState() == 9 ?
                                    R.drawable.ic_play_arrow_white_36dp :
                                    R.drawable.ic_pause_white_36dp,
                            getString(R.string.play_pause), playIntent)
                    .addAction(R.drawable.ic_fast_forward_white_36dp,
                            "+" + fastForwardMs / 1000 + " s", ffIntent)
                    .setStyle(new Notification.MediaStyle()
                            .setShowActionsInCompactView(1, 2))
                    .setContentTitle(currentEpisode.getTitle())
                    .setContentText(podcastTitle)
                    .setShowWhen(false)
                    .build();
        } else {
            // Older versions use custom layouts: the small one has toggle and stop, and the big
            // one adds done (mark finished), rewind and fast forward.
            final RemoteViews smallContentView
                    = new RemoteViews(getPackageName(), R.layout.notification_player);
            smallContentView.setTextViewText(R.id.notification_player_episode,
                    currentEpisode.getTitle());
            smallContentView.setTextViewText(R.id.notification_player_podcast, podcastTitle);
            smallContentView.setOnClickPendingIntent(R.id.notification_player_toggle, playIntent);
            smallContentView.setOnClickPendingIntent(R.id.notification_player_stop, stopIntent);
            final RemoteViews bigContentView
                    = new RemoteViews(getPackageName(), R.layout.notification_player_big);
            bigContentView.setTextViewText(R.id.notification_player_episode, currentEpisode.getTitle());
            bigContentView.setTextViewText(R.id.notification_player_podcast, podcastTitle);
            bigContentView.setOnClickPendingIntent(R.id.notification_player_toggle, playIntent);
            bigContentView.setOnClickPendingIntent(R.id.notification_player_stop, stopIntent);
            bigContentView.setOnClickPendingIntent(R.id.notification_player_done, markIntent);
            bigContentView.setOnClickPendingIntent(R.id.notification_player_fr, rewIntent);
            bigContentView.setOnClickPendingIntent(R.id.notification_player_ff, ffIntent);
            notification = builder.setContent(smallContentView).build();
            // The big layout is attached after build, since the builder here only sets the small
            // content.
            notification.bigContentView = bigContentView;
        }
        // show notification
        startForeground(1, notification);
    }

    /**
     * Transmits a message to the App Widget to update the view.
     */
    private void broadcastWidgetUpdate() {
        // Sent as an explicit broadcast to the widget provider with a custom action.
        sendBroadcast(new Intent(this, SimpleWidgetProvider.class)
                .setAction("br.jm.podcasts.ACTION_MANUAL_UPDATE"));
    }

    /**
     * Updates remote control state and metadata
     */
    final void updateMediaSession() {
        // configure media button
        MediaButtonHelper.registerMediaButtonReceiver(audioManager, mediaButtonReceiver);
        // build the remote control client
        if (mediaSession == null) {
            // The client is created only once; its media-button PendingIntent targets
            // MusicIntentReceiver.
            Intent mbIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mbIntent.setComponent(mediaButtonReceiver);
            mediaSession = new RemoteControlClientWrapper(PendingIntent.getBroadcast(
                    this, 0, mbIntent, 0));
            RemoteControlHelper.registerClient(audioManager, mediaSession);
        }
        // Always reports playing here; onPaused and onStopped later change the state.
        mediaSession.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        // Previous and next are advertised, which MusicIntentReceiver turns into rewind and fast
        // forward.
        mediaSession.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
        // The duration may be 0 until onDurationChanged fills it in from the provider.
        mediaSession.editMetadata(true)
                .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, podcastArtist)
                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentEpisode.getTitle())
                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, podcastTitle)
                .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, currentEpisode.getDuration())
                .apply();
    }

    /**
     * Attempts to connect to a Cast device.
     *
     * @param extras an arguments bundle.
     */
    private void startCastSession(Bundle extras) {
        // A new client is built only when none exists or it is neither connected nor connecting.
        // Otherwise the request is ignored.
        if (castApiClient == null || !castApiClient.isConnected() && !castApiClient.isConnecting()) {
            // The device, and the options built from it with castMediaListener, are fixed for the
            // lifetime of this client.
            castDevice = CastDevice.getFromBundle(extras);
            com.google.android.gms.cast.Cast.CastOptions.Builder castOptions = com.google.android.gms.cast.Cast.CastOptions.builder(castDevice,
                    castMediaListener);
            castApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(this)
                    .addApi(com.google.android.gms.cast.Cast.API, castOptions.build())
                    .addConnectionCallbacks(castCallbacks)
                    .addOnConnectionFailedListener(castConnectionFailedListener)
                    .build();
            // Connecting is asynchronous; the outcome arrives through castCallbacks or
            // castConnectionFailedListener.
            castApiClient.connect();
        }
    }

    /**
     * Invokes a switch from a playback operating in a Cast device to the one
     * handled by the local device.
     */
    final void switchToLocalPlayback() {
        // The state is captured first because switchPlayer stops the old provider. Only a Cast
        // session that was already stopped also ends the service.
        boolean playerStopped = playbackController.getState() == 6;
        Playback oldPlayer = playbackController;
        switchPlayer(new LocalPlayback(this), false);
        // The old provider is passed along because it owns the media channel that must be
        // released.
        stopCastSession(oldPlayer);
        if (playerStopped) {
            stopSelf();
        }
    }

    /**
     * Initiates the stopping of the current Cast session.
     *
     * @param oldPlayer A {@link Playback} instance holding the associated media channel.
     */
    private void stopCastSession(Playback oldPlayer) {
        // With no client there is nothing to disconnect, but the fields and saved preferences
        // below are still reset.
        if (castApiClient != null) {
            if (castApplicationStarted) {
                // The receiver app is stopped only over a live or pending connection, yet the
                // started flag is cleared in any case.
                if (castApiClient.isConnected() || castApiClient.isConnecting()) {
                    // stop application
                    com.google.android.gms.cast.Cast.CastApi.stopApplication(castApiClient, castSessionId);
                    // release media channel
                    ((CastPlayback) oldPlayer).destroyMediaChannel();
                    castApiClient.disconnect();
                }
                castApplicationStarted = false;
            }
            // Listeners are removed before the client is dropped, so it cannot call back into this
            // service later.
            castApiClient.unregisterConnectionCallbacks(castCallbacks);
            castApiClient.unregisterConnectionFailedListener(castConnectionFailedListener);
            castApiClient = null;
        }
        castDevice = null;
        castConnectionSuspended = false;
        castSessionId = null;
        // clear cast session params from shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // apply() writes asynchronously; the keys only need to be gone before the next session is
        // restored.
        prefs.edit()
                .remove("cast_route")
                .remove("cast_session")
                .apply();
    }

    /**
     * Switches between local and Cast-receiver playback
     */
    final void switchPlayer(Playback playback, final boolean switchSync) {
        // The state and position are read before the old provider is stopped. The position is
        // copied to the episode and to the new provider, and the new provider gets a PendingAction
        // built with the old state and switchSync.
        int oldState = this.playbackController.getState();
        int position = this.playbackController.getPosition();
        if (currentEpisode != null) {
            currentEpisode.setPosition(position);
        }
        this.playbackController.stop(false);
        this.playbackController = playback;
        this.playbackController.setCallback(this);
        this.playbackController.setPosition(position);
        this.playbackController.setStatusCallback(new PendingAction(this,
                oldState, switchSync));
    }

    // playback management

    /**
     * Toggles playback on and off.
     */
    private void togglePlayback() {
        // 9: paused, 6: stopped
        if (playbackController.getState() == 9 ||
                playbackController.getState() == 6) {
            // Paused (9) and stopped (6) start playback; loading (7), playing (8) or any other
            // state pauses.
            play();
        } else {
            pause();
        }
    }

    /**
     * Plays an episode based on the following:
     * <p>
     * If playback is stopped, loads the first queued episode.
     * If none is queued, stops the provider.
     * If found and either the network is available or the episode is downloaded, plays it.
     * Else, shows a toast that it can't be played.
     * </p>
     * If playback is paused, resumes it.
     */
    private void play() {
        // From stopped, the first queued episode is loaded; a paused provider resumes with the
        // current fields; loading or playing is left alone.
        if (playbackController.getState() == 6) {
            int episodeId = QueueQueries.getFirstQueueEpisodeId(getContentResolver());
            // -1 means the queue is empty; the forced stop runs the provider's stop path even
            // though it is already stopped.
            if (episodeId != -1) {
                currentEpisode = EpisodeDao.getEpisode(getContentResolver(), episodeId);
                boolean isNetwork = NetworkUtils.isNetworkAvailable(this, false);
                // Without a network only downloaded episodes can be played; otherwise a toast is
                // shown and playback stops.
                if (!isNetwork && !currentEpisode.isSaved()) {
                    Toast.makeText(AppController.getInstance(), getString(R.string.cant_play_conn),
                            Toast.LENGTH_LONG).show();
                    broadcastWidgetUpdate();
                    stopProvider(true);
                } else {
                    // retrieve podcast title, artist and artwork URL
                    String[] info = PodcastQueries
                            .getPodcastInfo(getContentResolver(), currentEpisode.getPodcastId());
                    // getPodcastInfo's entries are title, artist and artwork URL, in that order.
                    podcastTitle = info[0];
                    podcastArtist = info[1];
                    podcastArtUrl = info[2];
                    loadEpisode();
                    broadcastWidgetUpdate();
                }
            } else {
                broadcastWidgetUpdate();
                stopProvider(true);
            }
        } else if (playbackController.getState() == 9) {
            playbackController.play(currentEpisode, podcastTitle, podcastArtist, podcastArtUrl);
        }
    }

    /**
     * Pauses playback if not stopped.
     */
    private void pause() {
        // A stopped provider is left untouched.
        if (playbackController.getState() != 6) {
            playbackController.pause();
        }
    }

    /**
     * Rewinds playback.
     */
    private void rewind() {
        int position = playbackController.getPosition();
        // Clamped at zero: position 10000 with rewindMs 15000 seeks to 0.
        if (position - rewindMs >= 0) {
            playbackController.seekTo(position - rewindMs);
        } else {
            playbackController.seekTo(0);
        }
    }

    /**
     * Fast forwards playback.
     */
    private void fastForward() {
        final int position = playbackController.getPosition();
        // Clamped to the duration: position 50000 with fastForwardMs 30000 in a 60000 ms episode
        // seeks to 60000.
        if (position + fastForwardMs <= currentEpisode.getDuration()) {
            playbackController.seekTo(position + fastForwardMs);
        } else {
            playbackController.seekTo(currentEpisode.getDuration());
        }
    }

    /**
     * Marks episode as finished.
     */
    private void finishEpisode() {
        // Lets the mark-finished button work even when no episode is loaded in memory.
        if (currentEpisode == null) { // fall back to the first queued episode
            int episodeId = QueueQueries.getFirstQueueEpisodeId(getContentResolver());
            if (episodeId != -1) {
                currentEpisode = EpisodeDao.getEpisode(getContentResolver(), episodeId);
            }
        }
        // The episode is cleared before stopping, and stopProvider(false) skips a provider that is
        // already stopped.
        if (currentEpisode != null) {
            cleanUpEpisode();
            currentEpisode = null;
            stopProvider(false);
        }
    }

    /**
     * Saves the position and stops playback.
     */
    final void stopPlayback() {
        // The position is saved to both the model and the database so playback can resume there
        // later.
        if (currentEpisode != null) {
            currentEpisode.setPosition(playbackController.getPosition());
            EpisodeDao.setPosition(getContentResolver(),
                    currentEpisode.getId(), playbackController.getPosition());
        }
        stopProvider(false);
    }

    /**
     * Stops the provider.
     *
     * @param force {@code true} to stop it even when it is already stopped.
     */
    private void stopProvider(boolean force) {
        // Without force, an already stopped provider is not stopped again.
        if (playbackController.getState() != 6
                || force) {
            playbackController.stop(true);
        }
    }

    /**
     * Seeks current playback to the specified position.
     *
     * @param intent the extra {@code position} specifies the new position
     *               in milliseconds.
     */
    private void seekTo(Intent intent) {
        // A missing "position" extra falls back to the current position.
        playbackController.seekTo(intent
                .getIntExtra("position",
                        playbackController.getPosition()));
    }

    /**
     * Loads the current {@link Episode} to be played.
     */
    private void loadEpisode() {
        startEpisodePlayback();
    }

    /**
     * Playback starts first, then the remote control and notification are refreshed. Artwork is
     * applied last because updateNotificationArt writes into the notification built just before;
     * with no cached artwork the notification stays without art.
     */
    private void startEpisodePlayback() {
        playbackController.play(currentEpisode, podcastTitle, podcastArtist, podcastArtUrl);
        // update remote control and notification
        updateMediaSession();
        updateNotification();
        // try to show the podcast image notification
        Bitmap logo = PodcastFileCache
                .loadArtwork(currentEpisode.getPodcastId(), true);
        if (logo != null)
            updateNotificationArt(logo);
    }

    private void cleanUpEpisode() {
        // The download is deleted only when the episode is saved and "pref_delete" is enabled; the
        // saved flag is cleared only if deletion succeeded, and the episode is always marked
        // played.
        if (currentEpisode.isSaved() && PreferenceManager
                .getDefaultSharedPreferences(this)
                .getBoolean("pref_delete", false)) {
            if (PodcastFileCache.deleteFile(currentEpisode.getTitle(), podcastTitle,
                    currentEpisode.getMediaUrl())) {
                EpisodeDao.setSaved(getContentResolver(), currentEpisode.getId(), false);
            }
        }
        // mark episode as played
        EpisodeDao.setPlayed(getContentResolver(), currentEpisode.getId(), true);
    }

    /**
     * Sends a progress update to the UI and schedules
     * the next one a second later.
     */
    final void scheduleProgressUpdate() {
        // Sends a code-4 position update immediately, then queues message 1 to run again one
        // second later.
        localBroadcastManager.sendBroadcast(new Intent("br.jm.podcasts.player.action.UPDATE_UI")
                .putExtra("code", 4)
                .putExtra("position", playbackController.getPosition()));
        // setup the next update message (message 1: progress update)
        Message msg = new Message();
        msg.what = 1;
        msg.obj = PlayerService.this;
        timerHandler.sendMessageDelayed(msg, 1000);
    }

    @Override
    public void onDurationChanged(int duration) {
        // Fills in the duration only when none is stored (0) and the provider knows it (not -1),
        // and persists it to the database.
        if (currentEpisode.getDuration() == 0 && duration != -1) {
            // update value on the local database
            currentEpisode.setDuration(duration);
            EpisodeDao.setDuration(getContentResolver(),
                    currentEpisode.getId(), duration);
        }
    }

    @Override
    public void onLoading() {
        // Code 7 tells the UI that the episode is loading.
        localBroadcastManager.sendBroadcast(new Intent("br.jm.podcasts.player.action.UPDATE_UI")
                .putExtra("code", 7));
    }

    /**
     * Refreshes the notification and foreground state, starts progress ticks, broadcasts code 8,
     * marks the remote control as playing, saves state 8 and updates the widget.
     */
    @Override
    public void onPlaying() {
        // update playback state and notification
        updatePlaybackState();
        // schedule progress and broadcast
        scheduleProgressUpdate();
        localBroadcastManager.sendBroadcast(new Intent("br.jm.podcasts.player.action.UPDATE_UI")
                .putExtra("code", 8));
        // update remote control state
        if (mediaSession != null) {
            mediaSession.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        }
        // save state to shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putInt("pref_service_state", 8).commit();
        // update widget if present
        broadcastWidgetUpdate();
    }

    @Override
    public void onPaused() {
        // Does nothing when no episode is loaded; otherwise saves the position and publishes state
        // 9 everywhere.
        if (currentEpisode != null) {
            currentEpisode.setPosition(playbackController.getPosition());
            EpisodeDao.setPosition(getContentResolver(),
                    currentEpisode.getId(), playbackController.getPosition());
            // update playback state and notification
            updatePlaybackState();
            // update remote control state
            if (mediaSession != null) {
                mediaSession.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            }
            // send a UI update message
            localBroadcastManager.sendBroadcast(new Intent("br.jm.podcasts.player.action.UPDATE_UI")
                    .putExtra("code", 9));
            // save state to shared preferences
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.edit().putInt("pref_service_state", 9).commit();
            broadcastWidgetUpdate();
        }
    }

    @Override
    public void onStopped() {
        // The position is saved before the provider's state is reported.
        if (currentEpisode != null) {
            currentEpisode.setPosition(playbackController.getPosition());
            EpisodeDao.setPosition(getContentResolver(),
                    currentEpisode.getId(), playbackController.getPosition());
        }
        if (mediaSession != null) {
            mediaSession.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A stop also clears any stored sleep-timer end, matching the removal of message 0 below.
        prefs.edit().putInt("pref_service_state", 6)
                .remove("timer_end")
                .commit();
        localBroadcastManager.sendBroadcast(new Intent("br.jm.podcasts.player.action.UPDATE_UI")
                .putExtra("code", 6));
        // update widget if present
        broadcastWidgetUpdate();
        // remove the timer
        timerHandler.removeMessages(0);
        // Passing true removes the notification along with the foreground state.
        stopForeground(true);
        // While a Cast provider is installed the service keeps running, so the Cast session
        // survives the stop.
        if (isLocalPlayback()) {
            stopSelf();
        }
    }

    @Override
    public void onCompleted() {
        // Ending 5000 ms or more before the duration counts as an interruption and keeps the
        // position; for example, duration 600000 with position 597000 leaves 3000, so the episode
        // counts as finished and the next queued one starts.
        if ((currentEpisode.getDuration() - playbackController.getPosition()) >= 5000) {
            stopPlayback();
        } else {
            cleanUpEpisode();
            int episodeId = QueueQueries.getFirstQueueEpisodeId(getContentResolver());
            if (episodeId != -1) {
                currentEpisode = EpisodeDao.getEpisode(getContentResolver(), episodeId);
                String[] info = PodcastQueries
                        .getPodcastInfo(getContentResolver(), currentEpisode.getPodcastId());
                podcastTitle = info[0];
                podcastArtist = info[1];
                podcastArtUrl = info[2];
                startEpisodePlayback();
            } else {
                // With the queue empty, every episode field is cleared and the provider is
                // force-stopped.
                currentEpisode = null;
                podcastArtist = null;
                podcastArtUrl = null;
                podcastTitle = null;
                stopProvider(true);
            }
        }
    }

    @Override
    public void onPositionChanged(int position) {
        // The stored position comes from the provider, while the broadcast uses the callback's
        // argument.
        currentEpisode.setPosition(playbackController.getPosition());
        EpisodeDao.setPosition(getContentResolver(),
                currentEpisode.getId(), playbackController.getPosition());
        // send a UI update message
        localBroadcastManager.sendBroadcast(new Intent("br.jm.podcasts.player.action.UPDATE_UI")
                .putExtra("code", 4)
                .putExtra("position", position));
    }

    @Override
    public void onError(@StringRes int stringId) {
        // -1 means the error has no message to show.
        if (stringId != -1) {
            Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBufferProgress(int percent) {
        // Code 5 carries the buffering percentage to the UI.
        localBroadcastManager.sendBroadcast(new Intent("br.jm.podcasts.player.action.UPDATE_UI")
                .putExtra("code", 5)
                .putExtra("percent", percent));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder.
        return binder;
    }
}
