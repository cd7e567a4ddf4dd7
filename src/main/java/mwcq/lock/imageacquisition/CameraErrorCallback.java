package mwcq.lock.imageacquisition;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;

/**
 * Logs camera errors with the error code and the activity; no recovery is attempted.
 */
public class CameraErrorCallback implements Camera.ErrorCallback {

	private static final String tag = "CameraErrorCallback";
	private Activity magnifier;

	public CameraErrorCallback(Activity magnifier) {
		this.magnifier = magnifier;
	}

	@Override
	public void onError(int error, Camera camera) {
		
		Log.e(tag, "Camera error code:" + error + "  Camera "	+ magnifier);
		if (magnifier != null) {
		}

	}

}
