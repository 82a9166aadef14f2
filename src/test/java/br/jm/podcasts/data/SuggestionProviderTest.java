/*
 * Saves a search through SearchRecentSuggestions under the SuggestionProvider authority. It then
 * reads it back through the provider's suggestion query URI, as the search box would. The read is
 * retried for a while, because the saved row may not be there yet.
 */
package br.jm.podcasts.data;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SuggestionProviderTest {

    @Test
    public void savedSearchesComeBackAsSuggestions() throws Exception {
        // As SearchFragment saves a search.
        new SearchRecentSuggestions(RuntimeEnvironment.getApplication(), "br.jm.podcasts.data.SuggestionProvider", 1)
                .saveRecentQuery("garden talk", null);

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri suggest = Uri.parse("content://br.jm.podcasts.data.SuggestionProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        String found = null;
        // Polls every 20 ms for up to 5 s and stops at the first row found. The selection argument
        // carries the typed prefix "garden", and the row must give the full saved query back in
        // SUGGEST_COLUMN_QUERY.
        for (long end = System.currentTimeMillis() + 5000; found == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            Cursor c = resolver.query(suggest, null, " ?", new String[]{"garden"}, null);
            if (c.moveToFirst()) found = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY));
            c.close();
        }
        assertEquals("garden talk", found);
    }
}
