package com.zennotor.petvet;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.zennotor.petvet.fragments.PetListFragment;
import com.zennotor.petvet.models.Pets;
import com.zennotor.petvet.models.SharePets;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.Scanner;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Pets made for the run through Parse as their owner, and the dashboard's pet list as the user
 * sees and handles it.
 */
public abstract class PetTestCase extends AppTestCase {

    protected static ParseUser logIn(ParseUser user) throws ParseException {
        ParseUser.logOut();
        return ParseUser.logIn(user.getUsername(), "secret");
    }

    /**
     * Signs up a user on another device (through the REST API), so that this one holds no data
     * of that user; returns its objectId.
     */
    protected static String signUpElsewhere(String email) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:1337/parse/users").openConnection();
        post.setRequestMethod("POST");
        post.setRequestProperty("X-Parse-Application-Id", "petvet");
        post.setRequestProperty("X-Parse-Client-Key", "petvet-client-key");
        post.setRequestProperty("Content-Type", "application/json");
        post.setDoOutput(true);
        post.getOutputStream().write(new JSONObject().put("username", email).put("email", email)
                .put("password", "secret").toString().getBytes("UTF-8"));
        Scanner reply = new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A");
        return new JSONObject(reply.next()).getString("objectId");
    }

    /**
     * A pet of the signed-in user with the ACL an owned pet has: its owner reads and writes it.
     */
    protected static Pets newPet(String name) throws ParseException {
        Pets pet = new Pets();
        pet.setName(name + "-" + UUID.randomUUID().toString().substring(0, 6));
        pet.setOwner(ParseUser.getCurrentUser());
        pet.setACL(new ParseACL(ParseUser.getCurrentUser()));
        pet.save();
        return pet;
    }

    /**
     * A pet of the signed-in user already shared to the other user, as acceptPet leaves it.
     */
    protected static Pets newSharedPet(String name, ParseUser to, boolean write) throws ParseException {
        Pets pet = newPet(name);
        pet.put("sharedTo", Collections.singletonList(to.getObjectId()));
        ParseACL acl = pet.getACL();
        acl.setReadAccess(to, true);
        acl.setWriteAccess(to, write);
        pet.setACL(acl);
        pet.save();
        return pet;
    }

    /**
     * A pending request to share the pet, saved as the share dialog saves it.
     */
    protected static SharePets pendingShare(Pets pet, String email, int accessType) throws ParseException {
        ParseACL acl = pet.getACL();
        acl.setPublicReadAccess(true);
        pet.setACL(acl);
        pet.save();
        SharePets share = new SharePets();
        share.setAccessType(accessType);
        share.setFrom(ParseUser.getCurrentUser());
        share.setTo(Collections.singletonList(email));
        share.setPet(pet);
        share.setParseAcl(share);
        share.setStatus(SharePets.PENDING);
        share.save();
        return share;
    }

    protected static DashboardActivity dashboard() {
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    protected static View petListView(DashboardActivity activity, int id) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PetListFragment) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError("no pet list");
    }

    /**
     * The pet list, laid out, so its rows (row 0: the share requests; then the pets) exist.
     */
    protected static RecyclerView petRows(DashboardActivity activity) {
        RecyclerView list = (RecyclerView) petListView(activity, R.id.pet_recycler_view);
        layOut(list);
        return list;
    }

    protected static int petCount(DashboardActivity activity) {
        return petRows(activity).getAdapter().getItemCount() - 1;
    }

    protected static View row(DashboardActivity activity, int position) {
        return petRows(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    /**
     * The names on the pet rows, top down.
     */
    protected static String petNames(DashboardActivity activity) {
        StringBuilder names = new StringBuilder();
        for (int i = 1; i <= petCount(activity); i++) {
            names.append(i == 1 ? "" : ",").append(text(row(activity, i), R.id.pet_name));
        }
        return names.toString();
    }

    /**
     * Long-presses the first row (which starts the share/delete mode), taps the others to add
     * them to the selection, and chooses the action.
     */
    protected static void selectAndChoose(DashboardActivity activity, int action, int... positions) {
        row(activity, positions[0]).findViewById(R.id.petWidget).performLongClick();
        for (int i = 1; i < positions.length; i++) {
            row(activity, positions[i]).findViewById(R.id.petWidget).performClick();
        }
        PetListFragment.mMode.getMenu().performIdentifierAction(action, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pulls the list down as far as a finger would to refresh it.
     */
    protected static void pullToRefresh(DashboardActivity activity) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) petListView(activity, R.id.swipeRefreshLayout);
        layOut(swipe);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 1000; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
        // The list refreshes when the spinner's animation ends, which a device reports to the
        // spinner while drawing it; Robolectric runs the animation without drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i) instanceof ImageView) {
                try {
                    Method end = View.class.getDeclaredMethod("onAnimationEnd");
                    end.setAccessible(true);
                    end.invoke(swipe.getChildAt(i));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
