package br.jm.podcasts.ui;

import android.view.View;
import android.widget.AdapterView;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

/**
 * Long-press starts a drag and stops queue reloads until the move is saved.
 */
class QueueLongClickListener implements AdapterView.OnItemLongClickListener {

    final QueueFragment fragment;
    final DynamicListView listView;

    QueueLongClickListener(QueueFragment fragment, DynamicListView listView) {
        this.fragment = fragment;
        this.listView = listView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Minus one converts the list position, which counts the header, to a queue index.
        listView.a(position - 1);
        // Without a loader, no reload can replace queue mid-drag; ReloadRunnable re-creates it.
        fragment.getLoaderManager().destroyLoader(0);
        return true;
    }
}
