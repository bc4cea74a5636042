package com.telmera.homework;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmera.homework.activity.MainActivity;
import com.telmera.homework.activity.answer.AnswerInfoActivity;
import com.telmera.homework.fragment.AnswerFragment;
import com.telmera.homework.utils.KgwDownloadService;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The answer tab of MainActivity, a book's answer list, the reader and downloads. */
public abstract class AnswerTestBase extends AppTestBase {

    @Before
    public void resetShared() {
        // The download queues and the mobile-data consent live in static fields.
        resetDownloads();
        // The external storage outlives a test: drop what earlier tests downloaded.
        for (String dir : new String[]{"Download", "Tmp"}) {
            for (File f : app.getExternalFilesDir(dir).listFiles()) {
                f.delete();
            }
        }
    }

    /** Lets the app build its server link on this address, as it does at its start. */
    protected void useServer(String base) {
        String server = System.getProperty("homework.server");
        System.setProperty("homework.server", base);
        try {
            app.onCreate();
        } finally {
            System.setProperty("homework.server", server);
        }
    }

    /** MainActivity on the answers tab, these grades chosen before. */
    protected MainActivity openAnswerTab(String grades) {
        chooseGrades(grades);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_answer).performClick();
        waitUntil(() -> ((RecyclerView) tabView(main, R.id.recyclerView_main)).getAdapter().getItemCount() > 1);
        return main;
    }

    protected static View tabView(MainActivity main, int id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AnswerFragment) {
                return id == 0 ? f.getView() : f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no answer tab");
    }

    protected static List<String> bookNames(MainActivity main) {
        return rowTexts((RecyclerView) tabView(main, R.id.recyclerView_main), R.id.book_textView);
    }

    protected static List<String> historyNames(MainActivity main) {
        return rowTexts((RecyclerView) tabView(main, R.id.recyclerView), R.id.book_textView);
    }

    protected static String footer(MainActivity main) {
        return ((TextView) tabView(main, R.id.txtFootView)).getText().toString();
    }

    /** The view with this id in the row at this adapter position. */
    protected static View inRow(RecyclerView list, int position, int id) {
        frame();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView.findViewById(id);
    }

    /** Taps the book at this place of the main grid (under its header) and opens its answer list. */
    protected static AnswerInfoActivity openBook(MainActivity main, int index) {
        inRow((RecyclerView) tabView(main, R.id.recyclerView_main), index + 1, R.id.item_rootView).performClick();
        AnswerInfoActivity info = follow(main, AnswerInfoActivity.class);
        waitUntil(() -> ((RecyclerView) info.findViewById(R.id.recyclerView)).getAdapter() != null);
        return info;
    }

    /** The first book's answer list (the third of four is refused), these files downloaded before. */
    protected AnswerInfoActivity openFirstBook(String... downloadedBefore) throws IOException {
        for (String file : downloadedBefore) {
            Files.copy(new File("stubs/server/data/files", file).toPath(), downloaded(file).toPath());
        }
        return openBook(openAnswerTab("5:19"), 0);
    }

    protected static RecyclerView answerList(Activity info) {
        return (RecyclerView) info.findViewById(R.id.recyclerView);
    }

    protected static int statusIcon(Activity info, int row) {
        ImageView icon = (ImageView) inRow(answerList(info), row, R.id.item_iv_status);
        return icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
    }

    /** Runs the download service with the Intent the app last started it with. */
    protected Intent runDownload() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no download was started", intent);
        assertEquals(KgwDownloadService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(KgwDownloadService.class, intent).create().startCommand(0, 0);
        return intent;
    }

    protected File downloaded(String name) {
        return new File(app.getExternalFilesDir("Download"), name);
    }

    protected static String progress(Activity info, int row) {
        TextView text = (TextView) inRow(answerList(info), row, R.id.item_tv_progress);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }
}
