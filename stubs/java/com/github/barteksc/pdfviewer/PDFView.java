/*
 * Stand-in for the PDF viewer's PDFView. It renders no page content: load() reads the file, counts
 * its pages and shows the file's name and "page n / N" as text; jumpTo and a swipe (vertical, or
 * horizontal after swipeHorizontal(true)) change the page, and each change is reported to the
 * OnPageChangeListener.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends TextView {

    private File mFile;
    private int mPageCount;
    private int mCurrentPage;
    private boolean mSwipe = true;
    private boolean mSwipeHorizontal;
    private OnPageChangeListener mOnPageChangeListener;
    private float mDownX;
    private float mDownY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public void jumpTo(int page) {
        if (mPageCount == 0) {
            return;
        }
        mCurrentPage = Math.max(0, Math.min(page, mPageCount - 1));
        showPage();
    }

    private void showPage() {
        setText(mFile.getName() + "\n" + (mCurrentPage + 1) + " / " + mPageCount);
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageChanged(mCurrentPage, mPageCount);
        }
    }

    /** Counts the page objects of a PDF; 0 when the bytes are not a PDF. */
    private static int countPages(byte[] bytes) {
        // The library gets the page count from its PDF engine; here it comes from scanning the raw
        // bytes for page objects.
        String text = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            return 0;
        }
        int pages = 0;
        Matcher page = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(text);
        while (page.find()) {
            pages++;
        }
        if (pages == 0) {
            // Page objects packed in compressed streams: take the page tree's count.
            Matcher count = Pattern.compile("/Count\\s+(\\d+)").matcher(text);
            while (count.find()) {
                pages = Math.max(pages, Integer.parseInt(count.group(1)));
            }
        }
        return Math.max(pages, 1);
    }

    private static byte[] readFile(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int off = 0;
            int n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
        } finally {
            in.close();
        }
        return bytes;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mSwipe || mPageCount == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Each swipe past the touch slop moves exactly one page, where the library scrolls
            // continuously and zooms.
            float delta = mSwipeHorizontal ? event.getX() - mDownX : event.getY() - mDownY;
            if (Math.abs(delta) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                // Dragging up (or left) shows the next page.
                jumpTo(delta < 0 ? mCurrentPage + 1 : mCurrentPage - 1);
            }
        }
        return true;
    }

    public class Configurator {

        private final File mConfigFile;
        private int mDefaultPage;
        private OnPageChangeListener mListener;
        private boolean mEnableSwipe = true;
        private boolean mHorizontal;

        private Configurator(File file) {
            mConfigFile = file;
        }

        public Configurator enableSwipe(boolean enable) {
            mEnableSwipe = enable;
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            mHorizontal = horizontal;
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this; // no zoom without rendering
        }

        public Configurator defaultPage(int page) {
            mDefaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            mListener = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this; // nothing is rendered
        }

        public Configurator password(String password) {
            return this; // no decryption without rendering
        }

        public Configurator scrollHandle(View handle) {
            return this; // no scroll handle is drawn
        }

        public Configurator enableAntialiasing(boolean enable) {
            return this; // nothing is rendered
        }

        public void load() {
            mFile = mConfigFile;
            mSwipe = mEnableSwipe;
            mSwipeHorizontal = mHorizontal;
            mOnPageChangeListener = mListener;
            try {
                // The file is read and counted on the calling thread, where the library decodes it
                // in a background task.
                mPageCount = countPages(readFile(mFile));
            } catch (IOException e) {
                mPageCount = 0;
            }
            // The library reports a load failure to an onError listener, or logs it, and shows
            // nothing; here the name and a message appear as text.
            if (mPageCount == 0) {
                setText(mFile.getName() + "\n无法打开此文件");
                return;
            }
            jumpTo(mDefaultPage);
        }
    }
}
