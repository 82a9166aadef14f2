/*
 * Stores recent search queries for suggestions under its authority, in query-only database mode.
 */
package br.jm.podcasts.data;

import android.content.SearchRecentSuggestionsProvider;

public class SuggestionProvider extends SearchRecentSuggestionsProvider {

    public SuggestionProvider() {
        setupSuggestions("br.jm.podcasts.data.SuggestionProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
    }

}
