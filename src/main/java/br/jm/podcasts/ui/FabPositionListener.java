/*
 * Places the player's star FAB over the bottom edge of a view once that view has been laid out;
 * below Lollipop it hands the work to a listener on the FAB itself.
 */
package br.jm.podcasts.ui;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import br.jm.podcasts.free.R;

class FabPositionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PlayerFragment owner;
    final View view;

    FabPositionListener(PlayerFragment owner, View view){
        this.owner = owner;
        this.view = view;
    }

    public void onGlobalLayout(){
        // The listener is removed first so the placement runs on the first layout pass only.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Half the mini FAB size is subtracted from the view's bottom so the FAB's center sits
            // on that edge; a view with top 0, height 300 px and a 40 px FAB gives 300 - 20 = 280.
            owner.starFab.setTranslationY(view.getTop() + view.getHeight() - owner.getResources
                    ().getDimensionPixelSize(R.dimen.fab_size_mini) / 2);
        } else {
            owner.starFab.getViewTreeObserver().addOnGlobalLayoutListener(new PlayerHeaderLayoutListener
                    (this));
        }
    }
}
