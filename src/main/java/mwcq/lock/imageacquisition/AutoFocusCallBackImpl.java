/*
 * Handles autofocus results for ImageAcqisitionActivity. After a failure it cancels and retries up
 * to ten times. After that it stops, marks the activity focused and shows a toast. On success it
 * marks the activity focused and starts picture taking. The retry count carries over between calls
 * and is reset to 0 on either outcome.
 */
package mwcq.lock.imageacquisition;

import android.hardware.Camera;
import android.widget.Toast;

import mwcq.lock.facelock.ImageAcqisitionActivity;

public class AutoFocusCallBackImpl implements Camera.AutoFocusCallback{

	private ImageAcqisitionActivity activity;
	
	public enum Choice {DROIDX , Nexus_One, Droid, htc_legend, DEFAULT};
	// Default device.
	private int count = 0;
	private Choice ch = Choice.Nexus_One;

	
	public AutoFocusCallBackImpl(ImageAcqisitionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (!success) {
				synchronized (camera) {
					// Failures arriving while count is 0 to 9 each trigger a retry, so there are
					// at most eleven attempts in all.
					if (count < 10) {
						camera.cancelAutoFocus();
						camera.autoFocus(this);
						count++;
					} else {
						camera.cancelAutoFocus();
						count = 0;
						activity.setFocused(true);
						Toast.makeText(activity,"Sorry :-( unable to focus please hold camera still and try again.",Toast.LENGTH_LONG	).show();
					}
				}
		} else {
			// set the auto-focus done to true
			activity.setFocused(true);
			activity.StartTakepictures();
			count = 0;
		}

	}

}
