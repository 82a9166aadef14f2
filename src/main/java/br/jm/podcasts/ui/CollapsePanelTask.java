/*
 * Runnable that opens the third drawer menu item for the owning activity, then collapses the
 * sliding panel if it is fully expanded; a hidden or already collapsed panel is left as is.
 */
package br.jm.podcasts.ui;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

class CollapsePanelTask implements Runnable {

    final MainActivity2 activity;

    CollapsePanelTask(MainActivity2 owner) {
        activity = owner;
    }

    @Override
    public void run() {
        activity.onDrawerItemSelected(activity.navigationView.getMenu()
                .getItem(2));
        if (activity.slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            activity.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }
}
