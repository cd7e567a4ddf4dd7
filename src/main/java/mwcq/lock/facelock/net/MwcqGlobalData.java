/*
 * Process-wide static store for connection state, SDK version, model list, message IDs, user info,
 * whitelist, lock flags and default safe apps, read and written through static getters and
 * setters. The list getters and adders create an empty list on first use, so callers can add to
 * what they get back. getSafedApps is the only method that reads outside state: it joins the
 * installed package list with per-package flags saved in the "configure" preferences. Nothing here
 * synchronizes access.
 */
package mwcq.lock.facelock.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import mwcq.lock.facelock.FaceLockApplication;
import mwcq.promgr.mgr.MwcqDefaultSafeAppItem;
import mwcq.promgr.util.WhiteList;

/**
 * 定义全局数据
 * 
 */
public class MwcqGlobalData {

	public static final String DBSERVERURL = "http://fl-alpha.vendor.example/interface.php?sig=";

	public static final String IFVALIDATEFAIL = "IFValidateFail";

	public static final String MWUPDATE = "MWUpDate";// 升级的版本名字

	public static final String MWALARMLIST = "MWAlarmList";// 选择闹钟的通知
	
	public static final String MWALARMSETUPT = "MWAlarmSetupT"; //闹钟的时间
	
	public static final String MWALARMSETUPMOBILE = "MWAlarmSetupMobile"; //闹钟的铃声
	
	public static final String WAV1 = "MWwav1"; // 铃声的名字
	
	
	private static boolean IsConnected = false;

	private static String sdkVER  = "";
	
	/**
	 * Name and URL pairs searched by GetUrlByModelName; null until set or first added to.
	 */
	private static List<MwcqModelItem> Models = null;

	private static List<String> mMwcqMsgIDArray = null;

	private static MwcqUserInfo UserInfo = null;

	// user perferces
	private static WhiteList gWhiteList = null;

	private static String mPackageName = "";

	private static boolean bOpenLock = false;

	private static boolean bOpenLockSound = false;

	public static String mAdvertFlag = "";

	public static Bitmap Intruderface = null;

	// default safe apps
	public static List<MwcqDefaultSafeAppItem> mDefaultSafeApps = null;

	/**
	 * Linear search that returns the URL of the first item whose name equals modelName, or null
	 * when the list is null, empty or has no match.
	 */
	public static String GetUrlByModelName(String modelName) {
		if (null == Models || Models.isEmpty()) {
			return null;
		}
		for (MwcqModelItem item : Models) {
			if (item.getName().equals(modelName))
				return item.getUrl();
		}
		return null;
	}

	public static List<MwcqModelItem> getModels() {
		// Stores the new empty list, so the returned reference and later AddModelItem calls share
		// one list.
		if (null == Models)
			Models = new ArrayList<MwcqModelItem>();
		return Models;
	}

	public static void setModels(List<MwcqModelItem> models) {
		Models = models;
	}

	public static MwcqUserInfo getUserInfo() {
		return UserInfo;
	}

	public static void setUserInfo(MwcqUserInfo userInfo) {
		UserInfo = userInfo;
	}

	public static boolean isIsConnected() {
		return IsConnected;
	}

	public static void setIsConnected(boolean isConnected) {
		IsConnected = isConnected;
	}

	public static void setSDKVer( String sdkNo)
	{
		sdkVER = sdkNo;
	}
	
	public static String getSDKVer()
	{
		return sdkVER;
	}
	
	public static void AddMsgIDItem(String ID) {
		if (null == mMwcqMsgIDArray)
			mMwcqMsgIDArray = new ArrayList<String>();
		// No duplicate check, so the same ID can be stored more than once.
		mMwcqMsgIDArray.add(ID);
	}

	public static List<String> getMsgIDs() {
		if (null == mMwcqMsgIDArray) {
			mMwcqMsgIDArray = new ArrayList<String>();
		}
		return mMwcqMsgIDArray;
	}

	public static void setMsgIDs(List<String> MsgIDs) {
		mMwcqMsgIDArray = MsgIDs;
	}

	public static void removeMsgIDItem(String MsgID) {
		if (null == mMwcqMsgIDArray || mMwcqMsgIDArray.size() == 0)
			return;
		// Removes only the first entry equal to MsgID. The break also ends the loop before the
		// later entries, now shifted down one index, are visited.
		for (int i = 0; i < mMwcqMsgIDArray.size(); i++) {
			String ID = mMwcqMsgIDArray.get(i);
			if (ID.equals(MsgID)) {
				mMwcqMsgIDArray.remove(i);
				break;
			}
		}
	}

	public static void AddModelItem(MwcqModelItem item) {
		if (null == Models)
			Models = new ArrayList<MwcqModelItem>();
		Models.add(item);
	}

	public static String getmAdvertFlag() {
		return mAdvertFlag;
	}

	public static void setmAdvertFlag(String mAdvertFlag) {
		MwcqGlobalData.mAdvertFlag = mAdvertFlag;
	}

	public static void setWhitelist(WhiteList mWhiteList) {
		gWhiteList = mWhiteList;
	}

	public static WhiteList getWhitelist() {
		return gWhiteList;
	}

	// add default safe app
	public static void addDefaultSafeApp(MwcqDefaultSafeAppItem item) {
		if (MwcqGlobalData.mDefaultSafeApps == null)
			MwcqGlobalData.mDefaultSafeApps = new ArrayList<MwcqDefaultSafeAppItem>();

		// Duplicates are filtered with contains, which relies on the item's equals method.
		if (!mDefaultSafeApps.contains(item))
			mDefaultSafeApps.add(item);
	}

	// add operlock state
	public static void setOpenLock(boolean open) {
		bOpenLock = open;
	}

	public static boolean getOpenLockState() {
		return bOpenLock;
	}

	public static void setOpenLockpackagenname(String packagename) {
		mPackageName = packagename;
	}

	public static String getOpenLockpackagenname() {
		return mPackageName;
	}

	/**
	 * Builds a fresh list on each call. It scans every installed package and keeps each non-system
	 * one whose preference key, the package name followed by CheckLockState, is true. For example,
	 * package a.b is kept only if "a.bCheckLockState" is stored as true.
	 */
	public static List<PackageInfo> getSafedApps() {

		SharedPreferences AppIni = FaceLockApplication.getInstance().getSharedPreferences("configure", Context.MODE_PRIVATE );
		
		List<PackageInfo> userApps = new ArrayList<PackageInfo>();

		PackageManager packageManager = FaceLockApplication.getInstance().getPackageManager();

		List<PackageInfo> paklist = packageManager.getInstalledPackages(0);

		for (int i = 0; i < paklist.size(); i++) {

			PackageInfo pak = paklist.get(i);

			// 如果不是系统应用
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				// A package with no stored key counts as false and is left out.
				Boolean bSafe = AppIni.getBoolean(pak.packageName + "CheckLockState", false);
				if (bSafe) {
					userApps.add(pak);
				}
			}

		}

		return userApps;
	}

	public static void setOpenLockSound(boolean open) {
		bOpenLockSound = open;
	}

	public static boolean getOpenLockSoundState() {
		return bOpenLockSound;
	}

}
