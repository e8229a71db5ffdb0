// Stand-in for Google Play services (not the real library): the detected activity carried by an
// intent. The stand-in never sends such intents, so no intent has a result.
package com.google.android.gms.location;

import android.content.Intent;

public final class ActivityRecognitionResult {

    private final DetectedActivity mostProbableActivity;

    public ActivityRecognitionResult(DetectedActivity mostProbableActivity) {
        this.mostProbableActivity = mostProbableActivity;
    }

    public static boolean hasResult(Intent intent) {
        return false;
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        return null;
    }

    public DetectedActivity getMostProbableActivity() {
        return mostProbableActivity;
    }
}
