/*
 * Turns the text typed into a dialog's field into a feed URI and opens MainActivity with it, as a
 * view action flagged with "addToBackStack" set to true.
 */
package br.jm.podcasts.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import br.jm.podcasts.ui.MainActivity;

final class AddUrlClickListener implements DialogInterface.OnClickListener {
    final EditText urlField;
    final Context context;

    AddUrlClickListener(EditText urlField, Context context) {
        this.urlField = urlField;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String urlString = urlField.getText().toString();

        //if text doesn't start with protocol, prepend it (map to http)
        if (!urlString.startsWith("http") && !urlString.startsWith("itpc")) {
            urlString = "http://" + urlString;
        }

        //launch the main activity as a web link
        Intent launchForFeedUrl = new Intent(context, MainActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(
                        urlString))
                .putExtra("addToBackStack", true);

        context.startActivity(launchForFeedUrl);
    }
}
