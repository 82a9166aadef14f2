/*
 * Mirrors player state broadcasts into MyListFragment.isPlaying and redraws the list through the
 * fragment's adapter whenever that flag flips.
 */
package br.jm.podcasts.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MyListPlayerStateReceiver extends BroadcastReceiver {

	/**
	 * The fragment whose isPlaying and adapter are read and written on each broadcast.
	 */
	final MyListFragment fragment;
	
	MyListPlayerStateReceiver(MyListFragment owner) {
		fragment = owner;
	}
	
	
	/**
	 * Handles UPDATE_UI broadcasts. Codes 4 and 8 set isPlaying, codes 6 and 9 clear it, and
	 * everything else is ignored. Rows are redrawn only when the flag actually changes.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Without a code extra the value is -1, which matches no case and leaves the flag alone.
		int code = intent.getIntExtra("code", -1);
		switch (code) {
			case 4:
				if (!fragment.isPlaying) {
					fragment.isPlaying = true;
					fragment.adapter.notifyDataSetChanged();
				}
				break;
			case 6:
			case 9:
				if (fragment.isPlaying) {
					fragment.isPlaying = false;
					fragment.adapter.notifyDataSetChanged();
				}
				break;
			case 8:
				if (!fragment.isPlaying) {
					fragment.isPlaying = true;
					fragment.adapter.notifyDataSetChanged();
				}
				break;
		}
	}

	

}
