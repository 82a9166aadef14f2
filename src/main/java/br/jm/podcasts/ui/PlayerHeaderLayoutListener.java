/*
 * Runs its layout work only once. The listener removes itself first because setLayoutParams
 * triggers another layout, and each extra pass would shift the margin again.
 */
package br.jm.podcasts.ui;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import br.jm.podcasts.free.R;

// once laid out, centers the FAB on the mini size and places it across the header's bottom edge
class PlayerHeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final FabPositionListener owner;
	PlayerHeaderLayoutListener(FabPositionListener owner) {
		this.owner = owner;
	}
	public void onGlobalLayout() {
		owner.owner.starFab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		int size = owner.owner.starFab.getContext().getResources().getDimensionPixelSize(R.dimen.fab_size_mini);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) owner.owner.starFab.getLayoutParams();
		// Moving the button left by half the extra width centers the mini size: a width of 56 and
		// a size of 40 move it 8 pixels left.
		params.leftMargin -= (owner.owner.starFab.getWidth() - size) / 2;
		owner.owner.starFab.setLayoutParams(params);
		// This puts the FAB's vertical center on the header's bottom edge: header top plus header
		// height, minus half the FAB height.
		owner.owner.starFab.setTranslationY(owner.view.getTop() + owner.view.getHeight() - (owner.owner.starFab.getHeight() / 2));
	}
}
