/*
 * Integer codes returned by MwcqDeviceInfo.getDeviceManufacturerId, with 0 for any manufacturer
 * not listed.
 */
package mwcq.lock.facelock.net;

public class MwcqDeviceManufacturerId {
	public static final int UNKNOWN = 0;
	public static final int HTC = 1;
	public static final int HUAWEI = 2;
	public static final int MOTOROLA = 3;
	public static final int SAMSUNG = 4;
}
