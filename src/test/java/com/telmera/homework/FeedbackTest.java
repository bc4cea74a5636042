/*
 * Opens the feedback screen from the third row of the mine menu before each test, and checks what
 * the server records in feedback.txt under FEEDBACK_DIR. send() clicks submit and waits for the
 * thanks toast. lastFeedback() reads the newest recorded line, so each test either checks that
 * line or checks that it did not change. The picture test feeds the picker one content URI and one
 * file, then matches each saved upload by its name against its bytes.
 */
package com.telmera.homework;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.luck.picture.lib.PicturePickActivity;
import com.telmera.homework.activity.mine.FeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Feedback, opened from the mine menu: empty text refused; text, contact and version sent
 * by the feedback call; pictures from the picker sent as multipart; success clears the form.
 */
public class FeedbackTest extends MineTestBase {
    private static final String THANKS = "感谢您的反馈，我们会尽快处理！";
    /**
     * The suffix expected right after the message, carrying version code 1 and version name 1.0.0.
     */
    private static final String VERSION = " + VersionCode = 1 & VersionName = 1.0.0";

    private FeedbackActivity feedback;
    private EditText content;
    private EditText address;

    @Before
    public void openFeedback() {
        tapRow(2);
        feedback = follow(main, FeedbackActivity.class);
        content = feedback.findViewById(R.id.et_content);
        address = feedback.findViewById(R.id.address);
    }

    @Test
    public void textIsSentWithContactAndVersion() throws Exception {
        content.setText("听力播放不了");
        address.setText("13800000000");
        send();

        assertEquals("", content.getText().toString());
        assertEquals("", address.getText().toString());
        // The expected line holds the text, then the contact after 联系地址：, then VERSION. Whatever
        // comes before "] " is not checked.
        assertTrue(lastFeedback().endsWith("] 听力播放不了联系地址：13800000000" + VERSION));
    }

    @Test
    public void emptyTextIsRefused() throws Exception {
        // Read first, so the last check shows that nothing new was recorded.
        String before = lastFeedback();
        // Only spaces count as empty; the contact already typed must stay in its field.
        content.setText("   ");
        address.setText("13800000000");
        feedback.findViewById(R.id.tv_enter).performClick();
        idleFor(1000);

        assertEquals("请输入待反馈的内容", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000000", address.getText().toString());
        assertEquals(before, lastFeedback());
    }

    @Test
    public void picturesAreSentAsMultipart() throws Exception {
        // Android's picker hands back two pictures: one from a content provider, one file
        byte[] shot = "picture from the gallery".getBytes(StandardCharsets.UTF_8);
        Uri gallery = Uri.parse("content://media.example/images/7");
        // The shadow content resolver serves these bytes when the gallery URI is opened.
        shadowOf(feedback.getContentResolver()).registerInputStream(gallery, new ByteArrayInputStream(shot));
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), "picture file".getBytes(StandardCharsets.UTF_8));

        feedback.findViewById(R.id.iv_addImage).performClick();
        PicturePickActivity picker = follow(feedback, PicturePickActivity.class);
        // The picker activity asks for ACTION_GET_CONTENT, and the test feeds its result back by
        // hand below.
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Intent picked = new Intent();
        // One ClipData carries both URIs, as a multiple pick returns them.
        ClipData clip = ClipData.newRawUri("", gallery);
        clip.addItem(new ClipData.Item(Uri.fromFile(photo)));
        picked.setClipData(clip);
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, picked);
        waitUntil(() -> true);

        RecyclerView grid = feedback.findViewById(R.id.recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        // With two pictures in the grid, the add button is hidden.
        assertEquals(View.GONE, feedback.findViewById(R.id.iv_addImage).getVisibility());

        content.setText("答案缺页");
        send();

        String line = lastFeedback();
        assertTrue(line, line.contains("] 答案缺页" + VERSION + " [图片: "));
        // The names follow "[图片: " (5 characters) and run up to the closing bracket, split on ",
        // ". For example, "[图片: a.png, b.png]" gives a.png and b.png.
        String[] names = line.substring(line.indexOf("[图片: ") + 5, line.length() - 1).split(", ");
        assertEquals(2, names.length);
        for (String name : names) {
            byte[] saved = Files.readAllBytes(new File(FEEDBACK_DIR, name).toPath());
            // The file upload is recognised by its own name; the other upload must hold the bytes
            // registered for the gallery URI.
            assertArrayEquals(name, name.equals(photo.getName()) ? "picture file".getBytes(StandardCharsets.UTF_8) : shot, saved);
        }
        assertEquals("", content.getText().toString());
        // Success also empties the picture grid and shows the add button again.
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.iv_addImage).getVisibility());
    }

    private void send() {
        feedback.findViewById(R.id.tv_enter).performClick();
        waitUntil(() -> THANKS.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The last feedback that the server stand-in has kept ("" if none). */
    private static String lastFeedback() throws Exception {
        // The file is read as UTF-8, and only its last line is kept.
        File file = new File(FEEDBACK_DIR, "feedback.txt");
        if (!file.exists()) {
            return "";
        }
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }
}
