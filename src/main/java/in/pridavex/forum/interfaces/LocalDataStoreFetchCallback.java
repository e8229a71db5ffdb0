/*
 * Callback for a fetch from the local data store, with one overload carrying the fetched
 * ParseObject and one carrying only the exception.
 */
package in.pridavex.forum.interfaces;

import com.parse.ParseObject;

public interface LocalDataStoreFetchCallback {
    void onDataFetched(ParseObject object, Exception e);
    void onDataFetched(Exception e);
}
