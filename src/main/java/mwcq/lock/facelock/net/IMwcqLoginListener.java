/*
 * Callback that hands an implementer the integer result of a login attempt.
 */
package mwcq.lock.facelock.net;

public interface IMwcqLoginListener {
	public void onLoginResult( int aAuthResult );
}
