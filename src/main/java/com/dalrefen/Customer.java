/*
 * Gathers a serializable description of the device and the host app. The Activity-based
 * constructor reads the package name and version, the device and subscriber ids, the active
 * network, model, OS release, default locale and screen size. Visit counts, points and visit times
 * are left at their defaults and set only through setters. The no-argument constructor leaves
 * every field empty, to be filled by setters or deserialization.
 */
package com.dalrefen;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.Serializable;
import java.util.Locale;

public class Customer implements Serializable {
	/**
	 * Fixed so the serialized form keeps the same class identity across builds while the fields
	 * match.
	 */
	private static final long serialVersionUID = -3285671668731446152L;
	private String imei;
	private String imsi;
	private String net;
	private String app_version;
	private String device_name;
	private String device_type;
	private String OS_version;
	private String app_act;
	/**
	 * Width and height are stored as decimal pixel strings, in the orientation current at
	 * construction.
	 */
	private String width;
	private String height;
	private String country;
	private String language;
	private String app_id;
	/**
	 * Not set by either constructor; stays 0 until setVisit_times.
	 */
	private int visit_times;
	private int points;
	private String first_visit_time;
	private String last_visit_time;

	public Customer() {

	}

	@SuppressWarnings("static-access")
	public Customer(Activity appact, String appid) {
		// Needs a live Activity for its system services; getDeviceId and getSubscriberId need the
		// phone-state permission.
		PackageManager mypm = appact.getPackageManager();
		TelephonyManager myTM = (TelephonyManager) appact
				.getSystemService(appact.TELEPHONY_SERVICE); // 取得相关系统服务
		// app info
		
		this.app_act = appact.getPackageName();
		PackageInfo packageinfo = null;
		try {
			// On NameNotFoundException the trace is printed and packageinfo stays null.
			packageinfo = mypm.getPackageInfo(app_act, 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		this.imei = myTM.getDeviceId();
		this.imsi = myTM.getSubscriberId();
		// An absent or empty subscriber id is replaced by a fixed fallback string, so the field is
		// never null or empty.
		if (imsi == null || imsi.equals("")) {
			imsi = "111111111111111";
		}
		// network
		ConnectivityManager conmgr = (ConnectivityManager) appact
				.getSystemService(appact.CONNECTIVITY_SERVICE); // 取得相关系统服务
		NetworkInfo netinfo = conmgr.getActiveNetworkInfo();
		String network = "";
		
		// With no active network, net stays the empty string.
		if (netinfo == null) {
			AppLog.e("error", "the net is null");
		} else {
			// For mobile connections the lowercased extra info (the APN) is recorded; otherwise, or
			// when it has none, the lowercased type name, such as "wifi".
			if (netinfo.getTypeName().toLowerCase().equals("mobile") && netinfo.getExtraInfo() != null) {
				network = netinfo.getExtraInfo().toLowerCase();
			} else {
				network = netinfo.getTypeName().toLowerCase();
			}
		}
		this.net = network;
		this.app_version = packageinfo.versionName;
		this.device_name = Build.MODEL;
		this.device_type = "android";
		this.OS_version = Build.VERSION.RELEASE;
		// Language and country come from the default locale, for example "en" and "US", not from
		// the SIM or the network.
		this.language = Locale.getDefault().getLanguage();
		this.country = Locale.getDefault().getCountry();

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) appact
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();// 为获取屏幕宽、高
		// Metrics follow the current orientation, so a device in landscape reports a width larger
		// than its height.
		display.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		this.width = screenWidth + "";
		this.height = screenHeight + "";

		// appid is stored as passed, with no check.
		this.app_id = appid;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getNet() {
		return net;
	}

	public void setNet(String net) {
		this.net = net;
	}

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String version) {
		this.app_version = version;
	}

	public String getDevice_name() {
		return device_name;
	}

	public void setDevice_name(String deviceName) {
		this.device_name = deviceName;
	}

	public String getDevice_type() {
		return device_type;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	public String getOS_version() {
		return OS_version;
	}

	public void setOS_version(String oS_version) {
		OS_version = oS_version;
	}

	public String getAppact() {
		return app_act;
	}

	public void setApp_act(String app_act) {
		this.app_act = app_act;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public int getVisit_times() {
		return visit_times;
	}

	public void setVisit_times(int visit_times) {
		this.visit_times = visit_times;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getFirst_visit_time() {
		return first_visit_time;
	}

	public void setFirst_visit_time(String first_visit_time) {
		this.first_visit_time = first_visit_time;
	}

	public String getLast_visit_time() {
		return last_visit_time;
	}

	public void setLast_visit_time(String last_visit_time) {
		this.last_visit_time = last_visit_time;
	}
}
