/*
 * Opens the app as the launcher would and writes a PNG of the screen left in front. StandInServer
 * is started first, so the JVM's HTTP proxy points at it. The launch intent is built into
 * FacelockPreferenceActivity. If that activity starts another at once, MwcqLockGuidePagesActivity
 * is built from that intent and becomes the screen that is captured.
 */
package mwcq.lock.facelock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The start command (README): the app as a user starts it from the launcher, with the stand-in
 * server up; what the screen shows is saved to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void start() throws Exception {
		StandInServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity launcher = Robolectric.buildActivity(FacelockPreferenceActivity.class, launch).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		Activity screen = next == null ? launcher
				: Robolectric.buildActivity(MwcqLockGuidePagesActivity.class, next).setup().get();
		// Runs the work queued on the main looper before the decor view's width and height are
		// read. The bitmap is sized from them, and a zero size would make createBitmap throw.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = screen.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/screenshot.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started " + screen.getClass().getSimpleName() + "; screen saved to target/screenshot.png");
	}
}
