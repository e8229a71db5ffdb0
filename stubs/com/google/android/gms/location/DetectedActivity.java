// Stand-in for Google Play services (not the real library): an activity (walking, still, ...)
// with a confidence. SmartLocation stores it in preferences and passes it in an intent, so it is
// Parcelable.
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes versionCode, type and confidence to a Parcel as three ints in that order, and CREATOR
 * reads them back in the same order, so the two must change together.
 */
public final class DetectedActivity implements Parcelable {

    public static final Parcelable.Creator<DetectedActivity> CREATOR =
            new Parcelable.Creator<DetectedActivity>() {
                @Override
                public DetectedActivity createFromParcel(Parcel in) {
                    int versionCode = in.readInt();
                    int type = in.readInt();
                    int confidence = in.readInt();
                    return new DetectedActivity(versionCode, type, confidence);
                }

                @Override
                public DetectedActivity[] newArray(int size) {
                    return new DetectedActivity[size];
                }
            };

    private final int versionCode;
    private final int type;
    private final int confidence;

    public DetectedActivity(int versionCode, int type, int confidence) {
        this.versionCode = versionCode;
        this.type = type;
        this.confidence = confidence;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getType() {
        return type;
    }

    public int getConfidence() {
        return confidence;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(versionCode);
        dest.writeInt(type);
        dest.writeInt(confidence);
    }

    @Override
    public String toString() {
        return "DetectedActivity{type=" + type + ", confidence=" + confidence + "}";
    }
}
