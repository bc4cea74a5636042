package com.telmera.homework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.telmera.homework.manager.APIManager;
import com.telmera.homework.manager.MyApplication;
import com.telmera.homework.utils.DataPool;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stubserver.ContentServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in once, points the app at it, and drives screens the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final ContentServer SERVER;
    protected static final File FEEDBACK_DIR;

    static {
        // The start command hands over a running stand-in; tests start their own.
        if (System.getProperty("homework.server") == null) {
            try {
                FEEDBACK_DIR = Files.createTempDirectory("feedback").toFile();
                SERVER = ContentServer.start(0, FEEDBACK_DIR);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("homework.server", "http://127.0.0.1:" + SERVER.port() + "/");
        } else {
            FEEDBACK_DIR = null;
            SERVER = null;
        }
    }

    protected final Application app = RuntimeEnvironment.getApplication();

    /** Loads this class, and so starts the stand-in, before Robolectric makes the first test's Application. */
    @BeforeClass
    public static void startServer() {
    }

    /** Runs the main looper until the condition holds (server answers arrive from OkHttp's threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the app's clock run on, firing its timers. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The network that the app sees: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
    protected void setNetwork(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The download queues and the mobile-data consent are static: empty them, and start on Wi-Fi. */
    protected void resetDownloads() {
        DataPool.downloadingAnswerInfos.clear();
        DataPool.downloadingHearingInfos.clear();
        DataPool.musicInfoList.clear();
        MyApplication.isUseMobile = false;
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    /** These grades chosen before (no picker), and today's slide seen. */
    protected void chooseGrades(String grades) {
        Calendar c = Calendar.getInstance();
        app.getSharedPreferences("homework", 0).edit()
                .putString("USER_SELECT_ID", grades)
                .putBoolean("IS_FIRST_BOOK", false)
                .putString("homework_adventtime", c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH)
                        + "-" + c.get(Calendar.DAY_OF_MONTH))
                .commit();
    }

    /** The app's server calls go to this address through this client. */
    protected static void pointAt(String url, OkHttpClient client) {
        Handler main = new Handler(Looper.getMainLooper());
        MyApplication.mAPiManager = new Retrofit.Builder().baseUrl(url).client(client).callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create()).build().create(APIManager.class);
    }

    /** The server answers every call with an error status and no body. */
    protected static void serverAnswersErrors() {
        pointAt(System.getProperty("homework.server"), new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(500).message("Server Error")
                .body(ResponseBody.create(null, "")).build()).build());
    }

    /** Lets a frame pass so that lists redraw. */
    protected static void frame() {
        idleFor(50);
    }

    /** The texts of this view in the rows of the list, in order. */
    protected static List<String> rowTexts(RecyclerView list, int id) {
        frame();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    /** Starts the screen that the given one has asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen was started", next != null);
        assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The texts that the screen shows, in layout order. */
    protected static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
