package com.zennotor.petvet;

import android.os.Looper;

import com.parse.ParseException;
import com.parse.ParseTestSupport;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's own classes under Robolectric against the local Parse Server (server/start.sh).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @After
    public void stopParse() {
        ParseUser.logOut();
        ParseTestSupport.destroy();
    }

    /**
     * Signs up (and so signs in) a new user with a unique e-mail.
     */
    protected static ParseUser newUser() throws ParseException {
        ParseUser user = new ParseUser();
        String email = "u" + UUID.randomUUID().toString().substring(0, 12) + "@example.com";
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("secret");
        user.signUp();
        return user;
    }

    /**
     * Runs the main looper, where Parse delivers its callbacks, until the condition holds.
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
