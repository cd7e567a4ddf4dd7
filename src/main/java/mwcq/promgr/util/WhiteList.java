/*
 * Holds two address strings set from outside. They have setters only, so this class gives no way
 * to read them back.
 */
package mwcq.promgr.util;

/** Where the white list of apps is fetched and checked, as the login reply names them. */
public class WhiteList {
	private String getwhiteAddress;
	private String parsewhiteAdress;

	public void setGetwhiteAddress(String address) {
		getwhiteAddress = address;
	}

	public void setParsewhiteAdress(String address) {
		parsewhiteAdress = address;
	}
}
