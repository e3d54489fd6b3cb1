/*
 * Collects file paths from the file system into three static lists shared by every caller.
 * GetSystemApk fills the parallel apk path and name lists from a single folder, and GetFileName
 * walks a whole tree depth first into vecFile. Nothing in this class clears the lists, so repeated
 * calls keep appending.
 */
package com.ts.tscanupdate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TsFile {
	/**
	 * Entry i here belongs with entry i of SysApkFileName, because both lists are always added to
	 * together.
	 */
	public static List<String> SysApkFilePath = new ArrayList<String>();// apk路径
	public static List<String> SysApkFileName = new ArrayList<String>();// apk名称
	public static List<String> vecFile = new ArrayList<String>();// 文件路径

	/**
	 * Adds the path and the name of each .apk file directly in folder.
	 */
	public static void GetSystemApk(File folder) {
		File[] files = folder.listFiles();
		// listFiles returns null when folder is not a readable directory, and then nothing is
		// added.
		if (files == null)
			return;
		for (File f : files) {
			// The lowercase comparison also accepts names such as X.APK; subfolders are not
			// searched.
			if (f.isFile() && f.getName().toLowerCase().endsWith(".apk")) {
				SysApkFilePath.add(f.getPath());
				SysApkFileName.add(f.getName());
			}
		}
	}

	/**
	 * Adds the path of every file below folder, in all subfolders, to vecFile.
	 */
	public static void GetFileName(File folder) {
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				GetFileName(f);
			} else {
				vecFile.add(f.getPath());
			}
		}
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}
}
