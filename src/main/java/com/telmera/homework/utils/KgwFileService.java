/*
 * Static helpers for files: listing a directory's entries by name suffix, checking whether
 * external storage is mounted, creating and deleting paths, writing and reading a list of lines,
 * and moving a file into a directory by renaming it. The download service uses wirteFileLines for
 * its record file and moveFile to take finished downloads out of Tmp.
 */
package com.telmera.homework.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * KGW FileService
 * 
 */
public class KgwFileService {
	public static List<File> getFiles(String strPath, String filter) {
		List<File> found_files = new ArrayList<File>();
		File file = new File(strPath);
		// strPath must name a readable directory, because listFiles otherwise yields null and the
		// loop needs an array.
		File[] files = file.listFiles();
		for (File f : files) {
			String fileName = f.getName();
			if (fileName.endsWith(filter)) {
				found_files.add(f);
			}
		}
		return found_files;
	}

	public static List<String> getFileNames(String strPath, String filter) {
		List<String> found_files = new ArrayList<String>();
		File file = new File(strPath);
		File[] files = file.listFiles();
		for (File f : files) {
			String fileName = f.getName();
			// An empty filter yields every name; endsWith("") also holds for any name.
			if (filter != "") {
				if (fileName.endsWith(filter)) {
					found_files.add(fileName);
				}
			} else {
				found_files.add(fileName);
			}
		}
		return found_files;
	}

	/**
	 * check sdcard exists or not
	 */
	public static boolean hasSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static void createDir(String dirName) {
		String strSDCardPath = "mnt/sdcard/";
		String strNoSDCardPath = "data/data/";
		String sDir;
		if (hasSDCard()) {
			sDir = strSDCardPath + dirName;
		} else {
			sDir = strNoSDCardPath + dirName;
		}
		File destDir = new File(sDir);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		// Checked again so that a failed delete is logged.
		if (file.exists()) {
			Log.e("KGW", "\u027e\ufffd\ufffd\ufffd\u013c\ufffd\u02a7\ufffd\ufffd");
		}

	}

	public static void wirteFileLines(String path, List<String> strs) {
		FileWriter fw = null;
		try {
			// FileWriter truncates, so the file ends up holding exactly these lines; if it cannot
			// be opened, nothing is written and no error reaches the caller.
			fw = new FileWriter(path);
		} catch (Exception e) {
			return;
		}

		try {
			PrintWriter fout = new PrintWriter(fw);
			for (String f : strs) {
				fout.println(f);
			}
			fout.close();
			fw.close();
		} catch (Exception e) {

		}
	}

	public static void readFileLines(String path, List<String> strs)
			throws Exception {
		File file = new File(path);
		BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(file), "UTF-8"));
		String oneLine = null;
		while ((oneLine = br.readLine()) != null) {
			// Lines are appended to the caller's list without terminators, and read errors
			// propagate to the caller.
			strs.add(oneLine);
		}
		br.close();
	}

	public static boolean moveFile(String srcFileName, String destDirName) {
		File srcFile = new File(srcFileName);
		// Returns false for a missing source or a directory; otherwise returns the result of
		// renameTo, keeping the file's name inside destDirName.
		if (!srcFile.exists() || !srcFile.isFile()) {
			return false;
		} else {
			File destDir = new File(destDirName);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			return srcFile.renameTo(new File(destDirName + File.separator
					+ srcFile.getName()));
		}
	}
}
