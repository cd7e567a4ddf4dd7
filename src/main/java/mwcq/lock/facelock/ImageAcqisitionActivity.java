/*
 * Collects owner face samples for the recognizer. The train button asks the camera held by the
 * base to autofocus, and AutoFocusCallBackImpl is handed this activity; setFocused and
 * StartTakepictures are the two switches that open the gate in onFindFace. Each face found on a
 * worker thread is registered under "owner" at 92x112. An accepted frame is cropped for the
 * gallery, saved whole, and counted on the UI thread. Reaching ten faces, or pressing done, runs
 * train(), which learns the template and closes the screen.
 */
package mwcq.lock.facelock;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.ArrayList;

import mwcq.lock.facelock.customcontrol.CustomGalleryAdapter;
import mwcq.lock.imageacquisition.AutoFocusCallBackImpl;
import mwcq.lock.imageacquisition.CameraActivity;

/**
 * Face enrolment: after autofocus the next faces found are registered, shown and saved in
 * Facelock/facepic/; done, or enough faces, trains the template the lock recognises against.
 */
public class ImageAcqisitionActivity extends CameraActivity implements View.OnClickListener {
	/** The size faces are registered at. */
	private static final int FACE_WIDTH = 92;
	private static final int FACE_HEIGHT = 112;
	/** With this many faces the template is trained at once. */
	private static final int FACE_NUMBER = 10;
	private boolean mFocused = false;
	private boolean mTakePictures = false;
	private int mFaceCount = 0;
	private CustomGalleryAdapter mAdapter;
	private TextView mFaceNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_acqisition);
		addCameraViews(R.id.preview);
		mAdapter = new CustomGalleryAdapter(this, new ArrayList<Bitmap>());
		((Gallery) findViewById(R.id.gallery)).setAdapter(mAdapter);
		mFaceNumber = (TextView) findViewById(R.id.face_image_number);
		findViewById(R.id.buttonTrain).setOnClickListener(this);
		findViewById(R.id.buttonDoneTrain).setOnClickListener(this);
	}

	public void setFocused(boolean aFocused) {
		mFocused = aFocused;
	}

	public void StartTakepictures() {
		mTakePictures = true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonTrain) {
			Camera camera = holdCamera();
			if (camera != null) {
				camera.autoFocus(new AutoFocusCallBackImpl(this));
			}
		} else if (v.getId() == R.id.buttonDoneTrain) {
			train();
		}
	}

	@Override
	protected void onFindFace(Bitmap aBitmap, int[] aPixels, Rect aFace) {
		// Both switches must be on. Frames that arrive before the focus step, or after train() has
		// turned picture taking off, are ignored.
		if (!mFocused || !mTakePictures) {
			return;
		}
		// A false return from registration drops the frame, so the frame is neither counted, shown
		// nor saved.
		if (!FaceLockApplication.getInstance().getOpenCV().registerFromCam(aPixels, "owner",
				aBitmap.getWidth(), aBitmap.getHeight(), FACE_WIDTH, FACE_HEIGHT, 1, FACE_NUMBER)) {
			return;
		}
		// The crop comes from the face rectangle and is used only for the gallery. savePicture
		// receives the full frame, not the crop.
		final Bitmap face = Bitmap.createBitmap(aBitmap, aFace.left, aFace.top, aFace.width(), aFace.height());
		savePicture(aBitmap, "facepic");
		runOnUiThread(new Runnable() {
			public void run() {
				// mFaceCount is changed only inside this UI-thread runnable, so faces accepted by
				// different worker threads are counted one after another.
				mFaceCount++;
				mAdapter.addBitampItme(face);
				mAdapter.notifyDataSetChanged();
				mFaceNumber.setText(mFaceCount + "/" + FACE_NUMBER);
				// The tenth accepted face shows "10/10" and trains at once, just as the done
				// button would.
				if (mFaceCount >= FACE_NUMBER) {
					train();
				}
			}
		});
	}

	/** Stops taking pictures and trains the template from the registered faces. */
	private void train() {
		// Picture taking is turned off before learn() so later frames stop registering faces.
		// SetParseface(true) also tells the base that no more frames are wanted.
		mTakePictures = false;
		SetParseface(true);
		FaceLockApplication.getInstance().getOpenCV().learn();
		finish();
	}
}
