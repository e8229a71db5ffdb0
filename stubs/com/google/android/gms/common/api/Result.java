// Stand-in for Google Play services (not the real library): the result of a Google Play services
// call, delivered through PendingResult and ResultCallback.
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
