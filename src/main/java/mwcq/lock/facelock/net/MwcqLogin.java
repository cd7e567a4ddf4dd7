/*
 * Performs one login on its own thread. It builds the login XML, keeps it from the first "<c>"
 * onward, and appends an MD5 of a fixed prefix plus that body to the server URL. The body is sent
 * as a POST. Only a 200 reply is inflated and parsed, and only that sets the result to 0. start()
 * sets the running flag, and only setRunStatus clears it.
 */
package mwcq.lock.facelock.net;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Logs the device in on a background thread: posts the signed login XML to the login server and
 * parses its zlib reply. The result (0 on success) goes to the listener, on the UI thread of the
 * current activity when one is set.
 */
public class MwcqLogin implements Runnable {
	private static final String TAG = "MwcqLogin";
	private IMwcqLoginListener mListener;
	private Activity mActivity = null;
	private boolean mIsRunning = false;

	public MwcqLogin(IMwcqLoginListener aListener) {
		mListener = aListener;
	}

	public void setActivity(Activity aActivity) {
		mActivity = aActivity;
	}

	public void setRunStatus(boolean aRunning) {
		mIsRunning = aRunning;
	}

	public boolean isRunning() {
		return mIsRunning;
	}

	public boolean start() {
		mIsRunning = true;
		new Thread(this).start();
		return true;
	}

	@Override
	public void run() {
		// 1 remains the result for every failure: a non-200 status, or any exception while
		// building, sending, inflating or parsing.
		int result = 1;
		try {
			String xmlData = new MwcqHttpRequestXMLData().GetFistLoginXmlData();
			// When there is no "<c>", indexOf gives -1 and substring(-1) throws. The catch below
			// reports that as result 1.
			String realxmldata = xmlData.substring(xmlData.indexOf("<c>"));
			String sig = MwcqMD5.toMd5(("VIDEO&^%" + realxmldata).getBytes());
			HttpURLConnection connection = (HttpURLConnection) new URL(MwcqGlobalData.DBSERVERURL + sig).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// Only connecting is limited to 2 seconds. Writing and reading use the connection's
			// default timeouts.
			connection.setConnectTimeout(2000);
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
			writer.write(realxmldata);
			writer.close();
			if (connection.getResponseCode() == 200) {
				MwcqReadXmlByPullService.ParserFirstLogin(new ByteArrayInputStream(
						MwcqZLibUtils.decompress(connection.getInputStream())));
				result = 0;
			}
		} catch (Exception e) {
			Log.e(TAG, "login failed", e);
		}
		final int loginResult = result;
		Runnable report = new Runnable() {
			public void run() {
				mListener.onLoginResult(loginResult);
			}
		};
		// With no activity set, the listener is called on this worker thread, not on the UI
		// thread.
		if (mActivity != null) {
			mActivity.runOnUiThread(report);
		} else {
			report.run();
		}
	}
}
