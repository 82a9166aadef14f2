/*
 * Shows the episodes of user-defined lists under a toolbar spinner. Loader 0 reads every list's id
 * and name into the spinner; choosing one sets currentListId and restarts loader 1, which reads
 * that list's filter columns. handleCursor turns those filters into a SQL selection stored in
 * selection and selectionArgs, then starts loader 2, which loads up to 1000 matching episodes by
 * date into EpisodeListAdapter. The chosen list id and scroll position survive recreation through
 * the saved state, and a local broadcast receiver is registered between onStart and onStop to
 * follow player state.
 */
package br.jm.podcasts.ui;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import br.jm.podcasts.AppController;
import br.jm.podcasts.data.DownloadQueue;
import br.jm.podcasts.data.EpisodesContract;
import br.jm.podcasts.data.ListPodcastDao;
import br.jm.podcasts.data.ListsContract;
import br.jm.podcasts.free.R;
import br.jm.podcasts.model.DownloadItem;
import br.jm.podcasts.model.Episode;
import br.jm.podcasts.model.MyList;
import br.jm.podcasts.model.Podcast;

import java.util.ArrayList;
import java.util.Date;

public class MyListFragment extends AEpisodeListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>{

    RecyclerView recyclerView;
    /**
     * -1 means no list chosen yet; otherwise the id used by loader 1's query.
     */
    int currentListId;

    /**
     * Kept parallel to listNames: the spinner position indexes both.
     */
    ArrayList<Integer> listIds;
    private ArrayList<String> listNames;
    private ArrayAdapter<String> spinnerAdapter;

    Spinner toolbarSpinner;
    private final AdapterView.OnItemSelectedListener spinnerListener = new SpinnerSelectionListener(this);

    EpisodeListAdapter adapter;

    private LinearLayoutManager layoutManager;
    private int scrollPosition;
    private BroadcastReceiver playerStateReceiver;
    boolean isPlaying;

    /**
     * Built from loader 1's result and read by onCreateLoader for loader 2, so loader 2 must only
     * be created after list info has been processed.
     */
    private String selection;
    private String[] selectionArgs;
    /**
     * 0 sorts by date ascending, 1 descending; persisted under "pref_my_list_sort".
     */
    int sortOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listIds = new ArrayList<>();
        listNames = new ArrayList<>();
        spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text, listNames);
        adapter = new EpisodeListAdapter(this);
        isPlaying = false;

        currentListId = -1;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
        // The default of 1 means a fresh install shows newest episodes first.
        sortOrder = settings.getInt("pref_my_list_sort", 1);

        if (savedInstanceState != null) {
            currentListId = savedInstanceState.getInt("myListId", currentListId);
        } else {
            currentListId = -1;
        }
    }

    @Override
    protected int getListType() {
        return 1;
    }

    @SuppressWarnings("ConstantConditions")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_my_list, container, false);

        toolbarSpinner = v.findViewById(R.id.toolbar_spinner);
        recyclerView = v.findViewById(R.id.my_list_list);

        setToolbarTitleText(v,null);

        // When the view is recreated while selection mode is still active, selection mode is
        // started again on the new view with the episode action menu.
        if (isInSelectionMode()) {
            startSelectionModeWithHide(R.menu.episodes_cab, new EpisodeMenuItemListener(this), -1,
                    new FragmentDataListener(this), toolbarSpinner);
        }

        recyclerView.setAdapter(adapter);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader 0 starts the whole chain: its list results drive the spinner, which drives
        // loaders 1 and 2.
        getLoaderManager().initLoader(0, null, this);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        if (savedInstanceState != null) {
            scrollPosition = savedInstanceState.getInt("mPosition", 0);
        }
        // RecyclerView reports -1 for the first visible position when nothing is shown, so
        // anything not positive is reset to the top.
        if (scrollPosition > 0) {
            layoutManager.scrollToPosition(scrollPosition);
        } else {
            scrollPosition = 0;
        }

        // Created here, before onStart registers it, and unregistered again in onStop.
        playerStateReceiver = new MyListPlayerStateReceiver(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(playerStateReceiver,
                new IntentFilter("br.jm.podcasts.player.action.UPDATE_UI"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("myListId", currentListId);
        outState.putInt("mPosition", scrollPosition);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView != null){
            // Recorded here and again in onStop so onSaveInstanceState has the latest position.
            scrollPosition = layoutManager.findFirstVisibleItemPosition();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (recyclerView != null){
            scrollPosition = layoutManager.findFirstVisibleItemPosition();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(playerStateReceiver);
    }

    final void openEpisode(int position) {
        scrollPosition = layoutManager.findFirstVisibleItemPosition();
        // The adapter position is mapped through the header-aware getEpisode before the podcast is
        // looked up.
        Episode e = adapter.getEpisode(position);
        Podcast p = (Podcast) ((MainActivity) getActivity()).getPodcastsById().get(e.getPodcastId());
        Bundle info = new Bundle();
        info.putInt("episodeId", e.getId());
        info.putString("podcastTitle", p.getTitle());
        info.putInt("color1", p.getColor1());
        info.putInt("color2", p.getColor2());
        ((MainActivity) getActivity()).showSecondaryFragment(info, false);
    }

    @Override
    protected void onToolbarCreated(Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.my_list);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
        int sort = settings.getInt("pref_my_list_sort", 1);
        // Checks the sort menu item that matches the saved preference; other values leave neither
        // checked.
        switch (sort) {
            case 0:
                toolbar.getMenu().findItem(R.id.menu_list_sort_date).setChecked(true);
                break;
            case 1:
                toolbar.getMenu().findItem(R.id.menu_list_sort_date_desc).setChecked(true);
                break;
        }
    }

    @Override
    protected void onMenuItemSelected(MenuItem item) {
        if (item.getGroupId() == R.id.menu_list_sort) {
            switch(item.getItemId()) {
                case R.id.menu_list_sort_date:
                    sortEpisodes(0);
                    item.setChecked(true);
                    break;
                case R.id.menu_list_sort_date_desc:
                    sortEpisodes(1);
                    item.setChecked(true);
                    break;
            }
        } else {
            switch(item.getItemId()) {
                case R.id.menu_list_new:
                    if (((MainActivity) getActivity()).isTwoPane()) {
                        // The current number of lists is passed to the create dialog or activity.
                        CreateListDialog.createForCount(listIds.size()).show(getChildFragmentManager(), "create");
                    } else {
                        startActivity(new Intent(getActivity(), CreateListActivity.class).putExtra("count", listIds.size()));
                    }
                    break;
                case R.id.menu_list_edit:
                    if (((MainActivity) getActivity()).isTwoPane()) {
                        CreateListDialog.createForList(currentListId).show(getChildFragmentManager(), "edit");
                    } else {
                        startActivity(new Intent(getActivity(), CreateListActivity.class).putExtra("list_id", currentListId));
                    }
                    break;
                case R.id.menu_list_delete:
                    confirmDeleteList();
                    break;
            }
        }
    }

    /**
     * Restarted, not initialised, because loader 1's query captures currentListId when it is
     * created.
     */
    final void reloadEpisodes() {
        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri;
        String[] projection;
        String sortOrderString;
        switch (id) {
            case 0:
                baseUri = ListsContract.listsUri;
                projection = new String[] {
                        "_id",
                        "name"
                };
                sortOrderString = "name ASC";
                return new CursorLoader(getActivity(), baseUri,
                        projection, null, null, sortOrderString);
            case 1:
                baseUri = ListsContract.listsUri;
                projection = new String[]{
                        "state",
                        "media",
                        "saved",
                        "date_period",
                        "starred",
                        "from_all"
                };
                String listSelection = "_id = ?";
                // currentListId is read at creation time, which is why a changed list needs
                // restartLoader.
                String[] listSelectionArgs = {"" + currentListId + ""};
                String listOrderString = null;
                return new CursorLoader(getActivity(), baseUri, projection,
                        listSelection, listSelectionArgs, listOrderString);
            case 2:
                baseUri = EpisodesContract.episodesUri;
                projection = new String[]{
                        "_id",
                        "title",
                        "date_time",
                        "media_url",
                        "podcast",
                        "saved",
                        "starred",
                        "played"
                };
                // The LIMIT rides on the order clause and caps loading at 1000 episodes.
                String s = sortOrder == 0 ? "date_time ASC LIMIT 1000" :
                        "date_time DESC LIMIT 1000";
                return new CursorLoader(getActivity(), baseUri, projection,
                        selection, selectionArgs,s);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        handleCursor(loader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public void handleCursor(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {

            //lists
            case 0:
                listIds.clear();
                listNames.clear();
                // Both lists are refilled in the same order, keeping them parallel for spinner
                // positions.
                if (cursor.moveToFirst()) {
                    do {
                        listIds.add(cursor.getInt(cursor.getColumnIndex("_id")));
                        listNames.add(cursor.getString(cursor.getColumnIndex("name")));

                    } while (cursor.moveToNext());
                }
                // With no lists at all, the follow-up runnable is posted to a Handler so it runs
                // after this loader callback returns.
                if (listIds.isEmpty()) {
                    if (getActivity() != null) {
                        final Handler handler = new Handler();
                        handler.post(new OpenEmptyListsRunnable(this));
                    }
                } else {
                    // The spinner adapter is attached once; later reloads only notify it.
                    if (toolbarSpinner.getAdapter() == null) {
                        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
                        toolbarSpinner.setAdapter(spinnerAdapter);
                    } else {
                        spinnerAdapter.notifyDataSetChanged();
                    }
                    if (currentListId != -1) {
                        int position = listIds.indexOf(currentListId);
                        // The remembered list still exists, so the spinner is moved to it.
                        if (position >= 0) {
                            toolbarSpinner.setSelection(position);
                        } else {
                            // The list is gone. If the spinner already sits at position 0,
                            // setSelection(0) would not change the selection, so the first list is
                            // loaded directly; otherwise the selection change to 0 makes the
                            // spinner listener load it.
                            if (toolbarSpinner.getSelectedItemPosition() == 0) {
                                currentListId = listIds.get(0);
                                reloadEpisodes();
                            } else {
                                toolbarSpinner.setSelection(0);
                            }
                        }
                    }

                    // The listener is attached only once, after the spinner has data.
                    if (toolbarSpinner.getOnItemSelectedListener() == null) {
                        toolbarSpinner.setOnItemSelectedListener(spinnerListener);
                    }
                    // In selection mode the episodes are reloaded explicitly.
                    if (isInSelectionMode()) {
                        reloadEpisodes();
                    }
                }
                break;

            //list info
            case 1:
                if (cursor.moveToFirst()) {
                    MyList selectedList = new MyList(currentListId, null,
                            cursor.getInt(cursor.getColumnIndex("state")),
                            cursor.getInt(cursor.getColumnIndex("media")),
                            cursor.getInt(cursor.getColumnIndex("saved")),
                            cursor.getInt(cursor.getColumnIndex("date_period")),
                            cursor.getInt(cursor.getColumnIndex("starred")) == 1,
                            false,
                            cursor.getInt(cursor.getColumnIndex("from_all")) == 1);

                    StringBuilder selectionBuilder = new StringBuilder();
                    ArrayList<String> argsBuilder = new ArrayList<>();
                    // Every query starts by excluding media_type -1, so the selection always has
                    // at least one term.
                    selectionBuilder.append("media_type != ? AND ");
                    argsBuilder.add("-1");
                    // State filters: 1 unplayed and unstarted, 2 unplayed with a position, 3
                    // unplayed, 4 played, 5 no position, 6 in progress or played; other values add
                    // no term.
                    switch (selectedList.getState()) {
                        case 1:
                            selectionBuilder.append("played = ? AND " +
                                    "position = ? AND ");
                            argsBuilder.add("0");
                            argsBuilder.add("0");
                            break;
                        case 2:
                            selectionBuilder.append("played = ? AND " +
                                    "position > ? AND ");
                            argsBuilder.add("0");
                            argsBuilder.add("0");
                            break;
                        case 3:
                            selectionBuilder.append("played = ? AND ");
                            argsBuilder.add("0");
                            break;
                        case 4:
                            selectionBuilder.append("played = ? AND ");
                            argsBuilder.add("1");
                            break;
                        case 5:
                            selectionBuilder.append("position = ? AND ");
                            argsBuilder.add("0");
                            break;
                        case 6:
                            selectionBuilder.append("((played = ? AND " +
                                    "position > ?) OR " +
                                    "played = ?) AND ");
                            argsBuilder.add("0");
                            argsBuilder.add("0");
                            argsBuilder.add("1");
                            break;
                    }

                    if (selectedList.getMedia() != -1) {
                        selectionBuilder.append("media_type = ? AND ");
                        argsBuilder.add("" + selectedList.getMedia());
                    }
                    if (selectedList.getSaved() != -1) {
                        selectionBuilder.append("saved = ? AND ");
                        argsBuilder.add("" + selectedList.getSaved());
                    }
                    // The cutoff is now minus the period length, so only episodes dated within the
                    // period pass.
                    if (selectedList.getDatePeriod() != -1) {
                        Date curDate = new Date();
                        selectionBuilder.append("date_time >= ? AND ");
                        argsBuilder.add("" + (curDate.getTime() - MyList.getPeriodMillis(selectedList.getDatePeriod())));
                    }
                    if (selectedList.isStarred()) {
                        //only starred
                        selectionBuilder.append("starred = ? AND ");
                        argsBuilder.add("1");
                    }
                    // For a list limited to chosen podcasts, a bracketed group of "podcast = ?"
                    // terms joined by OR is opened and left for the trimming below to close.
                    if (!selectedList.isFromAll()) {
                        //specific podcast(s) selected
                        ArrayList<Integer> podcastIds = ListPodcastDao.getPodcastIdsForList(getActivity().getContentResolver(), selectedList.getId());
                        if (podcastIds !=  null && !podcastIds.isEmpty()) {
                            selectionBuilder.append("(");
                            for (Integer id : podcastIds) {
                                selectionBuilder.append("podcast = ? OR ");
                                argsBuilder.add("" + id);
                            }
                        } else {
                            adapter.clearEpisodes();
                            break;
                        }
                    }

                    selection = selectionBuilder.toString();
                    // Every fragment ends in " AND " or, when the podcast group was added last, "
                    // OR ". Example: "media_type != ? AND (podcast = ? OR podcast = ? OR " loses
                    // its last four characters and gets ")" to become "media_type != ? AND
                    // (podcast = ? OR podcast = ?)".
                    if (selection.endsWith(" AND ")) {
                        selection = selection.substring(0, selection.length() - 4);
                    } else if (selection.endsWith(" OR ")) {
                        selection = selection.substring(0, selection.length() - 4) + ")";
                    }
                    selectionArgs = argsBuilder.toArray(new String[argsBuilder.size()]);
                    // A placeholder adapter means loader 2 has not been created or was destroyed,
                    // so it is created; otherwise it is restarted so the new selection is queried.
                    if (adapter.isPlaceholder()) {
                        getLoaderManager().initLoader(2, null, this);
                    } else {
                        getLoaderManager().restartLoader(2, null, this);
                    }
                } else {
                    //list not found == id not found
                    if (!adapter.isPlaceholder()) {
                        adapter.showPlaceholder();
                        // The next list found creates loader 2 anew with its own selection.
                        getLoaderManager().destroyLoader(2);
                    }
                }
                break;

            //episodes
            case 2:
                // Clearing also drops the placeholder state, so an empty result shows the empty
                // list message.
                adapter.clearEpisodes();
                if (cursor.moveToFirst()) {
                    do {
                        // Rows come in the loader's date order, which addEpisode relies on to
                        // group day headers.
                        adapter.addEpisode(new Episode(cursor.getInt(
                                cursor.getColumnIndex("_id")),
                                cursor.getString(
                                        cursor.getColumnIndex("title")),
                                null,
                                cursor.getLong(
                                        cursor.getColumnIndex("date_time")),
                                cursor.getString(
                                        cursor.getColumnIndex("media_url")),
                                null,
                                null,
                                null,
                                cursor.getInt(
                                        cursor.getColumnIndex("saved")) == 1,
                                cursor.getInt(
                                        cursor.getColumnIndex("starred")) == 1,
                                null,
                                -1,
                                -1,
                                -1,
                                cursor.getInt(
                                        cursor.getColumnIndex("played")) == 1,
                                cursor.getInt(
                                        cursor.getColumnIndex("podcast"))
                        ));
                    } while (cursor.moveToNext());
                }
                adapter.notifyDataSetChanged();

                MainActivity activity = (MainActivity) getActivity();
                // On a two-pane layout with no detail fragment yet, opening the first episode is
                // posted to run after this callback.
                if (activity != null && activity.isTwoPane() && !activity.isRightFragAttached()) {
                    final Handler handler = new Handler();
                    OpenFirstListEpisodeRunnable runnable = new OpenFirstListEpisodeRunnable(this);
                    handler.post(runnable);
                }
                break;
        }
    }

    void sortEpisodes(int sortOrder) {
        // Ignored while the placeholder is shown or the view is gone; sortOrder is set before the
        // task starts because the task reads it.
        if (!adapter.isPlaceholder() && getView() != null) {
            this.sortOrder = sortOrder;
            new SortEpisodesTask(this).execute();
        }
    }

    void confirmDeleteList() {
        // Only the positive button acts, through DeleteListClickListener; the negative button just
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.del_list))
                .setMessage(getString(R.string.warn_del_list))
                .setPositiveButton(getString(R.string.yes), new DeleteListClickListener(this))
                .setNegativeButton(getString(R.string.no), null);
        builder.show();
    }

    final void queueSelectedDownloads(boolean startNow, SparseBooleanArray positions, ContentResolver cr) {
        // Queued ids are read once, before the loop, and saved episodes or ones already queued are
        // skipped.
        ArrayList<Integer> existingIds = DownloadQueue.getQueuedEpisodeIds(cr);
        for (int i = 0; i < positions.size(); i++) {
            if (positions.valueAt(i)) {
                // Selection keys are adapter positions, so getEpisode skips header rows to find
                // the episode.
                Episode episode = adapter.getEpisode(positions.keyAt(i));
                if (!episode.isSaved() && !existingIds.contains(episode.getId())) {
                    Podcast p = (Podcast) ((MainActivity) getActivity()).getPodcastsById().get(episode.getPodcastId());
                    DownloadItem item = new DownloadItem(
                            episode.getId(),
                            p.getId(),
                            episode.getTitle(),
                            p.getTitle(),
                            episode.getMediaUrl(),
                            -1,
                            0);
                    DownloadQueue.addToQueue(cr, item);
                }
            }
        }
        // startNow asks the download service to resume after queueing; otherwise items just wait
        // in the queue.
        if (startNow) {
            AppController.getInstance().startDownloadService("br.jm.podcasts.downloads.RESUME", null);
        }
        // Selection mode ends after queueing whether or not anything was added.
        showViewAndEndSelection(toolbarSpinner);
    }


}
