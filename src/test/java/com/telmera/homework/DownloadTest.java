/*
 * Exercises the download service, both through the answers screen and by starting it directly.
 * HeldFiles acts as an HTTP proxy in front of the server named by the homework.server property. It
 * forwards each request, rewrites server links in POST replies so later requests also pass through
 * it, and stalls a PDF reply halfway until its latch is released; this lets a test look at a
 * download in mid flight. Other tests serve a 24 MB body and a connection cut halfway, to check
 * the progress broadcasts and that a failed file is not kept.
 */
package com.telmera.homework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.telmera.homework.activity.answer.AnswerInfoActivity;
import com.telmera.homework.activity.answer.ShowPdfActivity;
import com.telmera.homework.utils.KgwDownloadService;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads run one at a time, show their progress and end in the Download folder. */
public class DownloadTest extends AnswerTestBase {

    /** Between the app and the stand-in (the answers' links lead back here): holds back half of a PDF until released. */
    private static final class HeldFiles implements HttpHandler {
        /**
         * Counted down once by the test to let every held PDF reply send its second half.
         */
        final CountDownLatch release = new CountDownLatch(1);
        /**
         * Base URL that requests are forwarded to. handle() appends the request path minus its
         * leading slash, so this value is expected to end with '/'.
         */
        final String target = System.getProperty("homework.server");
        final HttpServer server;
        final String base;

        HeldFiles() throws IOException {
            // Port 0 lets the system pick a free port; base is then read back from the bound
            // address.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", this);
            // A cached pool, so a PDF reply blocked on the latch does not stop other requests,
            // such as the second file's, from being served.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getRawPath();
            // Example: a request for /files/unit1.pdf is forwarded to target + "files/unit1.pdf".
            HttpURLConnection c = (HttpURLConnection) new URL(target + path.substring(1)).openConnection();
            // Only a POST body and its Content-Type header are passed on; no other request headers
            // are copied.
            boolean post = "POST".equals(exchange.getRequestMethod());
            if (post) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
                copy(exchange.getRequestBody(), c.getOutputStream());
            }
            int code = c.getResponseCode();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            // For codes from 400 up the body is on the error stream, and getInputStream would
            // throw.
            copy(code < 400 ? c.getInputStream() : c.getErrorStream(), got);
            // POST replies are read as UTF-8 text, and every occurrence of the target URL is
            // swapped for this proxy's base, so the links the app receives, such as the PDF URLs,
            // lead back here. Other bodies pass byte for byte.
            byte[] body = post ? got.toString("UTF-8").replace(target, base).getBytes("UTF-8") : got.toByteArray();
            exchange.sendResponseHeaders(code, body.length);
            OutputStream out = exchange.getResponseBody();
            // Only a 200 reply for a .pdf path is split. Example: a 3000-byte body sends 1500
            // bytes, waits on the latch, then sends the other 1500. For anything else half equals
            // the length, the wait is skipped and the second write sends nothing.
            int half = code == 200 && path.endsWith(".pdf") ? body.length / 2 : body.length;
            out.write(body, 0, half);
            // The flush pushes the first half to the app, so its progress can rise above 0% while
            // the rest is held.
            out.flush();
            try {
                if (half < body.length) {
                    release.await();
                }
            } catch (InterruptedException e) {
                // An interruption is rethrown as IOException, the only checked exception handle()
                // may throw.
                throw new IOException(e);
            }
            out.write(body, half, body.length - half);
            out.close();
        }

        /**
         * Copies in 4096-byte chunks until end of stream, then closes the source; the destination
         * is left open for the caller.
         */
        private static void copy(InputStream in, OutputStream out) throws IOException {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
        }
    }

    @Test
    public void downloadsRunOneAfterAnother() throws Exception {
        HeldFiles held = new HeldFiles();
        try {
            useServer(held.base);
            AnswerInfoActivity info = openFirstBook();
            // Tapping row 0 and then row 1's status icon asks for two files.
            inRow(answerList(info), 0, R.id.item_rootView).performClick();
            inRow(answerList(info), 1, R.id.item_iv_status).performClick();
            runDownload();
            // Half of the first file has come: its row shows the percent, the second waits.
            waitUntil(() -> progress(info, 0) != null && !"0%".equals(progress(info, 0)));
            // The second file is still at 0% and no further service start is pending, so only one
            // download runs at a time.
            assertEquals("0%", progress(info, 1));
            assertNull(shadowOf(app).peekNextStartedService());

            // Releasing the latch lets unit1.pdf finish; only then is the start for unit2.pdf
            // expected.
            held.release.countDown();
            waitUntil(() -> statusIcon(info, 0) == R.drawable.icon_downloaded);
            assertTrue(downloaded("unit1.pdf").isFile());
            assertTrue(runDownload().getStringExtra("url").endsWith("/files/unit2.pdf"));
            waitUntil(() -> statusIcon(info, 1) == R.drawable.icon_downloaded);
            assertTrue(downloaded("unit2.pdf").isFile());
            // Row 2 was never chosen, so it keeps its plain download button, and nothing else is
            // left to start.
            assertEquals(R.drawable.btn_download, statusIcon(info, 2));
            assertNull(shadowOf(app).getNextStartedService());

            inRow(answerList(info), 0, R.id.item_rootView).performClick();
            ShowPdfActivity reader = follow(info, ShowPdfActivity.class);
            // The reader shows the file name and a page counter, so the finished file opens.
            assertEquals("unit1.pdf\n1 / 3", ((TextView) reader.findViewById(R.id.pdfView)).getText().toString());
        } finally {
            // Counting down again does nothing once the latch is at zero. It frees a held handler
            // if an assertion failed before the release.
            held.release.countDown();
            held.server.stop(0);
        }
    }

    @Test
    public void aFailedDownloadIsDroppedAndTheNextRuns() throws Exception {
        AnswerInfoActivity info = openFirstBook();
        // One tap on item_imageView asks for the four answers listed in the comment below.
        info.findViewById(R.id.item_imageView).performClick();
        // unit1, unit2, then the answer the stand-in refuses, then 第三单元.
        for (int i = 0; i < 4; i++) {
            // Each pass runs one queued download, then waits until either the next start is
            // pending or row 3, the last, shows downloaded.
            runDownload();
            waitUntil(() -> shadowOf(app).peekNextStartedService() != null
                    || statusIcon(info, 3) == R.drawable.icon_downloaded);
        }
        assertNull(shadowOf(app).getNextStartedService());
        // The failed row, row 2, goes back to its download button with no progress text, and no
        // file is kept for it.
        assertEquals(R.drawable.btn_download, statusIcon(info, 2));
        assertNull(progress(info, 2));
        assertFalse(downloaded("lost.pdf").exists());
        for (String file : new String[]{"unit1.pdf", "unit2.pdf", "第三单元.pdf"}) {
            assertTrue(downloaded(file).isFile());
        }
    }

    @Test
    public void aBigFileShowsItsProgressToTheEndAndABrokenOneIsReported() throws Exception {
        List<String> reports = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String op = intent.getStringExtra("op");
                reports.add("update".equals(op) ? String.valueOf(intent.getIntExtra("progress", 0)) : op);
            }
        }, new IntentFilter("android.intent.action.DOWNLOADING_MSG_RECEIVER"));

        // 24 MB: past the size at which the bytes read times 100 no longer fit an int
        int size = 24 << 20;
        // The size above is 24 << 20 = 25,165,824 bytes. Times 100 that is 2,516,582,400, which is
        // above Integer.MAX_VALUE, 2,147,483,647.
        HttpServer big = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        big.createContext("/", exchange -> {
            // The length is declared up front, so the service has a total to compute its
            // percentage from.
            exchange.sendResponseHeaders(200, size);
            OutputStream out = exchange.getResponseBody();
            byte[] buf = new byte[1 << 16];
            // The 65,536-byte buffer divides the size exactly (384 writes), so exactly size bytes
            // go out.
            for (int sent = 0; sent < size; sent += buf.length) {
                out.write(buf);
            }
            out.close();
        });
        big.start();
        try {
            download("http://127.0.0.1:" + big.getAddress().getPort() + "/big.mp3", "big.mp3");
            // "over" is the report sent after the last update.
            waitUntil(() -> reports.contains("over"));
        } finally {
            big.stop(0);
        }
        // The report just before "over" must be 99, so the percentage stays correct right to the
        // end. The file must also hold every byte that was sent.
        assertEquals("99", reports.get(reports.size() - 2));
        assertEquals(size, downloaded("big.mp3").length());

        // the connection breaks halfway
        reports.clear();
        // A raw loopback socket with a backlog of 1, so the test can write a reply that stops
        // short of its declared length.
        try (ServerSocket broken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = broken.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads the request headers up to the blank line before answering.
                    while (!request.readLine().isEmpty()) {
                    }
                    OutputStream out = socket.getOutputStream();
                    // Announces 100,000 bytes but sends only 50,000.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes("UTF-8"));
                    out.write(new byte[50000]);
                    out.flush();
                    // The pause gives the app time to read the first part before the connection
                    // breaks.
                    Thread.sleep(200);
                    // Linger on with a timeout of 0 makes the close at the end of the try send a
                    // reset instead of a normal end of stream, so the app's read fails.
                    socket.setSoLinger(true, 0);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).start();
            download("http://127.0.0.1:" + broken.getLocalPort() + "/lost.mp3", "lost.mp3");
            waitUntil(() -> reports.contains("error"));
        }
        // After the error report the partial file must be gone.
        assertFalse(downloaded("lost.mp3").exists());
    }

    private void download(String url, String name) {
        // A start command carrying op "start", the URL, the file name under the musicName extra
        // and type "1".
        Intent start = new Intent(app, KgwDownloadService.class).putExtra("op", "start").putExtra("url", url)
                .putExtra("musicName", name).putExtra("type", "1");
        // Creates the service and delivers this one start command to it directly.
        Robolectric.buildService(KgwDownloadService.class, start).create().startCommand(0, 0);
    }
}
