/*
 * Static UI helpers. One shows a dialog for adding a feed by address, prefilled from plain-text
 * clipboard content and handled by AddUrlClickListener. One checks episode order by timestamp. Two
 * return the artwork widths used by PaletteTask, read from AppController with fixed defaults when
 * unset.
 */
package br.jm.podcasts.util;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import br.jm.podcasts.AppController;
import br.jm.podcasts.free.R;
import br.jm.podcasts.model.Episode;

import java.util.ArrayList;

public class UiHelper {

    /**
     * Show a url entry dialog.
     */
    public static void showAddByUrlDialog(Context context) {
        final EditText urlField = new EditText(context);
        urlField.setHint(context.getString(R.string.feed_url));
        urlField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        ClipboardManager cManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only a plain-text primary clip is pasted, and only its first item; the user can still
        // edit or clear it before pressing OK.
        if (cManager.hasPrimaryClip() && (cManager.getPrimaryClipDescription().hasMimeType(
                ClipDescription.MIMETYPE_TEXT_PLAIN))) {
            ClipData clip = cManager.getPrimaryClip();
            urlField.setText(clip.getItemAt(0).getText());
        }

        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.add_by_url))
                .setView(urlField)
                .setPositiveButton(context.getString(android.R.string.ok),
                        new AddUrlClickListener(urlField, context))
                .setNegativeButton(context.getString(R.string.cancel), null)
                .show();
    }

    /**
     * Returns true if the first episode is later than the last one,
     * and also when the list holds fewer than two episodes.
     */
    public static boolean isDescending(ArrayList episodes) {
        int size = episodes.size();
        if (size > 1) {
            // Compares only the first and last timestamps, so the order in the middle is never
            // checked, and equal dates count as not descending.
            return ((Episode) episodes.get(0)).getDateTime()
                    > ((Episode) episodes.get(size - 1)).getDateTime();
        } else {
            return true;
        }
    }

    /**
     * Get the width of the large scaled bitmap cached, 600 if unset.
     */
    public static int getThumbWidth() {
        int width = AppController.getInstance().getArtNormal();
        // Zero means the width was never set, so the 600 default applies.
        return width == 0 ? 600 : width;
    }

    /**
     * Get the width of the small scaled bitmap cached, 270 if unset.
     */
    public static int getSmallThumbWidth() {
        int width = AppController.getInstance().getArtSmall();
        return width == 0 ? 270 : width;
    }
}
