/*
 * Copies update content from removable storage into the /system partition through root shell
 * commands, then reboots the device. Button clicks only set the volatile nState field, and a
 * background thread polls it every 30 ms to run either the boot-animation copy or the full update.
 * Both jobs scan the readable directories under /storage and bracket their copies between a
 * read-write remount and a read-only remount of /system. Results flow back through the volatile
 * ShowMsg and nUpdate fields, which a Handler runnable on the main thread polls every 30 ms to
 * show toasts and finally issue reboot.
 */
package com.ts.tscanupdate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

	private static final String TAG = "canupdate";
	Button btn;
	Button btnUI;
	Button btnupdateboot;
	int nTime = 3;
	/**
	 * 0 means idle, and a finished job sets 1. MainRunnable then adds one per 30 ms tick and
	 * reboots once the value passes 30, which takes 30 ticks, roughly 0.9 s after completion.
	 */
	volatile int nUpdate = 0;
	/**
	 * These names are appended to each storage root, giving a path such as
	 * "/storage/usb0/tsUIupdate.zip". ALLUPDATE is the folder the archive unpacks into, and if it
	 * already exists, decompression is skipped.
	 */
	private static final String UI_UPDATE = "/tsUIupdate.zip";
	private static final String SDBOOTLOGO = "/bootanimation.zip";
	private static final String ALLUPDATE = "/tsUIupdate";

	Method getPath;
	Method getStorageVolumes;
	StorageManager mStorageManager;
	
	void enterSubWin(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Runs before the views are looked up, but posted work only runs after onCreate returns,
		// and the progress bar is touched only once nUpdate is 1.
		mainHandler.post(new MainRunnable());
		Thread threadTimer = new Thread() {
			public void run() {
				try {
					// This loop never exits. Resetting nState to 0 after each job makes one click
					// run the job once.
					while (true) {
						switch (nState) {
						case 1:
							Copybootanimation();
							nState = 0;
							break;
						case 2:
							CopyAll();
							nState = 0;
							break;
						}
						sleep(30);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		threadTimer.start(); // 启动新建的线程
		pProgressLoading = findViewById(R.id.loading_progress);
		pProgressLoading.setVisibility(View.INVISIBLE);

		btnupdateboot = findViewById(R.id.update_bootlogo);
		btnupdateboot.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hiding both buttons blocks a second request while the worker runs, and nothing
				// here shows them again.
				nState = 1;
				pProgressLoading.setVisibility(View.VISIBLE);
				btn.setVisibility(View.INVISIBLE);
				btnupdateboot.setVisibility(View.INVISIBLE);
			}
		});

		btn = findViewById(R.id.update);
		btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				nState = 2;
				pProgressLoading.setVisibility(View.VISIBLE);
				btn.setVisibility(View.INVISIBLE);
				btnupdateboot.setVisibility(View.INVISIBLE);
			}
		});

		btnUI = findViewById(R.id.updateUI);
		btnUI.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				enterSubWin(MainActivity2.class);
			}
		});
		// The button that opens MainActivity2 starts hidden, and nothing here makes it visible.
		btnUI.setVisibility(View.INVISIBLE);
	}

	/**
	 * Extracts the 64-bit and 32-bit native library entries of the first APK found in the unpacked
	 * MainUI folder into the tree's lib64 and lib folders, so that DealCpyData installs them with
	 * the APK. If no APK is found, nothing happens, and extraction errors are only logged.
	 */
	void UnZipTheSo(String pathdir) {
		// These TsFile lists are static shared state, so they are cleared to drop results from an
		// earlier scan.
		TsFile.SysApkFilePath.clear();
		TsFile.SysApkFileName.clear();
		TsFile.GetSystemApk(new File(pathdir + ALLUPDATE + "/system/priv-app/MainUI/"));
		if(TsFile.SysApkFilePath.size() > 0)
		{
			try {
				UnzipFile.decompress(TsFile.SysApkFilePath.get(0), "lib/arm64-v8a",  pathdir + ALLUPDATE +  "/system/lib64");
				UnzipFile.decompress(TsFile.SysApkFilePath.get(0), "lib/armeabi-v7a",  pathdir + ALLUPDATE +  "/system/lib");
			} catch (Exception e) {
				e.printStackTrace();
			}						
		}
	}
	
	/**
	 * Maps each unpacked file to its live path by cutting the path at "/system", so
	 * "/storage/usb0/tsUIupdate/system/app/X.apk" becomes "/system/app/X.apk". Existing targets
	 * are overwritten. Missing ones are created only when bAddNew is true; otherwise only a
	 * message is set.
	 */
	void DealCpyData(String pathdir,boolean bAddNew)
	{
		int i,nLEN;
		TsFile.vecFile.clear();
		TsFile.GetFileName(new File(pathdir + ALLUPDATE + "/system"));
		if(TsFile.vecFile.size() > 0)
		{
			for (i = 0; i < TsFile.vecFile.size(); i++) {
				nLEN = TsFile.vecFile.get(i).indexOf("/system");
				Log.i("scj", TsFile.vecFile.get(i).substring(nLEN) );
				if(TsFile.fileIsExists(TsFile.vecFile.get(i).substring(nLEN))) {
					DealSu("cp  " + shellQuote(TsFile.vecFile.get(i)) + " " + shellQuote(TsFile.vecFile.get(i).substring(nLEN)));
					DealSu("chmod -R 0755 " + shellQuote(TsFile.vecFile.get(i).substring(nLEN)));
					DealSu("chcon -R u:object_r:system_file:s0 " + shellQuote(TsFile.vecFile.get(i).substring(nLEN)));
				}
				else
				{
					if(bAddNew)
					{
						// Takes the last slash, so substring(0, nIndex) is the parent folder, for
						// example "/system/app", which is created before the copy.
						int nIndex = TsFile.vecFile.get(i).substring(nLEN).lastIndexOf("/");
						DealSu("mkdir -p " + shellQuote(TsFile.vecFile.get(i).substring(nLEN).substring(0,nIndex)));
						DealSu("chmod -R 0755 " + shellQuote(TsFile.vecFile.get(i).substring(nLEN).substring(0,nIndex)));
						DealSu("chcon -R u:object_r:system_file:s0 " + shellQuote(TsFile.vecFile.get(i).substring(nLEN).substring(0,nIndex)));
						DealSu("cp  " + shellQuote(TsFile.vecFile.get(i)) + " " + shellQuote(TsFile.vecFile.get(i).substring(nLEN)));
						DealSu("chmod -R 0755 " + shellQuote(TsFile.vecFile.get(i).substring(nLEN)));
						DealSu("chcon -R u:object_r:system_file:s0 " + shellQuote(TsFile.vecFile.get(i).substring(nLEN)));
					}
					else
					{
						// Each assignment replaces the pending message, so only the one still set
						// at the next 30 ms poll is shown.
						ShowMsg = "系统无该文件" + TsFile.vecFile.get(i).substring(nLEN);
					}
				}
			}
		}
	}
	
	/**
	 * Unlike Copybootanimation, this runs for every storage root holding the archive. Per root,
	 * the order is: unpack, extract libraries, remount read-write, copy, then remount read-only.
	 */
	void CopyAll() {
		List<String> list = getMountPathList();
		boolean bCpy = false;
		for (int i = 0; i < list.size(); i++) {

			if (TsFile.fileIsExists(list.get(i) + UI_UPDATE)) {
				bCpy = true;
				try {
					if (TsFile.fileIsExists(list.get(i) + ALLUPDATE)) {
						ShowMsg = "存在升级文件无需解压";
					} else {
						ShowMsg = "找到升级包开始解压";
						UnzipFile.decompressall(list.get(i) + UI_UPDATE, list.get(i));
						ShowMsg = "解压完成";
					}
					UnZipTheSo(list.get(i));
					ShowMsg = "解压so完成";
					// /system is normally mounted read-only, so the remount must come before any
					// copy.
					RootSystem();
					DealCpyData(list.get(i),true);
					UnRootSystem();
					DealSu("adb uninstall com.ts.tscanupdate");
					nUpdate = 1;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		if (bCpy == false)
			ShowMsg = "未找到升级文件";
		return;
	}

	/**
	 * 1 requests the boot-animation copy and 2 the full update. It is written on the UI thread and
	 * read by the worker, hence volatile.
	 */
	volatile int nState = 0;
	void Copybootanimation() {
		List<String> list = getMountPathList();
		boolean bCpy = false;
		for (int i = 0; i < list.size(); i++) {
			if (TsFile.fileIsExists(list.get(i) + SDBOOTLOGO)) {
				bCpy = true;
				RootSystem();
				ShowMsg = "拷贝" + list.get(i) + SDBOOTLOGO;
				DealSu("cp  " + shellQuote(list.get(i) + SDBOOTLOGO) +  " system/media");
				DealSu("chmod 0755 -R system/media/bootanimation.zip");
				DealSu("chcon -R u:object_r:system_file:s0 system/media/bootanimation.zip");
				UnRootSystem();
				nUpdate = 1;
				// Only the first storage root that holds bootanimation.zip is used.
				break;
			}
		}
		if (bCpy == false)
			ShowMsg = "未找到开机动画文件";
	}

	private ProgressBar pProgressLoading;
	private Handler mainHandler = new Handler();
	/**
	 * An empty string means no message is waiting to be shown.
	 */
	private volatile String ShowMsg = new String();

	/**
	 * Reposts itself every 30 ms for the life of the process and is the only code that turns
	 * worker results into UI changes.
	 */
	private class MainRunnable implements Runnable {
		@Override
		public void run() {
			if (ShowMsg.length() > 0) {
				Toast.makeText(MainActivity.this, ShowMsg, Toast.LENGTH_SHORT).show();
				ShowMsg = "";
			}

			if (nUpdate > 0) {
				if (nUpdate == 1) {
					Toast.makeText(MainActivity.this, "完成重启", Toast.LENGTH_SHORT).show();
					pProgressLoading.setVisibility(View.INVISIBLE);
				}
				nUpdate++;
				if (nUpdate > 30) {
					DealSu("reboot");
				}
			}
			mainHandler.postDelayed(this, 30);
		}
	}

	/**
	 * Wraps s in single quotes and turns each embedded quote into '\'' so the shell reads it as a
	 * single argument, for example a'b becomes 'a'\''b'.
	 */
	private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}

	/**
	 * Runs a single command with the root flag set. Output and errors are only logged, so callers
	 * carry on regardless of failure.
	 */
	void DealSu(String pCommand) {
		String result;
		String mCommand[] = { pCommand };
		ShellUtils.CommandResult cres = ShellUtils.execCommand(mCommand, true);
		result = cres.result;
		Log.v(TAG, "DealSu [" + pCommand + "] result==" + result);
		result = cres.errorMsg;
		if (result != null && result.length() > 0) {
			Log.v(TAG, "DealSu errorMsg==" + result);
		}
	}

	void RootSystem() {
		String result;
		// Both commands run in one call, in order: remount read-write, then chmod.
		String mCommand[] = { "mount -o rw,remount /system" ,"chmod 0755 /system",};
		ShellUtils.CommandResult cres = ShellUtils.execCommand(mCommand, true);
		result = cres.result;
		Log.v(TAG, "RootSystem result==" + result);
		result = cres.errorMsg;
		if (result != null && result.length() > 0) {
			Log.v(TAG, "RootSystem errorMsg==" + result);
		}
	}

	void UnRootSystem() {
		String result;
		// Permissions are restored while /system is still writable, and only then is it remounted
		// read-only.
		String mCommand[] = { "chmod 0751 /system", "mount -o ro,remount /system" };
		ShellUtils.CommandResult cres = ShellUtils.execCommand(mCommand, true);
		result = cres.result;
		Log.v(TAG, "UnRootSystem result==" + result);
		result = cres.errorMsg;
		if (result != null && result.length() > 0) {
			Log.v(TAG, "UnRootSystem errorMsg==" + result);
		}
	}

	/**
	 * Returns the absolute paths of visible, readable directories directly under /storage, in
	 * listFiles order. The list is empty if /storage is absent or cannot be listed.
	 */
	public static List<String> getMountPathList() {
		List<String> pathList = new ArrayList<String>();
		File mntDir = new File("/storage");
		if (!mntDir.exists() || !mntDir.isDirectory()) {
			return pathList;
		}
		File[] dirs = mntDir.listFiles();
		if (dirs == null)
			return pathList;
		for (File file : dirs) {
			if (!file.isHidden() && file.isDirectory() && file.canRead()) {
				String path = file.getAbsolutePath();
				pathList.add(path);
			}
		}
		return pathList;
	}

	/**
	 * Returns the first storage root that already holds the unpacked tsUIupdate folder, or null if
	 * none does.
	 */
	String GetStorage() {
		List<String> list = getMountPathList();
		Log.i(TAG, "GetStorage=" + list.size());
		for (int i = 0; i < list.size(); i++) {
			Log.i(TAG, list.get(i));
			if (TsFile.fileIsExists(list.get(i) + ALLUPDATE)) {
				return list.get(i);
			}
		}
		return null;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
