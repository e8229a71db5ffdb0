/*
 * Checks that searches saved through SearchRecentSuggestions come back from
 * VetSearchSuggestionProvider, filtered by what is typed. The suggestions helper queries the
 * provider's suggest URI with the typed text as the only selection argument and collects the first
 * text column of each row. The test saves three searches, waits until an empty query lists all
 * three, then filters on "Dr".
 */
package com.zennotor.petvet.providers;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import com.zennotor.petvet.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class VetSearchSuggestionProviderTest extends AppTestCase {

    private static List<String> suggestions(String typed) {
        // Built as SearchManager asks of a suggestion provider: the authority followed by the
        // suggest query path.
        Uri uri = Uri.parse("content://" + VetSearchSuggestionProvider.AUTHORITY + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> texts = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, null, new String[]{typed}, null)) {
            while (cursor.moveToNext()) {
                texts.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            }
        }
        return texts;
    }

    @Test
    public void suggestsTheSavedVetSearches() throws Exception {
        SearchRecentSuggestions searches = new SearchRecentSuggestions(RuntimeEnvironment.getApplication(),
                VetSearchSuggestionProvider.AUTHORITY, VetSearchSuggestionProvider.MODE);
        searches.saveRecentQuery("Dr Patil", null);
        searches.saveRecentQuery("Dr Joshi", null);
        searches.saveRecentQuery("Paws Clinic", null);
        // Saved searches are written off the calling thread, so the test waits for all three
        // before it filters.
        await(() -> suggestions("").size() == 3);
        List<String> doctors = suggestions("Dr");
        java.util.Collections.sort(doctors); // (newest first; saved within the same millisecond here)
        // "Paws Clinic" does not start with "Dr", so only two remain.
        assertEquals(Arrays.asList("Dr Joshi", "Dr Patil"), doctors);
    }
}
