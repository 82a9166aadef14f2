/*
 * Shows an empty-state title, message and call-to-action buttons chosen by the screen code in the
 * "from" argument. Code 0 is the podcasts screen, 1 my lists, 2 downloads and 3 populars, as the
 * toolbar titles set for each show. The code is read from the arguments on attach, restored from
 * saved state in onCreateView, and reported as the fragment type. The podcasts variant can import
 * podcasts through a two-step activity result chain, and on resume it leaves for the first drawer
 * screen once podcasts exist.
 */
package br.jm.podcasts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.jm.podcasts.free.R;

/**
 * Empty state screen with a message and call to action buttons, depending on the screen
 * that opened it.
 */
public class EmptyStateFragment extends ToolbarFragment {

    /**
     * Screen that opened this empty state.
     */
    private int from;

    /**
     * Keeps the calling screen across configuration changes.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The "mCalledFrom" key must match the one read back in onCreateView.
        outState.putInt("mCalledFrom", from);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A missing "from" key reads as 0, the podcasts state.
        from = getArguments().getInt("from");
    }

    @Override
    protected int getFragmentType() {
        // Returns the screen code itself, so the downloads empty state reports 2, as
        // DownloadsFragment does.
        return from;
    }

    /**
     * Inflates view specific to the type of empty state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Maintain record of previous screen
        if (savedInstanceState != null)
            from = savedInstanceState.getInt("mCalledFrom");

        // Inflate layout and setup interaction
        View rootView = inflater.inflate(R.layout.fragment_empty, container, false);

        TextView title = (TextView) rootView.findViewById(R.id.empty_title);
        TextView message = (TextView) rootView.findViewById(R.id.empty_message);
        TextView button = (TextView) rootView.findViewById(R.id.empty_button);

        // A code outside 0 to 3 keeps the layout's own texts, with no click listener and no
        // toolbar title.
        switch (from) {
            case 0:
                title.setText(R.string.get_started);
                message.setText(R.string.no_podcasts_message);
                button.setText(R.string.see_popular);

                button.setOnClickListener(new EmptyPopularClickListener(this));

                // The secondary import button is made visible only for the podcasts state.
                TextView secondaryButton = (TextView) rootView.findViewById(R.id.empty_sec_button);
                secondaryButton.setText(R.string.import_pods);
                secondaryButton.setVisibility(View.VISIBLE);

                secondaryButton.setOnClickListener(new ImportPodcastsClickListener(this));

                setToolbarTitle(rootView, getString(R.string.podcasts));
                break;
            case 3:
                title.setText(R.string.nothing_found);
                message.setText(R.string.err_pods_conn);
                button.setText(R.string.try_again);

                // Populars gets a retry action because its message is a connection error.
                button.setOnClickListener(new TryAgainClickListener(this));

                setToolbarTitle(rootView, getString(R.string.populars));
                break;
            case 2:
                title.setText(R.string.no_downloads);
                message.setText(R.string.no_downloads_message);
                // Downloads has no action, so the button is removed from the layout rather than
                // given a handler.
                button.setVisibility(View.GONE);
                setToolbarTitle(rootView, R.string.downloads);
                break;
            case 1:
                title.setText(R.string.no_lists);
                message.setText(R.string.no_lists_message);
                button.setText(R.string.create_new_list);

                button.setOnClickListener(new CreateListClickListener(this));

                setToolbarTitle(rootView, getString(R.string.my_lists));
                break;
        }

        return rootView;
    }

    /**
     * Podcasts subscribed while another screen was on top replace the podcasts empty state when it
     * shows again.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        // A null or empty podcast map keeps this screen. Any podcast makes the activity select the
        // first drawer item, which replaces this fragment.
        if (from == 0 && activity.getPodcastsById() != null && !activity.getPodcastsById().isEmpty())
            activity.onDrawerItemSelected(activity.navigationView.getMenu().getItem(0));
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {

    }

    @Override
    protected void handleMenuItem(MenuItem item) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are dropped, including those for other request codes.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 8791:
                    // The Uri returned for request 8791 goes to OpmlActivity with "int_call" set.
                    // Its result comes back here as 14854.
                    startActivityForResult(new Intent(getActivity(), OpmlActivity.class)
                            .setData(data.getData()).putExtra("int_call", true),
                            14854);
                    break;
                case 14854:
                    ((MainActivity) getActivity()).showMainFragment();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

}
