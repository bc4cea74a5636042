/*
 * Downloads one file over HTTP on a background thread, driven by start, stop and restart intents
 * sent to the service. run streams the response body into a Tmp file under the app's external
 * files directory. It resumes a partial file by skipping that many bytes of the response, then
 * moves the finished file into the Download directory. Progress, completion and errors are
 * broadcast under one shared action, told apart by the "op" extra. The fields hold the current job
 * and are shared between onStart and the download thread, and a restart reuses the values left by
 * the last start.
 */
package com.telmera.homework.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Download music file
 * 
 */
public class KgwDownloadService extends Service implements Runnable {

	private String url_music = null;
	private int total_read = 0;
	private int music_length = 0;
	private String musicName;
	private String type;
	private int downloadCount = 0;
	private File download_file = null;
	/**
	 * Set by a stop or by onDestroy on the main thread and polled by the read loop, hence
	 * volatile; a stop leaves the partial file in Tmp for a later restart.
	 */
	private volatile boolean flag = false;
	private Thread downThread = null;

	public KgwDownloadService() {
		type = "0";
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			// An intent without extras or without an op throws here and the exception is
			// swallowed, so such an intent does nothing.
			String op = intent.getExtras().getString("op");
			if (op.equals("stop")) {
				flag = true;
			} else if (op.equals("start")) {
				url_music = intent.getExtras().getString("url");
				musicName = intent.getExtras().getString("musicName");
				type = intent.getExtras().getString("type");
				flag = false;
				// start resets the progress counters, while restart below keeps url, name and type
				// from the previous start so the existing partial file is resumed.
				downloadCount = 0;
				download_file = null;
				total_read = 0;
				music_length = 0;
				downThread = new Thread(this);
				downThread.start();
			} else if (op.equals("restart")) {
				flag = false;
				downThread = new Thread(this);
				downThread.start();
			}
		} catch (Exception e) {
		}
	}

	public void onDestroy() {
		flag = true;
	}

	public void run() {
		Log.i("KGW DOWNFILE INFO:", "Start:" + url_music);
		Log.i("KGW DOWNFILE INFO:", "Start:" + musicName);
		try {
			int len = 0;
			URL url = new URL(url_music);
			HttpURLConnection httpConnection = (HttpURLConnection) url
					.openConnection();
			InputStream is = null;
			int code = httpConnection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				is = httpConnection.getInputStream();
			} else {
				Log.e("KGW DOWNFILE INFO:", "getResponseCode:" + code);
			}
			total_read = 0;
			music_length = httpConnection.getContentLength();
			File sd = Environment.getExternalStorageDirectory();
			File filesDir = this.getExternalFilesDir("Tmp");
			String path = filesDir.getAbsolutePath();
			File file = new File(path);
			if (!file.exists()) {
				file.mkdir();
			}
			path = path + File.separator + musicName;
			File file_ = new File(path);
			// Rejects a musicName whose canonical path resolves outside the Tmp directory, such as
			// one containing "../", before anything is written.
			if (!file_.getCanonicalPath().startsWith(
					file.getCanonicalPath() + File.separator)) {
				httpConnection.disconnect();
				if (is != null) {
					is.close();
				}
				Log.e("KGW DOWNFILE ERROR:", "invalid musicName");

				handleError();
				stopSelf();
				return;
			}
			// A file equal in length to the reported content length is already complete: it is
			// moved and reported over. Without a stream (not 200) the error below is reported.
			if (is != null && file_.exists()) {
				if (file_.length() == music_length) {
					Looper.prepare();
					httpConnection.disconnect();
					is.close();
					KgwFileService.moveFile(path, this.getExternalFilesDir("Download").getAbsolutePath());
					handleOver();
					stopSelf();
					return;
				} else if (file_.length() < music_length) {
					// resume: skip the bytes already stored in the partial file
					int flen = (int) file_.length();
					// The first skip must advance at least one byte; the loop below skips the
					// rest, e.g. a 4000-byte partial file whose first skip returns 1024 needs 2976
					// more.
					len += (int) is.skip(file_.length());
					if (len <= 0) {
						httpConnection.disconnect();
						is.close();
						Log.e("KGW DOWNFILE ERROR:", "len <= 0");

						handleError();
						stopSelf();
						return;
					}
					while (len < flen) {
						len += (int) is.skip(flen - len);
					}
				} else {
					// A partial file longer than the reported length cannot be resumed and is
					// reported as an error.
					httpConnection.disconnect();
					is.close();
					Log.e("KGW DOWNFILE ERROR:", "unkonw file len");

					handleError();
					stopSelf();
					return;
				}
			}
			if (is == null) {
				Log.e("KGW DOWNFILE ERROR:", "is == null");

				handleError();
				stopSelf();
				return;
			}
			String path2 = sd.getPath() + "/.Kgw/store_music" + "/"
					+ "kgw.downloading.file";
			ArrayList<String> strs = new ArrayList<String>();
			strs.add(url_music);
			strs.add(musicName);
			strs.add("0");
			// Records url, name and "0" as three lines in a fixed file under external storage
			// before streaming begins.
			KgwFileService.wirteFileLines(path2, strs);
			download_file = new File(path);
			// Append mode places the new bytes after the stored prefix that was skipped in the
			// response.
			FileOutputStream fos = new FileOutputStream(download_file, true);
			byte[] buf = new byte[1024];
			// Counting starts at the skipped bytes so that progress covers the whole file, not
			// just this run.
			total_read = len;
			while (!flag && (len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				total_read += len;
				// The first chunk always broadcasts 1; after that the counter rises by one only
				// when percent minus one exceeds it, e.g. with 1000 bytes expected and count 1,
				// reaching 30 bytes gives 3 - 1 = 2 > 1, so count 2 is sent.
				if (downloadCount != 0 && (long) total_read * 100 / music_length - 1 <= downloadCount) {
					continue;
				}
				downloadCount++;
				handlePercent(url_music, downloadCount);
			}
			is.close();
			fos.close();
			// Only a run that was not stopped moves the file to Download and broadcasts over.
			if (!flag) {
				String path3 = this.getExternalFilesDir("Download").getAbsolutePath();
				KgwFileService.moveFile(path, path3);
				handleOver();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("KGW DOWNFILE ERROR:", e.toString());
			handleError();
		}
		// Reached after completion, after a stop, or after a caught exception, so every run ends
		// the service.
		stopSelf();
	}

	private void handlePause() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.DOWNLOADING_MSG_RECEIVER");
		intent.putExtra("op", "pause");
		intent.putExtra("url", url_music);
		intent.putExtra("type", type);
		sendBroadcast(intent);
	}

	private void handleOver() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.DOWNLOADING_MSG_RECEIVER");
		intent.putExtra("op", "over");
		intent.putExtra("url", url_music);
		intent.putExtra("type", type);
		sendBroadcast(intent);
	}

	/**
	 * Unlike the other broadcasts, the url goes under strId and the counter under progress.
	 */
	private void handlePercent(String strId, int downloadCount) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.DOWNLOADING_MSG_RECEIVER");
		intent.putExtra("op", "update");
		intent.putExtra("progress", downloadCount);
		intent.putExtra("strId", strId);
		intent.putExtra("type", type);
		sendBroadcast(intent);
	}

	private void handleError() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.DOWNLOADING_MSG_RECEIVER");
		intent.putExtra("op", "error");
		intent.putExtra("url", url_music);
		intent.putExtra("type", type);
		sendBroadcast(intent);
	}
}
