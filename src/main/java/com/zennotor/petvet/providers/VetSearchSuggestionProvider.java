/*
 * Stores recent search queries under a fixed authority and offers them back as search suggestions.
 */
package com.zennotor.petvet.providers;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Provider for recent search suggestions
 */
public class VetSearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.zennotor.petvet.providers.VetSearchSuggestionProvider";
    /**
     * Query-only mode keeps one text line per suggestion, with no description line.
     */
    public final static int MODE = DATABASE_MODE_QUERIES;

    public VetSearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
