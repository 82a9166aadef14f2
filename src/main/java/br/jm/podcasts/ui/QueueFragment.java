/*
 * Shows the play queue, loaded from the queue content provider by CursorLoader 0 sorted by
 * item_order, in a drag-and-drop list under a header. populateQueue refills the shared queue list
 * on each finished load, while swipes, drags and taps change the database through the listeners
 * and QueueQueries. A tap gives the chosen episode order 0 and asks the MainActivity host to play
 * it.
 */
package br.jm.podcasts.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import br.jm.podcasts.data.QueueContract;
import br.jm.podcasts.data.QueueQueries;
import br.jm.podcasts.free.R;
import br.jm.podcasts.model.QueueItem;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import java.util.ArrayList;

public class QueueFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks {

    QueueAdapter adapter;
    /**
     * Backing list shared with QueueAdapter and the listeners; it is created only in onCreate, so
     * all of them keep the same instance.
     */
    ArrayList queue;

    /**
     * Set in onActivityCreated; populateQueue writes to it only while a view exists.
     */
    private TextView headerText;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        populateQueue(loader, (Cursor) data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queue = new ArrayList<>();
        // Loader id 0 is the only id onCreateLoader answers; the move handlers
        // destroy and re-init this same id.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_queue, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new QueueAdapter(this, getActivity());

        DynamicListView listView = (DynamicListView) getListView();

        View header = LayoutInflater.from(getActivity()).inflate(R.layout.list_header, listView, false);
        headerText = (TextView) header.findViewById(R.id.header_text);
        // The header is not selectable and takes list position 0, so list positions run one ahead
        // of queue indices; it is added before setAdapter, as older ListView versions require.
        listView.addHeaderView(header, null, false);

        listView.setDivider(null);
        listView.enableDragAndDrop();

        listView.setOnItemMovedListener(new QueueMoveListener(this));
        listView.setOnItemLongClickListener(
                new QueueLongClickListener(this, listView));
        listView.enableSwipeToDismiss(new QueueDismissCallback(this));
        listView.setAdapter(adapter);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == 0) {
            return new CursorLoader(getActivity(),
                    QueueContract.queueUri,
                    new String[]{
                            "_id",
                            "episode_id",
                            "podcast_id",
                            "episode",
                            "podcast",
                            "item_order"},
                    null,
                    null,
                    "item_order");
        }
        // Any other loader id gets no loader.
        return null;
    }

    /**
     * Runs on each finished load; because the cursor is sorted by item_order, the skipped first
     * row is the one with the lowest order.
     */
    public void populateQueue(Loader loader, Cursor c) {
        queue.clear();
        // The first queue row is not listed
        if ((c.moveToFirst()) && (c.moveToNext())) {
            do {
                queue.add(new QueueItem(
                        c.getInt(c.getColumnIndex("_id")),
                        c.getInt(c.getColumnIndex("episode_id")),
                        c.getInt(c.getColumnIndex("podcast_id")),
                        c.getString(c.getColumnIndex("episode")),
                        c.getString(c.getColumnIndex("podcast")),
                        c.getInt(c.getColumnIndex("item_order"))
                ));
            } while (c.moveToNext());
        }
        adapter.notifyDataSetChanged();
        if(getView()!=null){
            // With a single cursor row the list stays empty and the header shows the empty-queue
            // text.
            if(queue.isEmpty()) headerText.setText(getString(R.string.queue_empty));
            else headerText.setText(getString(R.string.up_next));
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // ListView positions count the header row, so position 1 is queue index 0.
        QueueItem item = (QueueItem) queue.get(position - 1);
        int episodeId = item.getEpisodeId();
        int order = item.getItemOrder();
        ContentResolver cr = getActivity().getContentResolver();
        // Read before decrementQueueOrdersAfter rewrites the orders, so it is the last order as it stood at the
        // click.
        int lastOrder = QueueQueries.getLastQueueOrder(cr);
        QueueQueries.decrementQueueOrdersAfter(cr, order);
        QueueQueries.updateQueueOrderByOrder(cr, 0, lastOrder);
        // The episode is matched by id, since the two calls before may have rewritten the order it
        // had.
        QueueQueries.updateQueueOrderByEpisode(cr, episodeId, 0);
        ((MainActivity) getActivity()).playEpisode(episodeId);
    }

}
