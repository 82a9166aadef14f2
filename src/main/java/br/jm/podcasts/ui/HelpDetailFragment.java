/*
 * Shows one help entry from the fragment_license layout. The "question" argument becomes the
 * heading text, and the "answer" argument is formatted into the apache_notice string. Both come
 * from the arguments bundle, which must be set before the view is created.
 */
package br.jm.podcasts.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.jm.podcasts.free.R;

public class HelpDetailFragment extends Fragment {

    public HelpDetailFragment() {
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_license, container, false);
        ((TextView) view.findViewById(R.id.help_question))
                .setText(getArguments().getString("question"));
        ((TextView) view.findViewById(R.id.help_answer))
                .setText(getString(R.string.apache_notice, getArguments().getString("answer")));
        return view;
    }
}
