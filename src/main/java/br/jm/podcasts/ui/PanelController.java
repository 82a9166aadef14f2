package br.jm.podcasts.ui;

import android.view.View;

/**
 * The host panel the player drives: subtitle, position, hide, collapse and drag view.
 */
public interface PanelController {
	void setSubtitle(String text);
	void setPosition(int position);
	void collapse();
	void hidePlayer();
	void setDragView(View view);
}
