/*
 * Marks external storage as mounted before the application's own onCreate runs, so start-up finds
 * an SD card and makes its folders.
 */
package mwcq.lock.facelock;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/** The app on a device whose SD card is in when Android creates the application. */
public class MountedApplication extends FaceLockApplication {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
