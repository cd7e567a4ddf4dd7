/*
 * Builds the settings screen from its XML, records itself as the application's current activity,
 * then starts the login with 0. On first run it opens the guide pages and closes itself, so the
 * settings screen is not left behind the guide.
 */
package mwcq.lock.facelock;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The launcher: the settings screen. It starts the login, and on the first run shows the guide
 * instead.
 */
public class FacelockPreferenceActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting_preference);
		FaceLockApplication app = (FaceLockApplication) getApplication();
		app.setCurrentActivity(this);
		app.startLogin(0);
		if (app.isFirstRunApplication()) {
			startActivity(new Intent(this, MwcqLockGuidePagesActivity.class));
			finish();
		}
	}
}
