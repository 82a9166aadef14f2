/*
 * Base for list screens that share one toolbar and a multi-select mode. A subclass must call
 * setToolbarTitleRes or setToolbarTitleText before onActivityCreated, because those calls are the
 * only place the toolbar is assigned. Outside selection mode, the toolbar carries a navigation
 * icon chosen by pane layout and fragment type, plus a menu routed to onMenuItemSelected.
 * startSelectionMode swaps in a count title, a back arrow and the subclass's menu.
 * toggleSelection, toggleSelectionAt and endSelectionMode restore the normal toolbar once the last
 * position is deselected. The selection mode flag, the pane flag and the picked positions survive
 * recreation through the saved state.
 */
package br.jm.podcasts.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;

import br.jm.podcasts.free.R;
import br.jm.podcasts.util.SparseBooleanArrayParcelable;

public abstract class SelectableListFragment extends Fragment {

    /**
     * The status bar height, applied as top padding on the toolbar when it is greater than zero.
     */
    protected int toolbarOffset;
    private Toolbar toolbar;
    private String title;
    /**
     * Stays null until selection mode first starts, unless it was restored from saved state.
     */
    private SparseBooleanArrayParcelable selectedPositions;
    private boolean inSelectionMode;
    private boolean isMultiPane;
    /**
     * Stays null for PodcastFragment in multi-pane layouts, so that fragment gets no navigation
     * click.
     */
    private View.OnClickListener navigationListener;

    protected abstract void onMenuItemSelected(MenuItem item);

    protected abstract void onToolbarCreated(Toolbar toolbar);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isMultiPane", isMultiPane);
        outState.putBoolean("inSelectionMode", inSelectionMode);
        outState.putParcelable("selectedPositions", selectedPositions);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fragment onAttach runs before onCreate, so a value restored in onCreate replaces this
        // one.
        isMultiPane = ((MainActivity) activity).isTwoPane();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isMultiPane = savedInstanceState.getBoolean("isMultiPane");
            inSelectionMode = savedInstanceState.getBoolean("inSelectionMode");
            selectedPositions = savedInstanceState.getParcelable("selectedPositions");
        } else
            inSelectionMode = false;

        // Multi-pane gives EpisodeFragment a back click and every other fragment except
        // PodcastFragment a drawer click; single-pane gives all fragments the menu click.
        if (isMultiPane) {
            if (this instanceof EpisodeFragment)
                navigationListener = new BackClickListener(this);
            else if (!(this instanceof PodcastFragment))
                navigationListener = new DrawerClickListener(this);
        } else
            navigationListener = new MenuClickListener(this);
    }

    void setToolbarTitleRes(View view, @StringRes int resTitle) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Passing -1 keeps the toolbar's current title and the stored title.
        if (resTitle != -1) {
            title = toolbar.getContext().getString(resTitle);
            toolbar.setTitle(title);

        }
        // true applies the background colour; only these first-time calls pass it.
        setupToolbar(true);
    }

    void setToolbarTitleText(View view, String t) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (t != null) {
            title = t;
            toolbar.setTitle(title);
        }
        setupToolbar(true);
    }

    /**
     * While in selection mode, the selection menu listener and back arrow stay in place; only the
     * background colour may still change. In multi-pane, EpisodeFragment shows a back arrow only
     * when its arguments carry fromPodcast=true, so its arguments must not be null.
     */
    private void setupToolbar(boolean firstTime) {
        if (!inSelectionMode)
            toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(this));
        if (isMultiPane) {
            if (this instanceof EpisodeFragment) {
                if (!inSelectionMode && getArguments().getBoolean("fromPodcast")) {
                    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                    toolbar.setNavigationOnClickListener(navigationListener);
                }
            } else if (!(this instanceof PodcastFragment)) {
                if (!inSelectionMode) {
                    toolbar.setNavigationIcon(R.drawable.ic_menu_24dp);
                    toolbar.setNavigationOnClickListener(navigationListener);
                }
                // endSelectionMode passes false, so leaving selection mode does not reset the
                // background.
                if (firstTime)
                    toolbar.setBackgroundColor(toolbar.getContext().getResources().getColor(R.color.dark_grey));
            }
        } else {
            if (!inSelectionMode) {
                toolbar.setNavigationIcon(R.drawable.ic_menu_24dp);
                toolbar.setNavigationOnClickListener(navigationListener);
            }
            if (!(this instanceof PodcastFragment) && !(this instanceof EpisodeFragment)) {
                if (firstTime)
                    toolbar.setBackgroundColor(toolbar.getContext().getResources().getColor(R.color.primary));
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a MainActivity.
        toolbarOffset = ((MainActivity) getActivity()).getStatusBarHeight();
        if (toolbarOffset > 0)
            toolbar.setPadding(0, toolbarOffset, 0, 0);
        setupMenu();
    }

    /**
     * Does nothing in selection mode, so the selection menu is never replaced there.
     * onToolbarCreated runs for every subclass after the menu is rebuilt.
     */
    void setupMenu() {
        if (!inSelectionMode) {
            toolbar.getMenu().clear();
            if (!(this instanceof PodcastFragment) && !(this instanceof EpisodeFragment)) {
                MainActivity activity = (MainActivity) getActivity();
                toolbar.inflateMenu(R.menu.main);
                // If the fragment is detached, the menu is inflated but the search and cast items
                // are left unwired.
                if (activity != null) {
                    SearchView searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.menu_main_search));
                    SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));

                    MediaRouteActionProvider actionProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(toolbar.getMenu().findItem(R.id.menu_main_cast));
                    actionProvider.setRouteSelector(activity.getRouteSelector());
                }
            }
            onToolbarCreated(toolbar);
        }
    }

    /**
     * inSelectionMode is set before toggling so that toggleSelectionAt updates the count title.
     */
    private void startSelectionMode(@MenuRes int menuId, Toolbar.OnMenuItemClickListener listener, int startingPos) {
        inSelectionMode = true;
        if (selectedPositions == null)
            selectedPositions = new SparseBooleanArrayParcelable();
        // A start position of 3 with nothing selected puts 3 and shows a count of 1. A negative
        // start keeps any restored selection and shows its size, for example 2.
        if (startingPos >= 0)
            toggleSelectionAt(startingPos);
        else
            toolbar.setTitle(toolbar.getContext().getResources().getQuantityString(R.plurals.selected_count,
                            selectedPositions.size(), selectedPositions.size())
            );
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menuId);
        toolbar.setOnMenuItemClickListener(listener);
    }

    /**
     * The navigation arrow ends selection mode and then runs action.
     */
    protected void startSelectionModeWithBack(@MenuRes int menuId, Toolbar.OnMenuItemClickListener listener, int startingPos, ActionCallback action) {
        startSelectionMode(menuId, listener, startingPos);
        toolbar.setNavigationOnClickListener(new ActionClickListener(this, action));
    }

    /**
     * The view stays GONE until the navigation arrow makes it visible again and runs action.
     */
    protected void startSelectionModeWithHide(@MenuRes int menuId, Toolbar.OnMenuItemClickListener listener, int startingPos, ActionCallback action, View view) {
        view.setVisibility(View.GONE);
        startSelectionMode(menuId, listener, startingPos);
        toolbar.setNavigationOnClickListener(new ActionViewClickListener(this, view, action));
    }

    /**
     * Requires selectedPositions to have been created by startSelectionMode or restored. The flag
     * is cleared before setupToolbar and setupMenu run, because both skip their work while it is
     * set.
     */
    protected void endSelectionMode() {
        selectedPositions.clear();
        inSelectionMode = false;
        toolbar.setTitle(title);
        toolbar.getMenu().clear();
        setupToolbar(false);
        setupMenu();
    }

    protected void showViewAndEndSelection(View view) {
        view.setVisibility(View.VISIBLE);
        endSelectionMode();
    }

    /**
     * Removing the last position shows view again and ends selection mode. The count title changes
     * only while selection mode is still active.
     */
    protected void toggleSelection(int pos, View view) {
        // For example, with {2,5} selected, toggling 5 leaves {2} and a count of 1; toggling 2
        // then empties the set, ends the mode and keeps the restored title.
        if (getSelectedPositions().get(pos)) {
            selectedPositions.delete(pos);
            if (selectedPositions.size() == 0)
                showViewAndEndSelection(view);
        } else
            selectedPositions.put(pos, true);
        if (inSelectionMode) {
            Resources res = toolbar.getContext().getResources();
            toolbar.setTitle(res.getQuantityString(R.plurals.selected_count, selectedPositions.size(), selectedPositions.size()));
        }
    }

    /**
     * Same as toggleSelection but with no view to show. Emptying the set ends selection mode, so
     * the later title check is skipped and the original title stays.
     */
    protected void toggleSelectionAt(int pos) {
        if (selectedPositions.get(pos)) {
            selectedPositions.delete(pos);
            if (selectedPositions.size() == 0)
                endSelectionMode();
        } else
            selectedPositions.put(pos, true);
        if (inSelectionMode) {
            Resources res = toolbar.getContext().getResources();
            toolbar.setTitle(res.getQuantityString(R.plurals.selected_count, selectedPositions.size(), selectedPositions.size()));
        }
    }

    /**
     * Returns the live array rather than a copy, so endSelectionMode clears whatever a caller
     * holds.
     */
    public SparseBooleanArray getSelectedPositions() {
        return selectedPositions;
    }

    public boolean isInSelectionMode() {
        return inSelectionMode;
    }
}
