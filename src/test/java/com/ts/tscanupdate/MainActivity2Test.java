/*
 * Tests the UI variant chooser: which folders under /system/tsuioem become tiles, with what labels
 * and pictures; the six placeholders shown when none qualify; and the full swap of a variant into
 * /system after confirmation. Each test builds device files with the DeviceTest helpers. It then
 * starts MainActivity2 either through MainActivity's hidden button or with a direct intent, and
 * reads the tiles from the GridView's adapter.
 */
package com.ts.tscanupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Native graphics mode gives decoded bitmaps real pixels, so getPixel can check a tile's colour.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivity2Test extends DeviceTest {

	/** Opens the chooser the way the app does: the hidden button of the main screen. */
	GridView openChooser() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.updateUI).performClick();
		// The intent that MainActivity started is passed on to MainActivity2, so any extras it
		// sets reach the chooser.
		return grid(shadowOf(main).getNextStartedActivity());
	}

	GridView grid(Intent intent) {
		MainActivity2 a = Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
		return a.findViewById(R.id.GridLayout);
	}

	static View tile(GridView grid, int position) {
		// Asks the adapter for a new view instead of a laid-out child, so tiles can be read
		// without any layout pass.
		return grid.getAdapter().getView(position, null, grid);
	}

	static String label(GridView grid, int position) {
		return ((TextView) tile(grid, position).findViewById(R.id.tv)).getText().toString();
	}

	static Bitmap picture(GridView grid, int position) {
		return ((BitmapDrawable) ((ImageView) tile(grid, position).findViewById(R.id.img)).getDrawable()).getBitmap();
	}

	@Test
	public void variantsAreListedByNameWithTheirHomePicture() throws Exception {
		Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		write("/system/tsuioem/UI2/Home.png", png.toByteArray());
		// Other and HMI1 need no tracking: they sit under /system/tsuioem, which the write above
		// registered and which is removed along with everything in it.
		track("/system/tsuioem/UI1").mkdirs();
		new File("/system/tsuioem/Other").mkdirs();
		new File("/system/tsuioem/HMI1").mkdirs();
		GridView grid = openChooser();
		// Two tiles: without a custom extra, neither Other nor HMI1 is listed.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("UI1", label(grid, 0));
		assertEquals("UI2", label(grid, 1));
		// UI2's Home.png is shown unchanged, while UI1 has none and gets a default picture 48
		// pixels wide.
		assertEquals(Color.RED, picture(grid, 1).getPixel(0, 0));
		assertEquals(48, picture(grid, 0).getWidth());
	}

	@Test
	public void hmiVariantsAreListedOnlyForACustomOtherThanTSKJ() throws Exception {
		// This registers /system/tsuioem as the topmost new folder, so HMI1 is removed along with
		// it.
		track("/system/tsuioem/UI1").mkdirs();
		new File("/system/tsuioem/HMI1").mkdirs();
		Intent intent = new Intent().putExtra("custom", "OEM");
		GridView grid = grid(intent);
		// With custom OEM, both UI1 and HMI1 are listed, with HMI1 first.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("HMI1", label(grid, 0));
		// putExtra overwrites custom on the same intent, and with TSKJ only UI1 remains.
		assertEquals(1, grid(intent.putExtra("custom", "TSKJ")).getAdapter().getCount());
	}

	@Test
	public void sixPlaceholdersShowWhenNoVariantIsThere() throws Exception {
		// Precondition: the host has no variant folder, otherwise the first count could differ.
		assertFalse(new File("/system/tsuioem").exists());
		assertEquals(6, openChooser().getAdapter().getCount());
		track("/system/tsuioem/Other").mkdirs();
		GridView grid = openChooser();
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("功能1", label(grid, 0));
		assertEquals("功能6", label(grid, 5));
		// Confirming a placeholder tile leaves nState at 0.
		grid.performItemClick(tile(grid, 0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((MainActivity2) grid.getContext()).nState);
	}

	@Test
	public void tappingAVariantSwapsItInThenReboots() throws Exception {
		// A temp folder holding the native libraries that aapt packs into MainUI.apk.
		File libs = Files.createTempDirectory("libs").toFile();
		write(libs + "/lib/arm64-v8a/libui.so", "so64");
		write(libs + "/lib/armeabi-v7a/libui.so", "so32");
		write("/system/tsuioem/UI1/priv-app/MainUI/MainUI.apk", apk("com.ts.MainUI", libs));
		write("/system/tsuioem/UI1/priv-app/Other/Other.apk", apk("com.ts.other", null));
		write("/system/tsuioem/UI1/media/m.txt", "media");
		write("/system/tsuioem/UI1/tsoem/t.txt", "tsoem");
		// Unreadable apks in UI2 and in /system/priv-app; the existing Old folder must be gone
		// after the swap.
		write("/system/tsuioem/UI2/priv-app/Old/Old.apk", "no apk");
		write("/system/priv-app/Old/Old.apk", "no apk");
		write("/data/data/com.ts.other/x", "x");
		write("/data/data/com.ts.MainUI/x", "x");
		write("/data/system/packages.list", "x");
		// Only registers the staging folder, so whatever the app creates there is removed
		// afterwards.
		track("/storage/emulated/0/system");
		GridView grid = openChooser();
		MainActivity2 a = (MainActivity2) grid.getContext();
		ActivityManager am = a.getSystemService(ActivityManager.class);
		// Lists MainUI as running with pid 4242, which must later appear as kill 4242 in the su
		// log.
		shadowOf(am).setProcesses(List.of(new ActivityManager.RunningAppProcessInfo("com.ts.MainUI", 4242, null)));
		grid.performItemClick(tile(grid, 0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("系统提示", shadowOf(dialog).getTitle().toString());
		assertEquals("将替换UI1,完成自动重启", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitForReboot();
		// UI1's apps, media and tsoem replace the old ones. Other's data folder is removed while
		// MainUI's stays, and packages.list is deleted. The apk's arm64 and armv7 libraries land
		// in lib64 and lib, and the staging lib64 folder is gone.
		assertTrue(new File("/system/priv-app/MainUI/MainUI.apk").exists());
		assertTrue(new File("/system/priv-app/Other/Other.apk").exists());
		assertFalse(new File("/system/priv-app/Old").exists());
		assertEquals("media", read("/system/media/m.txt"));
		assertEquals("tsoem", read("/system/tsoem/t.txt"));
		assertFalse(new File("/data/data/com.ts.other").exists());
		assertTrue(new File("/data/data/com.ts.MainUI").exists());
		assertFalse(new File("/data/system/packages.list").exists());
		assertEquals("so64", read("/system/lib64/libui.so"));
		assertEquals("so32", read("/system/lib/libui.so"));
		assertFalse(new File("/storage/emulated/0/system/lib64").exists());
		assertTrue(suLog().contains("kill 4242"));
		assertTrue(ShadowToast.showedToast("完成重启"));
		// With the log cleared and only this app's own process listed, a second swap sends no kill
		// at all.
		clearLog();
		shadowOf(am).setProcesses(List.of(new ActivityManager.RunningAppProcessInfo(a.getPackageName(), 4243, null)));
		a.UpdateUI(0);
		assertFalse(suLog().contains("kill"));
	}
}
