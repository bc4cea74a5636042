/*
 * Exercises MainActivity's tabs, toolbar buttons, back-key exit, the player shortcut driven by
 * EventBus events, the grade picker and the daily slide. Most tests start through startMain, which
 * waits for the slide screen the main screen starts and then discards it. As a result, later
 * Intent checks see only what the test's own taps start. The controller and main fields are shared
 * by each test and its helpers: back, page and grade all act on the current main screen. The slide
 * test wraps the API manager in a recording proxy to tell whether the slide was requested.
 */
package com.telmera.homework;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telmera.homework.activity.AdventActivity;
import com.telmera.homework.activity.Html5Activity;
import com.telmera.homework.activity.MainActivity;
import com.telmera.homework.activity.hearing.ShowMp3Activity;
import com.telmera.homework.fragment.AnswerFragment;
import com.telmera.homework.fragment.HearingFragment;
import com.telmera.homework.manager.APIManager;
import com.telmera.homework.manager.MyApplication;
import com.telmera.homework.message.CloseToActivity;
import com.telmera.homework.message.FastToActivity;
import com.telmera.homework.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen, the grade picker and the daily slide.
 */
public class MainScreenTest extends AppTestBase {
    /**
     * Kept so a test can drive the screen's later lifecycle, as the player test does to destroy
     * it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** The main screen, with the day's slide come and put aside. */
    private void startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Waits until a screen has been started, which is the slide, and clears the queue so later
        // checks see only the test's own starts.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void tabsShowTheirPagesAndTheToolbarItsButtons() {
        startMain();
        ViewPager pager = main.findViewById(R.id.viewPager);
        View toolbar = main.findViewById(R.id.toolbar);
        TextView title = main.findViewById(R.id.tv_title);
        // The screen opens on page 2 with the toolbar hidden.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, toolbar.getVisibility());

        // the first visit to answers or listening opens the grade picker, once
        main.findViewById(R.id.rb_answer).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals("答案", title.getText().toString());
        // The first visit to the answer tab shows the grade picker.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.dismiss();
        main.findViewById(R.id.rb_hearing).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("听力", title.getText().toString());
        // The picker was dismissed above, and the first visit to listening does not show it again.
        assertFalse(picker.isShowing());

        // The toolbar's left button reopens the same picker; the right button dials the service
        // number taken from resources.
        main.findViewById(R.id.tv_left_button).performClick();
        assertTrue(picker.isShowing());
        picker.dismiss();
        main.findViewById(R.id.iv_right_button).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + main.getString(R.string.service_number), dial.getDataString());

        main.findViewById(R.id.rb_category).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.GONE, toolbar.getVisibility());

        // a swipe does not change the page
        long t = SystemClock.uptimeMillis();
        // A drag from x 400 to x 20 along y 300: ten moves of 40 px, timed so the whole gesture
        // takes 400 ms, then release; idling 1000 ms lets any settling finish before the page is
        // read.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        for (int x = 380; x >= 20; x -= 40) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - x, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 20, 300, 0));
        idleFor(1000);
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        startMain();
        // The first press only shows the exit hint toast.
        back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // No clock time has passed, so this press falls within two seconds and closes the screen.
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void playingButtonFollowsThePlayer() {
        startMain();
        View playing = main.findViewById(R.id.iv_fast_open);
        assertEquals(View.INVISIBLE, playing.getVisibility());
        // The player's start event shows the shortcut; tapping it starts the player with the
        // FAST_LUNCH action, and the close event hides it again.
        EventBus.getDefault().post(new FastToActivity());
        assertEquals(View.VISIBLE, playing.getVisibility());
        playing.performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowMp3Activity.class.getName(), player.getComponent().getClassName());
        assertEquals("FAST_LUNCH", player.getAction());
        EventBus.getDefault().post(new CloseToActivity());
        assertEquals(View.INVISIBLE, playing.getVisibility());

        // Destroying the screen must unregister it from EventBus, so events posted later do not
        // reach a destroyed screen.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(main));
    }

    @Test
    public void pickerSavesTheGradesAndTheListsReload() {
        startMain();
        main.findViewById(R.id.rb_answer).performClick();
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The confirm view inside the picker's custom layout.
        View confirm = picker.getCustomView().findViewById(R.id.textView);

        // confirming with no grade is refused
        confirm.performClick();
        // With no toggle checked, confirm shows an alert and keeps the picker open; the alert's
        // negative button closes only the alert.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择年级！", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(picker.isShowing());

        // Three toggles are checked before confirming.
        grade(picker, "一年级").performClick();
        grade(picker, "二年级").performClick();
        grade(picker, "下学期").performClick();
        confirm.performClick();
        assertFalse(picker.isShowing());
        // The saved selection must be exactly this string for those three toggles.
        assertEquals("5,6:20", SpUtils.getString(app, "USER_SELECT_ID"));
        View answers = page(AnswerFragment.class).getView();
        View hearing = page(HearingFragment.class).getView();
        // Both tabs must reload with the new selection: the wait ends when each shows a title
        // expected for it, and the answer tab must then lack a title that this selection excludes.
        waitUntil(() -> shownTexts(answers).contains("数学同步练习") && shownTexts(hearing).contains("英语听力"));
        assertFalse(shownTexts(answers).contains("语文同步练习"));

        // the picker keeps the toggles
        main.findViewById(R.id.tv_left_button).performClick();
        // Reopening shows the same dialog, whose toggles keep the states set before.
        assertTrue(grade(picker, "二年级").isChecked());
        assertFalse(grade(picker, "三年级").isChecked());
    }

    @Test
    public void dailySlideShowsOncePerDay() {
        List<String> asked = new ArrayList<>();
        APIManager api = MyApplication.mAPiManager;
        // A proxy over the APIManager interface records each method name and forwards the call to
        // the real manager, so the test sees which requests the screen makes.
        MyApplication.mAPiManager = (APIManager) Proxy.newProxyInstance(APIManager.class.getClassLoader(),
                new Class<?>[]{APIManager.class}, (proxy, method, args) -> {
                    asked.add(method.getName());
                    return method.invoke(api, args);
                });
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Creating the screen requests the slide.
        assertTrue(asked.contains("appSlide"));
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        AdventActivity advent = follow(main, AdventActivity.class);
        String server = System.getProperty("homework.server");
        assertEquals(server + "files/advent.png", advent.getIntent().getStringExtra("image"));
        // A second slide screen built from the same Intent tests the close button, because the
        // first one is closed by tapping the image.
        AdventActivity closed = Robolectric.buildActivity(AdventActivity.class, advent.getIntent()).setup().get();
        closed.findViewById(R.id.tv_close).performClick();
        assertTrue(closed.isFinishing());
        // Tapping the image closes the slide and opens the web page given for it.
        advent.findViewById(R.id.iv_advent).performClick();
        assertTrue(advent.isFinishing());
        Html5Activity page = follow(advent, Html5Activity.class);
        assertEquals(server + "files/advent.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // a second start the same day does not ask
        asked.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The proxy still records calls, so an empty list would mean nothing was tested; only the
        // slide request must be missing on the same day.
        assertFalse(asked.isEmpty());
        assertFalse(asked.contains("appSlide"));
    }

    private void back() {
        // A full key press, down then up, as a hardware back key sends it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Returns the first fragment of this type among those the main screen holds.
     */
    private Fragment page(Class<?> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The picker's toggle that shows this grade. */
    private static ToggleButton grade(MaterialDialog picker, String text) {
        // Runs pending tasks so the picker's toggles exist before the search.
        idleFor(0);
        ArrayList<View> found = new ArrayList<>();
        // The text search matches views whose text contains the string, ignoring case, so the loop
        // keeps only a toggle whose text equals it exactly.
        picker.getCustomView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof ToggleButton && ((ToggleButton) view).getText().toString().equals(text)) {
                return (ToggleButton) view;
            }
        }
        throw new AssertionError("no toggle " + text);
    }
}
