/*
 * Adapter that implements both fetch callbacks as empty methods, so a subclass overrides only the
 * overload it needs.
 */
package in.pridavex.forum.interfaces;

import com.parse.ParseObject;

public class LocalDSCallbackAdapter implements LocalDataStoreFetchCallback {

    @Override
    public void onDataFetched(ParseObject object, Exception e) {

    }

    @Override
    public void onDataFetched(Exception e) {

    }
}
