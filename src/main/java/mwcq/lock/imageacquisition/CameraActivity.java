/*
 * Subclasses call addCameraViews from onCreate, after setContentView, to stack PreviewActivity and
 * the SVDraw overlay in one FrameLayout. startFindSingleFaceThread searches each frame it is given
 * on a new thread. It draws the result on the overlay, passes a found face to onFindFace on that
 * same thread, and only then clears mCameraParseface. mParseface is the subclass's switch for not
 * wanting frames at all, and mCameraType records whether the front camera is open and is passed to
 * the overlay.
 */
package mwcq.lock.imageacquisition;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mwcq.lock.facelock.FaceLockApplication;
import mwcq.lock.facelock.SVDraw;
import mwcq.lock.facelock.Utility;

/**
 * Base of the camera screens: shows the camera preview with the face overlay above it, and
 * searches the preview's frames for a face. A found face goes to the screen's onFindFace.
 */
public abstract class CameraActivity extends Activity {
	protected PreviewActivity mPreview = null;
	protected SVDraw mSVDraw = null;
	// True when the front camera is open.
	private boolean mCameraType = false;
	// True while the screen wants no frames.
	private volatile boolean mParseface = false;
	// True while a frame is being searched.
	private volatile boolean mCameraParseface = false;
	private Camera mHeldCamera = null;

	/** Puts the preview and the overlay into the layout's holder view. */
	protected void addCameraViews(int aHolderId) {
		FrameLayout holder = (FrameLayout) findViewById(aHolderId);
		// Both views are built with this activity, and the preview is handed the overlay.
		mPreview = new PreviewActivity(this, this);
		mSVDraw = new SVDraw(this);
		mPreview.setSVDraw(mSVDraw);
		// The overlay is added second, so it draws above the preview.
		holder.addView(mPreview);
		holder.addView(mSVDraw);
	}

	/** The running camera; its errors are logged from the first time the screen holds it. */
	protected Camera holdCamera() {
		// The comparison is by reference, so the error callback is set once per camera object, and
		// a reopened camera gets a new one.
		Camera camera = mPreview.getCamera();
		if (camera != null && camera != mHeldCamera) {
			camera.setErrorCallback(new CameraErrorCallback(this));
			mHeldCamera = camera;
		}
		return camera;
	}

	public void SetCameraType(boolean aFrontCamera) {
		mCameraType = aFrontCamera;
	}

	public boolean GetParseface() {
		return mParseface;
	}

	protected void SetParseface(boolean aParseface) {
		mParseface = aParseface;
	}

	public boolean GetCameraParseface() {
		// Each poll of this flag also attaches the error callback to a newly opened camera.
		holdCamera();
		return mCameraParseface;
	}

	public void SetCameraParseface(boolean aCameraParseface) {
		mCameraParseface = aCameraParseface;
	}

	/** Searches the frame for a face on a worker thread, then lets the next frame in. */
	public void startFindSingleFaceThread(final Bitmap aBitmap) {
		new Thread(new Runnable() {
			public void run() {
				int width = aBitmap.getWidth();
				int height = aBitmap.getHeight();
				// A 640x480 frame needs 307,200 ints. The same array is passed on to onFindFace,
				// so the subclass does not copy the pixels again.
				int[] pixels = new int[width * height];
				aBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
				Rect face = (Rect) FaceLockApplication.getInstance().getOpenCV().findSingleFace(pixels, width, height);
				// Called on a miss too, with a null rectangle and false.
				mSVDraw.setFaceRect(face, mCameraType, face != null);
				if (face != null) {
					onFindFace(aBitmap, pixels, face);
				}
				// Cleared only after onFindFace returns, so the search and the subclass's work
				// both finish before the flag says the search is done.
				SetCameraParseface(false);
			}
		}).start();
	}

	/** Keeps the picture as a JPEG in the named folder of the app's SD folder. */
	protected void savePicture(Bitmap aBitmap, String aFolder) {
		// With no mounted storage the picture is dropped without any message.
		if (Utility.getSDPath() == null) {
			return;
		}
		File dir = new File(Utility.getSDPath() + aFolder);
		dir.mkdirs();
		try {
			// Files are named by the current time in milliseconds plus ".jpg". mkdirs above makes
			// the folder on first use.
			FileOutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".jpg"));
			// JPEG at quality 90 out of 100.
			aBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Called on the worker thread for each frame with a face. */
	protected abstract void onFindFace(Bitmap aBitmap, int[] aPixels, Rect aFace);
}
