package com.zennotor.petvet.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zennotor.petvet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of build-tools/start.sh: starts the app from its launcher, LoginDispatcher,
 * signs in as -Dpetvet.email / -Dpetvet.password through the sign-in screen (signing up when the
 * account is new), follows the activity that starts next and prints its name and visible texts.
 * The app's data dir (where Parse keeps the signed-in user) is kept per e-mail in
 * target/launcher-data between runs, as a device keeps it; the application is created lazily so
 * that it starts on the kept data. Not a test (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Launcher {

    @Test
    public void launch() throws Exception {
        String email = System.getProperty("petvet.email");
        String password = System.getProperty("petvet.password");
        Path kept = Paths.get("target", "launcher-data", email);
        // Robolectric's data dir for the package, made before the application starts on it.
        Path dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.zennotor.petvet-dataDir");
        copy(kept, dataDir);

        LoginDispatcher dispatcher = Robolectric.buildActivity(LoginDispatcher.class).setup().get();
        if (dispatcher.findViewById(R.id.email) == null) {
            System.out.println("LoginDispatcher: signed in, straight through");
        } else {
            System.out.println("LoginDispatcher: sign-in screen");
            ((EditText) dispatcher.findViewById(R.id.email)).setText(email);
            ((EditText) dispatcher.findViewById(R.id.password)).setText(password);
            if (!click(dispatcher, R.id.logIn) && !click(dispatcher, R.id.signUp)) {
                throw new AssertionError("could not sign in or up: "
                        + ((EditText) dispatcher.findViewById(R.id.password)).getError());
            }
        }
        Intent next = shadowOf(dispatcher).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        runLooper(3000);
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());

        if (Files.isDirectory(kept)) {
            try (Stream<Path> old = Files.walk(kept)) {
                old.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        copy(dataDir, kept);
    }

    /**
     * Clicks the button and runs the looper until the dispatcher finishes (true) or the password
     * field shows an error (false).
     */
    private static boolean click(LoginDispatcher dispatcher, int button) throws InterruptedException {
        EditText password = (EditText) dispatcher.findViewById(R.id.password);
        password.setError(null);
        dispatcher.findViewById(button).performClick();
        long end = System.currentTimeMillis() + 20000;
        while (!dispatcher.isFinishing() && password.getError() == null && System.currentTimeMillis() < end) {
            runLooper(50);
        }
        return dispatcher.isFinishing();
    }

    /* Lets the screen's background loads (Parse callbacks come on the main looper) finish. */
    private static void runLooper(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
