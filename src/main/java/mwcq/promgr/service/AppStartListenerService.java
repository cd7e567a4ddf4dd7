/*
 * onCreate starts a thread that checks the top task's package every 500 ms. MwcqGlobalData links
 * this service to the lock. Before starting FacelockActivity the service clears the open flag and
 * records the package. An owner match sets the flag, after which that package is skipped.
 * onDestroy stops the loop and clears both values.
 */
package mwcq.promgr.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import java.util.List;

import mwcq.lock.facelock.FacelockActivity;
import mwcq.lock.facelock.net.MwcqGlobalData;

/**
 * The app guard: while it runs it watches which app comes to the front, and opens the face lock
 * for a protected app ("<package>CheckLockState" in the "configure" preferences). An app unlocked
 * with the owner's face is not locked again until another protected app comes to the front, or
 * the guard stops.
 */
public class AppStartListenerService extends Service implements Runnable {
	private static final long POLL_MILLIS = 500;
	private volatile boolean mRunning = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mRunning = true;
		new Thread(this).start();
	}

	@Override
	public void onDestroy() {
		mRunning = false;
		// Cleared so that a later start of the service locks the app that was let in before.
		MwcqGlobalData.setOpenLock(false);
		MwcqGlobalData.setOpenLockpackagenname("");
		super.onDestroy();
	}

	@Override
	public void run() {
		// The flag is checked once per pass, so the thread ends within about one poll after
		// onDestroy.
		while (mRunning) {
			checkTopApp();
			try {
				Thread.sleep(POLL_MILLIS);
			} catch (InterruptedException e) {
				// An interrupt ends the thread at once, without another check.
				return;
			}
		}
	}

	/** Opens the lock when a protected app, other than the one already let in, is on top. */
	public void checkTopApp() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Only the top task matters, and getRunningTasks(1) returns at most one entry. An empty
		// list means there is nothing to judge.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks.isEmpty()) {
			return;
		}
		String top = tasks.get(0).topActivity.getPackageName();
		// The lock itself on top, or the app the owner's face let in.
		if (top.equals(getPackageName())
				|| (MwcqGlobalData.getOpenLockState() && top.equals(MwcqGlobalData.getOpenLockpackagenname()))) {
			return;
		}
		// The scan is linear, and the first protected package equal to the top one starts the
		// lock.
		for (PackageInfo app : MwcqGlobalData.getSafedApps()) {
			if (app.packageName.equals(top)) {
				// The flag is cleared before the lock starts, so an opening left over from another
				// app cannot let this one through.
				MwcqGlobalData.setOpenLock(false);
				MwcqGlobalData.setOpenLockpackagenname(top);
				Intent intent = new Intent(this, FacelockActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				return;
			}
		}
	}
}
