/*
 * Plain record of one apk's file name, full path and package name, with no behavior of its own.
 */
package com.ts.tscanupdate;

/**
 * An apk found under a UI variant's priv-app folder; packageName is null when the apk cannot be read.
 */
public class ApkInfo {
	public String apkName;
	public String apkPath;
	public String packageName;
}
