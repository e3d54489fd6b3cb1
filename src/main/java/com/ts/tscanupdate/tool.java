/*
 * Singleton that sends either a given command line or the fixed /system remount commands to a root
 * shell, and logs the output under the tag canupdate.
 */
package com.ts.tscanupdate;

import android.util.Log;

/**
 * The root shell for MainActivity2: the same commands as MainActivity's DealSu, RootSystem and
 * UnRootSystem.
 */
public class tool {

	private static final String TAG = "canupdate";
	private static tool mInstance;

	/**
	 * synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized tool GetInstance() {
		if (mInstance == null) {
			mInstance = new tool();
		}
		return mInstance;
	}

	void DealSu(String pCommand) {
		Exec("DealSu [" + pCommand + "]", pCommand);
	}

	void RootSystem() {
		// /system is remounted writable before its mode changes; UnRootSystem undoes both steps in
		// reverse order.
		Exec("RootSystem", "mount -o rw,remount /system", "chmod 0755 /system");
	}

	void UnRootSystem() {
		Exec("UnRootSystem", "chmod 0751 /system", "mount -o ro,remount /system");
	}

	private void Exec(String name, String... mCommand) {
		ShellUtils.CommandResult cres = ShellUtils.execCommand(mCommand, true);
		Log.v(TAG, name + " result==" + cres.result);
		// Error output is logged only when it is non-empty; result logs as null if the shell could
		// not be started.
		if (cres.errorMsg != null && cres.errorMsg.length() > 0) {
			Log.v(TAG, name + " errorMsg==" + cres.errorMsg);
		}
	}
}
