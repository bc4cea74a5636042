/*
 * Checks a book's answer list screen from the user's side. It checks which rows show a download
 * button or the downloaded icon, and that tapping an undownloaded row starts the download service
 * with the file's URL while tapping a downloaded one opens the PDF reader on the local file. It
 * also checks that the title-bar button opens a share chooser and how a download on mobile data is
 * confirmed. Both tests open the first book of grades 5:19 through openFirstBook and read started
 * services and activities from Robolectric's queues, where each getNext call removes one entry.
 */
package com.telmera.homework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.telmera.homework.activity.answer.AnswerInfoActivity;
import com.telmera.homework.activity.answer.ShowPdfActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A book's answer list — download one or all, open a downloaded one, share. */
public class AnswerInfoTest extends AnswerTestBase {

    /**
     * Taps the whole row (item_rootView) at this adapter position, unlike the status icon, which
     * the mobile-data test taps separately.
     */
    private static void tapRow(AnswerInfoActivity info, int row) {
        inRow(answerList(info), row, R.id.item_rootView).performClick();
    }

    @Test
    public void answerList() throws Exception {
        AnswerInfoActivity info = openFirstBook("unit2.pdf");
        assertEquals(Arrays.asList("第一单元答案", "第二单元答案", "期中测试答案", "第三单元答案"),
                rowTexts(answerList(info), R.id.item_tv_title));
        // Only unit2.pdf was placed in the download folder before opening, so row 1 shows the
        // downloaded icon and row 0 still offers the download button.
        assertEquals(R.drawable.btn_download, statusIcon(info, 0));
        assertEquals(R.drawable.icon_downloaded, statusIcon(info, 1));

        tapRow(info, 0);
        // A row that is not yet downloaded hands its file URL to the download service in the
        // started Intent's url extra.
        assertTrue(shadowOf(app).getNextStartedService().getStringExtra("url").endsWith("/files/unit1.pdf"));
        tapRow(info, 1);
        // A downloaded row starts no download. It starts ShowPdfActivity instead, which follow
        // launches from the started Intent.
        assertNull(shadowOf(app).getNextStartedService());
        ShowPdfActivity reader = follow(info, ShowPdfActivity.class);
        assertEquals("第二单元答案", reader.getIntent().getStringExtra("BOOK_NAME"));
        // The reader gets the row's title and the local file path, not the server URL.
        assertEquals(downloaded("unit2.pdf").getPath(), reader.getIntent().getStringExtra("PDF_URL"));

        // iv_right_button starts an ACTION_CHOOSER Intent, that is, a share sheet.
        info.findViewById(R.id.iv_right_button).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(info).getNextStartedActivity().getAction());

        // the row of the downloaded answer, reused for one that is not
        RecyclerView.ViewHolder row = answerList(info).findViewHolderForAdapterPosition(1);
        // The holder that showed the downloaded icon is rebound to position 2, so binding must set
        // the icon for undownloaded rows too, or the old icon would stay.
        answerList(info).getAdapter().bindViewHolder(row, 2);
        ImageView icon = row.itemView.findViewById(R.id.item_iv_status);
        assertEquals(R.drawable.btn_download, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void onMobileDataTheFirstDownloadAsksOnce() throws Exception {
        // With mobile data active and the consent flag cleared by resetDownloads, the first
        // download asks before it starts.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        AnswerInfoActivity info = openFirstBook();
        tapRow(info, 0);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Declining closes the dialog and starts no service.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        frame();
        assertFalse(prompt.isShowing());
        assertNull(shadowOf(app).getNextStartedService());

        // Tapping the status icon, not the row, goes through the same prompt.
        inRow(answerList(info), 0, R.id.item_iv_status).performClick();
        prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        // peek leaves the started Intent in the queue, so runDownload below can still take it and
        // run it.
        assertTrue(shadowOf(app).peekNextStartedService().getStringExtra("url").endsWith("/files/unit1.pdf"));

        // Asked once: the next one is queued without a prompt.
        tapRow(info, 1);
        // No new dialog was created: the latest is still the one accepted above, now closed.
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        assertFalse(prompt.isShowing());
        // Runs the first queued download, unit1.pdf, in the service. Once row 0 shows the
        // downloaded icon, the next started Intent is the one for unit2.pdf, which runDownload
        // also runs.
        runDownload();
        waitUntil(() -> statusIcon(info, 0) == R.drawable.icon_downloaded);
        assertTrue(runDownload().getStringExtra("url").endsWith("/files/unit2.pdf"));
    }
}
