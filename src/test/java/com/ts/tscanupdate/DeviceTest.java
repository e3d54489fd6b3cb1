/*
 * Base class for the Robolectric tests that run the app against real paths on the host. Subclasses
 * create device files through write and track, and every topmost folder created that way is
 * deleted after each test. The su log is removed before each test, so suLog shows only that test's
 * privileged commands. waitFor pumps the main looper while the app's worker thread runs.
 */
package com.ts.tscanupdate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Makes the files of the device under this machine's /storage, /system and /data, and removes all
 * it made afterwards. The app's su is stubs/su, which logs reboot, kill, mount, chcon and adb to $SU_LOG.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {
	private final List<File> made = new ArrayList<File>();
	/**
	 * SU_LOG must be set in the environment; new File throws NullPointerException when it is
	 * missing.
	 */
	private final File suLog = new File(System.getenv("SU_LOG"));

	@Before
	public void clearLog() {
		suLog.delete();
	}

	@After
	public void removeMade() {
		// Folders are recorded at their topmost newly created level, so removing them also removes
		// everything written beneath them.
		for (File f : made) {
			MainActivity2.deleteFile(f);
			f.delete();
		}
	}

	/** Registers the topmost folder of path that does not exist yet, to be removed afterwards. */
	File track(String path) {
		File f = new File(path);
		File top = null;
		// Climbs while the path is missing: for /system/tsuioem/UI1 with only /system present, top
		// ends as /system/tsuioem.
		for (File p = f; p != null && !p.exists(); p = p.getParentFile()) {
			top = p;
		}
		// A path that already exists registers nothing, so anything the host already had is not
		// removed afterwards.
		if (top != null) {
			made.add(top);
		}
		return f;
	}

	File write(String path, byte[] data) throws Exception {
		File f = track(path);
		// track must run before mkdirs, because afterwards the folders would already exist and
		// nothing would be registered.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	File write(String path, String text) throws Exception {
		return write(path, text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A zip of name/content pairs, each content a String or a byte[]. */
	static byte[] zip(Object... entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			// Arguments alternate between name and content, so i steps by two; an odd count fails
			// at entries[i + 1].
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry((String) entries[i]));
				Object data = entries[i + 1];
				out.write(data instanceof byte[] ? (byte[]) data : ((String) data).getBytes(StandardCharsets.UTF_8));
			}
		}
		return bytes.toByteArray();
	}

	/** An apk of the package, built by aapt, holding the files of the folder raw (may be null). */
	static byte[] apk(String packageName, File raw) throws Exception {
		File dir = Files.createTempDirectory("apk").toFile();
		File manifest = new File(dir, "AndroidManifest.xml");
		Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
				+ packageName + "\"><application/></manifest>").getBytes(StandardCharsets.UTF_8));
		File out = new File(dir, "out.apk");
		// Needs aapt on the PATH and framework-res.apk at that host path; the manifest sets only
		// the package name.
		List<String> cmd = new ArrayList<String>(List.of("aapt", "package", "-M", manifest.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()));
		if (raw != null) {
			// aapt adds the files of raw under their relative paths, for example
			// lib/arm64-v8a/libui.so.
			cmd.add(raw.getPath());
		}
		// A nonzero exit code from aapt fails the test here.
		assertTrue(new ProcessBuilder(cmd).inheritIO().start().waitFor() == 0);
		byte[] data = Files.readAllBytes(out.toPath());
		MainActivity2.deleteFile(dir);
		dir.delete();
		return data;
	}

	String suLog() {
		return suLog.exists() ? read(suLog.getPath()) : "";
	}

	/** Runs the main looper in 30 ms steps, giving the worker thread time, until done holds. */
	static void waitFor(BooleanSupplier done) throws Exception {
		// Gives up after 3000 rounds of 30 ms looper time plus 5 ms of real sleep, about 15 s of
		// wall time, and then the assertion below fails.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			Thread.sleep(5);
		}
		assertTrue(done.getAsBoolean());
	}

	void waitForReboot() throws Exception {
		waitFor(() -> suLog().contains("reboot"));
	}
}
