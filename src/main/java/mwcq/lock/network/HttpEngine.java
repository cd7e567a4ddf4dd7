/*
 * Empty class with only a no-argument constructor. It holds no state and makes no requests.
 */
package mwcq.lock.network;

/**
 * The application's HTTP engine. The requests themselves are made by the screens and the login
 * helper with HttpURLConnection; the application only creates and holds it.
 */
public class HttpEngine {
	public HttpEngine() {
	}
}
