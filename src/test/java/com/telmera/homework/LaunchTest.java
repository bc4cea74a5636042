/*
 * Drives the splash screen through its launch paths against the test server: the version check,
 * the countdown, the one-time guide, the update and mobile-data dialogs, and the download request
 * they queue. Each launch builds a fresh SplashActivity and moves on to the screen it asked for.
 * Earlier launches in a test leave state that later ones rely on, such as the guide being seen or
 * a download id being kept. The last test completes an update: it sends download-complete
 * broadcasts and checks that only the kept download, signed like the app, starts the installer.
 */
package com.telmera.homework;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telmera.homework.activity.GuideActivity;
import com.telmera.homework.activity.MainActivity;
import com.telmera.homework.activity.SplashActivity;
import com.telmera.homework.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.ServerSocket;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch (version check, countdown, guide, update dialog and download) and the
 * install of a finished update.
 */
public class LaunchTest extends AppTestBase {

    @Test
    public void sameVersionCountsDownToGuideOnceThenMain() {
        // With the version unchanged, the splash should only count down before moving on.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        long start = SystemClock.uptimeMillis();
        // Each round advances the clock by 100 ms, so the loop ends once the countdown has started
        // a screen; peek leaves that Intent queued for follow to take.
        waitUntil(() -> {
            idleFor(100);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        // At least 2000 ms of clock must have passed, so a splash that moved on at once fails
        // here.
        assertTrue("no countdown", SystemClock.uptimeMillis() - start >= 2000);
        assertTrue(splash.isFinishing());
        // The first launch goes to the guide, whose enter button then starts the main screen and
        // closes the guide.
        GuideActivity guide = follow(splash, GuideActivity.class);
        guide.findViewById(R.id.btn_enter).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // the next launch goes straight to the main screen
        SplashActivity again = launch();
        start = SystemClock.uptimeMillis();
        waitUntil(() -> {
            idleFor(100);
            return shadowOf(again).peekNextStartedActivity() != null;
        });
        follow(again, MainActivity.class);
    }

    @Test
    public void otherVersionOffersTheUpdate() {
        // A version name unlike the app's own, so the check offers an update.
        setVersionName("0.9.0");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));

        // on mobile data agreeing brings a warning first; going on downloads over either network
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        SplashActivity splash = launch();
        // Passing null lets any shown dialog count as new.
        MaterialDialog update = nextDialog(null);
        assertEquals("版本更新提示", update.getTitleView().getText().toString());
        update.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog warning = nextDialog(update);
        assertEquals("请注意", warning.getTitleView().getText().toString());
        // Nothing is queued until the mobile-data warning is accepted.
        assertEquals(0, downloads.getRequestCount());
        warning.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(System.getProperty("homework.server") + "files/homework.apk", shadowOf(request).getUri().toString());
        // The request allows both network types, since the user has agreed to use mobile data.
        assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE,
                shadowOf(request).getAllowedNetworkTypes());
        // This is the test's first launch, so the guide comes next.
        follow(splash, GuideActivity.class);

        // on Wi-Fi agreeing downloads at once and keeps the download's id for the install
        setNetwork(ConnectivityManager.TYPE_WIFI);
        splash = launch();
        // Passing the previous dialog makes the wait skip it and return only the one shown by this
        // launch.
        update = nextDialog(warning);
        update.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(2, downloads.getRequestCount());
        // The kept id, 1, names this second request; the install test later matches completions
        // against the kept id.
        assertEquals(1, SpUtils.getLong(app, "AUTO_INSTALL"));
        // The guide was seen on the previous launch, so the main screen comes next.
        follow(splash, MainActivity.class);

        // disagreeing goes on to the main screen without a download
        splash = launch();
        nextDialog(update).getActionButton(DialogAction.NEGATIVE).performClick();
        // Still two: declining queues nothing.
        assertEquals(2, downloads.getRequestCount());
        follow(splash, MainActivity.class);
    }

    /**
     * Each failure must send the splash on without a countdown, and a failed request must also
     * show no dialog.
     */
    @Test
    public void refusedCheckGoesOnAtOnce() throws Exception {
        // the server answers the check with an error status
        pointAt(System.getProperty("homework.server"), new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().post(new FormBody.Builder().add("method", "none").build()).build())).build());
        // The client above replaces every request body with a form whose method field is none, so
        // the check gets an error answer.
        SplashActivity splash = launch();
        long start = SystemClock.uptimeMillis();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // No idling ran inside the wait, so an unchanged clock shows the next screen was started
        // without any countdown.
        assertEquals(start, SystemClock.uptimeMillis());
        follow(splash, GuideActivity.class);

        // the server answers with an HTTP error
        serverAnswersErrors();
        SplashActivity failed = launch();
        waitUntil(() -> shadowOf(failed).peekNextStartedActivity() != null);
        follow(failed, MainActivity.class);

        // the request fails: nothing listens on the port
        int port;
        // Binding port 0 takes a free port, and closing the socket at once leaves nothing
        // listening, so the check's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        pointAt("http://127.0.0.1:" + port + "/", new OkHttpClient());
        SplashActivity again = launch();
        start = SystemClock.uptimeMillis();
        waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(start, SystemClock.uptimeMillis());
        // A failed request shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        follow(again, MainActivity.class);
    }

    @Test
    public void finishedUpdateInstallsOnlyTheKeptArchiveSignedAsTheApp() {
        setVersionName("0.9.0");
        setNetwork(ConnectivityManager.TYPE_WIFI);
        launch();
        nextDialog(null).getActionButton(DialogAction.POSITIVE).performClick();
        // The id the splash stored for its download; a download queued afterwards gets a different
        // id.
        long kept = SpUtils.getLong(app, "AUTO_INSTALL");
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // An unrelated download whose completion must be ignored.
        long other = manager.enqueue(new DownloadManager.Request(android.net.Uri.parse("http://127.0.0.1/other.apk")));
        String path;
        // The shadow download manager gives a local file name for the kept id, and the installer
        // Intent must point at that file.
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(kept))) {
            assertTrue(cursor.moveToFirst());
            path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        }
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // The installed app and the archive at that path get the same package name and the same
        // signature.
        Signature own = new Signature("0a0b0c0d");
        packages.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{own};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{own};
        packages.setPackageArchiveInfo(path, archive);

        // Clears earlier starts so only what the broadcasts start is checked.
        shadowOf(app).clearNextStartedActivities();
        complete(other);
        // Another download's completion starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        complete(kept);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // A view Intent on the file's URI with the package-archive type hands the file to the
        // system installer.
        assertEquals("file://" + path, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // an archive signed by someone else is not installed
        archive.signatures = new Signature[]{new Signature("0e0f")};
        // With the archive's signature changed, the same completion must not start the installer.
        complete(kept);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Waits for a dialog other than the last one and returns it. */
    private static MaterialDialog nextDialog(Dialog last) {
        // Returns only once a dialog other than last has been shown; when last is null, any dialog
        // counts.
        waitUntil(() -> ShadowDialog.getLatestDialog() != last && ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The returned dialog must still be showing, not one already dismissed.
        assertTrue(dialog.isShowing());
        return (MaterialDialog) dialog;
    }

    private void complete(long id) {
        // Sends the broadcast the download manager sends on completion, then runs the main looper
        // so the app's receiver has handled it before the caller asserts.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setVersionName(String name) {
        // Changes the version name the package manager reports for this app, which the splash
        // compares with the server's.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
    }
}
