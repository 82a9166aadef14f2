/*
 * Creates or edits a saved episode list whose filters (episode state, media, saved status, publish
 * period, chosen podcasts, starred) are held in a MyList and shown as chips in a
 * FilterListAdapter. The fragment runs either as a dialog or embedded in an activity, and inDialog
 * decides whether closing dismisses or finishes. onCreateView must run before onActivityCreated,
 * which builds the adapter and then fills the list from the arguments, the content provider or the
 * saved state. The show*Dialog methods open editors whose listener classes change list and call
 * the matching update*Filter. save writes the list and podcast rows through the ContentResolver
 * and then closes.
 */
package br.jm.podcasts.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.jm.podcasts.data.ListPodcastDao;
import br.jm.podcasts.data.ListsContract;
import br.jm.podcasts.data.ListsPodcastsContract;
import br.jm.podcasts.data.PodcastQueries;
import br.jm.podcasts.free.R;
import br.jm.podcasts.model.MyList;

import java.util.ArrayList;

public class CreateListDialog extends DialogFragment {

    /**
     * Row id of the list being edited, or -1 for a new list until writeList inserts it and stores
     * the new id.
     */
    private int listId;
    /**
     * One flag per filter type 0–5 (state, media, saved, date, podcasts, starred); a set flag
     * keeps that type out of the add-filter menu.
     */
    boolean[] filterUsed;
    /**
     * Working copy of the list's settings; listeners write to it and save reads it, so changes
     * reach the database only on save.
     */
    MyList list;
    private FilterListAdapter adapter;
    /**
     * Pairs of podcast id and title from PodcastQueries; the row order of the podcast checklist
     * follows this order.
     */
    ArrayList podcastChoices;
    private RecyclerView filterList;
    /**
     * Integer podcast ids the list is limited to; save writes them only when the list is not from
     * all podcasts.
     */
    ArrayList selectedPodcastIds;
    private TextView titleView;
    /**
     * Titles from the filters_types array, indexed by filter type, used for the add-filter menu
     * rows and the editor titles.
     */
    String[] filterTitles;
    private EditText nameEdit;
    private CheckBox autoDownloadCheck;
    private boolean inDialog;

    /**
     * count is the number of existing lists; loadList names the new list with count + 1, e.g.
     * count 3 fills the list_n string with 4.
     */
    public static CreateListDialog createForCount(int count) {
        Bundle args = new Bundle();
        args.putInt("count", count);
        return withArguments(args);
    }

    /**
     * id selects the row that loadList reads and that save later updates.
     */
    public static CreateListDialog createForList(int id) {
        Bundle args = new Bundle();
        args.putInt("list_id", id);
        return withArguments(args);
    }

    private static CreateListDialog withArguments(Bundle args) {
        CreateListDialog f = new CreateListDialog();
        f.setArguments(args);
        return f;
    }

    /**
     * Saves the working state so a rebuilt fragment can restore it in onActivityCreated without
     * re-reading the database; filterUsed and the chips are rebuilt from list instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("list_id", listId);
        outState.putParcelable("list", list);
        outState.putIntegerArrayList("fromPodcasts", selectedPodcastIds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is null when the fragment is embedded in an activity, and the no-title
        // feature has to be requested before the dialog window gets its content.
        Dialog dialog = getDialog();
        inDialog = (dialog != null);
        if (inDialog) dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_create_list, container, false);
        Toolbar tool = (Toolbar) v.findViewById(R.id.create_list_toolbar);
        tool.setBackgroundColor(getResources().getColor(R.color.primary));
        tool.setNavigationIcon(R.drawable.ic_close_white_24dp);
        tool.setNavigationOnClickListener(new NavigationClickListener(this));

        filterList = (RecyclerView) v.findViewById(R.id.create_list_container);
        titleView = (TextView) v.findViewById(R.id.create_list_title);
        nameEdit = (EditText) v.findViewById(R.id.create_list_name);
        FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fab_done);
        fab.setOnClickListener(new DoneClickListener(this));

        autoDownloadCheck = (CheckBox) v.findViewById(R.id.create_list_auto);
        autoDownloadCheck.setOnCheckedChangeListener(new AutoDownloadCheckListener(this));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts empty, and it must exist before the update*Filter calls below add
        // chips to it.
        adapter = new FilterListAdapter(this, new ArrayList<FilterItem>());
        filterList.setLayoutManager(new LinearLayoutManager(getActivity()));
        filterList.setAdapter(adapter);
        if (!inDialog) filterList.setHasFixedSize(true);
        podcastChoices = PodcastQueries.getPodcastIdTitlePairs(getActivity().getContentResolver());
        filterTitles = getResources().getStringArray(R.array.filters_types);
        // Six slots, one per filter type; with no podcasts to choose from, the podcast filter is
        // marked used so the add-filter menu never offers it.
        filterUsed = new boolean[6];
        if (podcastChoices.isEmpty()) filterUsed[4] = true;

        // A fresh start loads from the arguments or the database; a restore takes list and the ids
        // from the saved bundle and only rebuilds the chips.
        if (savedInstanceState == null) {
            loadList();
        } else {
            listId = savedInstanceState.getInt("list_id");
            list = savedInstanceState.getParcelable("list");
            selectedPodcastIds = savedInstanceState.getIntegerArrayList("fromPodcasts");
            titleView.setText(listId == -1 ? R.string.create_list : R.string.edit_list);
            // Sentinel values mean a filter is off (state 7, which is all three state bits, -1 for
            // media, saved and date, fromAll true for podcasts), so only filters that are on get a
            // chip.
            if (list.getState() != 7) updateStateFilter(null);
            if (list.getMedia() != -1) updateMediaFilter(null);
            if (list.getSaved() != -1) updateSavedFilter(null);
            if (list.getDatePeriod() != -1) updateDateFilter(null);
            if (!list.isFromAll()) updatePodcastFilter(null);
            if (list.isStarred()) addStarredFilter();
        }
    }

    /**
     * Reads the row for list_id and fills the form and chips from it; when the id is missing or
     * negative or no row matches, it falls through to the defaults for a new list.
     */
    private void loadList() {
        Bundle args = getArguments();
        if (args != null) {
            listId = args.getInt("list_id", -1);
            if (listId >= 0) {
                ContentResolver resolver = getActivity().getContentResolver();
                // Boolean columns are stored as 1 or 0 and compared with 1 below; the MyList
                // constructor takes starred, auto_download, from_all in that order, which differs
                // from the projection order.
                Cursor cursor = resolver.query(ListsContract.listsUri,

                        new String[]{"name", "state", "media", "saved", "date_period", "starred", "from_all", "auto_download"},
                        "_id = ?", new String[]{"" + listId}, null);
                if (cursor.moveToFirst()) {
                    list = new MyList(listId, cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getInt(cursor.getColumnIndex("state")),
                            cursor.getInt(cursor.getColumnIndex("media")),
                            cursor.getInt(cursor.getColumnIndex("saved")),
                            cursor.getInt(cursor.getColumnIndex("date_period")),
                            cursor.getInt(cursor.getColumnIndex("starred")) == 1,
                            cursor.getInt(cursor.getColumnIndex("auto_download")) == 1,
                            cursor.getInt(cursor.getColumnIndex("from_all")) == 1);

                    titleView.setText(R.string.edit_list);
                    nameEdit.setText(list.getName());
                    // Checking the box also fires AutoDownloadCheckListener, which writes the same
                    // true value back into list.
                    if (list.isAutoDownload()) autoDownloadCheck.setChecked(true);

                    // Add filters that were used in the list (if any)
                    if (!list.isFromAll()) {
                        // The ids are loaded before the chips so updatePodcastFilter can show
                        // their count.
                        selectedPodcastIds = ListPodcastDao.getPodcastIdsForList(resolver, list.getId());
                    } else selectedPodcastIds = new ArrayList<>();
                    if (list.getState() != 7) updateStateFilter(null);
                    if (list.getMedia() != -1) updateMediaFilter(null);
                    if (list.getSaved() != -1) updateSavedFilter(null);
                    if (list.getDatePeriod() != -1) updateDateFilter(null);
                    if (!list.isFromAll()) updatePodcastFilter(null);
                    if (list.isStarred()) addStarredFilter();
                    cursor.close();
                    return;
                } else cursor.close();
            }
        }

        // Defaults for a new list, also used when the list could not be loaded above
        listId = -1;
        // New-list defaults: state 7 and -1 for media, saved and date mean no filter, then not
        // starred, no auto-download, from all podcasts; e.g. count 2 names the list with list_n
        // and 3.
        list = new MyList(listId, getString(R.string.list_n, args.getInt("count", 0) + 1),
                7, -1, -1, -1, false, false, true);
        selectedPodcastIds = new ArrayList<>();
        titleView.setText(R.string.create_list);
        nameEdit.setText(list.getName());
    }

    /**
     * Rejects a blank name with a toast and stays open; otherwise writes the list row and, for a
     * list limited to chosen podcasts, one link row per selected id, then closes.
     */
    final void save() {
        String name = nameEdit.getText().toString();
        // Check for name
        if (name == null || name.trim().length() == 0) {
            Toast.makeText(getActivity(), getString(R.string.supply_name), Toast.LENGTH_LONG).show();
            return;
        }

        ContentValues values = new ContentValues();
        ContentResolver resolver = getActivity().getContentResolver();
        values.put("name", name);
        values.put("state", list.getState());
        values.put("media", list.getMedia());
        values.put("saved", list.getSaved());
        values.put("date_period", list.getDatePeriod());
        values.put("starred", list.isStarred());
        values.put("from_all", list.isFromAll());
        values.put("auto_download", list.isAutoDownload());
        // writeList must run first, because for a new list it sets listId, which each link row
        // needs, and for an existing list it deletes the old links so the bulk insert replaces
        // them.
        if (!list.isFromAll()) {
            writeList(resolver, values);
            // Save selected podcasts to the database
            ContentValues[] cs = new ContentValues[selectedPodcastIds.size()];
            for (int i = 0; i < selectedPodcastIds.size(); i++) {
                cs[i] = new ContentValues();
                cs[i].put("list_id", listId);
                cs[i].put("podcast_id", (Integer) selectedPodcastIds.get(i));
            }
            resolver.bulkInsert(ListsPodcastsContract.listsPodcastsUri, cs);
        } else writeList(resolver, values);
        closeDialog();
    }

    /**
     * Embedded use has no dialog to dismiss, so the hosting activity is finished instead.
     */
    final void closeDialog() {
        if (inDialog) dismiss();
        else getActivity().finish();
    }

    /**
     * Updates the row for a known id and clears its podcast links; otherwise inserts a row and
     * parses the new id from the returned uri.
     */
    private void writeList(ContentResolver resolver, ContentValues values) {
        if (listId >= 0) {
            resolver.update(ListsContract.listsUri, values, "_id = ?", new String[]{"" + listId});
            ListPodcastDao.deleteByListId(getActivity().getContentResolver(), listId);
        } else {
            // The new row id is the last segment of the returned uri
            String s = resolver.insert(ListsContract.listsUri, values).toString();
            listId = Integer.parseInt(s.substring(s.indexOf('/') + 1));
        }
    }

    /**
     * Maps the state mask to a chip title and marks filter 0 used; a null item adds a new chip,
     * otherwise the given chip is retitled and the adapter refreshed. E.g. state 3 (bits 1 and 2)
     * gives the only_started_unplayed title.
     */
    void updateStateFilter(FilterItem item) {
        String title = null;
        switch (list.getState()) {
            case 1:
                title = getString(R.string.only_unplayed);
                break;
            case 2:
                title = getString(R.string.only_started);
                break;
            case 3:
                title = getString(R.string.only_started_unplayed);
                break;
            case 4:
                title = getString(R.string.only_finished);
                break;
            case 5:
                title = getString(R.string.only_unplayed_finished);
                break;
            case 6:
                title = getString(R.string.only_started_finished);
                break;
        }
        filterUsed[0] = true;
        if (item == null) {
            adapter.addFilter(new FilterItem(R.drawable.ic_play_arrow_grey600_24dp, 0, title));
        } else {
            item.title = title;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Media 0 and 1 pick the audio-only and video-only titles; the chip is added or retitled as in
     * updateStateFilter.
     */
    void updateMediaFilter(FilterItem item) {
        String title = null;
        switch (list.getMedia()) {
            case 0:
                title = getString(R.string.only_audio);
                break;
            case 1:
                title = getString(R.string.only_video);
                break;
        }
        filterUsed[1] = true;
        if (item == null) {
            adapter.addFilter(new FilterItem(R.drawable.ic_audiotrack_grey600_24dp, 1, title));
        } else {
            item.title = title;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Saved 0 and 1 pick the not-saved-only and saved-only titles; the chip is added or retitled
     * as in updateStateFilter.
     */
    final void updateSavedFilter(FilterItem item) {
        String title = null;
        switch (list.getSaved()) {
            case 0:
                title = getString(R.string.only_not_saved);
                break;
            case 1:
                title = getString(R.string.only_saved);
                break;
        }
        filterUsed[2] = true;
        if (item == null) {
            adapter.addFilter(new FilterItem(R.drawable.ic_file_download_grey600_24dp, 2, title));
        } else {
            item.title = title;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Periods 0–3 map to last day, week, month and year; showDateDialog uses the same value as the
     * checked row.
     */
    final void updateDateFilter(FilterItem item) {
        String title = null;
        switch (list.getDatePeriod()) {
            case 0:
                title = getString(R.string.only_pub_last_day);
                break;
            case 1:
                title = getString(R.string.only_pub_last_week);
                break;
            case 2:
                title = getString(R.string.only_pub_last_month);
                break;
            case 3:
                title = getString(R.string.only_pub_last_year);
                break;
        }
        filterUsed[3] = true;
        if (item == null) {
            adapter.addFilter(new FilterItem(R.drawable.ic_today_grey600_24dp, 3, title));
        } else {
            item.title = title;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The title is the count of selected ids followed by the lower-cased podcasts string, e.g.
     * three ids give 3 and that word.
     */
    final void updatePodcastFilter(FilterItem item) {
        String title = selectedPodcastIds.size() + " " + getString(R.string.podcasts).toLowerCase();
        filterUsed[4] = true;
        if (item == null) {
            adapter.addFilter(new FilterItem(R.drawable.ic_rss_grey600_24dp, 4, title));
        } else {
            item.title = title;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starred has no options, so there is only an add path, and callers set list's starred flag
     * themselves.
     */
    final void addStarredFilter() {
        filterUsed[5] = true;
        adapter.addFilter(new FilterItem(R.drawable.ic_star_grey600_24dp, 5, getString(R.string.only_starred)));
    }

    /**
     * Offers only the types whose filterUsed flag is clear, in type order, and passes that order
     * to FilterChoiceListener so a row maps back to its type; e.g. with types 0 and 4 used, the
     * rows are types 1, 2, 3, 5.
     */
    final void showAddFilterDialog() {
        final ArrayList<Integer> availIX = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            if (!filterUsed[i]) availIX.add(i);
        }
        String[] choices = new String[availIX.size()];
        for (int i = 0; i < choices.length; i++) choices[i] = filterTitles[availIX.get(i)];
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.add_filter))
                .setItems(choices, new FilterChoiceListener(this, availIX))
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Pre-checks rows 0, 1, 2 from bits 1, 2, 4, except for 7, the no-filter value, which opens
     * with nothing checked; EpisodeStateListener reads the checks back from the list view on OK,
     * so no per-click listener is set.
     */
    final void showStateDialog(FilterItem item) {
        final boolean[] states = new boolean[3];
        if (list.getState() != (1 | 2 | 4)) {
            if ((list.getState() & 1) == 1) states[0] = true;
            if ((list.getState() & 2) == 2) states[1] = true;
            if ((list.getState() & 4) == 4) states[2] = true;
        }

        new AlertDialog.Builder(getActivity()).setTitle(filterTitles[0])
                .setMultiChoiceItems(R.array.episode_state_titles, states, null)
                .setPositiveButton(getString(android.R.string.ok), new EpisodeStateListener(this, item))
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Pre-selects the current media row, or none (-1) when the filter is off; no item listener is
     * set, so the choice is picked up when OK is pressed.
     */
    final void showMediaDialog(FilterItem item) {
        int choice = -1;
        if (list.getMedia() == 0) choice = 0;
        if (list.getMedia() == 1) choice = 1;

        new AlertDialog.Builder(getActivity())
                .setTitle(filterTitles[1])
                .setSingleChoiceItems(R.array.media_types, choice, null)
                .setPositiveButton(getString(android.R.string.ok), new FilterOptionDialogListener(this, item))
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Pre-selects the current saved-status row, or none (-1) when the filter is off; the choice is
     * read when OK is pressed.
     */
    final void showSavedDialog(FilterItem item) {
        int choice = -1;
        if (list.getSaved() == 0) choice = 0;
        if (list.getSaved() == 1) choice = 1;

        new AlertDialog.Builder(getActivity())
            .setTitle(filterTitles[2])
            .setSingleChoiceItems(R.array.save_status_titles, choice, null)
            .setPositiveButton(getString(android.R.string.ok), new FilterDialogListener(this, item))
            .setNegativeButton(getString(R.string.cancel), null)
            .show();
    }

    /**
     * The stored period is passed straight in as the checked row, so -1 opens with nothing
     * selected.
     */
    final void showDateDialog(FilterItem item) {
        new AlertDialog.Builder(getActivity())
                .setTitle(filterTitles[3])
                .setSingleChoiceItems(R.array.date_period_titles, list.getDatePeriod(), null)
                .setPositiveButton(getString(android.R.string.ok), new DateFilterDialogListener(this, item))
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Builds the checklist from podcastChoices in order, checking ids already selected.
     */
    final void showPodcastDialog(FilterItem item) {
        String[] podcastTitles = new String[podcastChoices.size()];
        boolean[] checked = new boolean[podcastChoices.size()];
        for (int i = 0; i < podcastTitles.length; i++) {
            podcastTitles[i] = ((Pair<Integer, String>) podcastChoices.get(i)).second;
            checked[i] = selectedPodcastIds.contains(((Pair<Integer, String>) podcastChoices.get(i)).first);
        }
        // Clicks edit this copy rather than selectedPodcastIds, so Cancel leaves the real
        // selection untouched; the OK listener receives the same copy.
        final ArrayList selectedCopy = new ArrayList<>(selectedPodcastIds);
        new AlertDialog.Builder(getActivity())
                .setTitle(filterTitles[4])
                .setMultiChoiceItems(podcastTitles, checked, new MultiChoicePodcastListener(this, selectedCopy))
                .setPositiveButton(getString(android.R.string.ok), new PodcastFilterDialogListener(this, selectedCopy, item))
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }
}
