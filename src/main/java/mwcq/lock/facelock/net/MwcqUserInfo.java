/*
 * Mutable bean holding the user fields of a login reply as text, plus the boolean set by
 * setLogInweibo. Values such as age and level are stored exactly as given and never parsed into
 * numbers. Unset fields stay null, and the boolean stays false.
 */
package mwcq.lock.facelock.net;

/** The user the login reply describes. */
public class MwcqUserInfo {
	private String mUserId;
	private String mNickName;
	private String mSex;
	private String mBirthday;
	private String mAge;
	private String mCity;
	private String mLevel;
	private String mImage;
	private String mMobile;
	private String mAddress;
	/**
	 * mMsg_count, mMsg_Url and mLogInweibo have setters only. No getter exposes them, so nothing
	 * can read them back through this class.
	 */
	private String mMsg_count;
	private String mMsg_Url;
	private boolean mLogInweibo;

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String aUserId) {
		mUserId = aUserId;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String aNickName) {
		mNickName = aNickName;
	}

	public String getSex() {
		return mSex;
	}

	public void setSex(String aSex) {
		mSex = aSex;
	}

	public String getBirthday() {
		return mBirthday;
	}

	public void setBirthday(String aBirthday) {
		mBirthday = aBirthday;
	}

	public String getAge() {
		return mAge;
	}

	public void setAge(String aAge) {
		mAge = aAge;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String aCity) {
		mCity = aCity;
	}

	public String getLevel() {
		return mLevel;
	}

	public void setLevel(String aLevel) {
		mLevel = aLevel;
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String aImage) {
		mImage = aImage;
	}

	public String getMobile() {
		return mMobile;
	}

	public void setMobile(String aMobile) {
		mMobile = aMobile;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String aAddress) {
		mAddress = aAddress;
	}

	public void setMsg_count(String aMsg_count) {
		mMsg_count = aMsg_count;
	}

	public void setMsg_Url(String aMsg_Url) {
		mMsg_Url = aMsg_Url;
	}

	public void setLogInweibo(boolean aLogIn) {
		mLogInweibo = aLogIn;
	}
}
