/*
 * Holds app-wide forum state in static fields and offers static helpers that screens call
 * directly. The current post and the current comment are kept in the Parse local datastore under
 * fixed pin labels. A setter clears its label and then pins the new object, and a getter reads the
 * first object back from that label; ImageViewer reads the pinned item this way. initialize must
 * run before the author and context fields are read. getAgeOfPost turns a timestamp into a short
 * relative-age text.
 */
package in.pridavex.forum;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import in.pridavex.forum.interfaces.LocalDataStoreFetchCallback;
import in.pridavex.forum.models.Comments;
import in.pridavex.forum.models.Posts;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;

public class ForumApplication extends Application {

    /**
     * Author details and role, set by initialize and null or false until it runs.
     */
    public static String authorName, authorPicUrl;
    public static boolean isVet;
    /**
     * Filled by initialize with the application context rather than the caller's own context.
     */
    public static Context context;
    public static ParseUser parseUser;
    /**
     * Pin labels under which the current post and the current comment are stored in the local
     * datastore.
     */
    private static final String CURRENTPOSTS = "CURRENTPOST";
    private static final String CURRENTCOMMENT = "CURRENTCOMMENT";
    /**
     * Becomes true once initialize has run; nothing here sets it back to false.
     */
    public static boolean initialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering the subclass lets Parse queries on Posts.class return Posts instances, which
        // getCurrentPost and the casts in its callers rely on.
        ParseObject.registerSubclass(Posts.class);
    }

    public static void setCurrentPost(final Posts posts, final LocalDataStoreFetchCallback loadingCallback) {
        // Clears whatever was pinned under the label first, so a later getFirst sees only the new
        // post; pinning and the callback happen only if the unpin ends without error.
        ParseObject.unpinAllInBackground(CURRENTPOSTS, new DeleteCallback() {
            public void done(ParseException e) {
                if (e == null) {
                    posts.pinInBackground(CURRENTPOSTS, new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // Reports the pin outcome to the caller; e is null on success.
                            loadingCallback.onDataFetched(e);
                        }
                    });
                }
            }
        });
    }

    public static void getCurrentPost(final LocalDataStoreFetchCallback response) {
        ParseQuery<Posts> query = ParseQuery.getQuery(Posts.class);
        // Reads only from the device's local datastore, not the server, limited to objects under
        // the current-post pin.
        query.fromLocalDatastore();
        query.fromPin(CURRENTPOSTS);
        query.getFirstInBackground(new GetCallback<Posts>() {
            @Override
            public void done(Posts object, ParseException e) {
                // Hands the pinned post, or the query error, to the caller when the background
                // read completes.
                response.onDataFetched(object, e);
            }
        });
    }

    public static void setCurrentComment(final Comments comment, final LocalDataStoreFetchCallback loadingCallback) {
        // Same clear-then-pin sequence as setCurrentPost, under the comment label.
        ParseObject.unpinAllInBackground(CURRENTCOMMENT, new DeleteCallback() {
            public void done(ParseException e) {
                if (e == null) {
                    comment.pinInBackground(CURRENTCOMMENT, new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            loadingCallback.onDataFetched(e);
                        }
                    });
                }
            }
        });
    }

    public static void getCurrentComment(final LocalDataStoreFetchCallback response) {
        ParseQuery<Comments> query = ParseQuery.getQuery(Comments.class);
        query.fromLocalDatastore();
        // Restricts the local read to whatever setCurrentComment last pinned.
        query.fromPin(CURRENTCOMMENT);
        query.getFirstInBackground(new GetCallback<Comments>() {
            @Override
            public void done(Comments object, ParseException e) {
                response.onDataFetched(object, e);
            }
        });
    }

    public static String getAgeOfPost(Date date) {
        String ageOfPost = "";
        Calendar currentCalendar = Calendar.getInstance();
        Calendar postingCalendar = Calendar.getInstance();
        postingCalendar.setTime(date);
        DateTime postingJodaDate = new DateTime(postingCalendar);
        DateTime currentJodaDate = new DateTime(currentCalendar.getTime());
        // Days counts whole elapsed days, while hours and minutes are reduced with % to what
        // remains within the current day and hour.
        int daysBetween = Days.daysBetween(postingJodaDate, currentJodaDate).getDays();
        int hoursBetween = Hours.hoursBetween(postingJodaDate, currentJodaDate).getHours() % 24;
        int minutesBetween = Minutes.minutesBetween(postingJodaDate, currentJodaDate).getMinutes() % 60;

        // Only the largest non-zero unit is shown: 1 day 3 h gives "1 days ago", 2 h 5 min gives
        // "2 hours ago", 45 min gives "45 minutes ago", and under a minute gives "0 minutes ago";
        // a future date yields negative counts.
        if (daysBetween != 0) {
            ageOfPost = daysBetween + " days ago";
        } else if (hoursBetween != 0) {
            ageOfPost = hoursBetween + " hours ago";
        } else {
            ageOfPost = minutesBetween + " minutes ago";
        }

        return ageOfPost;
    }

    public static void initialize(Context applicationContext, String profileName, String profilePictureUrl,
                                  boolean isVet) {
        // Keeps the application-wide context, so the stored reference does not hold on to the
        // caller.
        context = applicationContext.getApplicationContext();
        authorName = profileName;
        authorPicUrl = profilePictureUrl;
        ForumApplication.isVet = isVet;
        // The flag is set last, after every field has been assigned.
        initialized = true;
    }

    /**
     * Helper method to load permissions
     *
     * @param activity    Which activity requested the permissions
     * @param requestCode Request code
     * @param perm        Permission list
     */
    public static void loadPermissions(Activity activity, int requestCode, String... perm) {
        // Always asks, so the result (given at once when already granted) reaches the caller,
        // whose picker opens from onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, perm, requestCode);
    }
}
