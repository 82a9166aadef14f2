/*
 * Runs the app's main screen: a navigation drawer that swaps list fragments into the content
 * frame, an optional right pane for feeds and episodes, and a sliding-up panel that holds the
 * audio or video player. On creation it measures the screen, restores saved state, tries to
 * reselect a saved cast route and starts the all-podcasts loader. When that loader finishes it
 * fills podcastsById, starts one unplayed-count loader per podcast plus a queue-head loader, and
 * posts messages to MainHandler once every count has arrived. Playback requests reach
 * PlayerService as intents, and while a non-default media route is selected the volume keys are
 * sent there too. The drawer position, right-pane flag and player state are shared by the
 * navigation methods and saved across recreation, and podcastsById must be loaded before the
 * methods that read it run.
 */
package br.jm.podcasts.ui;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import br.jm.podcasts.AppController;
import br.jm.podcasts.data.DownloadQueue;
import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.data.EpisodesContract;
import br.jm.podcasts.data.PodcastQueries;
import br.jm.podcasts.data.PodcastsContract;
import br.jm.podcasts.data.QueueContract;
import br.jm.podcasts.free.R;
import br.jm.podcasts.media.PlayerService;
import br.jm.podcasts.model.Episode;
import br.jm.podcasts.model.Podcast;
import br.jm.podcasts.util.NetworkUtils;
import br.jm.podcasts.util.PodcastFileCache;
import br.jm.podcasts.util.SyncHelper;
import br.jm.podcasts.widget.SimpleWidgetProvider;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

/**
 * Declared abstract so that a subclass supplies removeAds, the action behind the remove-ads drawer
 * item; because the raw LoaderCallbacks type is used, onLoadFinished receives an Object and casts
 * it to a Cursor.
 */
public abstract class MainActivity2 extends AppCompatActivity implements LoaderManager.LoaderCallbacks,
        PanelController, EpisodeListCallbacks, SlidingUpPanelLayout.PanelSlideListener {

    // constants used to identify the loaders
    private static final int LOADER_ALL_PODCASTS = -1;
    private static final int LOADER_QUEUE_HEAD = -3;

    // constants used to identify messages sent to the handler
    static final int MSG_DEFAULT = 0;
    /**
     * Each of these messages carries this activity in Message.obj. onLoadFinished picks
     * VIEW_DOWNLOADS, VIEW_INTENT or DEFAULT only while drawerItemPosition is -1, picks
     * MAIN_FRAGMENT otherwise, and sends QUEUE_LOADED when the queue has a head row.
     */
    static final int MSG_QUEUE_LOADED = 1;
    static final int MSG_VIEW_DOWNLOADS = 2;
    static final int MSG_MAIN_FRAGMENT = 3;
    static final int MSG_VIEW_INTENT = 4;

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate; the two sides must use
     * the same keys.
     */
    private static final String KEY_CURRENT_REGION = "selectedRegion";
    private static final String KEY_RIGHT_FRAG_ATTACHED = "mIsRightFragAttached";
    private static final String KEY_DRAWER_ITEM_POSITION = "mDrawerItemPosition";
    private static final String KEY_PLAYER_EXPANDED = "playerExpanded";
    private static final String KEY_STATUS_BAR_COLOR = "statusBarColor";

    private static final String MAIN_FRAG_TAG = "main";
    private static final String PLAYER_TAG = "player";

    // variables to store the state of the activity
    private int drawerItemPosition;
    private int screenWidth;
    private int statusBarHeight;
    private int statusBarColor;
    /**
     * Holds -1 after the queue loader finds an empty queue, and 0 until that loader has reported.
     */
    int firstEpisodeId;
    /**
     * True while a fragment tagged "right" sits in the right frame; drawer navigation and
     * showMainFragment read it to decide whether that fragment must be removed.
     */
    private boolean rightFragAttached;
    /**
     * Mirrors the panel state: onPanelExpanded sets it, and onPanelCollapsed and onPanelHidden
     * clear it. setDragView reads it to keep the drag view hidden.
     */
    private boolean playerExpanded;
    private String selectedRegion;

    // UI elements
    private View dragView;
    private DrawerLayout drawerLayout;
    SlidingUpPanelLayout slidingPanel;

    // references to the fragments
    PodcastListFragment mainFragment;
    private SearchFragment searchFragment;

    // maps that store all the podcasts and the number of unplayed episodes of each podcast
    HashMap podcastsById;
    /**
     * Both maps are keyed by podcast _id. They are created on the first podcast load and cleared
     * rather than replaced on later loads, so the references handed out by the getters stay
     * current.
     */
    HashMap episodeCountsByPodcast;

    protected boolean twoPane;        // whether the layout is divided into two panes
    protected NavigationView navigationView;

    /**
     * Target of every message that onLoadFinished sends.
     */
    private MainHandler messageHandler;

    BroadcastReceiver unselectRouteReceiver;    // receives intents to unconnect from the route

    // media route provider data
    private MediaRouteSelector routeSelector;           // describes the supported media routes
    private CastRouteCallback routeCallback;            // receives callbacks from the media route provider
    long routeScanTime;                                 // when the saved route could not be restored
    MediaRouter mediaRouter;                            // manages the media routes

    /**
     * @return the {@code MediaRouteSelector}
     */
    public MediaRouteSelector getRouteSelector() {
        return routeSelector;
    }

    /**
     * If appropriate, checks the drawer item with the specified position
     * @param position item position
     */
    public void checkDrawerItem(int position) {
        // drawerItemPosition is -1 until a screen has been chosen, which the loader callbacks read
        // as "pick the start screen"; -2 means a screen was chosen with no item checked; 0 to 3
        // are the list items. position must be a valid menu index.
        if (drawerItemPosition == -1 || drawerItemPosition != position) {
            navigationView.getMenu().getItem(position).setChecked(true);
            drawerItemPosition = position;
        }
    }

    /**
     * Unchecks the drawer item with the specified position
     * @param position item position
     */
    public void uncheckDrawerItem(int position) {
        // Resets to -2 rather than -1, so a later loader result does not treat the activity as
        // freshly started and send it to the start screen.
        if (drawerItemPosition == position) {
            navigationView.getMenu().getItem(drawerItemPosition).setChecked(false);
            drawerItemPosition = -2;
        }
    }

    /**
     * Sets the reference to the search fragment
     * @param fragment search fragment
     */
    public void setSearchFragment(SearchFragment fragment) {
        searchFragment = fragment;
    }

    /**
     * Clears the reference to the search fragment
     */
    public void clearSearchFragment() {
        searchFragment = null;
    }

    /**
     * Sets the reference to the main fragment
     * @param fragment subscriptions fragment
     */
    public void setMainFragment(PodcastListFragment fragment) {
        mainFragment = fragment;
    }

    /**
     * @return the screen width in pixels
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * @return the map with (podcast id -> podcast) pairs
     */
    public HashMap getPodcastsById() {
        return podcastsById;
    }

    /**
     * @return the map with (podcast id -> number of episodes) pairs
     */
    public HashMap getEpisodeCountsByPodcast() {
        return episodeCountsByPodcast;
    }

    /**
     * @return the id of the first episode in the queue
     */
    public int getFirstEpisodeId() {
        return firstEpisodeId;
    }

    public boolean isTwoPane() {
        return twoPane;
    }

/* --------------------------------------------------------------------
 *                      FRAGMENT MANAGER METHODS
 * ------------------------------------------------------------------*/

    /**
     * Sends the given action to the player service
     * @param action player service action
     */
    @Override
    public void sendPlayerAction(String action) {
        // The intent carries only the action, so PlayerService gets no extras with it.
        startService(new Intent(this, PlayerService.class).setAction(action));
    }

    @Override
    public void setDragView(View view) {
        // The panel can only be dragged by a view once it is registered here. If playerExpanded
        // was restored as true, the view is hidden at once to match what onPanelExpanded does.
        dragView = view;
        slidingPanel.setDragView(dragView);
        if (playerExpanded) dragView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void collapse() {
        slidingPanel.setPanelState(PanelState.COLLAPSED);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public boolean isRightFragAttached() {
        return rightFragAttached;
    }

    public void setRightFragAttached(boolean rightFragAttached) {
        this.rightFragAttached = rightFragAttached;
    }

    /**
     * b must not be null. In two panes the episode goes into the right frame tagged "right"; only
     * an animated opening adds the showArrow flag and a back-stack entry, so Back returns to the
     * previous right pane. In one pane the episode replaces the main content under MAIN_FRAG_TAG
     * and is always put on the back stack.
     */
    public void showSecondaryFragment(Bundle b, boolean animate) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        EpisodeFragment eFrag = new EpisodeFragment();

        if (twoPane) {
            if (animate) {
                b.putBoolean("showArrow", true);
                ft.addToBackStack(null);
            }
            eFrag.setArguments(b);
            ft.replace(R.id.main_right_frame, eFrag, "right");
            rightFragAttached = true;
        } else {
            eFrag.setArguments(b);
            ft.addToBackStack(null).replace(R.id.main_content_frame, eFrag, MAIN_FRAG_TAG);
        }

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    /**
     * Shows podcast feed fragment
     * @param b Bundle with the feed arguments
     */
    public void showFeedFragment(Bundle b) {
        PodcastFragment frag = new PodcastFragment();
        frag.setArguments(b);

        // In one pane the feed replaces the main content and goes on the back stack, so Back
        // returns to the list it came from.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (twoPane) {
            // In two-pane a feed replaces whatever is in the right frame; the left pane keeps its
            // back stack, so search results stay beside the feed.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ft.replace(R.id.main_right_frame, frag, "right");
            rightFragAttached = true;
        } else
            ft.replace(R.id.main_content_frame, frag, MAIN_FRAG_TAG).addToBackStack(null);

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    /**
     * Shows empty state fragment
     * @param b bundle with the type of message to show
     */
    public void showEmptyStateFragment(Bundle b) {
        EmptyStateFragment est = new EmptyStateFragment();
        est.setArguments(b);

        // No back-stack entry is added, so Back does not return to the fragment that was replaced.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content_frame, est, MAIN_FRAG_TAG)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    /**
     * Selects the Popular item in the drawer
     */
    public void showPopularFragment() {
        // Index 3 is the entry that the menu_drawer_popular branch records as drawerItemPosition
        // 3.
        onDrawerItemSelected(navigationView.getMenu().getItem(3));
    }

    /**
     * Saves the activity state before destroying it
     * @param out to store the state variables
     */
    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);

        // These five values are what onCreate restores; statusBarColor also becomes the drawer's
        // status bar background after recreation.
        out.putBoolean(KEY_PLAYER_EXPANDED, playerExpanded);
        out.putString(KEY_CURRENT_REGION, selectedRegion);
        out.putInt(KEY_STATUS_BAR_COLOR, statusBarColor);
        out.putInt(KEY_DRAWER_ITEM_POSITION, drawerItemPosition);
        out.putBoolean(KEY_RIGHT_FRAG_ATTACHED, rightFragAttached);
    }

/* --------------------------------------------------------------------
 *                  ACTIVITY LIFECYCLE METHODS
 * ------------------------------------------------------------------*/

    /**
     * Initializes the activity and sets the basic variables.
     * Restores the saved state of the objects if a bundle is given.
     * @param savedState Bundle with the saved state
     */
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        AppController.getInstance().getTracker();

        // Created before any loader starts, so onLoadFinished always has a handler to post to.
        messageHandler = new MainHandler();

        // While this activity is in front, the hardware volume keys adjust the music stream unless
        // dispatchKeyEvent sends them to a remote route.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The layout must be set before the findViewById calls; whether the chosen layout contains
        // main_right_frame is what decides twoPane.
        setContentView(R.layout.activity_main);

        // determine if it's a two pane layout or not
        twoPane = findViewById(R.id.main_right_frame) != null;

        // get the screen size and set the art sizes relative to it
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;

        AppController controller = AppController.getInstance();
        // The art sizes are computed only while the controller has none stored. Single pane,
        // 1080x1920: minDim 1080, normal (int)(1080*0.83)=896, small (int)(1080*0.38)=410. Two
        // panes, 1600x2560: minDim 1600/7=228, normal (int)(912*0.83)=756, small
        // (int)(684*0.38)=259.
        if (controller.getArtNormal() == 0) {
            int minDim = Math.min(screenWidth, size.y);
            int artNormal;
            int artSmall;
            if (twoPane) {
                minDim = minDim / 7;
                artNormal = (int) ((minDim * 4) * 0.83);
                artSmall = (int) ((minDim * 3) * 0.38);
            } else {
                artNormal = (int) (minDim * 0.83);
                artSmall = (int) (minDim * 0.38);
            }
            controller.setArtSizes(artNormal, artSmall);
        }

        // restore the previous values
        if (savedState != null) {
            // After recreation the saved drawer position, right-pane flag, player state, region
            // and status bar colour replace the defaults.
            drawerItemPosition = savedState.getInt(KEY_DRAWER_ITEM_POSITION);
            rightFragAttached = savedState.getBoolean(KEY_RIGHT_FRAG_ATTACHED);
            playerExpanded = savedState.getBoolean(KEY_PLAYER_EXPANDED);
            selectedRegion = savedState.getString(KEY_CURRENT_REGION);
            statusBarColor = savedState.getInt(KEY_STATUS_BAR_COLOR);
        } else {
            drawerItemPosition = -1;        // default drawer position
            rightFragAttached = false;
            playerExpanded = false;
            selectedRegion = null;
        }

        statusBarHeight = 0;

        // get status bar height to properly position the right fragment header
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The system dimension is looked up by name only from Lollipop on; when it is missing
            // or the device is older, statusBarHeight stays 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // statusBarColor is 0 on a fresh start and the saved value after recreation.
        drawerLayout.setStatusBarBackgroundColor(statusBarColor);

        navigationView = (NavigationView) drawerLayout.findViewById(R.id.navigation_view);
        // Only real item positions are restored as checked; -1 and -2 mean no item is checked.
        if (drawerItemPosition >= 0)
            navigationView.getMenu().getItem(drawerItemPosition).setChecked(true);

        navigationView.setNavigationItemSelectedListener(new DrawerItemListener(this));

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.main_slider);
        // This activity receives onPanelSlide and onPanelStateChanged for the player panel.
        slidingPanel.addPanelSlideListener(this);

        SyncHelper.initSyncAccount();

        mediaRouter = MediaRouter.getInstance(getApplicationContext());
        // Create a route selector for the type of routes and control your app supports.
        routeCallback = new CastRouteCallback(this);
        // Only routes that support the Cast control category for the given application id match
        // this selector, and both restoreCastRoute and the route callback work with those routes.
        routeSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast("YOUR_CAST_APP_ID"))
                .build();
        // routeScanTime is cleared before restoreCastRoute, which sets it only when a saved route
        // id cannot be matched.
        routeScanTime = 0;
        restoreCastRoute();

        unselectRouteReceiver = new RouteReceiver(this);

        // start loading data
        getSupportLoaderManager().initLoader(LOADER_ALL_PODCASTS, null, this);
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    /**
     * Attempts to restore the chosen media route
     */
    private void restoreCastRoute() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // No saved id means no route is restored and routeScanTime stays 0.
        String id = pref.getString("cast_route", null);
        if (id != null) {
            MediaRouter.RouteInfo selected = null;
            // Routes are matched by id against those the router knows at this moment; a route not
            // yet discovered is not found.
            for (MediaRouter.RouteInfo r : mediaRouter.getRoutes()) {
                if (r.getId().equals(id)) {
                    selected = r;
                    break;
                }
            }
            if (selected != null) {
                // listen for route unselection
                LocalBroadcastManager.getInstance(this)
                        .registerReceiver(unselectRouteReceiver, new IntentFilter("br.jm.podcasts.action.UNSELECT_ROUTE"));
                // The unselect receiver is registered before the route is selected, and
                // PlayerService then gets a CAST action carrying the route's extras so playback
                // can follow the route.
                mediaRouter.selectRoute(selected);

                // start the routing service
                Intent i = new Intent(this, PlayerService.class)
                        .setAction("br.jm.podcasts.player.action.CAST").replaceExtras(selected.getExtras());
                startService(i);
            } else {
                // Records when the saved route could not be found.
                routeScanTime = new Date().getTime();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        // add callback for route changes
        mediaRouter.addCallback(routeSelector, routeCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);

        // dragView must already have been set through setDragView whenever the panel is expanded;
        // without this, a restart with an expanded panel would show the drag view over the player.
        if (slidingPanel.getPanelState() == PanelState.EXPANDED)
            dragView.setVisibility(View.INVISIBLE);

        // get preferences
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored version below 26 runs the upgrade steps and then stores 26, so they run once.
        // Version 0 means nothing was stored, and only the review timer is started; versions 1 to
        // 19 also get a loading value of 0 on podcasts whose loading is NULL. Versions 20 to 25
        // only record the new version.
        int prevVerCode = pref.getInt("pref_version_code", 0);
        if (prevVerCode < 26) {
            if (prevVerCode == 0) {
                // first time, just save the current date
                pref.edit().putLong("pref_last_rev_req", new Date().getTime()).apply();
            } else if (prevVerCode < 20) {
                // set the loading flag of podcasts that have none
                ContentValues values = new ContentValues();
                values.put("loading", 0);
                getContentResolver().update(PodcastsContract.podcastsUri, values, "loading IS NULL", null);
            }

            pref.edit().putInt("pref_version_code", 26).apply();
        } else if (pref.getBoolean("pref_didnt_review", true)) {
            // ask if enjoying the app
            long currentDate = new Date().getTime();
            // 86400000 ms is one day, so the dialog appears once at least three days have passed
            // since pref_last_rev_req. Each button and a cancel get their own listener built with
            // the same preferences and the current time.
            if (pref.getLong("pref_last_rev_req", 0) + (3 * 86400000) <= currentDate) {
                new AlertDialog.Builder(this).setTitle(R.string.enjoying_wond).setMessage(R.string.review_req)
                        .setPositiveButton(R.string.review, new ReviewRateListener(this, pref, currentDate))
                        .setNegativeButton(R.string.no, new ReviewDeclineListener(this, pref, currentDate))
                        .setNeutralButton(R.string.later, new ReviewLaterListener(this, pref, currentDate))
                        .setOnCancelListener(new ReviewCancelListener(this, pref, currentDate)).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The unselect receiver is registered only while a non-default route is selected; onStop
        // unregisters it under the same check.
        if (!mediaRouter.getSelectedRoute().getId().equals(mediaRouter.getDefaultRoute().getId()))
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(unselectRouteReceiver, new IntentFilter("br.jm.podcasts.action.UNSELECT_ROUTE"));

        mediaRouter.addCallback(routeSelector, routeCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    }

    @Override
    protected void onPause() {
        // The route callback is removed here only when the activity is finishing; onStop removes
        // it in every case and onStart and onResume add it back.
        if (isFinishing())
            mediaRouter.removeCallback(routeCallback);
        super.onPause();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        mediaRouter.removeCallback(routeCallback);
        // Uses the same test as onResume, so the receiver is unregistered only when it was
        // registered.
        if (!mediaRouter.getSelectedRoute().getId().equals(mediaRouter.getDefaultRoute().getId()))
            LocalBroadcastManager.getInstance(this).unregisterReceiver(unselectRouteReceiver);
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent in onLoadFinished still returns the intent that
        // launched the activity, not this one.
        String action = intent.getAction();

        if (action != null) {
            if (action.equals(Intent.ACTION_SEARCH)) {
                // The search query extra must be present, since it is trimmed directly. With no
                // SearchFragment registered, a new one is built from the trimmed query; otherwise
                // the registered fragment only gets the new query.
                if (searchFragment == null) {
                    Bundle b = new Bundle();
                    b.putString(SearchManager.QUERY, intent.getStringExtra(SearchManager.QUERY).trim());

                    SearchFragment sf = new SearchFragment();
                    sf.setArguments(b);
                    // The fragment change is posted to run after onNewIntent returns instead of
                    // being committed here.
                    new Handler().post(new ReplaceFragmentTask(this, sf));
                } else     // get the reference of the current SearchFragment
                    searchFragment.setQuery(intent.getStringExtra(SearchManager.QUERY).trim());
            } else if (action.equals("br.jm.podcasts.action.VIEW_DOWNLOADS"))
                new Handler().post(new CollapsePanelTask(this));
            else if (action.equals(Intent.ACTION_VIEW))
                handleViewIntent(intent.getData(), intent.getBooleanExtra("addToBackStack", false));
        }
    }

    /**
     * Shows the main fragment if there are no podcasts
     */
    public void showMainFragment() {
        // podcastsById must already have been built by onLoadFinished. Nothing happens while
        // podcasts exist; with none, the back stack is cleared, any right pane is removed and a
        // fresh PodcastListFragment fills the main frame.
        if (podcastsById.isEmpty()) {
            FragmentManager fm = getSupportFragmentManager();

            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            FragmentTransaction ft = fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (twoPane && rightFragAttached) {
                ft.remove(fm.findFragmentByTag("right"));
                rightFragAttached = false;
            }

            ft.replace(R.id.main_content_frame, new PodcastListFragment(), MAIN_FRAG_TAG).commit();
        }
    }

/* --------------------------------------------------------------------
 *                   LOADER CALLBACK METHODS
 * ------------------------------------------------------------------*/

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Returns null for an id that is neither of the two constants nor a key of podcastsById.
        Loader loader = null;
        Uri uri;

        switch (id) {
            case LOADER_ALL_PODCASTS:
                uri = PodcastsContract.podcastsUri;

                // available columns
                final String[] PODCASTS_COLUMNS = {
                        "_id",
                        "server_id",
                        "art",
                        "feed",
                        "title",
                        "artist",
                        "color_1",
                        "color_2",
                        "loading"
                };

                loader = new CursorLoader(this, uri, PODCASTS_COLUMNS, null, null, null);
                break;
            case LOADER_QUEUE_HEAD:
                uri = QueueContract.queueUri;
                final String[] QUEUE_COLUMNS = {
                        "episode_id"
                };

                // The sort string asks for only the queue row with the lowest item_order, which is
                // the head of the queue.
                loader = new CursorLoader(this, uri, QUEUE_COLUMNS, null, null, "item_order ASC LIMIT 1");
                break;
            default:
                // if is a podcast id, load the episode count
                if (podcastsById.containsKey(id)) {
                    uri = EpisodesContract.episodesUri;
                    final String[] EPISODE_COUNT = {
                            "count(*) AS count"
                    };
                    final String selection = "podcast = ? AND played = ?";
                    final String[] selectionArgs = {id + "", "0"};

                    loader = new CursorLoader(this, uri, EPISODE_COUNT, selection, selectionArgs, null);
                }
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The two constant ids are handled first; every other id is treated as a podcast count.
        Cursor cursor = (Cursor) data;
        Podcast podcast;

        switch (loader.getId()) {
            case LOADER_ALL_PODCASTS:
                // The maps are cleared instead of replaced, so earlier holders of the references
                // see the new data.
                if (podcastsById == null) {
                    podcastsById = new HashMap();
                    episodeCountsByPodcast = new HashMap();
                } else {
                    podcastsById.clear();
                    episodeCountsByPodcast.clear();
                }

                if (cursor.moveToFirst()) {
                    int id;
                    boolean updateAvailable = false;

                    do {
                        id = cursor.getInt(cursor.getColumnIndex("_id"));

                        // Only the value 1 marks a podcast as loading; any other value counts as
                        // not loading.
                        int loading = cursor.getInt(cursor.getColumnIndex("loading"));
                        if (loading == 1) {
                            loading = 1;
                            if (!updateAvailable) updateAvailable = true;
                        } else
                            loading = 0;

                        // create new Podcast and store it
                        podcast = new Podcast(id,
                                cursor.getString(cursor.getColumnIndex("server_id")),
                                cursor.getString(cursor.getColumnIndex("title")),
                                cursor.getString(cursor.getColumnIndex("artist")),
                                cursor.getString(cursor.getColumnIndex("art")),
                                cursor.getString(cursor.getColumnIndex("feed")),
                                cursor.getInt(cursor.getColumnIndex("color_1")),
                                cursor.getInt(cursor.getColumnIndex("color_2")), loading == 1);

                        podcastsById.put(id, podcast);
                    } while (cursor.moveToNext());

                    // One resumeSubscriptions call covers all podcasts still marked loading, and
                    // it is made only when the network is available.
                    if (updateAvailable && NetworkUtils.isNetworkAvailable(this, false)) {
                        AppController.getInstance().resumeSubscriptions();
                    }

                    // get episode counts for each podcast
                    for (Podcast e : (Collection<Podcast>) podcastsById.values()) {
                        Bundle args = new Bundle();
                        args.putInt("id", e.getId());
                        getSupportLoaderManager().initLoader(e.getId(), args, this);
                    }

                    // get first episode of the queue
                    getSupportLoaderManager().initLoader(LOADER_QUEUE_HEAD, null, this);
                } else if (drawerItemPosition == -1) {
                    String action = getIntent().getAction();
                    if (action != null && action.equals("br.jm.podcasts.action.VIEW_DOWNLOADS")) {
                        Message msg = new Message();
                        msg.obj = this;
                        msg.what = MSG_VIEW_DOWNLOADS;
                        messageHandler.sendMessage(msg);
                    } else if (action != null && action.equals(Intent.ACTION_VIEW)) {
                        Message msg = new Message();
                        msg.obj = this;
                        msg.what = MSG_VIEW_INTENT;
                        messageHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.obj = this;
                        msg.what = MSG_DEFAULT;
                        messageHandler.sendMessage(msg);
                    }
                } else if (mainFragment != null) {
                    Message msg = new Message();
                    msg.obj = this;
                    msg.what = MSG_MAIN_FRAGMENT;
                    messageHandler.sendMessage(msg);
                }
                break;
            case LOADER_QUEUE_HEAD:
                // An empty queue leaves firstEpisodeId at -1 and sends no message.
                if (cursor.moveToFirst()) {
                    firstEpisodeId = cursor.getInt(cursor.getColumnIndex("episode_id"));

                    Message msg = new Message();
                    msg.obj = this;
                    msg.what = MSG_QUEUE_LOADED;
                    messageHandler.sendMessage(msg);
                } else
                    firstEpisodeId = -1;
                break;
            default:
                // check if it's a podcast id
                if (podcastsById.containsKey(loader.getId())) {
                    if (cursor.moveToFirst())
                        episodeCountsByPodcast.put(loader.getId(), cursor.getInt(0));

                    // Once every podcast has a count, the same start-screen choice as the empty
                    // case is made. The maps keep that size afterwards, so each later count update
                    // for a podcast also sends the message again.
                    if (episodeCountsByPodcast.size() == podcastsById.size()) {
                        if (drawerItemPosition == -1) {
                            String action = getIntent().getAction();
                            if (action != null && action.equals("br.jm.podcasts.action.VIEW_DOWNLOADS")) {
                                Message msg = new Message();
                                msg.obj = this;
                                msg.what = MSG_VIEW_DOWNLOADS;
                                messageHandler.sendMessage(msg);
                            } else if (action != null && action.equals(Intent.ACTION_VIEW)) {
                                Message msg = new Message();
                                msg.obj = this;
                                msg.what = MSG_VIEW_INTENT;
                                messageHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.obj = this;
                                msg.what = MSG_DEFAULT;
                                messageHandler.sendMessage(msg);
                            }
                        } else if (mainFragment != null) {
                            Message msg = new Message();
                            msg.obj = this;
                            msg.what = MSG_MAIN_FRAGMENT;
                            messageHandler.sendMessage(msg);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // nothing
    }

/* --------------------------------------------------------------------
 *                      DATA FETCH AND RELATED METHODS
 * ------------------------------------------------------------------*/

    /**
     * Handles "VIEW" intents and displays the feed fragment for the given uri
     */
    void handleViewIntent(Uri uri, boolean addToBackStack) {
        // uri must not be null. The host, path and query are read once and used to rebuild the
        // feed address.
        String scheme = uri.getScheme();    // get the scheme
        String host = uri.getHost();        // get the host
        String path = uri.getPath();        // get the path
        String params = uri.getQuery();     // get parameters

        // A URI without a host cannot name a feed; after the toast the podcasts list is selected,
        // but only when no screen has been chosen yet.
        if (host == null) {         // couldn't determine the host name
            Toast.makeText(this, R.string.podcast_not_found, Toast.LENGTH_SHORT).show();
            if (drawerItemPosition == -1)
                onDrawerItemSelected(navigationView.getMenu().getItem(0));
        } else {
            if (!scheme.startsWith("http"))
                scheme = "http://" + uri.getAuthority() + path;
            else
                scheme = scheme + "://" + uri.getAuthority() + path;

            if (params != null && !params.trim().isEmpty())
                scheme += ("?" + params);

            // Setting -2 marks a screen as chosen, so a loader result arriving later does not send
            // the activity to the start screen.
            if (drawerItemPosition == -1) drawerItemPosition = -2;
            Bundle bundle = new Bundle();
            bundle.putString("feed", scheme);
            PodcastFragment pf = new PodcastFragment();
            pf.setArguments(bundle);

            // In one pane the feed replaces the main content, and goes on the back stack only when
            // the intent asked for it. In two panes the left pane gets a fresh podcast list and
            // the feed goes to the right frame, with no back-stack entry.
            if (!isTwoPane()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.main_content_frame, pf);
                if (addToBackStack)
                    ft.addToBackStack(null);
                ft.commit();
            } else {
                setRightFragAttached(true);
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content_frame, new PodcastListFragment())
                        .replace(R.id.main_right_frame, pf, "right").commit();
            }
        }
    }

    /**
     * Responds to the selection of an item in the drawer
     * @param item drawer item
     */
    public void onDrawerItemSelected(MenuItem item) {
        // refresh the main fragment or load a fragment with the selected list
        Fragment frag = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment currently in the main frame decides, for some items, whether choosing the
        // item again only closes the drawer.
        Fragment shown = fragmentManager.findFragmentById(R.id.main_content_frame);

        switch (item.getItemId()) {
            // podcastsById must already be loaded for this branch.
            case R.id.menu_drawer_podcasts:
                // Choosing the item whose screen is shown (the list, or the empty state while
                // there are no podcasts) only closes the drawer. The fragment is not rebuilt and
                // the back stack is kept.
                if (drawerItemPosition == 0 && (podcastsById.isEmpty() ? shown instanceof EmptyStateFragment
                        : shown instanceof PodcastListFragment)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    return;
                }
                item.setChecked(true);
                if (podcastsById.isEmpty()) {
                    Bundle b = new Bundle();
                    b.putInt("from", 0);
                    frag = new EmptyStateFragment();
                    frag.setArguments(b);
                } else {
                    frag = new PodcastListFragment();
                }
                drawerItemPosition = 0;
                break;
            case R.id.menu_drawer_lists:
                // Choosing Lists again only closes the drawer when MyListFragment is the fragment
                // shown; otherwise a new one is built.
                if (drawerItemPosition == 1 && shown instanceof MyListFragment) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    return;
                }
                item.setChecked(true);
                frag = new MyListFragment();
                drawerItemPosition = 1;
                break;
            case R.id.menu_drawer_downloads:
                // Downloads and Popular are compared by drawer position only, so choosing them
                // again never rebuilds the fragment.
                if (drawerItemPosition == 2) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    return;
                }
                item.setChecked(true);
                frag = new DownloadsFragment();
                drawerItemPosition = 2;
                break;
            case R.id.menu_drawer_popular:
                if (drawerItemPosition == 3) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    return;
                }
                item.setChecked(true);
                frag = new PopularFragment();
                drawerItemPosition = 3;
                break;
            // Settings and remove-ads leave before any fragment or drawer position changes.
            case R.id.menu_drawer_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return;
            case R.id.menu_drawer_remove_ads:
                removeAds();
                return;
        }

        // The whole back stack is cleared, so Back after a drawer switch leaves the activity
        // instead of returning to the earlier screen.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentTransaction ft = fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE);

        // In two panes any right fragment is removed in the same transaction as the main
        // replacement, and the flag is cleared to match.
        if (twoPane && rightFragAttached) {
            ft.remove(fragmentManager.findFragmentByTag("right"));
            rightFragAttached = false;
        }

        ft.replace(R.id.main_content_frame, frag, MAIN_FRAG_TAG).commit();
        drawerLayout.closeDrawer(GravityCompat.START);
    }

/* --------------------------------------------------------------------
 *                      SLIDING PANEL METHODS
 * ------------------------------------------------------------------*/

    /**
     * Fades the drag view while the panel is sliding
     * @param panel sliding panel
     * @param slideOffset sliding amount: 0.0 -> collapsed, 1.0 -> expanded
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // The drag view is made visible first, since onPanelExpanded hides it.
        if (dragView != null) {
            if (dragView.getVisibility() != View.VISIBLE)
                dragView.setVisibility(View.VISIBLE);
            // The alpha is 1 when the panel is collapsed and reaches 0 once it is a fifth open.
            // For slideOffset 0.1: 5*0.9-4 = 0.5; for 0.2 and above the result is clamped to 0.
            float alpha = clamp(5f * clamp(1f - slideOffset, 0f, 1f) - 4f, 0f, 1f);
            dragView.setAlpha(alpha);
        }
    }

    /**
     * Returns value limited to the range [min, max].
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(Math.min(value, max), min);
    }

    @Override
    public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
        // Each panel state goes to its own handler; any other state is ignored.
        if (newState == PanelState.COLLAPSED) onPanelCollapsed(panel);
        else if (newState == PanelState.EXPANDED) onPanelExpanded(panel);
        else if (newState == PanelState.ANCHORED) onPanelAnchored(panel);
        else if (newState == PanelState.HIDDEN) onPanelHidden(panel);
    }

    public void onPanelCollapsed(View panel) {
        playerExpanded = false;
        // The drawer can be swiped again once the player is collapsed.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerLayout.invalidate();
    }

    public void onPanelExpanded(View panel) {
        playerExpanded = true;
        // While the player fills the screen the drag view is hidden and the drawer is locked
        // closed, so a swipe cannot open it over the player.
        dragView.setVisibility(View.INVISIBLE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void onPanelAnchored(View panel) { /* nothing */ }

    public void onPanelHidden(View panel) {
        // The drawer is unlocked but not invalidated here, unlike in onPanelCollapsed.
        playerExpanded = false;
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, then collapses an expanded player, and only then uses
        // the default behaviour.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else if (slidingPanel.getPanelState() == PanelState.EXPANDED)
            slidingPanel.setPanelState(PanelState.COLLAPSED);
        else super.onBackPressed();
    }

    /**
     * Plays an episode if can be played, won't play otherwise
     * @param pos episode to play
     */
    public void playEpisode(int pos) {
        // get the information of the episode whose selection has originated this call
        Episode e = EpisodeDao.getEpisode(getContentResolver(), pos);
        // The podcast info array is read as title at index 0, artist at 1 and art URL at 2, both
        // here and in addEpisodeToService.
        String[] podcast = PodcastQueries.getPodcastInfo(getContentResolver(), e.getPodcastId());

        // Episodes not saved are streamed at once. Saved episodes are played from the file that
        // PodcastFileCache builds from the episode title, podcast title and media URL.
        if (!e.isSaved())        // play online, just add the episode to the queue and prepare to play
            startEpisodePlayback(e, podcast);
        else {
            // check if local file exists
            String filePath = PodcastFileCache.buildFilePath(e.getTitle(), podcast[0], e.getMediaUrl());
            // A saved episode whose file is gone is first marked as not saved in both the store
            // and the object. The user is then offered streaming when the network is up, offered
            // the download when the episode is in the download queue, or only told that it cannot
            // be played.
            if (!new File(filePath).exists()) {      // file was deleted
                EpisodeDao.setSaved(getContentResolver(), e.getId(), false);
                e.setSaved(false);

                if (NetworkUtils.isNetworkAvailable(this, false)) {    // let's stream it
                    new AlertDialog.Builder(this).setTitle(R.string.media_file)
                            .setMessage(getString(R.string.ep_deleted_want_stream, e.getTitle()))
                            .setPositiveButton(R.string.yes, new StreamEpisodeDialogListener(this, e, podcast))
                            .setNegativeButton(R.string.cancel, null).show();
                } else if (DownloadQueue.getQueuedEpisodeIds(getContentResolver()).contains(e.getId())) {
                    new AlertDialog.Builder(this).setTitle(R.string.media_file)
                            .setMessage(getString(R.string.ep_deleted_want_down, e.getTitle()))
                            .setPositiveButton(R.string.yes, new EpisodeDialogClickListener(this, e, podcast))
                            .setNegativeButton(R.string.cancel, null).show();
                } else {
                    new AlertDialog.Builder(this).setTitle(R.string.media_file)
                            .setMessage(getString(R.string.ep_deleted_no_conn, e.getTitle()))
                            .setPositiveButton(android.R.string.ok, null).show();
                }
            } else {
                startEpisodePlayback(e, podcast);
            }
        }
    }

    /**
     * Starts the playback of the episode
     * @param e Episode object
     * @param podcast podcast attributes
     */
    private void startEpisodePlayback(Episode e, String[] podcast) {
        // Only unsaved episodes need the network. When it is down, the user gets a toast and the
        // widget gets a manual update broadcast instead of playback.
        if (!NetworkUtils.isNetworkAvailable(this, false) && !e.isSaved()) {      // can't play: no conn
            Toast.makeText(this, getString(R.string.cant_play_conn), Toast.LENGTH_LONG).show();

            Intent intent = new Intent(this, SimpleWidgetProvider.class)
                    .setAction("br.jm.podcasts.ACTION_MANUAL_UPDATE");
            sendBroadcast(intent);
        } else
            addEpisodeToService(e, podcast);
    }

    /**
     * Starts the PlayerFragment (or the VideoPlayerFragment, depending on the media type) and
     * collapses the sliding panel
     * @param mediaType 0 for audio, any other value for video
     */
    public void showPlayerAndCollapse(int mediaType) {
        // The player fragment is replaced before the panel is collapsed, so the collapsed panel
        // shows the new player.
        showPlayer(mediaType);
        slidingPanel.setPanelState(PanelState.COLLAPSED);
    }

    /**
     * Starts the PlayerFragment (or the VideoPlayerFragment, depending on the media type)
     * @param mediaType 0 for audio, any other value for video
     */
    @Override
    public void showPlayer(int mediaType) {
        // Media type 0 selects the audio player fragment; any other value selects the video one.
        // Both use PLAYER_TAG and replace whatever is in the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_player_container, mediaType == 0 ? new PlayerFragment() : new VideoPlayerFragment(),
                        PLAYER_TAG).commit();
    }

    /**
     * Sends the episode to be added to the current queue in the player service
     * @param e episode
     * @param podcast podcast details
     */
    void addEpisodeToService(Episode e, String[] podcast) {
        // The podcast array must hold at least three entries, and the Episode is passed whole as
        // an extra.
        Intent intent = new Intent(this, PlayerService.class).setAction("br.jm.podcasts.player.action.ADD_EPISODE");
        intent.putExtra("episode", e);
        intent.putExtra("podcastTitle", podcast[0]);
        intent.putExtra("podcastArtist", podcast[1]);
        intent.putExtra("podcastArtUrl", podcast[2]);
        startService(intent);
    }

    /**
     * Removes the right fragment in two pane layouts, otherwise goes back or finishes the activity
     */
    public void navigateUp() {
        FragmentManager fm = getSupportFragmentManager();
        // In two panes the right fragment is removed whatever the back stack holds. In one pane
        // the activity finishes when the back stack is empty and pops one entry otherwise.
        if (isTwoPane()) {
            fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .remove(getSupportFragmentManager().findFragmentByTag("right")).commit();
            rightFragAttached = false;
        } else if (fm.getBackStackEntryCount() == 0) {
            finish();
        } else {
            fm.popBackStack();
        }
    }

    /**
     * Hides the sliding panel and removes the player fragment
     */
    @Override
    public void hidePlayer() {
        // The panel is hidden, and whatever fragment is in the player container is then removed
        // without a transition.
        slidingPanel.setPanelState(PanelState.HIDDEN);
        getSupportFragmentManager().beginTransaction()
                .remove(getSupportFragmentManager().findFragmentById(R.id.main_player_container))
                .setTransition(FragmentTransaction.TRANSIT_NONE).commit();
    }

    /**
     * While a remote route is selected, the volume keys are sent to the player service
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // For volume keys on a remote route handled stays true for both key down and key up, but
        // only key down sends an intent, so one press changes the remote volume once and the local
        // stream not at all.
        boolean handled = true;
        int action = event.getAction();

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!mediaRouter.getSelectedRoute().getId().equals(mediaRouter.getDefaultRoute().getId())) {
                    if (action == KeyEvent.ACTION_DOWN)
                        startService(new Intent(this, PlayerService.class)
                                .setAction("br.jm.podcasts.player.action.VOLUME_UP"));
                    break;
                }
                handled = super.dispatchKeyEvent(event);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!mediaRouter.getSelectedRoute().getId().equals(mediaRouter.getDefaultRoute().getId())) {
                    if (action == KeyEvent.ACTION_DOWN)
                        startService(new Intent(this, PlayerService.class)
                                .setAction("br.jm.podcasts.player.action.VOLUME_DOWN"));
                    break;
                }
                handled = super.dispatchKeyEvent(event);
                break;
            default:
                handled = super.dispatchKeyEvent(event);
                break;
        }

        return handled;
    }

    /**
     * Called by the remove-ads drawer item; onDrawerItemSelected returns right after it without
     * changing fragments.
     */
    protected abstract void removeAds();
}
