/*
 * Holds one image's metadata as plain strings plus an optional decoded Bitmap. The getters and
 * setters store and return values unchanged, with no parsing or validation. toString prints every
 * string field but leaves out the bitmap.
 */
package mwcq.lock.facelock;

import android.graphics.Bitmap;

public class MwcqImageItem {
	/**
	 * Fields are package-private, so classes in the same package can read or write them without
	 * going through the setters.
	 */
	String ID; // 照片的id
	String TITLE; // 照片的Title
	String MIME_TYPE; // 照片的类型JPEG/PNG等类型
	String LATITUDE; // 照片的纬度
	String LONGITUDE; // 照片的经度
	String DATE_TAKEN; // 照片抓取时间
	String DATE_ADDED; // 图片添加时间
	String DATE_MODIFIED; // 图片修改时间
	/**
	 * Unlike most of its neighbours this field has no note; it is kept and returned exactly as
	 * set.
	 */
	String DATA;
	String ORIENTATION; // 照片的方向，用橘角表示
	String BUCKET_ID;
	String BUCKET_DISPLAY_NAME;
	/**
	 * Kept by reference and never copied here, so changes made through getIcon show up in this
	 * item.
	 */
	Bitmap icon;

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}

	public String getMIME_TYPE() {
		return MIME_TYPE;
	}

	public void setMIME_TYPE(String mIME_TYPE) {
		MIME_TYPE = mIME_TYPE;
	}

	public String getLATITUDE() {
		return LATITUDE;
	}

	public void setLATITUDE(String lATITUDE) {
		LATITUDE = lATITUDE;
	}

	public String getLONGITUDE() {
		return LONGITUDE;
	}

	public void setLONGITUDE(String lONGITUDE) {
		LONGITUDE = lONGITUDE;
	}

	public String getDATE_TAKEN() {
		return DATE_TAKEN;
	}

	public void setDATE_TAKEN(String dATE_TAKEN) {
		DATE_TAKEN = dATE_TAKEN;
	}

	public String getDATE_ADDED() {
		return DATE_ADDED;
	}

	public void setDATE_ADDED(String dATE_ADDED) {
		DATE_ADDED = dATE_ADDED;
	}

	public String getDATE_MODIFIED() {
		return DATE_MODIFIED;
	}

	public void setDATE_MODIFIED(String dATE_MODIFIED) {
		DATE_MODIFIED = dATE_MODIFIED;
	}

	public String getDATA() {
		return DATA;
	}

	public void setDATA(String dATA) {
		DATA = dATA;
	}

	public String getORIENTATION() {
		return ORIENTATION;
	}

	public void setORIENTATION(String oRIENTATION) {
		ORIENTATION = oRIENTATION;
	}

	public String getBUCKET_ID() {
		return BUCKET_ID;
	}

	public void setBUCKET_ID(String bUCKET_ID) {
		BUCKET_ID = bUCKET_ID;
	}

	public String getBUCKET_DISPLAY_NAME() {
		return BUCKET_DISPLAY_NAME;
	}

	public void setBUCKET_DISPLAY_NAME(String bUCKET_DISPLAY_NAME) {
		BUCKET_DISPLAY_NAME = bUCKET_DISPLAY_NAME;
	}

	@Override
	public String toString() {
		// A field that was never set prints as the text "null".
		return "MwcqImageItem [ID=" + ID + ", TITLE=" + TITLE + ", MIME_TYPE="
				+ MIME_TYPE + ", LATITUDE=" + LATITUDE + ", LONGITUDE="
				+ LONGITUDE + ", DATE_TAKEN=" + DATE_TAKEN + ", DATE_ADDED="
				+ DATE_ADDED + ", DATE_MODIFIED=" + DATE_MODIFIED + ", DATA="
				+ DATA + ", ORIENTATION=" + ORIENTATION + ", BUCKET_ID="
				+ BUCKET_ID + ", BUCKET_DISPLAY_NAME=" + BUCKET_DISPLAY_NAME
				+ "]";
	}

}
