// Stand-in for Google Play services (not the real library): the activity recognition API.
// ActivityRecognition.ActivityRecognitionApi accepts requests but never detects an activity.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface ActivityRecognitionApi {

    PendingResult<Status> requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis,
                                                 PendingIntent callbackIntent);

    PendingResult<Status> removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent);
}
