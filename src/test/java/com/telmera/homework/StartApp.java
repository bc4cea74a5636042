package com.telmera.homework;

import android.app.Activity;

import com.telmera.homework.activity.GuideActivity;
import com.telmera.homework.activity.MainActivity;
import com.telmera.homework.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): launches SplashActivity against the running stand-in, follows the screens
 * that the start leads to and prints the screen that it reaches. Not part of the test run.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        System.out.println("== server: " + System.getProperty("homework.server"));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        waitUntil(() -> {
            idleFor(500);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        Activity screen = follow(splash, GuideActivity.class);
        print(screen);
        screen.findViewById(R.id.btn_enter).performClick();
        screen = follow(screen, MainActivity.class);
        waitUntil(() -> true);
        print(screen);
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": "
                + shownTexts(screen.getWindow().getDecorView()));
    }
}
