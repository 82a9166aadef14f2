/*
 * Hands a long-pressed queue row to the DynamicListView's drag-and-drop and consumes the press.
 */
package br.jm.podcasts.ui;

import android.view.View;
import android.widget.AdapterView;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

/**
 * Long-press starts a drag.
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
        // The list position counts the fragment's header row, so one is subtracted: position 1
        // drags queue index 0.
        listView.startDragging(position - 1);
        return true;
    }
}
