/*
 * Mutable name and URL pair for one module entry. Both fields are null until set.
 */
package mwcq.lock.facelock.net;

/** A server module named in the login reply, and the URL it is reached at. */
public class MwcqModelItem {
	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
