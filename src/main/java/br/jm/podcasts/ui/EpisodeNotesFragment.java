/*
 * Displays an episode's notes, passed as an HTML string under the "notes" argument, in a TextView
 * with tappable links. Missing notes fall back to the no_desc string. The "color" argument sets
 * the link colour; -1 or an absent value means the accent colour. setLinkColor can also be called
 * later, but only after onCreateView has assigned notesView.
 */
package br.jm.podcasts.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.jm.podcasts.free.R;

public class EpisodeNotesFragment extends Fragment {

    private TextView notesView;

    public EpisodeNotesFragment() {
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_episode_notes, container, false);
        Bundle args = getArguments();
        // The fragment expects an arguments bundle to have been set before it is shown.
        String notes = args.getString("notes");

        notesView = (TextView) view.findViewById(R.id.episode_notes_text);
        if (notes != null) {
            notesView.setText(Html.fromHtml(notes));
        } else {
            notesView.setText(getString(R.string.no_desc));
        }

        // LinkMovementMethod makes the spans produced by Html.fromHtml respond to taps.
        notesView.setMovementMethod(LinkMovementMethod.getInstance());

        setLinkColor(args.getInt("color", -1));

        return view;
    }

    public void setLinkColor(int linkColor) {
        // -1 is the "no colour given" sentinel. As an ARGB int it is 0xFFFFFFFF, opaque white, so
        // white itself cannot be requested this way.
        if (linkColor == -1) {
            linkColor = notesView.getContext().getResources().getColor(R.color.accent);
        }
        notesView.setLinkTextColor(linkColor);
    }
}
