/*
 * Lists license names in a RecyclerView and reports taps to its host activity, which must
 * implement LicensesListCallbacks. The host is captured in onAttach and cleared in onDetach.
 * onCreateView only finds the list; onActivityCreated then attaches the layout manager and
 * adapter. This way the adapter is built only once both the view and the host are available.
 */
package br.jm.podcasts.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.jm.podcasts.free.R;

public class LicensesListFragment extends Fragment {

    LicensesListCallbacks listCallbacks;
    private RecyclerView licensesList;

    public LicensesListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement the interface, so
        // the failure shows at attach time rather than on the first tap.
        listCallbacks = (LicensesListCallbacks) activity;
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_licenses_list, container, false);
        licensesList = (RecyclerView) view.findViewById(R.id.help_list);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity also serves as the Context, which is why the callbacks reference is
        // cast to Context.
        licensesList.setLayoutManager(new LinearLayoutManager((Context) listCallbacks));
        licensesList.setAdapter(new LicensesAdapter(this, listCallbacks.getLicenseNames()));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the fragment from holding the activity after detach.
        listCallbacks = null;
    }
}
