/*
 * Lazily created singleton that reads the subscriber ID, device ID, cell location and OS release
 * once, on the first GetInstance call. The setters overwrite these cached values for the rest of
 * the process. Mobile number and software version start null and change only through their
 * setters. Model, manufacturer, SDK and release getters read Build fields fresh on each call.
 * getDeviceManufacturerId maps the manufacturer string to the MwcqDeviceManufacturerId codes.
 */
package mwcq.lock.facelock.net;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import mwcq.lock.facelock.FaceLockApplication;

public class MwcqDeviceInfo {
	private static MwcqDeviceInfo mInstance = null;
	private String mIMSI = null;
	private String mIMEI = null;
	private String mCellLocation = null;
	private String mMobileNum = null;
	private String mDeviceSoftwareVersion = null;
	private String mOSRELEASE = null;
	
	public String getOSRELEASE() {
		return mOSRELEASE;
	}

	public void setOSRELEASE(String mOSRELEASE) {
		this.mOSRELEASE = mOSRELEASE;
	}

	private MwcqDeviceInfo() {
		InitDeviceInfo();
	}
	
	private void InitDeviceInfo() {
		FaceLockApplication app = FaceLockApplication.getInstance();
		TelephonyManager tManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyManager returns null for these IDs when they are unavailable, which is why the
		// XML builders check the IMSI and IMEI for null.
		mIMSI = tManager.getSubscriberId();
		mIMEI = tManager.getDeviceId();
		mCellLocation = app.GetDeviceCellLocation();
		mOSRELEASE = Build.VERSION.RELEASE;
	}
	
	public static MwcqDeviceInfo GetInstance() {
		// The first call runs InitDeviceInfo through FaceLockApplication.getInstance(), so it has
		// to come after the application object exists.
		if(null == mInstance)
			mInstance = new MwcqDeviceInfo();
		return mInstance;
	}
	
	public String getDeviceIMSI() {
		return mIMSI;
	}
	
	public void setDeviceIMSI( String aIMSI ) {
		mIMSI = aIMSI;
	}
	
	public String getDeviceIMEI() {
		return mIMEI;
	}
	
	public void setDeviceIMEI( String aIMEI ) {
		mIMEI = aIMEI;
	}
	
	public String getDeviceCellLocation() {
		return mCellLocation;
	}
	
	public void setDeviceCellLocation( String aCellLocation ) {
		mCellLocation = aCellLocation;
	}
	
	public String getDeviceMobileNum() {
		return mMobileNum;
	}
	
	public void setDeviceMobileNum( String aMobileNum ) {
		mMobileNum = aMobileNum;
	}
	
	public String getDeviceSoftwareVersion() {
		return mDeviceSoftwareVersion;
	}
	
	public void setDeviceSoftwareVersion( String aDeviceSoftwareVersion ) {
		mDeviceSoftwareVersion = aDeviceSoftwareVersion;
	}
	
	public String getDeviceModel() {
		return Build.MODEL;
	}
	
	public String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}
	
	public int getDeviceManufacturerId() {
		int manufacturerId = MwcqDeviceManufacturerId.UNKNOWN;
		String manufacturer = getDeviceManufacturer();
		// Matching is exact and case-sensitive, so "Samsung" or "htc" falls through to UNKNOWN,
		// while "HUAWEI" gives 2.
		if( manufacturer.compareTo("unknown") == 0 ) 
			manufacturerId = MwcqDeviceManufacturerId.UNKNOWN;
		else if( manufacturer.compareTo("HTC") == 0 )
			manufacturerId = MwcqDeviceManufacturerId.HTC;
		else if( manufacturer.compareTo("HUAWEI") == 0 )
			manufacturerId = MwcqDeviceManufacturerId.HUAWEI;
		else if( manufacturer.compareTo("motorola") == 0 )
			manufacturerId = MwcqDeviceManufacturerId.MOTOROLA;
		else if( manufacturer.compareTo("samsung") == 0 )
			manufacturerId = MwcqDeviceManufacturerId.SAMSUNG;
		return manufacturerId;
	}
	
	public String getDeviceVersionSdk() {
		return Build.VERSION.SDK;
	}
	
	public String getDeviceVersionRelease() {
		return Build.VERSION.RELEASE;
	}
}
