/*
 * Holds one name and password pair, created per entry when WeiboActivity reads its saved file.
 */
package mwcq.lock.facelock;

public class UserWeiboinfo {
	
	String NAME;
	String PASSWORD;
	public String getName() {
		return this.NAME;
	}
	public void setName(String iName){
		 this.NAME = iName;
	}
	public String getPassword() {
		return this.PASSWORD;
	}
	public void setPassword(String iPassword){
		 this.PASSWORD = iPassword;
	}

}
