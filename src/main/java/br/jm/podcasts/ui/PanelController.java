package br.jm.podcasts.ui;

import android.view.View;

/**
 * The host panel the player drives: player actions, the shown player, hide, collapse and drag view.
 */
public interface PanelController {
	void sendPlayerAction(String action);
	void showPlayer(int mediaType);
	void collapse();
	void hidePlayer();
	void setDragView(View view);
}
