/*
 * Lets the user pick one UI bundle from the subfolders of /system/tsuioem/ and install it into the
 * system partition, then reboot. initData scans the matching folders, records every APK found
 * under their priv-app trees in apkInfoList and loads one preview bitmap per folder; initUI shows
 * them in a grid backed by FolderName and SDimages. A tap sets nPosition and opens a dialog whose
 * OK sets nState to 1; a worker thread polling nState runs UpdateUI off the main thread, then sets
 * nUpdate to 1. MainRunnable, posted on the main handler every 30 ms, sees nUpdate, shows a toast
 * and counts up to send reboot.
 */
package com.ts.tscanupdate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity2 extends Activity {
	List<File> DirectoryList;//文件目录列表
	private GridView gridlayout;
	private List<ApkInfo> apkInfoList;//APK信息列表
	/**
	 * Kept in step with FolderPath: both are built and sorted in getUIFolderPath, so index i names
	 * the folder at FolderPath.get(i).
	 */
	private List<String> FolderName = new ArrayList<String>();//文件目录名称列表
	private List<String> FolderPath;//文件目录路径列表
	private List<String> SDImgpath;//图片列表
	/**
	 * One bitmap per FolderPath entry; a zero-length array makes the adapter fall back to its
	 * placeholder drawables.
	 */
	private Bitmap[] SDimages = new Bitmap[0];//图片
	private String ImgNameKeyword = "Home";
	private String FolderNameKeyword = "UI";
	private String FolderNameKeyword2 = "HMI";
	private String FolderSearchPath = "/system/tsuioem/";
	boolean bCustom =false;
	private String SD_Path="/storage/emulated/0";
	AlertDialog m_dialog;//弹出框
	private Handler mainHandler = new Handler();//定时器
	/**
	 * 0 means idle; the worker sets it to 1 after UpdateUI finishes, and MainRunnable then
	 * increments it each tick until it reaches 90.
	 */
	volatile int nUpdate = 0;
	/**
	 * Set to 1 by the dialog's OK button to ask the worker thread to run UpdateUI; the worker
	 * clears it back to 0.
	 */
	volatile int nState = 0;
	private String ShowMsg = new String();
	/**
	 * Grid index chosen by the last tap, read by the worker thread when it runs UpdateUI.
	 */
	int nPosition = 0;
	/**
	 * Each string goes to its own Runtime.exec call, so the two commands start as separate
	 * processes; an IOException is only printed.
	 */
	public static void killProcess(String packageName) {
		try {
		Runtime.getRuntime().exec("su \n");
		Runtime.getRuntime().exec("am force-stop " + packageName + " \n");
		} catch (IOException e) {
		e.printStackTrace();
		}
		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before initUI because the adapter reads FolderName and SDimages as
		// soon as it is attached.
		setContentView(R.layout.activity_main2);
		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			String Strcustom = bd.getString("custom");
			// bCustom is set only when a "custom" extra exists and differs from "TSKJ".
			if (Strcustom != null && !Strcustom.equals("TSKJ"))
				bCustom = true;
		}
		initData();
		initUI();
		mainHandler.post(new MainRunnable());
		// 后台线程：确认替换后执行UI替换
		new Thread() {
			public void run() {
				try {
					// Polls every 30 ms until interrupted, so the file work in UpdateUI runs on
					// this thread rather than the UI thread.
					while (true) {
						switch (nState) {
						case 1:
                              UpdateUI(nPosition);
                              // nUpdate is raised only after UpdateUI returns, so the toast and
                              // reboot countdown start after all copying is done.
                              nUpdate = 1;
                              // Clearing the state means one confirmation triggers exactly one
                              // UpdateUI run.
                              nState = 0;
							break;
						}
						sleep(30);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	private void initData() {
		// Must exist before getPictures runs, because getPictures and getAllApk append APK entries
		// to this list.
		apkInfoList = new ArrayList<ApkInfo>();
		FolderPath = getUIFolderPath(FolderSearchPath);
		if(FolderPath != null){
		SDimages = new Bitmap[FolderPath.size()];
		for(int i = 0;i < FolderPath.size();i ++){
			// getPictures is called mainly for its side effect of filling apkInfoList from this
			// folder's priv-app tree; its returned list is cleared on the next line.
			SDImgpath = getPictures(FolderPath.get(i)+"/priv-app");
			if (SDImgpath == null) {
				SDImgpath = new ArrayList<String>();
			}
			SDImgpath.clear();
			// Only Home.png in the folder root serves as the preview; e.g. with two folders where
			// only the first has it, SDimages[0] is that file and SDimages[1] is the launcher
			// icon.
			if(TsFile.fileIsExists(FolderPath.get(i)+"/Home.png")){
				SDImgpath.add(FolderPath.get(i)+"/Home.png");
			}

			if (SDImgpath.size() != 0) {
				// BitmapFactory.decodeFile returns null for an undecodable file, which leaves this
				// slot null.
				Bitmap bm = BitmapFactory.decodeFile(SDImgpath.get(0));
				SDimages[i] = bm; 
		    }else {
		    	Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		    	SDimages[i] = bmp;
		    }
		}
		}
	}
	/**
	 * nFinish 1 lets OK start the replacement through nState; any other value only dismisses, as
	 * used when the grid shows placeholders.
	 */
	private void ShowOneMessage(String message, final int nFinish) {
		m_dialog = new AlertDialog.Builder(this).setTitle("系统提示")
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (nFinish == 1) {
							nState = 1;
						} else
							m_dialog.dismiss();

					}
				}).show();
	}
	
	/**
	 * Takes the first APK that TsFile lists under /system/priv-app/MainUI/ and extracts its
	 * arm64-v8a and armeabi-v7a library entries into basePath/system/lib64 and
	 * basePath/system/lib. Both calls share one try, so a failure in the first skips the second.
	 */
	void UnZipTheSo(String basePath){
		// The shared TsFile lists are cleared first so entries from an earlier scan do not decide
		// which APK is read.
		TsFile.SysApkFilePath.clear();
		TsFile.SysApkFileName.clear();
		TsFile.GetSystemApk(new File("/system/priv-app/MainUI/"));
		if(TsFile.SysApkFilePath.size() > 0){
		String DestFolder;
		try {
			DestFolder = basePath+"/system/lib64";
			UnzipFile.decompress(TsFile.SysApkFilePath.get(0), "lib/arm64-v8a",
					DestFolder);
			DestFolder = basePath+"/system/lib";
			UnzipFile.decompress(TsFile.SysApkFilePath.get(0),
					"lib/armeabi-v7a", DestFolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
	/**
	 * First process whose name contains Pname wins; returns 0 when none matches.
	 */
	int GetProcessID(String Pname){
		ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {

			if (appProcessInfo.processName.contains(Pname)) {
				return appProcessInfo.pid;
			}
		}
		return 0;
	}
	/**
	 * Only reached after a confirmed tap with non-empty FolderName, which means FolderPath is
	 * non-null and position is within it.
	 */
	void UpdateUI(int position) {
		tool.GetInstance().RootSystem();
		// Removes the data folder of every APK found in any bundle except com.ts.MainUI; entries
		// whose package could not be read (null) are skipped.
		if (!apkInfoList.isEmpty()) {
			for (int i = 0; i < apkInfoList.size(); i++) {
				Log.d("hdd", "APK = " + apkInfoList.get(i).packageName);
				if(apkInfoList.get(i).packageName != null && !apkInfoList.get(i).packageName.equals("com.ts.MainUI"))
				tool.GetInstance().DealSu("rm -r data/data/"+ apkInfoList.get(i).packageName);
			}
		}
		tool.GetInstance().DealSu("rm -r data/system/packages.list");//删除系统apk文件列表
		tool.GetInstance().DealSu("rm -r data/system/packages.xml");//删除系统apk列表
		tool.GetInstance().DealSu("rm -r data/system/package-usage.xml");//删除系统apk信息
			tool.GetInstance().DealSu("rm -r system/priv-app/widget");
			// For every candidate bundle, deletes the system/priv-app folder of each app directory
			// name it contains, so apps from whichever bundle was installed before are gone before
			// the chosen one is copied.
			for(int j = 0;j < FolderPath.size();j ++){
			    DirectoryList = allDirectory(FolderPath.get(j)+"/priv-app");
		          for(int i =0;i < DirectoryList.size();i ++){
		        	  Log.d("hdd", "Folderpath = " + DirectoryList.get(i).getName());
		        	  tool.GetInstance().DealSu("rm -r system/priv-app/"+DirectoryList.get(i).getName());
		          }
			}
		tool.GetInstance().DealSu("cp -r " + FolderPath.get(position) + "/priv-app"+" system/");
		tool.GetInstance().DealSu("cp -r " + FolderPath.get(position) + "/media"+" system/");
		tool.GetInstance().DealSu("chmod -R 0755 /system/media/");
		tool.GetInstance().DealSu("cp -r " + FolderPath.get(position) + "/tsoem"+" system/");
		tool.GetInstance().DealSu("chmod -R 0755 /system/tsoem/");
		// Permissions are set per copied app folder, using the names listed in the chosen bundle's
		// priv-app.
		DirectoryList = allDirectory(FolderPath.get(position) + "/priv-app"); 
          for(int i =0;i < DirectoryList.size();i ++){
        	  Log.d("hdd", "Folderpath = " + DirectoryList.get(i).getName());
        	  tool.GetInstance().DealSu("chmod -R 0755 /system/priv-app/"+DirectoryList.get(i).getName());
          }
          // Must follow the priv-app copy, since UnZipTheSo reads the MainUI APK now in
          // /system/priv-app/MainUI/ and stages its libraries under SD_Path.
          UnZipTheSo(SD_Path);
          // Kills the running MainUI process, if one is found, before its libraries are replaced.
          int pid = GetProcessID("com.ts.MainUI");
          if (pid > 0) tool.GetInstance().DealSu("kill "+pid);
          
          tool.GetInstance().DealSu("cp -r " + SD_Path+"/system/lib64"+" system/");
          tool.GetInstance().DealSu("cp -r " + SD_Path+"/system/lib"+" system/");
          // deleteFile empties the staging folders but keeps them, so the following delete() calls
          // remove the now-empty folders themselves.
          deleteFile(new File(SD_Path+"/system/"+"lib64"));
          deleteFile(new File(SD_Path+"/system/"+"lib"));
          File LibFolder = new File(SD_Path+"/system/"+"lib64");
    	  	LibFolder.delete();
    	    LibFolder = new File(SD_Path+"/system/"+"lib");
  	  	    LibFolder.delete();
		tool.GetInstance().UnRootSystem();
	}

	private void initUI() {
		gridlayout = findViewById(R.id.GridLayout);
		MyAdapter adapter = new MyAdapter(this);
		gridlayout.setAdapter(adapter);
		gridlayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				nPosition = position;
				// Example: tapping the third tile sets nPosition to 2 and shows a message naming
				// UI3.
				ShowOneMessage("将替换UI"+(nPosition+1)+",完成自动重启", FolderName.size() != 0 ? 1 : 0);
				}
					
		});
	}
	/**
	 * Deletes everything beneath file recursively but keeps file itself; when listFiles returns
	 * null (not a directory or unreadable) nothing happens.
	 */
	public static void deleteFile(File file) { 
		  File[] fileArray=file.listFiles(); 
		  if(fileArray != null){
		  for(File f:fileArray) { 
		   if(f.isFile()) {//删除子文件
		    f.delete(); 
		   } else {//删除子目录 
		    deleteFile(f); 
		    f.delete(); 
		   } 
		  } 
		  }
		 } 
	/**
	 * Matches subdirectories of root against directoryList by name only, empties each match and
	 * removes it; plain files in root are left alone and delete exceptions are swallowed.
	 */
	public void deleteDirectory(File root,List<File> directoryList) { 
		File[] files = root.listFiles();
		if(files != null){
		for (File f : files) {
			if (f.isDirectory()) { //判断是否文件夹
				for(int i =0;i < directoryList.size();i ++){
				if(directoryList.get(i).getName().equals(f.getName())){//判断是否需要删除的目录
					deleteDirectoryFiles(f);
				try {
					f.delete();
					} catch (Exception e) {
					}
				}
				}
			}

		}
		}
	}
	/**
	 * Same recursive emptying as deleteFile: root itself is kept and only its contents are
	 * removed.
	 */
	public void deleteDirectoryFiles(File root) { 
		File[] files = root.listFiles();
		if(files != null){
		for (File f : files) {
			if (f.isDirectory()) { //判断是否文件夹
				deleteDirectoryFiles(f);
				try {
					f.delete();
					} catch (Exception e) {
					}

			} else {
                   if(f.exists()){ //判断是否存在
					try {
					f.delete();
					} catch (Exception e) {
					}
				}
			}
		}
		}
	} 
	 /** 
     * 获取目录下的所有子目录  
     * @param fromFile 目标文件目录  
     * @return 目标文件目录下的子目录列表   
     */  
    public List<File> allDirectory(String fromFile){  
        // Only direct child directories are returned; a missing path gives an empty list, so
        // UpdateUI simply skips a bundle without priv-app.
        List<File> DirectoryList = new ArrayList<File>();  
        File root= new File(fromFile);  
        //如果这个路径是存在的，则遍历其中的子目录  
        if(root.exists()){  
        	File[] currentFiles;
            currentFiles = root.listFiles();  
            for(int i=0;i<currentFiles.length;i++)  
            {  
                if(currentFiles[i].isDirectory()){   
                	DirectoryList.add(currentFiles[i]); 
                }  
            }  
        }  
        return DirectoryList;  
    }  
	 /** 
     * 复制文件夹目录下的文件  
     * @param fromFile (eg:E://one/),toFile (eg:E://test/)
     * 文件目录根据/来区分 
     * 复制为E://test/*****
     * @return 0成功   
     * @return -1 失败
     */  
    public int copy(String fromFile, String toFile) {

        //要复制的文件目录  
        File root= new File(fromFile);  
        
        //如果不存在，就返回未知错误 
        if(!root.exists()){ 
            return -1;  
        } 
  
        //如果存在,获得当前目录下的全部文件 到一个数组中 
        File[] currentFiles; 
        currentFiles = root.listFiles(); 

        File targetDir = new File(toFile);  
        //目录不存在  
        if(!targetDir.exists()){    

            // The target, with any missing parents, is created before copying.
            targetDir.mkdirs(); 
             
        } 
  
        //遍历要复制该目录下的全部文件  
        for(int i=0;i<currentFiles.length;i++){  
            if(currentFiles[i].isDirectory()){   
                // toFile must end with "/" because child names are appended directly; e.g.
                // copy("/a/", "/b/") with subfolder x recurses as copy("/a/x/", "/b/x/"). Per-file
                // results are ignored, so 0 is returned whenever the source exists.
                copy(currentFiles[i].getPath()+"/",toFile+currentFiles[i].getName()+"/"); 

            }   
            else{  
                this.CopySdcardFile(currentFiles[i].getPath(),toFile+currentFiles[i].getName());  
                 
            }  
        }  
  
        return 0;  
    }  
	/**
	 * 拷贝文件
	 * 
	 * @return 0成功, -1失败
	 */
	public int CopySdcardFile(String fromFile, String toFile) {
		
		// Copies in 1024-byte chunks; any exception, including a missing source or unwritable
		// target, yields -1.
		try (InputStream fosfrom = new FileInputStream(fromFile);
				OutputStream fosto = new FileOutputStream(toFile)) {
            byte bt[] = new byte[1024];  
            int c;  
            while ((c = fosfrom.read(bt)) > 0) {  
                fosto.write(bt, 0, c); //将内容写到新文件当中
            }  
            
            fosfrom.close();  
            fosto.flush();  
            fosto.close();  
            
            return 0;  
  
        } catch (Exception ex) {  
            return -1;  
        }  

	}
	public List<String> getUIFolderPath(String strPath) {
		List<String> list = new ArrayList<String>();
		File file = new File(strPath);
		File[] allfiles = file.listFiles();
		// Returns null when the folder cannot be listed; FolderName then stays empty.
		if (allfiles == null) {
			return null;
		}
		else
		{
			// FolderName is replaced only when the folder can be listed, so a failed listing
			// leaves the earlier (initially empty) list.
			FolderName = new ArrayList<String>();
		}
		for (int k = 0; k < allfiles.length; k++) {
			final File fi = allfiles[k];
			// Folder names containing "UI" always match; "HMI" matches only when bCustom is set.
			if (fi.getName().contains(FolderNameKeyword) ||(bCustom&&fi.getName().contains(FolderNameKeyword2))) {
				Log.d("hdd", "FolderName = " + fi.getName());
				Log.d("hdd", "Folderpath = " + fi.getPath());
				list.add(fi.getPath());
				if(FolderName != null)FolderName.add(fi.getName());
				}
		}
		if(FolderName != null){
		// Both lists are sorted separately; since every path is strPath followed by the folder
		// name, sorting them yields the same order and keeps indexes paired.
		Collections.sort(list);
		Collections.sort(FolderName);
		}
		return list;
	}
	
	/**
	 * Returns files directly in strPath whose name contains "Home" and ends in an image suffix,
	 * case-insensitively. As a side effect, every .apk file here and, through getAllApk, in all
	 * subfolders is added to apkInfoList.
	 */
	public List<String> getPictures(String strPath) {
		List<String> list = new ArrayList<String>();
		File file = new File(strPath);
		File[] allfiles = file.listFiles();
		if (allfiles == null) {
			return null;
		}
		for (int k = 0; k < allfiles.length; k++) {
			final File fi = allfiles[k];
			if (fi.isDirectory())
			{
				getAllApk(fi);
			}
			if (fi.isFile()) {
				if(fi.getName().contains("apk"))
				{	Log.d("hdd", "apk名称 = " + fi.getName());
					int idx = fi.getPath().lastIndexOf(".");
					// A path with no dot at all has no suffix and is skipped.
					if (idx <= 0) {
						continue;
					}
					String suffix = fi.getPath().substring(idx);
					if (suffix.toLowerCase().equals(".apk")) {
					ApkInfo apkInfo = new ApkInfo();
					apkInfo.apkName = fi.getName();
					apkInfo.apkPath = fi.getPath();
					PackageManager pm = getPackageManager();
					// If the archive cannot be parsed, info is null and the entry is still added
					// with a null packageName, which UpdateUI later skips.
					PackageInfo info = pm.getPackageArchiveInfo(apkInfo.apkPath,PackageManager.GET_ACTIVITIES);
				    if(info != null){  
				    	String packageName = info.applicationInfo.packageName;  
				    	apkInfo.packageName = packageName;
				    	Log.d("hdd", "apk包名  = " + apkInfo.packageName+"。"+" apk路径  = " + apkInfo.apkPath);
				    }else{
				    	apkInfo.packageName = null;
				    }
					
				   apkInfoList.add(apkInfo);
					}
				}
				if (fi.getName().contains(ImgNameKeyword)) {
					int idx = fi.getPath().lastIndexOf(".");
					if (idx <= 0) {
						continue;
					}
					String suffix = fi.getPath().substring(idx);
					if (suffix.toLowerCase().equals(".jpg") || suffix.toLowerCase().equals(".jpeg")
							|| suffix.toLowerCase().equals(".bmp") || suffix.toLowerCase().equals(".png")
							|| suffix.toLowerCase().equals(".gif")) {
						list.add(fi.getPath());
					}
				}
			}
		}
		return list;
	}
	/**
	 * Walks every depth below root and adds each .apk file to apkInfoList with the same suffix and
	 * package-name handling as getPictures.
	 */
	public void getAllApk(File root) { 
		  File[] files = root.listFiles();
		  if(files != null){
		  for(File fi:files) { 
			  if (fi.isDirectory()) { 
			    	getAllApk(fi);
				  }else {
					  if (fi.exists()&&fi.getName().contains("apk"))
					  {
						  Log.d("hdd", "apk名称 = " + fi.getName());
							int idx = fi.getPath().lastIndexOf(".");
							if (idx <= 0) {
								continue;
							}
							String suffix = fi.getPath().substring(idx);
							if (suffix.toLowerCase().equals(".apk")) {
							ApkInfo apkInfo = new ApkInfo();
							apkInfo.apkName = fi.getName();
							apkInfo.apkPath = fi.getPath();
							PackageManager pm = getPackageManager();
							PackageInfo info = pm.getPackageArchiveInfo(apkInfo.apkPath,PackageManager.GET_ACTIVITIES);
						    if(info != null){  
						    	String packageName = info.applicationInfo.packageName;  
						    	apkInfo.packageName = packageName;
						    	Log.d("hdd", "apk包名  = " + apkInfo.packageName+"。"+" apk路径  = " + apkInfo.apkPath);
						    }else{
						    	apkInfo.packageName = null;
						    }
							
						   apkInfoList.add(apkInfo);
					  }
					  }


		  }
		  }
		 }
		 } 
	@SuppressLint("ViewHolder")
	class MyAdapter extends BaseAdapter {
		int[] images = { R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher,
				R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher };
		String[] names = { "功能1", "功能2", "功能3", "功能4", "功能5", "功能6" };
		Context context;
		private List<String> AdapterFolderName;
		private Bitmap[] AdapterSDimages;

		public MyAdapter(Context context) {
			this.context = context;
		}
		@Override
		public int getCount() {
			// Example: three matching folders give three tiles; no folders give names.length, six.
			return FolderName.size()!=0? FolderName.size():names.length;
		}
		@Override
		public Object getItem(int position) {
			return FolderName.size()!=0? FolderName.get(position):names[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh item view is inflated on every call; convertView is not reused.
			View v = LayoutInflater.from(context).inflate(R.layout.item_layout, null);
			ImageView img = v.findViewById(R.id.img);
			TextView tv = v.findViewById(R.id.tv);
			// When folders were found, SDimages has one entry per FolderName entry, so position
			// stays in range.
			if(SDimages.length != 0){
				img.setImageBitmap(SDimages[position]);
			}else{
				img.setBackgroundResource(images[position]);
			}

			if(FolderName.size()!=0){
				tv.setText(FolderName.get(position));
			}else{
				tv.setText(names[position]);
			}
			return v;
		}
	}
	 // 替换完成后提示并延时重启
	 private class MainRunnable implements Runnable{
			/**
			 * After the worker sets nUpdate to 1, the first tick shows the toast and raises it to
			 * 2; reboot is sent 88 ticks later, about 2.6 seconds at 30 ms each.
			 */
			public void run(){
				if(nUpdate > 0){
					if(nUpdate == 1){
						   Toast.makeText(MainActivity2.this, "完成重启", Toast.LENGTH_SHORT).show();
                    }
				nUpdate++;
				if(nUpdate == 90){
					tool.GetInstance().DealSu("reboot");
				}
				}
				// Reposts itself every 30 ms for the life of the handler, whether or not an update
				// has happened.
				mainHandler.postDelayed(this, 30);
				}

			}
}
