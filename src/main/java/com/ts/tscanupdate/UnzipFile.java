/*
 * Extracts zip entries to disk with java.util.zip, either every entry or only those under one
 * folder inside the archive, and drops that folder from the written paths.
 */
package com.ts.tscanupdate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipFile {

	/**
	 * Unpacks every entry of zipFile under destFolder, keeping its path inside the zip.
	 */
	public static void decompressall(String zipFile, String destFolder) throws Exception {
		decompress(zipFile, "", destFolder);
	}

	/**
	 * Unpacks the entries below folderInZip/ into destFolder, under their path after that prefix;
	 * an empty folderInZip takes every entry.
	 */
	public static void decompress(String zipFile, String folderInZip, String destFolder) throws Exception {
		// For folderInZip "tsUIupdate" the prefix is "tsUIupdate/", so the entry
		// "tsUIupdate/system/a.txt" is written to destFolder/system/a.txt.
		String prefix = folderInZip.length() > 0 ? folderInZip + "/" : "";
		// try-with-resources closes the archive even when extracting an entry throws.
		try (ZipFile zip = new ZipFile(zipFile)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Skips entries outside the prefix, and the prefix's own folder entry, whose
				// remaining name would be empty.
				if (!entry.getName().startsWith(prefix) || entry.getName().length() == prefix.length())
					continue;
				File out = new File(destFolder, entry.getName().substring(prefix.length()));
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are created first because a file entry may come before its
				// directory entry, or have none.
				out.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
					byte bt[] = new byte[4096];
					int c;
					while ((c = in.read(bt)) > 0) {
						os.write(bt, 0, c);
					}
				}
			}
		}
	}
}
