/*
 * Tests face enrolment on ImageAcqisitionActivity and face unlock on FacelockActivity by feeding
 * synthetic frames straight into their face-search thread. Owner frames are cut from one picture
 * with small shifts and brightness changes; stranger frames come from another. Enrolment needs the
 * preview surface created, so the camera is open, then a Train click and a successful auto-focus.
 * After that, each frame is put in the gallery and saved to facepic; Done, or the tenth face,
 * writes the template and finishes the screen. The lock tests reset the shared open-lock flag.
 * They check that an owner frame opens the lock only once a template exists, and that strangers
 * leave intruder pictures in lockpic.
 */
package mwcq.lock.facelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import java.io.File;

import mwcq.lock.facelock.net.MwcqGlobalData;
import mwcq.lock.imageacquisition.AutoFocusCallBackImpl;
import mwcq.lock.imageacquisition.CameraActivity;
import mwcq.lock.imageacquisition.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** Face unlock (FacelockActivity) and face enrolment (ImageAcqisitionActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MountedApplication.class)
public class FaceCameraTest {
	/** A 240x320 frame, as onGetPictures makes, cut from a test picture with a brightness factor. */
	private static Bitmap frame(String file, int x, int y, int w, int h, float light) {
		// The source rectangle is scaled onto the whole 240x320 frame.
		Bitmap out = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// The matrix multiplies red, green and blue by light and keeps alpha; with light 0.9, a
		// channel of 200 becomes 180.
		paint.setColorFilter(new ColorMatrixColorFilter(new float[] {
				light, 0, 0, 0, 0, 0, light, 0, 0, 0, 0, 0, light, 0, 0, 0, 0, 0, 1, 0 }));
		new Canvas(out).drawBitmap(BitmapFactory.decodeFile("testdata/" + file),
				new Rect(x, y, x + w, y + h), new Rect(0, 0, 240, 320), paint);
		return out;
	}

	private static Bitmap owner(int i) {
		// i % 3 cycles the crop left edge through 92, 100, 108 and the brightness through 0.9,
		// 1.0, 1.1, while the top moves down 6 pixels per index. For example, i = 7 gives x 100, y
		// 42 and light 1.0. The 300x400 crop keeps the frame's 3:4 shape.
		return frame("astronaut.png", 100 + (i % 3 - 1) * 8, i * 6, 300, 400, 0.9f + (i % 3) * 0.1f);
	}

	private static Bitmap stranger() {
		// The 120x160 crop, x 185-305 and y 40-200, holds the face found at about x 224-265 and y
		// 92-133, keeping the 3:4 shape.
		return frame("messi5.jpg", 185, 40, 120, 160, 1f);
	}

	/** One frame through the search, as the preview hands it over, until the next frame may come. */
	private static void show(CameraActivity screen, Bitmap frame) throws InterruptedException {
		// The flag is raised before the thread starts, and the search clears it when it is done.
		// The loop waits up to 1000 x 10 ms for that, and the main looper is then idled so the
		// screen's posted UI updates run before anything is checked.
		screen.SetCameraParseface(true);
		screen.startFindSingleFaceThread(frame);
		for (int i = 0; i < 1000 && screen.GetCameraParseface(); i++) {
			Thread.sleep(10);
		}
		assertFalse(screen.GetCameraParseface());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int pictures(String folder) {
		File[] files = new File(Utility.getSDPath(), folder).listFiles();
		// listFiles gives null when the folder does not exist yet, which counts as no pictures.
		return files == null ? 0 : files.length;
	}

	private static File template() {
		return new File(Utility.getSDPath(), Utility.FACE_TEMPLATE_XML_NAME);
	}

	/** The enrolment screen with its preview surface created, so its camera is open. */
	private static ImageAcqisitionActivity enrolScreen() {
		// Gives the shadow camera a camera 0, so the screen has a camera it can open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ImageAcqisitionActivity screen = Robolectric.buildActivity(ImageAcqisitionActivity.class).setup().get();
		PreviewActivity preview = (PreviewActivity) ((ViewGroup) screen.findViewById(R.id.preview)).getChildAt(0);
		// Each callback registered on the preview's holder gets surfaceCreated, which is what
		// opens the camera this helper promises.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		return screen;
	}

	private static Camera camera(ImageAcqisitionActivity screen) {
		return ((PreviewActivity) ((ViewGroup) screen.findViewById(R.id.preview)).getChildAt(0)).getCamera();
	}

	/** Take, focus succeeds, then the owner's frames. */
	private static ImageAcqisitionActivity enrol(int frames) throws InterruptedException {
		ImageAcqisitionActivity screen = enrolScreen();
		// Train asks for auto-focus; reporting success through the camera's callback is what lets
		// the following frames be taken.
		screen.findViewById(R.id.buttonTrain).performClick();
		shadowOf(camera(screen)).invokeAutoFocusCallback(true, camera(screen));
		for (int i = 0; i < frames; i++) {
			show(screen, owner(i));
		}
		return screen;
	}

	private static int galleryCount(ImageAcqisitionActivity screen) {
		return ((Gallery) screen.findViewById(R.id.gallery)).getAdapter().getCount();
	}

	@Test
	public void takenFacesAreShownSavedAndTrainedOnDone() throws Exception {
		ImageAcqisitionActivity screen = enrol(3);
		assertEquals(3, galleryCount(screen));
		// The counter shows the number taken out of a cap of 10, the count at which
		// tenthFaceTrainsAtOnce trains without Done.
		assertEquals("3/10", ((TextView) screen.findViewById(R.id.face_image_number)).getText().toString());
		assertEquals(3, pictures("facepic"));
		// Taking faces alone writes no template; only Done or the tenth face does.
		assertFalse(template().exists());

		screen.findViewById(R.id.buttonDoneTrain).performClick();
		assertTrue(template().isFile());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void tenthFaceTrainsAtOnce() throws Exception {
		ImageAcqisitionActivity screen = enrol(10);
		assertEquals(10, galleryCount(screen));
		assertTrue(template().isFile());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void nothingIsTakenBeforeFocusOrAfterFocusFailsTenRetries() throws Exception {
		ImageAcqisitionActivity screen = enrolScreen();
		Camera camera = camera(screen);
		// A frame shown before Train is pressed must not be taken; the final counts check that.
		show(screen, owner(0));
		screen.findViewById(R.id.buttonTrain).performClick();
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());

		// A callback built directly on the screen and driven by hand. Ten failed focuses each ask
		// for focus again with no toast; the eleventh stops asking and toasts.
		AutoFocusCallBackImpl callback = new AutoFocusCallBackImpl(screen);
		for (int i = 0; i < 10; i++) {
			callback.onAutoFocus(false, camera);
			assertTrue(shadowOf(camera).hasRequestedAutoFocus());
			assertNull(ShadowToast.getLatestToast());
		}
		callback.onAutoFocus(false, camera);
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("unable to focus"));

		// Once focus has given up, frames are still not taken.
		show(screen, owner(1));
		assertEquals(0, galleryCount(screen));
		assertEquals(0, pictures("facepic"));
	}

	@Test
	public void ownerFaceOpensTheLockOnceEnrolled() throws Exception {
		// The open-lock flag is global and outlives a single test, so it is cleared first.
		MwcqGlobalData.setOpenLock(false);
		FacelockActivity lock = Robolectric.buildActivity(FacelockActivity.class).setup().get();
		// No template exists yet, so even an owner frame leaves the lock shut.
		show(lock, owner(7));
		assertFalse(MwcqGlobalData.getOpenLockState());
		assertFalse(lock.isFinishing());

		enrol(4).findViewById(R.id.buttonDoneTrain).performClick();
		// The same owner frame as before, now matched against the template written by Done, opens
		// the lock and finishes the screen.
		show(lock, owner(7));
		assertTrue(MwcqGlobalData.getOpenLockState());
		assertTrue(lock.isFinishing());
		assertTrue(lock.GetParseface());
	}

	@Test
	public void strangerOrNoFaceKeepsItShutWithOneIntruderPicturePerShowing() throws Exception {
		MwcqGlobalData.setOpenLock(false);
		enrol(4).findViewById(R.id.buttonDoneTrain).performClick();
		ActivityController<FacelockActivity> controller = Robolectric.buildActivity(FacelockActivity.class).setup();
		FacelockActivity lock = controller.get();
		Bitmap gray = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
		gray.eraseColor(Color.GRAY);
		// A frame with no face saves no intruder picture.
		show(lock, gray);
		assertEquals(0, pictures("lockpic"));

		show(lock, stranger());
		// Two stranger frames in one showing leave one picture; after pause and resume, the next
		// stranger adds a second.
		show(lock, stranger());
		assertEquals(1, pictures("lockpic"));
		controller.pause().resume();
		show(lock, stranger());
		assertEquals(2, pictures("lockpic"));
		assertFalse(MwcqGlobalData.getOpenLockState());
		assertFalse(lock.isFinishing());
	}
}
