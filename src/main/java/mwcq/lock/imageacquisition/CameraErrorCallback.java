/*
 * Logs each camera error with its code and the activity it belongs to; it takes no other action.
 */
package mwcq.lock.imageacquisition;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;

public class CameraErrorCallback implements Camera.ErrorCallback {

	private static final String tag = "CameraErrorCallback";
	private Activity activity;

	public CameraErrorCallback(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(int error, Camera camera) {
		
		Log.e(tag, "Camera error code:" + error + "  Camera "	+ activity);
		if (activity != null) {
		}

	}

}
