// Stand-in for Google Play services (not the real library): entry point of activity
// recognition. Requests and removals succeed; no activity is ever detected.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class ActivityRecognition {

    public static final Api API = new Api("ActivityRecognition.API");

    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi() {
        @Override
        public PendingResult<Status> requestActivityUpdates(GoogleApiClient client,
                                                            long detectionIntervalMillis,
                                                            PendingIntent callbackIntent) {
            // Ignores its arguments and answers success at once; unlike Play services, no detected
            // activity is ever sent to callbackIntent.
            return new PendingResult<>(new Status(0));
        }

        @Override
        public PendingResult<Status> removeActivityUpdates(GoogleApiClient client,
                                                           PendingIntent callbackIntent) {
            return new PendingResult<>(new Status(0));
        }
    };

    private ActivityRecognition() {
    }
}
