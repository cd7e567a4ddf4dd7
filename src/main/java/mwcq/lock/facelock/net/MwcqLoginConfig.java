/*
 * Writes each login reply field as a string under its own fixed key in the application's private
 * "mwcq.lock.facelock" preferences, so the values outlive the process. Each save gets its own
 * editor and commit, so eleven fields mean eleven separate writes.
 */
package mwcq.lock.facelock.net;

import android.content.Context;
import android.content.SharedPreferences;

import mwcq.lock.facelock.FaceLockApplication;

/** Keeps what the login reply gives in the application's preferences. */
public class MwcqLoginConfig {
	private static final String PREFERENCES_NAME = "mwcq.lock.facelock";

	private void save(String aKey, String aValue) {
		SharedPreferences preferences = FaceLockApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// commit() writes synchronously before returning, so a call on the main thread waits for
		// the disk.
		preferences.edit().putString(aKey, aValue).commit();
	}

	public void saveModulesUrl(String aModulesUrl) {
		save("ModulesUrl", aModulesUrl);
	}

	public void saveUserId(String aUserId) {
		save("UserId", aUserId);
	}

	public void saveNickName(String aNickName) {
		save("NickName", aNickName);
	}

	public void saveSex(String aSex) {
		save("Sex", aSex);
	}

	public void saveBirthday(String aBirthday) {
		save("Birthday", aBirthday);
	}

	public void saveAge(String aAge) {
		save("Age", aAge);
	}

	public void saveCity(String aCity) {
		save("City", aCity);
	}

	public void saveLevel(String aLevel) {
		save("Level", aLevel);
	}

	public void saveImage(String aImage) {
		save("Image", aImage);
	}

	public void saveMobile(String aMobile) {
		save("Mobile", aMobile);
	}

	public void saveAddress(String aAddress) {
		save("Address", aAddress);
	}
}
