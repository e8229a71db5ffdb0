// Stand-in for Google Play services (not the real library): the answer of a Google Play services
// call. In the stand-in every answer is ready at once, so setResultCallback hands it over
// immediately, on the calling thread.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
