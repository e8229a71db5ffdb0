/*
 * Drives LoginDispatcher through a sign-up, a pass while already signed in, a rejected log-in and
 * a correct one, each time reading the intent it started next. A second test only checks that the
 * dashboard builds its pager for a user made by newUser.
 */
package com.zennotor.petvet.ui;

import android.content.Intent;
import android.widget.EditText;

import com.parse.ParseUser;
import com.zennotor.petvet.AppTestCase;
import com.zennotor.petvet.DashboardActivity;
import com.zennotor.petvet.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginDispatcherTest extends AppTestCase {

    private LoginDispatcher start() {
        return Robolectric.buildActivity(LoginDispatcher.class).setup().get();
    }

    private static void type(LoginDispatcher activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
    }

    private static String startedActivity(LoginDispatcher activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started, as after a failed log-in; otherwise the class name,
        // compared with DashboardActivity's.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void signUpThenSignInReachDashboard() throws Exception {
        String email = "new" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        final LoginDispatcher signUp = start();
        type(signUp, email, "secret");
        signUp.findViewById(R.id.signUp).performClick();
        await(() -> signUp.isFinishing());
        assertEquals(DashboardActivity.class.getName(), startedActivity(signUp));

        // Signed in: the dispatcher goes straight through.
        LoginDispatcher again = start();
        // No await here: with a current user the dispatcher is already finishing once setup
        // returns.
        assertTrue(again.isFinishing());
        assertEquals(DashboardActivity.class.getName(), startedActivity(again));

        // With no current user, the next dispatcher shows its form again.
        ParseUser.logOut();
        final LoginDispatcher wrong = start();
        type(wrong, email, "wrong");
        wrong.findViewById(R.id.logIn).performClick();
        // A wrong password shows up as an error on the password field, and no activity is started
        // after it.
        await(() -> ((EditText) wrong.findViewById(R.id.password)).getError() != null);
        assertNull(startedActivity(wrong));

        final LoginDispatcher logIn = start();
        type(logIn, email, "secret");
        logIn.findViewById(R.id.logIn).performClick();
        await(() -> logIn.isFinishing());
        assertEquals(DashboardActivity.class.getName(), startedActivity(logIn));
        assertNotNull(ParseUser.getCurrentUser());
    }

    @Test
    public void dashboardStartsForSignedInUser() throws Exception {
        newUser();
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        assertNotNull(dashboard.get().findViewById(R.id.viewPager));
    }
}
