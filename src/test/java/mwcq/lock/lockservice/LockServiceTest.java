/*
 * Checks how LockService answers screen and phone broadcasts, given two switches it reads from
 * preferences. setUp creates the service and clears the service starts made during creation, so
 * each test counts only the starts its own broadcasts cause. send() idles the main looper after
 * broadcasting, because delivery to the service's receivers happens there. keyguardEnabled() reads
 * the keyguard state through a fresh KeyguardLock: false means the service has turned the system
 * keyguard off in favour of FacelockActivity.
 */
package mwcq.lock.lockservice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.Collections;

import mwcq.lock.facelock.FacelockActivity;
import mwcq.promgr.service.AppStartListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screen lock LockService puts up on screen-on and takes down on screen-off. */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private LockService service;

	@Before
	public void setUp() {
		service = Robolectric.buildService(LockService.class).create().get();
		shadowOf(app).clearStartedServices();
	}

	private void settings(boolean lockOn, boolean guardOn) {
		// The names run opposite to the meaning: FaceLockDisabled receives lockOn, so true means
		// the face lock is on. IsProtectLockOn in the configure file switches the app guard.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FaceLockDisabled", lockOn).commit();
		app.getSharedPreferences("configure", 1).edit().putBoolean("IsProtectLockOn", guardOn).commit();
	}

	private void send(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(getMainLooper()).idle();
	}

	private boolean keyguardEnabled() {
		KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		return shadowOf(km.newKeyguardLock("probe")).isEnabled();
	}

	@Test
	public void screenOnLocksAndStartsGuardScreenOffStopsGuard() {
		settings(true, true);
		send(Intent.ACTION_SCREEN_ON);
		assertFalse(keyguardEnabled());
		assertEquals(FacelockActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(AppStartListenerService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		send(Intent.ACTION_SCREEN_OFF);
		assertEquals(AppStartListenerService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(keyguardEnabled()); // the lock is still switched on: it replaces the keyguard
		// Only once the lock is switched off does a screen-off turn the keyguard back on.
		settings(false, true);
		send(Intent.ACTION_SCREEN_OFF);
		assertTrue(keyguardEnabled());
	}

	@Test
	public void lockSwitchedOffOpensNothingButGuardStillStarts() {
		settings(false, true);
		send(Intent.ACTION_SCREEN_ON);
		assertTrue(keyguardEnabled());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(AppStartListenerService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void callOrLockAlreadyOnTopOpensNothing() {
		settings(true, true);
		send("android.intent.action.PHONE_STATE");
		TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		// Both an active call and a ringing phone keep FacelockActivity from opening.
		for (int state : new int[] {TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_RINGING}) {
			shadowOf(tm).setCallState(state);
			send(Intent.ACTION_SCREEN_ON);
			assertNull(shadowOf(app).getNextStartedActivity());
			assertNotNull(shadowOf(app).getNextStartedService()); // the guard starts all the same
		}
		// Back to idle, so the remaining cases depend only on the top task.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);

		// With FacelockActivity already the top task, screen-on opens nothing and leaves the
		// keyguard enabled.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, FacelockActivity.class);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
		send(Intent.ACTION_SCREEN_ON);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(keyguardEnabled());

		// Changing topActivity on the task already given to the shadow is what the next screen-on
		// sees. With another app on top, the lock opens again.
		task.topActivity = new ComponentName("com.example.notes", "com.example.notes.Main");
		send(Intent.ACTION_SCREEN_ON);
		assertEquals(FacelockActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
