/*
 * Sets up process-wide state when the app starts and holds settings in one private
 * SharedPreferences file. onCreate runs in order: it creates the storage directory, copies the
 * OpenCV cascade files, initialises face detection, starts LockService, then creates the
 * HttpEngine and the app-info and login objects. Login results come back through onLoginResult,
 * which updates the first-run and user-info flags and forwards the result to the listener
 * registered by the current screen. The constructor stores the instance in a static field, so
 * getInstance returns the running application.
 */
package mwcq.lock.facelock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.io.File;
import java.io.IOException;

import mwcq.lock.facelock.net.IMwcqLoginListener;
import mwcq.lock.facelock.net.MwcqAppInfo;
import mwcq.lock.facelock.net.MwcqLogin;
import mwcq.lock.lockservice.LockService;
import mwcq.lock.network.HttpEngine;
import mwcq.opencv.OpenCV;

public class FaceLockApplication extends Application implements IMwcqLoginListener {
	
	private OpenCV mOpencvSDK = null;
	/**
	 * Set true by a successful login in onLoginResult.
	 */
	private boolean mIsGetUserInfo = false;
	private HttpEngine mHttpEngine;
	/**
	 * Zero means the SDK level has not been read yet.
	 */
	private static int mSdkVersion = 0;
    /**
     * One preference file holds both the "FirstRun" flag and "mobilenum".
     */
    private static final String PREFERENCES_NAME = "mwcq.lock.facelock";
	public static FaceLockApplication mInstance = null;
	
	private MwcqAppInfo mMwcqAppInfo = null;
	private MwcqLogin mMwcqLogin = null;
	private IMwcqLoginListener mIMwcqLoginListener = null;

	public FaceLockApplication()
	{
		super();
		// Every constructed object overwrites the static instance.
		mInstance = this;
	}

    @Override
    public void onCreate() {
        super.onCreate();
        
        // create a directory for all the files
        String str = Utility.getSDPath();
        
        // getSDPath can return null, in which case no directory is made.
        if (str != null)
		{
        	File file = new File(str);
			if(!file.exists()){
				file.mkdirs();
			}
		}
        // The cascade files are copied before initOpencvSDK, which passes their paths to the
        // detector.
        copyOpencvcascadeXmlFiles();
        initOpencvSDK();
        
        // start lock service
        Intent lockServiceIntent = new Intent(this, LockService.class);
        startService(lockServiceIntent);
        
        initHttpEngine();
        // Creates mMwcqLogin, which startLogin, setCurrentActivity and onLoginResult use without a
        // null check, so those need onCreate to have run.
        initMwcqAppInfo();
    }
    
    
    public static FaceLockApplication getInstance(){
    	if (null == mInstance) {
			// The new object's constructor assigns mInstance, so the following return is not null.
			new FaceLockApplication();
		}
    	return mInstance;
    }

    private void initOpencvSDK(){
    	mOpencvSDK = new OpenCV();
    	mOpencvSDK.setTrainTemplatePath(Utility.getSDPath() + Utility.FACE_TEMPLATE_XML_NAME);
    	initOpenCVFaceDetaction();
	}
    
    private void initHttpEngine(){
    	mHttpEngine = new HttpEngine();
    }
    
    /**
     * Releases any earlier detector first, so this can be called again to reload the face and eye
     * cascades.
     */
    public void initOpenCVFaceDetaction() {
    	// init. of face detection
    	mOpencvSDK.releaseFaceDetection();
    	String face_path = Utility.HAARCASCADE_XML_PATH + Utility.HAARCASCADE_XML_FACE;
    	String eyes_path = Utility.HAARCASCADE_XML_PATH + Utility.HAARCASCADE_XML_EYES;
    	mOpencvSDK.initFaceDetection(face_path, eyes_path, 1);
	}
	

    public OpenCV getOpenCV(){
    	return mOpencvSDK;
    }
    
	public static int getSDKVersion() {
		//get SDK Version.
    	if ( mSdkVersion == 0 )
			mSdkVersion = Integer.parseInt(Build.VERSION.SDK);
		return mSdkVersion;
    }
	public HttpEngine getHttpEngine()
	{
		return mHttpEngine;
	}
	/**
	 * GSM gives "cid,lac", for example "1234,56"; any other location is cast to CDMA and gives
	 * "baseStationId,networkId,systemId,cdma". A null location leaves the empty string.
	 */
	public String GetDeviceCellLocation() {
		
		   String cell="";
		   TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
		    if(tManager.getCellLocation() instanceof GsmCellLocation){
		    	GsmCellLocation gsmCellLocation = (GsmCellLocation) tManager.getCellLocation();
				if(gsmCellLocation != null)
				{
					int cellId = gsmCellLocation.getCid();
					int Lac = gsmCellLocation.getLac();
				
					String mCellId = "" + cellId;
					String mLAC = "" + Lac;
				
					cell = mCellId+","+ mLAC;
				}
		    }else{
		    	CdmaCellLocation location=(CdmaCellLocation)tManager.getCellLocation();
				if(location != null)
				{
					int sid=location.getSystemId();
					int cellId=location.getBaseStationId();
				    int Lac = location.getNetworkId();
				    						
					String mCellId = "" + cellId;
					String mLAC = "" + Lac;
					String mSid = "" + sid;
					cell = mCellId +","+ mLAC+","+mSid+",cdma";
				}
		    
		    }
		    return cell;
		
	}
	
	/**
	 * Returns false only when the copy throws IOException.
	 */
	public boolean copyOpencvcascadeXmlFiles()
	{
		boolean ret = false;
		try {
			Utility.copyOpencvcascadeXml(this);
			ret = true;
		} catch (IOException e) {
			ret = false;
		}
		return ret;
	}
	
	//Check first start of the application
	public boolean isFirstRunApplication(){
		 SharedPreferences MyPreferences =  this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		 // Defaults to true when the key was never written, so a fresh install counts as a first
		 // run.
		 boolean bfirstrun = MyPreferences.getBoolean("FirstRun", true);
		 return bfirstrun;
	}
	public boolean setFirstRunStatus(boolean aStatus){
		 boolean ret = true;
		 SharedPreferences MyPreferences =   this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		 SharedPreferences.Editor MyEditor =  MyPreferences.edit();
		 MyEditor.putBoolean("FirstRun",aStatus);
		 // commit writes synchronously, but its result is ignored, so this method always returns
		 // true.
		 MyEditor.commit();
		 return ret;
	 }

	public void setUserInfoStatus(boolean aType)
	{
		mIsGetUserInfo = aType;
	}
	
	
	
	public boolean getUserInfoStatus()
	{
		return mIsGetUserInfo;
	}
	
	private void initMwcqAppInfo() {
		mMwcqAppInfo = new MwcqAppInfo();	
		try {
			mMwcqAppInfo.setAppVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mMwcqLogin = new MwcqLogin(this);
	}
	public MwcqAppInfo getMwcqAppInfo() {
		return mMwcqAppInfo;
	}

	@Override
	public void onLoginResult(int aResult) {
		// The login is marked stopped before anything else, so startLogin can start it again.
		mMwcqLogin.setRunStatus(false);
		switch(aResult) {
		// Result 0 clears the first-run flag and records that user info was obtained; any other
		// result is only forwarded.
		case 0:
			if (isFirstRunApplication()) {
				setFirstRunStatus(false);
			}
			setUserInfoStatus(true);
			break;
		default:
			break;
		}
		if(mIMwcqLoginListener != null)
		{
			mIMwcqLoginListener.onLoginResult(aResult);
		}			
	}
	
	public void setCurrentActivity(Activity aActivity){
		mMwcqLogin.setActivity(aActivity);
	}
	
	public boolean startLogin(int aType)
	{
		// A login already running is reported as success without starting a second one.
		if(mMwcqLogin.isRunning())
		{
			return true;
		}
		else
		{
			return mMwcqLogin.start();
		}
	}
	
	public void setMwcqLoginListener(IMwcqLoginListener aIMwcqLoginListener)
	{
		mIMwcqLoginListener = aIMwcqLoginListener;
	}

	public void setMobileNum(String num) {
		SharedPreferences MyPreferences =   this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		 SharedPreferences.Editor MyEditor =  MyPreferences.edit();
		 MyEditor.putString("mobilenum",num);
		 MyEditor.commit();
		
		
	}

	public String getMobileNum() {
		SharedPreferences MyPreferences =  this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Returns null when no number has ever been saved.
		String mobilenum = MyPreferences.getString("mobilenum", null);
		return mobilenum;
	}
	
}
