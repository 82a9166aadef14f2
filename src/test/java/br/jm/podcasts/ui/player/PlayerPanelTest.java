/*
 * Exercises the player in MainActivity's sliding panel against a real PlayerService from
 * PlayerTestBase. queueEpisode is called before startActivity, which starts the service, registers
 * its binder for bindService and builds the activity. Robolectric only records started services,
 * so await and pump forward each intent for PlayerService to onStartCommand while idling the
 * looper. idleFor advances the player's clock, frames draws the window so animations and the
 * panel's slide move on, and positions and playback states are read straight from the service.
 */
package br.jm.podcasts.ui.player;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.data.QueueContract;
import br.jm.podcasts.data.QueueQueries;
import br.jm.podcasts.free.R;
import br.jm.podcasts.media.PlayerService;
import br.jm.podcasts.media.PlayerTestBase;
import br.jm.podcasts.ui.MainActivity;
import br.jm.podcasts.ui.PlayerFragment;
import br.jm.podcasts.ui.QueueFragment;
import br.jm.podcasts.ui.VideoPlayerFragment;
import br.jm.podcasts.util.PodcastFileCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player in MainActivity's sliding panel, bound to a real PlayerService that runs what the panel starts. */
public class PlayerPanelTest extends PlayerTestBase {

    /**
     * Set by startActivity; every view helper reads through it.
     */
    private MainActivity activity;
    /**
     * The size the window is measured and drawn at, and the bound onScreen checks against;
     * startSideways swaps it to 800 by 480 before the activity starts.
     */
    private int width = 480, height = 800;

    private void startActivity() {
        // The binder is registered before the activity is built, so any bind made during setup()
        // receives this service.
        startService();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, PlayerService.class), service.onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An episode title in the player fragment means the queue head has loaded.
        await(() -> player() != null && player().getView() != null && text(R.id.player_episode).length() > 0);
        // The panel slides out of hiding over a few drawn frames.
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.main_slider);
        // At most 100 frames, 1.6 s of clock; the loop stops once the panel is neither hidden nor
        // mid-slide.
        for (int i = 0; i < 100 && (panel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN
                || panel.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING); i++) {
            frames(1);
        }
        assertNotEquals(SlidingUpPanelLayout.PanelState.HIDDEN, panel.getPanelState());
    }

    /** Draws n frames 16 ms apart, so animations and the panel's slide run. */
    private void frames(int n) {
        View root = activity.getWindow().getDecorView();
        // One bitmap serves every frame, and its pixels are never read.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < n; i++) {
            idleFor(16);
            // Measuring and laying out at the fixed size each frame lets changes from the previous
            // frame take effect before drawing.
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            root.draw(new Canvas(bitmap));
        }
    }

    /** Hands the intents the app started to the service, as the system would, and lets the loaders post back. */
    private void pump() {
        // An always-true condition returns after the minimum rounds await always runs.
        await(() -> true);
    }

    private void await(BooleanSupplier condition) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int n = 0; n < 500; n++) {
            idleFor(0);
            // A forwarded intent can start more, so the queue is re-read after each idle until it
            // is empty; intents for other services are consumed and dropped.
            for (Intent i; (i = app.getNextStartedService()) != null; idleFor(0)) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(PlayerService.class.getName())) {
                    // The start id is always 1 here.
                    service.onStartCommand(i, 0, 1);
                }
            }
            // The first five rounds always run, so await idles and forwards intents at least six
            // times before it can return.
            if (n >= 5 && condition.getAsBoolean()) return;
            try {
                Thread.sleep(20); // real time for the loaders' threads; the player's clock stays put
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // 500 rounds with 20 ms sleeps allow about ten seconds of real time before failing.
        throw new AssertionError("timed out");
    }

    private View view(int id) {
        return player().getView().findViewById(id);
    }

    private Fragment player() {
        // Null once the queue is cleared and the player is removed, which the clear test waits
        // for.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_player_container);
    }

    private void click(int id) {
        view(id).performClick();
        pump();
    }

    private void menu(int id) {
        Toolbar toolbar = (Toolbar) view(R.id.player_toolbar);
        // performIdentifierAction returns false when no item handles the id, so a missing menu
        // item fails here.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        pump();
    }

    private String text(int id) {
        return text(player().getView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void panelShowsTheQueueHeadAndItsControlsDriveTheService() {
        // queueEpisode returns the episode id; a third argument of 1, as used for "Clip", gives an
        // episode that gets the video player.
        int one = queueEpisode("One", 600000, 0);
        queueEpisode("Two", 600000, 0);
        PreferenceManager.setDefaultValues(context, R.xml.pref_playback, true); // as the Settings screen stores them
        startActivity();

        assertTrue(player() instanceof PlayerFragment);
        assertEquals("One", text(R.id.player_episode));
        assertEquals("Pod", text(R.id.player_mini_podcast));

        click(R.id.player_toggle);
        // 8 is the state the service reports after the toggle starts playback; below, 9 follows a
        // pause and 6 a stop.
        assertEquals(8, service.getPlaybackState());
        assertTrue(view(R.id.player_toggle).isSelected());
        idleFor(2000);
        // Two seconds of player clock move the seek bar to 2000, so its progress is in
        // milliseconds.
        assertEquals(2000, ((SeekBar) view(R.id.player_seekbar)).getProgress());

        click(R.id.player_miniplaypause);
        assertEquals(9, service.getPlaybackState());
        assertFalse(view(R.id.player_toggle).isSelected());

        seekWithBar(100000);
        assertEquals(100000, position());
        // From 100000, fast forward adds 30000 to reach 130000 and rewind takes back 15000 to
        // 115000; a long press on rewind goes to the start.
        click(R.id.player_fast_forward);
        assertEquals(130000, position());
        click(R.id.player_rewind);
        assertEquals(115000, position());
        view(R.id.player_rewind).performLongClick();
        pump();
        assertEquals(0, position());

        click(R.id.fab_star);
        assertTrue(EpisodeDao.getEpisode(resolver, one).isStarred());
        menu(R.id.menu_player_stop);
        assertEquals(6, service.getPlaybackState());
    }

    @Test
    public void markPlayedDeletesTheDownloadThenTheVideoHeadGetsTheVideoPlayerAndClearingHidesIt() throws Exception {
        int one = queueEpisode("One", 600000, 0);
        queueEpisode("Clip", 600000, 1);
        queueEpisode("Three", 600000, 0);
        EpisodeDao.setSaved(resolver, one, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file sits at the cache path for "One" in "Pod" with the test server's URL, so
        // marking the episode played while pref_delete is on must delete it.
        File file = new File(PodcastFileCache.buildFilePath("One", "Pod", http.url("/One.mp3")));
        assertTrue(file.createNewFile());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_delete", true).commit();
        startActivity();
        assertTrue(player() instanceof PlayerFragment);

        menu(R.id.menu_player_mark);
        assertFalse(file.exists());
        assertFalse(EpisodeDao.getEpisode(resolver, one).isSaved());
        assertTrue(EpisodeDao.getEpisode(resolver, one).isPlayed());
        // With One played, the head moves to "Clip", which is video, so the panel swaps in
        // VideoPlayerFragment.
        await(() -> player() instanceof VideoPlayerFragment && player().getView() != null
                && text(R.id.player_mini_episode).equals("Clip"));

        // Two entries: "no" keeps the head; one entry is cleared at once and the player goes away.
        menu(R.id.menu_player_clear);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pump();
        assertEquals(1, QueueQueries.countQueue(resolver));
        menu(R.id.menu_player_clear);
        // With only one entry left no dialog opens, so the count drops to 0 at once.
        assertEquals(0, QueueQueries.countQueue(resolver));
        await(() -> player() == null);
    }

    @Test
    public void videoPlaysOnTheSurfaceWithControlsThatHideAndComeBackOnTouch() {
        queueEpisode("Clip", 600000, 1);
        startActivity();
        assertTrue(player() instanceof VideoPlayerFragment);
        // Video playback must keep the screen on through the window flag.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        TextureView video = (TextureView) view(R.id.player_video);
        // Robolectric makes no real surface, so the listener is handed one by hand.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);

        click(R.id.player_toggle);
        assertEquals(8, service.getPlaybackState());
        View controls = view(R.id.player_video_controls);
        // 400 frames are 6.4 s of clock, enough for the controls to hide while playing; the 40
        // frames after the tap are 640 ms, enough for them to fade fully back.
        frames(400);
        assertEquals(View.INVISIBLE, controls.getVisibility());
        View container = view(R.id.player_video_container);
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        frames(40);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(1f, controls.getAlpha(), 0.01f);
    }

    @Test
    public void queuePaneListsTheRestAndTapsDragsAndSwipesChangeTheQueue() {
        int one = queueEpisode("One", 600000, 0);
        int two = queueEpisode("Two", 600000, 0);
        int three = queueEpisode("Three", 600000, 0);
        int four = queueEpisode("Four", 600000, 0);
        int five = queueEpisode("Five", 600000, 0);
        startActivity();
        menu(R.id.menu_player_queue);
        Fragment pane = player().getChildFragmentManager().findFragmentByTag("frag");
        assertTrue(pane instanceof QueueFragment);
        DynamicListView list = (DynamicListView) ((QueueFragment) pane).getListView();
        // 5 rows are the header plus the four episodes after the head.
        await(() -> list.getCount() == 5);
        frames(30);
        // Child 0 is the "Up next" header, so the episodes start at child 1.
        assertEquals(context.getString(R.string.up_next), text(list.getChildAt(0), R.id.header_text));
        assertEquals("Two", text(list.getChildAt(1), R.id.item_queue_episode));

        // Press and hold "Two", drag it below "Three" and let go.
        View row = list.getChildAt(1);
        // Drag and swipe both touch the row's vertical centre.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Twice the long-press timeout plus 200 ms makes the press count as held before the drag
        // begins.
        idleFor(ViewConfiguration.getLongPressTimeout() * 2 + 200);
        // Moves in 10-pixel steps down to one and a half row heights, drawing a frame after each
        // so the list follows the drag.
        for (int dy = 10; dy <= row.getHeight() * 3 / 2; dy += 10) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + dy);
            frames(1);
        }
        touch(list, MotionEvent.ACTION_UP, x, y + row.getHeight() * 3 / 2);
        frames(40);
        assertEquals(Arrays.asList(three, two, four, five), rest());

        // Swipe "Four" away.
        View fourth = list.getChildAt(3);
        // After the drag the children are header, Three, Two and Four, so child 3 is Four.
        float fy = fourth.getTop() + fourth.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 20, fy);
        // Moves from x 60 to 480 in 60-pixel steps 5 ms apart, the whole width of the 480-pixel
        // window, so the gesture counts as a swipe.
        for (int dx = 40; dx <= 460; dx += 60) {
            idleFor(5);
            touch(list, MotionEvent.ACTION_MOVE, 20 + dx, fy);
        }
        touch(list, MotionEvent.ACTION_UP, 470, fy);
        frames(40);
        assertEquals(Arrays.asList(three, two, five), rest());

        // Tap "Five": it plays now and heads the queue, the old head goes last.
        await(() -> list.getCount() == 4);
        // Four rows are the header plus Three, Two and Five, so position 3 is Five.
        frames(5);
        list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
        pump();
        assertEquals(five, service.getEpisodeId());
        assertEquals(8, service.getPlaybackState());
        // rest() skips the head, now Five, so One at the end shows the old head moved last.
        assertEquals(Arrays.asList(three, two, one), rest());
    }

    @Test
    public void theToolbarCastItemMovesPlaybackToTheDeviceAndThePhoneBringsItBack() {
        int one = queueEpisode("One", 600000, 0);
        startActivity();
        click(R.id.player_toggle);
        idleFor(5000);
        // About 5000 ms in; the receiver must go on from here.
        int local = position();
        MediaRouter router = MediaRouter.getInstance(context);
        // The last route is taken as the cast device, and the assert makes sure it is not the
        // phone's default route.
        MediaRouter.RouteInfo device = router.getRoutes().get(router.getRoutes().size() - 1);
        assertNotEquals(router.getDefaultRoute().getId(), device.getId());
        castTo(device.getName());
        assertFalse(service.isLocalPlayback());
        assertEquals(8, service.getPlaybackState());

        // The panel's buttons now drive the receiver, which goes on from the local position.
        idleFor(1000);
        click(R.id.player_toggle);
        assertEquals(9, service.getPlaybackState());
        assertFalse(view(R.id.player_toggle).isSelected());
        int castAt = position();
        // One second of clock passed on the receiver before the pause, so its position lies in
        // [local + 1000, local + 2000).
        assertTrue("goes on there from " + local + ": " + castAt, castAt >= local + 1000 && castAt < local + 2000);
        // The seek bar moves the paused receiver too.
        seekWithBar(castAt += 60000);
        // Adding 60000 to the paused receiver's position must move it exactly there.
        assertEquals(castAt, position());
        click(R.id.player_toggle);
        assertEquals(8, service.getPlaybackState());

        double volume = castVolume();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        pump();
        // One volume-up press raises the receiver's volume by 0.05; the down key, sent only as
        // ACTION_DOWN, lowers it back.
        assertEquals(volume + 0.05, castVolume(), 1e-9);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        pump();
        assertEquals(volume, castVolume(), 1e-9);

        idleFor(3000);
        // Three more seconds play on the receiver before the switch back to the phone, which ends
        // in state 6 with the receiver's position stored on the episode.
        castTo(router.getDefaultRoute().getName());
        assertTrue(service.isLocalPlayback());
        assertEquals(6, service.getPlaybackState());
        int saved = EpisodeDao.getEpisode(resolver, one).getPosition();
        assertTrue("keeps the position reached there: " + saved, saved >= castAt + 3000 && saved < castAt + 5000);
    }

    /** Drags the panel's seek bar to ms, as a finger does. */
    private void seekWithBar(int ms) {
        SeekBar seekBar = (SeekBar) view(R.id.player_seekbar);
        // Wrapping setProgress in the start and stop tracking callbacks reproduces a finger's
        // drag, which a bare setProgress call would not.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(seekBar);
        seekBar.setProgress(ms);
        seek.onStopTrackingTouch(seekBar);
        pump();
    }

    /** Taps the Cast button on the main screen's toolbar and picks the named route in the chooser it opens. */
    private void castTo(String route) {
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        Toolbar toolbar = (Toolbar) main.getView().findViewById(R.id.toolbar);
        View button = MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.menu_main_cast));
        assertTrue(button.isShown());
        button.performClick();
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        int at = 0;
        while (!choices.getItemAtPosition(at).toString().equals(route)) at++;
        choices.performItemClick(null, at, at);
        pump();
    }

    @Test
    public void theReceiverAppEndingUnselectsTheRouteAndPlaysLocally() {
        queueEpisode("One", 600000, 0);
        startActivity();
        MediaRouter router = MediaRouter.getInstance(context);
        // The route is selected straight on the MediaRouter rather than through the toolbar, so
        // only the session ending is under test.
        router.selectRoute(router.getRoutes().get(router.getRoutes().size() - 1));
        pump();
        assertFalse(service.isLocalPlayback());

        // Another sender launches its app on the device, which ends this app's session there.
        com.google.android.gms.common.api.GoogleApiClient other =
                new com.google.android.gms.common.api.GoogleApiClient.Builder(context).build();
        other.connect();
        pump();
        // Launching another application on the device through a second client ends this app's
        // session there.
        com.google.android.gms.cast.Cast.CastApi.launchApplication(other, "other");
        pump();
        assertEquals(router.getDefaultRoute().getId(), router.getSelectedRoute().getId());
        assertTrue(service.isLocalPlayback());
    }

    @Test
    public void goToPositionAndTheSleepTimerPresetsCustomAndCancel() {
        queueEpisode("One", 3600000, 0);
        startActivity();
        click(R.id.player_toggle);

        menu(R.id.menu_player_position);
        // The keys 2, 0, 0 go to 2:00, that is 120000 ms, within 500 ms.
        keypad("position", R.id.timer_2, R.id.timer_0, R.id.timer_0);
        assertEquals(120000, position(), 500);

        // Customized: 1m30s, then cancelled.
        menu(R.id.menu_player_timer);
        // Item 4 of the timer list is the custom entry, which opens the keypad tagged "timer".
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);
        pump();
        // The keys 1, 3, 0 set 1:30 and store timer_end in the default preferences until it is
        // cancelled.
        keypad("timer", R.id.timer_1, R.id.timer_3, R.id.timer_0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).contains("timer_end"));
        menu(R.id.menu_player_cancel_timer);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("timer_end"));
        // 91 s is past the cancelled 90 s timer, so playback must still be running.
        idleFor(91000);
        assertEquals(8, service.getPlaybackState());

        // The first preset, 10 minutes, stops playback then.
        menu(R.id.menu_player_timer);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        pump();
        // At 599 s the 10-minute timer has not fired; two more seconds pass 600 s and the service
        // has stopped.
        idleFor(599000);
        assertEquals(8, service.getPlaybackState());
        idleFor(2000);
        assertEquals(6, service.getPlaybackState());
    }

    /** Sideways: the mini bar's tap opens the player over the whole screen, whose play button starts the episode. */
    private void startSideways() {
        // The size is swapped before startActivity so that frames lays out at the landscape size
        // the tests' qualifiers ask for.
        width = 800;
        height = 480;
        startActivity();
        tap(view(R.id.player_drag_view));
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.main_slider);
        // Up to 100 frames for the panel to expand over the screen, then five more for the layout
        // to settle.
        for (int i = 0; i < 100 && panel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED; i++) frames(1);
        frames(5);
        // A video player is given its surface at 800 by 450 before its play button is tapped.
        if (player() instanceof VideoPlayerFragment) ((TextureView) view(R.id.player_video)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 800, 450);
        tap(view(R.id.player_toggle));
        pump();
        assertEquals(8, service.getPlaybackState());
    }

    /** The view's top and bottom in the window, asserted within the screen. */
    private int[] onScreen(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Fails unless the view is shown and lies wholly between the window's top and its height.
        assertTrue(v.isShown() && at[1] >= 0 && at[1] + v.getHeight() <= height);
        return new int[]{at[1], at[1] + v.getHeight()};
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void sidewaysTheAudioPlayerShowsTitlesNotesAndControlsAndItsSeekBarSeeks() {
        queueEpisode("One", 600000, 0);
        startSideways();
        assertEquals("One", text(R.id.player_episode));
        // The podcast title's bottom must be at or above the player frame's top, so the two do not
        // overlap.
        assertTrue(onScreen(view(R.id.player_podcast))[1] <= onScreen(view(R.id.player_frame))[0]);
        onScreen(player().getChildFragmentManager().findFragmentByTag("frag").getView().findViewById(R.id.episode_notes_text));
        int[] seekBar = onScreen(view(R.id.player_seekbar));
        // The seek bar's vertical centre must lie within 2 pixels of the buttons' top edge.
        assertEquals(onScreen(view(R.id.player_buttons))[0], (seekBar[0] + seekBar[1]) / 2, 2);

        tap(view(R.id.player_seekbar));
        pump();
        // The tap is expected to land at about half of the 600000 ms episode, 300000 within 6000.
        assertEquals(300000, position(), 6000);
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void sidewaysTheVideoFillsThePlayerAndItsSeekBarSeeks() {
        queueEpisode("Clip", 600000, 1);
        startSideways();
        // The video container must reach the window's bottom edge and span its full width.
        assertEquals(height, onScreen(view(R.id.player_video_container))[1]);
        assertEquals(width, view(R.id.player_video_container).getWidth());
        onScreen(view(R.id.player_seekbar));

        tap(view(R.id.player_seekbar));
        pump();
        assertEquals(300000, position(), 6000);
    }

    /** Types the keys on the keypad dialog the player shows under tag, then OK. */
    private void keypad(String tag, int... keys) {
        // The keypad is a child of the player fragment, found under the tag it was shown with.
        DialogFragment dialog = (DialogFragment) player().getChildFragmentManager().findFragmentByTag(tag);
        for (int key : keys) dialog.getView().findViewById(key).performClick();
        dialog.getView().findViewById(R.id.timer_ok).performClick();
        pump();
    }

    /** The queue's episode ids after its head, in order. */
    private List<Integer> rest() {
        List<Integer> ids = new ArrayList<>();
        // Sorted by item_order, the first row is the queue's head; moveToFirst lands on it and
        // each moveToNext then reads one entry after it, so a queue of one or none gives an empty
        // list.
        Cursor c = resolver.query(QueueContract.queueUri, new String[]{"episode_id"}, null, null, "item_order");
        c.moveToFirst();
        while (c.moveToNext()) ids.add(c.getInt(0));
        c.close();
        return ids;
    }
}
