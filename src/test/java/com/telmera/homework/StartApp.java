package com.telmera.homework;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmera.homework.activity.GuideActivity;
import com.telmera.homework.activity.MainActivity;
import com.telmera.homework.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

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
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + texts);
    }

    /** The texts inside the window: pages and rows scrolled out of it are left out. */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
