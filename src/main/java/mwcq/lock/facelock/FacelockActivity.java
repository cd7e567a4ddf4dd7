/*
 * Judges each face the camera base finds by the recognizer's distance. A distance below 90 is the
 * owner: the screen asks for no more frames, flags the lock as opened in MwcqGlobalData and
 * finishes through runOnUiThread, because onFindFace runs on a worker thread. Any other distance
 * counts as a stranger, and only the first such frame after each onResume is saved, since onResume
 * clears the saved flag and re-enables frames.
 */
package mwcq.lock.facelock;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;

import mwcq.lock.facelock.net.MwcqGlobalData;
import mwcq.lock.imageacquisition.CameraActivity;

/**
 * The lock screen: the owner's face opens it; a stranger's face is kept as an intruder picture in
 * Facelock/lockpic/, once each time the lock shows.
 */
public class FacelockActivity extends CameraActivity {
	/** Recognizer distances from 0 up to this are the owner's face. */
	private static final float OWNER_DISTANCE = 90.f;
	private boolean mIntruderSaved = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facelock);
		addCameraViews(R.id.recgpreview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIntruderSaved = false;
		SetParseface(false);
	}

	@Override
	protected void onFindFace(Bitmap aBitmap, int[] aPixels, Rect aFace) {
		float distance = FaceLockApplication.getInstance().getOpenCV()
				.recognizeFaceImage(aPixels, aBitmap.getWidth(), aBitmap.getHeight());
		// A negative distance also goes to the stranger branch. For example, -1 and 95 are both
		// treated as an intruder.
		if (distance >= 0 && distance < OWNER_DISTANCE) {
			SetParseface(true);
			MwcqGlobalData.setOpenLock(true);
			runOnUiThread(new Runnable() {
				public void run() {
					finish();
				}
			});
		} else if (!mIntruderSaved) {
			mIntruderSaved = true;
			savePicture(aBitmap, "lockpic");
		}
	}
}
