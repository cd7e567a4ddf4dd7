package mwcq.lock.facelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;

import java.io.File;

import mwcq.lock.lockservice.LockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 1: what the application does when Android creates it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	@Config(application = FaceLockApplication.class)
	public void startCopiesCascadesStartsLockServiceAndFindsFaces() {
		FaceLockApplication app = FaceLockApplication.getInstance();
		assertTrue(new File(Utility.HAARCASCADE_XML_PATH, Utility.HAARCASCADE_XML_FACE).isFile());
		assertTrue(new File(Utility.HAARCASCADE_XML_PATH, Utility.HAARCASCADE_XML_EYES).isFile());
		assertEquals(LockService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		Bitmap messi = BitmapFactory.decodeFile("testdata/messi5.jpg");
		int[] pixels = new int[messi.getWidth() * messi.getHeight()];
		messi.getPixels(pixels, 0, messi.getWidth(), 0, 0, messi.getWidth(), messi.getHeight());
		Rect face = (Rect) app.getOpenCV().findSingleFace(pixels, messi.getWidth(), messi.getHeight());
		assertNotNull(face);
		System.out.println("face " + face);
	}
}
