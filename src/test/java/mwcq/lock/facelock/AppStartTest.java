/*
 * Tests what the application does at start, with and without external storage mounted. Under
 * MountedApplication it makes the Facelock folder, copies both cascade files, starts LockService
 * and sets up the HTTP engine and app info. Its face finder must locate the face in a test photo
 * and find none in a plain gray frame. Without the mounted state, getSDPath gives null and no
 * folder is made, but LockService is still started.
 */
package mwcq.lock.facelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;

import java.io.File;

import mwcq.lock.lockservice.LockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What the application does when Android creates it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	/**
	 * Copies the bitmap's ARGB pixels into one array, row after row with a stride equal to the
	 * width. It passes them with the size to the application's face finder, whose result is cast
	 * to Rect; a frame with no face gives null.
	 */
	static Rect findFace(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return (Rect) FaceLockApplication.getInstance().getOpenCV().findSingleFace(pixels, bitmap.getWidth(), bitmap.getHeight());
	}

	@Test
	@Config(application = MountedApplication.class)
	public void startMakesFolderCopiesCascadesStartsLockServiceAndFindsFaces() {
		FaceLockApplication app = FaceLockApplication.getInstance();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Facelock").isDirectory());
		assertTrue(new File(Utility.HAARCASCADE_XML_PATH, Utility.HAARCASCADE_XML_FACE).isFile());
		assertTrue(new File(Utility.HAARCASCADE_XML_PATH, Utility.HAARCASCADE_XML_EYES).isFile());
		assertEquals(LockService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNotNull(app.getHttpEngine());
		assertEquals("1.0", app.getMwcqAppInfo().getAppVersion());

		Rect face = findFace(BitmapFactory.decodeFile("testdata/messi5.jpg"));
		// messi5.jpg's face is at about x 224-265, y 92-133.
		assertTrue(face.contains(245, 112));
		// The face is about 41 pixels wide; the bounds leave room for the margin the detector
		// adds, but reject a box covering most of the picture.
		assertTrue(face.width() > 30 && face.width() < 80);

		Bitmap gray = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
		gray.eraseColor(Color.GRAY);
		assertNull(findFace(gray));
	}

	@Test
	public void startWithoutExternalStorageMakesNoFolder() {
		// No MountedApplication here, so the storage state was never set to mounted before
		// onCreate ran.
		assertNull(Utility.getSDPath());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Facelock").exists());
		assertEquals(LockService.class.getName(),
				shadowOf(FaceLockApplication.getInstance()).getNextStartedService().getComponent().getClassName());
	}
}
