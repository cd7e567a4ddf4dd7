/*
 * Keeps the app version, channel and description in static fields behind instance methods, so
 * every MwcqAppInfo instance shares the same three values, each null until set.
 */
package mwcq.lock.facelock.net;

public class MwcqAppInfo {
	private static String mAppVersion = null;
	private static String mAppChannel = null;
	private static String mAppDescription = null;
	
	public String getAppVersion() {
		return mAppVersion;
	}
	
	public String getAppChannel() {
		return mAppChannel;
	}
	
	public void setAppVersion( String aVersionNum ) {
		mAppVersion = aVersionNum;
	}
	
	public void setAppChannel( String aChannelID ) {
		mAppChannel = aChannelID;
	}
	
	public void setAppDescription( String aDes )
	{
		mAppDescription = aDes;
	}
	
	public String getAppDescription()
	{
		return mAppDescription;
	}
}
