/*
 * Runs AppStartListenerService against a faked package list and a faked top task, and waits in
 * real time for its polling thread to start FacelockActivity. install() registers a package with
 * its flags and writes its "CheckLockState" switch in the configure preferences. onTop() replaces
 * the running-task list with a single task. setUp puts this app on top before create(), so the
 * first polls find nothing to lock. MwcqGlobalData is static and outlives each test, so tearDown
 * destroys the service and resets its lock flag and package name.
 */
package mwcq.promgr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.Collections;

import mwcq.lock.facelock.FacelockActivity;
import mwcq.lock.facelock.net.MwcqGlobalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The app guard locks protected apps while it runs (its own polling thread). */
@RunWith(RobolectricTestRunner.class)
public class AppStartListenerServiceTest {
	private static final String NOTES = "com.example.notes";
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<AppStartListenerService> guard;

	@Before
	public void setUp() {
		install(NOTES, 0, true);
		install("com.example.maps", 0, false);
		install("com.example.system", ApplicationInfo.FLAG_SYSTEM, true);
		onTop(app.getPackageName());
		guard = Robolectric.buildService(AppStartListenerService.class).create();
	}

	@After
	public void tearDown() {
		guard.destroy();
		MwcqGlobalData.setOpenLock(false);
		MwcqGlobalData.setOpenLockpackagenname("");
	}

	private void install(String pkg, int flags, boolean protect) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.flags = flags;
		shadowOf(app.getPackageManager()).installPackage(info);
		app.getSharedPreferences("configure", 1).edit().putBoolean(pkg + "CheckLockState", protect).commit();
	}

	private void onTop(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** The lock the guard opens within the given time (several polls), or null. */
	private Intent lockWithin(long millis) throws InterruptedException {
		// Checks every 50 ms until the deadline; with 3000 ms that is up to about 60 checks.
		// getNextStartedActivity also removes the intent it returns, so each lock is seen only
		// once.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) {
				return started;
			}
		}
		return null;
	}

	@Test
	public void protectedAppOnTopIsLockedOnceAndStopClearsUnlock() throws Exception {
		onTop(NOTES);
		// Once NOTES is on top, a poll opens FacelockActivity and records NOTES as the package
		// being unlocked.
		assertEquals(FacelockActivity.class.getName(), lockWithin(3000).getComponent().getClassName());
		assertEquals(NOTES, MwcqGlobalData.getOpenLockpackagenname());
		onTop(app.getPackageName()); // the lock shows
		// With the lock screen (this app) on top, no second lock arrives within 1.2 s.
		assertNull(lockWithin(1200));

		MwcqGlobalData.setOpenLock(true); // the owner's face opened it
		// Destroying the service resets both the unlock flag and the recorded package, even though
		// the unlock was set just before.
		guard.destroy();
		assertFalse(MwcqGlobalData.getOpenLockState());
		assertEquals("", MwcqGlobalData.getOpenLockpackagenname());
	}

	@Test
	public void unprotectedAndSystemAppsAreNotLocked() throws Exception {
		onTop("com.example.maps");
		assertNull(lockWithin(1200));
		onTop("com.example.system");
		assertNull(lockWithin(1200));
	}

	@Test
	public void unlockedAppStaysOpenButAppLeftWithoutUnlockIsLockedAgain() throws Exception {
		onTop(NOTES);
		assertNotNull(lockWithin(3000));
		onTop(app.getPackageName()); // the lock shows; back leaves it without the owner's face
		// The sleeps give the polling thread time to see each top task. Leaving the lock without
		// unlocking makes NOTES lockable again.
		Thread.sleep(1200);
		onTop(NOTES);
		assertNotNull(lockWithin(3000));

		onTop(app.getPackageName());
		// With the unlock flag set, passing through the launcher and back to NOTES brings no new
		// lock.
		MwcqGlobalData.setOpenLock(true); // the owner's face opened it
		Thread.sleep(1200);
		onTop("com.android.launcher");
		Thread.sleep(1200);
		onTop(NOTES);
		assertNull(lockWithin(1200));
	}
}
