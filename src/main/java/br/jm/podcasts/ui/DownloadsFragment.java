/*
 * Shows the queued downloads. Loader 0 reads them from the downloads provider, sorted by download
 * order, into the downloads list that the adapter and the helper listener classes read. onStart
 * binds the download service and registers the progress receiver for local UPDATE_UI broadcasts,
 * and onStop undoes both. The service connection, the receiver and the toggle button write
 * service, progress and totalBytes back into fields here, and the adapter reads those fields when
 * drawing rows. An empty result hands off to the downloads empty state; in two-pane mode with
 * nothing on the right, the first download is opened instead.
 */
package br.jm.podcasts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import br.jm.podcasts.AppController;
import br.jm.podcasts.data.DownloadsContract;
import br.jm.podcasts.free.R;
import br.jm.podcasts.model.DownloadItem;
import br.jm.podcasts.model.Podcast;
import br.jm.podcasts.util.DownloadService;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import java.util.ArrayList;

/**
 * A fragment displaying the list of queued downloads.
 */
public class DownloadsFragment extends ToolbarFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Only loader id 0 is ever created, and it is a CursorLoader, so the data is always a
        // Cursor.
        loadDownloads(loader, (Cursor) data);
    }

    /**
     * Opens the episode of the clicked download.
     * @param position Position of clicked item.
     */
    void openEpisode(int position) {
        DownloadItem item = downloads.get(position);
        Podcast podcast = (Podcast) ((MainActivity) getActivity()).getPodcastsById().get(item.getPodcastId());
        // The colors come from the podcast found in MainActivity's map by the download's podcast
        // id, and travel with the episode id in the arguments for the secondary fragment.
        Bundle args = new Bundle();
        args.putInt("episodeId", item.getEpisodeId());
        args.putString("podcastTitle", item.getPodcastTitle());
        args.putInt("color1", podcast.getColor1());
        args.putInt("color2", podcast.getColor2());
        ((MainActivity)getActivity()).showSecondaryFragment(args, false);
    }

    // Episode count
    private TextView countView;

    // Downloads
    TextView downloadButton;
    DynamicListView listView;
    DownloadAdapter adapter;
    ArrayList<DownloadItem> downloads;

    DownloadProgressReceiver receiver;
    /**
     * progress is a percentage of totalBytes. Both are set to -1 when a download is cancelled.
     */
    int progress, totalBytes;

    // Download service
    DownloadService service;
    /**
     * Set by the service connection; onStop unbinds only while this is true.
     */
    boolean bound;

    // Connection to download service
    private final ServiceConnection serviceConnection = new DownloadServiceConnection(this);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_downloads, container, false);
        setToolbarTitle(rootView, R.string.downloads);

        // Layout components
        listView = (DynamicListView)rootView.findViewById(R.id.downloads_list);
        countView = (TextView)rootView.findViewById(R.id.downloads_count);
        downloadButton = (TextView)rootView.findViewById(R.id.downloads_button);

        // On a fresh fragment the service is still null here, because binding happens in onStart.
        // onServiceConnected corrects the label later.
        if (service != null && service.isDownloading())
            downloadButton.setText(R.string.cancel);
        else
            downloadButton.setText(R.string.start);

        downloadButton.setOnClickListener(new DownloadToggleClickListener(this));

        // Drag starts from a long click and reorder is saved on drop; swiping a row deletes it
        // from the queue.
        listView.enableDragAndDrop();
        listView.setOnItemMovedListener(new DownloadItemMoveListener(this));
        listView.setOnItemLongClickListener(new DownloadItemLongClickListener(this));
        listView.enableSwipeToDismiss(new DownloadDismissCallback(this));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        receiver = new DownloadProgressReceiver(this);

        // Download in progress adapter
        downloads = new ArrayList<>();
        adapter = new DownloadAdapter(this, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // initLoader comes last because loadDownloads uses downloads, adapter and receiver, which
        // must already exist.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected int getFragmentType() {
        // 2 is the same screen code that the downloads empty state is opened with.
        return 2;
    }

    @Override
    public void onStart() {
        super.onStart();

        Activity activity = getActivity();
        Intent intent = new Intent(activity, DownloadService.class);
        // The connection result arrives later in DownloadServiceConnection. BIND_AUTO_CREATE
        // creates the service if it is not running.
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Receiver for download progress update
        LocalBroadcastManager.getInstance(AppController.getInstance()).registerReceiver(
                receiver, new IntentFilter("br.jm.podcasts.downloads.UPDATE_UI"));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Paired with the registration in onStart, so no progress broadcast reaches the fragment
        // while it is stopped.
        LocalBroadcastManager.getInstance(AppController.getInstance()).unregisterReceiver(receiver);

        // Disconnect from service
        if (bound) {
            // Unbinds only after onServiceConnected has set bound, and clears the flag so a second
            // onStop does not unbind again.
            getActivity().unbindService(serviceConnection);
            bound = false;
        }
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {

    }

    @Override
    protected void handleMenuItem(MenuItem item) {

    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The projection holds exactly the columns loadDownloads reads, and sorting by
        // download_order gives queue order. Any other id returns null.
        return id == 0 ? new CursorLoader(getActivity(), DownloadsContract.downloadsUri,
                new String[] { BaseColumns._ID, "episode_id", "episode",
                        "podcast_id", "podcast", "url",
                        "download_order", "error" },
                null, null, "download_order")
                : null;
    }

    public void loadDownloads(Loader loader, Cursor data) {
        // Cleared first and told to the list, so the old list is dropped even on the early return
        // below.
        downloads.clear();
        adapter.notifyDataSetChanged();

        Activity activity = getActivity();
        // The list has already been emptied, so a finishing activity is left with no rows.
        if (activity == null || activity.isFinishing())
            return;

        // Populate download list
        if (data.moveToFirst()) {
            do {
                // Each row becomes a DownloadItem. Column indexes are looked up by name, so the
                // projection order does not matter.
                downloads.add(new DownloadItem(data.getInt(data.getColumnIndex(BaseColumns._ID)),
                        data.getInt(data.getColumnIndex("episode_id")),
                        data.getInt(data.getColumnIndex("podcast_id")),
                        data.getString(data.getColumnIndex("episode")),
                        data.getString(data.getColumnIndex("podcast")),
                        data.getString(data.getColumnIndex("url")),
                        data.getInt(data.getColumnIndex("download_order")),
                        data.getInt(data.getColumnIndex("error"))));
            } while (data.moveToNext());

            // Callback to update views
            receiver.clearViews();
            // clearViews drops the views of the old rows. With statusView null, the next broadcast
            // only redraws the list, and getView then links the new current row.
            receiver.setActive(true);

            // Update list view
            adapter.notifyDataSetChanged();

            // Show button to start downloads
            if (downloads.isEmpty())
                downloadButton.setVisibility(View.INVISIBLE);
            else
                downloadButton.setVisibility(View.VISIBLE);

            // Episode count
            countView.setText(getResources().getQuantityString(R.plurals.int_episodes, data.getCount(), data.getCount()));

            // Hides the loading spinner once the rows are shown.
            if (getView() != null)
                getView().findViewById(R.id.downloads_pbar).setVisibility(View.GONE);

            // On two panes with nothing on the right yet, open the first episode
            MainActivity mainActivity = (MainActivity) getActivity();

            // Fragment transactions are not allowed inside onLoadFinished, so opening the episode
            // is posted to run after this callback returns.
            if (mainActivity != null && mainActivity.isTwoPane() && !mainActivity.isRightFragAttached())
                new Handler().post(new OpenFirstDownloadRunnable(this));
        // Go to empty state downloads
        } else {
            // An empty cursor switches to the empty state with code 2, posted for the same reason.
            new Handler().post(new OpenEmptyDownloadsRunnable(this, activity));
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Opens the episode at the clicked position.
        openEpisode(position);
    }
}
