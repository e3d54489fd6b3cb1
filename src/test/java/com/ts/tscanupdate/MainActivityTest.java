/*
 * Tests the main screen's buttons and the two update paths started from it. One copies a boot
 * animation into /system/media; the other applies tsUIupdate from /storage/tsvol, unzipping it
 * first unless it is already unpacked. Each update runs off the main thread, so the tests wait for
 * a reboot line in the su log before checking the copied files and toasts.
 */
package com.ts.tscanupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MainActivityTest extends DeviceTest {

	MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void mainScreenShowsTheTwoUpdateButtons() {
		MainActivity a = start();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.loading_progress).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.update_bootlogo).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.update).getVisibility());
		// updateUI stays invisible but still responds to performClick, which the chooser tests
		// rely on.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.updateUI).getVisibility());
	}

	@Test
	public void bootAnimationIsCopiedIntoSystemMediaThenReboots() throws Exception {
		// The content is arbitrary; the test only checks that the same bytes are copied.
		write("/storage/tsvol/bootanimation.zip", "anim");
		track("/system/media").mkdirs();
		MainActivity a = start();
		a.findViewById(R.id.update_bootlogo).performClick();
		// Right after the click the progress shows and both buttons hide, before the worker thread
		// has finished.
		assertEquals(View.VISIBLE, a.findViewById(R.id.loading_progress).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.update_bootlogo).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.update).getVisibility());
		waitForReboot();
		assertEquals("anim", read("/system/media/bootanimation.zip"));
		assertTrue(ShadowToast.showedToast("完成重启"));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.loading_progress).getVisibility());
		assertTrue(suLog().contains("chcon -R u:object_r:system_file:s0 system/media/bootanimation.zip"));
	}

	@Test
	public void fullUpdateUnpacksTheZipAndItsLibrariesAndCopiesTheSystemTree() throws Exception {
		// This zip serves as MainUI.apk, and the update unpacks its lib folders into system/lib64
		// and system/lib under the unpacked update tree.
		byte[] so = zip("lib/arm64-v8a/libui.so", "so64", "lib/armeabi-v7a/libui.so", "so32");
		write("/storage/tsvol/tsUIupdate.zip", zip("tsUIupdate/system/priv-app/MainUI/MainUI.apk", so,
				"tsUIupdate/system/app/Old.txt", "new", "tsUIupdate/system/tsnewdir/sub/New.txt", "added"));
		write("/system/app/Old.txt", "old");
		// lib64 already exists and tsnewdir does not, so the test covers both merging into an
		// existing folder and creating a new tree; both are registered for removal.
		track("/system/lib64").mkdirs();
		track("/system/tsnewdir");
		MainActivity a = start();
		a.findViewById(R.id.update).performClick();
		waitForReboot();
		assertEquals("so64", read("/storage/tsvol/tsUIupdate/system/lib64/libui.so"));
		assertEquals("so32", read("/storage/tsvol/tsUIupdate/system/lib/libui.so"));
		assertEquals("new", read("/system/app/Old.txt"));
		assertEquals("added", read("/system/tsnewdir/sub/New.txt"));
		assertEquals("so64", read("/system/lib64/libui.so"));
		// The full update ends by uninstalling the updater itself through adb.
		assertTrue(suLog().contains("adb uninstall com.ts.tscanupdate"));
		assertTrue(ShadowToast.showedToast("完成重启"));
	}

	@Test
	public void anUnpackedUpdateIsCopiedWithoutUnzipping() throws Exception {
		// Because the tsUIupdate folder already exists, it is used as is and the zip is never
		// unpacked, so Zip.txt appears nowhere.
		write("/storage/tsvol/tsUIupdate.zip", zip("tsUIupdate/system/app/Zip.txt", "zip"));
		write("/storage/tsvol/tsUIupdate/system/app/Dir.txt", "dir");
		track("/system/app").mkdirs();
		start().findViewById(R.id.update).performClick();
		waitForReboot();
		assertEquals("dir", read("/system/app/Dir.txt"));
		assertFalse(new File("/storage/tsvol/tsUIupdate/system/app/Zip.txt").exists());
		assertFalse(new File("/system/app/Zip.txt").exists());
	}

	@Test
	public void nothingOnAnyVolumeIsToldForBothUpdates() throws Exception {
		// The volume exists but is empty, so both searches find no file.
		track("/storage/tsvol").mkdirs();
		MainActivity a = start();
		a.findViewById(R.id.update_bootlogo).performClick();
		waitFor(() -> ShadowToast.showedToast("未找到开机动画文件"));
		a.findViewById(R.id.update).performClick();
		waitFor(() -> ShadowToast.showedToast("未找到升级文件"));
		// Neither failed search leads to a reboot.
		assertFalse(suLog().contains("reboot"));
	}

	@Test
	public void updateUIOpensTheUIChooser() {
		MainActivity a = start();
		a.findViewById(R.id.updateUI).performClick();
		assertEquals(MainActivity2.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
