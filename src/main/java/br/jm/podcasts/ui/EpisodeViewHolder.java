/*
 * Holds the title, date and play views of one episode row and wires the row's click and long-click
 * handlers, which use this holder to reach the adapter and its fragment.
 */
package br.jm.podcasts.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.jm.podcasts.free.R;

public class EpisodeViewHolder extends RecyclerView.ViewHolder {
    final EpisodeListAdapter owner;
    TextView titleView;
    TextView dateView;
    ImageView playView;

    public EpisodeViewHolder(EpisodeListAdapter owner, View itemView){
        super(itemView);
        this.owner = owner;
        titleView = (TextView) itemView.findViewById(R.id.item_episode_title);
        dateView = (TextView) itemView.findViewById(R.id.item_episode_date);
        playView = (ImageView) itemView.findViewById(R.id.item_episode_play);
        // The listeners are created once per holder and ask the holder for its position on each
        // event, so rebinding the row to another episode needs no new listeners.
        itemView.setOnClickListener(new EpisodeClickListener(this, owner));
        itemView.setOnLongClickListener(new EpisodeLongClickListener(this, owner));
    }
}
