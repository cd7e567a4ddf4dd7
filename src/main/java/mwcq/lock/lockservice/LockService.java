/*
 * Ties a face-lock screen and an app-start watcher to screen and call events. onCreate registers
 * three receivers. Screen-on may disable the system keyguard and launch FacelockActivity, then
 * starts AppStartListenerService when "IsProtectLockOn" is set in the "configure" preferences;
 * screen-off re-enables the keyguard lock and stops that service. Phone-state broadcasts install a
 * CustomPhoneStateListener whose callbacks set bIsPhone, which the screen-on receiver reads to
 * skip locking during a call. The two flags come from different stores: "FaceLockDisabled" from
 * the default shared preferences, "IsProtectLockOn" from "configure".
 */
package mwcq.lock.lockservice;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

import mwcq.lock.facelock.FacelockActivity;
import mwcq.promgr.service.AppStartListenerService;

public class LockService extends Service {
	private static String TAG = "LockService";
	private Intent zdLockIntent = null;
	/**
	 * Written only by CustomPhoneStateListener, so it stays false until a phone-state broadcast
	 * has installed the listener and a call state has been reported.
	 */
	private boolean bIsPhone = false;
	private KeyguardManager mKeyguardManager = null;
	/**
	 * Created anew on each screen-on that passes the checks and kept so the screen-off receiver
	 * can re-enable that same lock and then clear it.
	 */
	private KeyguardManager.KeyguardLock mKeyguardLock = null;
	private CustomPhoneStateListener mPhoneStateListener = null;

	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 当SCREEN_ON和SCREEN_OFF时，动态注册监听
	 */
	private BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, intent.getAction());
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Log.i(TAG, "----------------- android.intent.action.SCREEN_ON------");
				if (!bIsPhone) {
					// If a task with FacelockActivity on top already exists, no second
					// lock is started.
					if (!isexistActivity()) {
						mKeyguardManager = (KeyguardManager) context
								.getSystemService(KEYGUARD_SERVICE);
						mKeyguardLock = mKeyguardManager
								.newKeyguardLock("zdLock 1");
						// The keyguard is disabled and FacelockActivity started only when
						// "FaceLockDisabled" reads true; otherwise the lock object is just created
						// for the screen-off receiver to re-enable.
						if (getIsDisableScreen()) {
							mKeyguardLock.disableKeyguard();
							startActivity(zdLockIntent);
						}
					}
				}else {
					Log.i(TAG, "----------------- TelephonyManager.CALL_STATE_OFFHOOK ------");
				}

				// Runs on every screen-on, including while a call is active.
				setupService();
			}
		}
	};

	private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, intent.toString());
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				// With "FaceLockDisabled" true the keyguard lock is left disabled and stays
				// referenced until the next screen-on replaces it.
				if (!getIsDisableScreen()) {
					if (mKeyguardLock != null) {
						mKeyguardLock.reenableKeyguard();
						mKeyguardLock = null;
					}
				}
				Intent intent2 = new Intent(LockService.this,
						AppStartListenerService.class);
				// Stopped on every screen-off whether or not setupService started it; the next
				// screen-on starts it again if the flag is still set.
				stopService(intent2);
			}
		}

	};

	private BroadcastReceiver mPhoneOnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, intent.getAction());
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// One listener updates bIsPhone; listening again with it replaces its registration.
			if (mPhoneStateListener == null) {
				mPhoneStateListener = new CustomPhoneStateListener(context);
			}
			telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Built once and reused on every screen-on; FLAG_ACTIVITY_NEW_TASK is needed because the
		// activity is launched from a service context.
		zdLockIntent = new Intent(this,FacelockActivity.class);
		zdLockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		IntentFilter mScreenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		this.registerReceiver(mScreenOnReceiver, mScreenOnFilter);

		IntentFilter mScreenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		this.registerReceiver(mScreenOffReceiver, mScreenOffFilter);
		
		IntentFilter mPHONEFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		this.registerReceiver(mPhoneOnReceiver, mPHONEFilter);

	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service after it is killed, which runs onCreate and
		// registers the receivers again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mScreenOnReceiver);
		unregisterReceiver(mScreenOffReceiver);
		unregisterReceiver(mPhoneOnReceiver);
        // Starting itself right after teardown brings up a new instance whose onCreate registers
        // the receivers again.
        startService(new Intent(this, LockService.class));
	}

	private void setupService() {
		SharedPreferences sp = getSharedPreferences("configure", MODE_PRIVATE);
		// A missing key reads as false, so the watcher service starts only once the flag has been
		// saved as true.
		boolean IsProtectLockOn = sp.getBoolean("IsProtectLockOn", false);
		if (IsProtectLockOn) {
			Intent intent = new Intent();
			intent.setClass(this, AppStartListenerService.class);
			startService(intent);
		}
	}

	/**
	 * 判断是否有facelockactivity在运行
	 */
	protected boolean isexistActivity() {
		String className = FacelockActivity.class.getName();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Checks at most 20 running tasks, comparing each task's top activity with
		// FacelockActivity.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager
				.getRunningTasks(20);
		for (int i = 0; i < tasksInfo.size(); i++) {
			String strname = tasksInfo.get(i).topActivity.getClassName();
			if (className.equals(strname)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 标记在分享首选项中是否禁用锁屏
	 */
	public boolean getIsDisableScreen() {
		return PreferenceManager
				.getDefaultSharedPreferences(LockService.this).getBoolean(
						"FaceLockDisabled", false);
	}
	
	public class CustomPhoneStateListener extends PhoneStateListener {
		Context context;
		public CustomPhoneStateListener(Context context) {
			this.context = context;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// Only CALL_STATE_IDLE clears the flag; ringing, off-hook and any other value count as
			// being in a call.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				bIsPhone=false;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				bIsPhone=true;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				bIsPhone=true;
				break;
			default:
				bIsPhone=true;
				break;
			}
		}
	}


}
