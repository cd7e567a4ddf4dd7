/*
 * Sends one file as a multipart/form-data POST. There is a single part, whose field name, file
 * name and content type come from the parameters, framed by a boundary built from the current
 * time. The reply is read as UTF-8 text on the worker thread. onPostExecute then loads it into the
 * WebView on the UI thread, with the posted URL as its base, so relative links in the reply
 * resolve against that URL.
 */
package mwcq.lock.facelock.packages;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import mwcq.lock.facelock.InputStreamUtils;

/**
 * Uploads a saved photo off the main thread. Parameters: the page's url, the folder, the file
 * name, the form field and the content type. The result is the page the server answers, shown in
 * the screen's WebView when it has one.
 */
public class TitleTask extends AsyncTask<String, Void, String> {
	private static final String TAG = "TitleTask";
	private final WebView webView;
	private String url;

	public TitleTask() {
		this(null);
	}

	public TitleTask(WebView webView) {
		this.webView = webView;
	}

	@Override
	protected String doInBackground(String... params) {
		// Saved for onPostExecute, which runs later on the UI thread and needs it as the base URL.
		url = params[0];
		String boundary = "----upload" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes("--" + boundary + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"" + params[3] + "\"; filename=\"" + params[2] + "\"\r\n");
			out.writeBytes("Content-Type: " + params[4] + "\r\n\r\n");
			// The file read is params[1]/params[2]. A missing file throws IOException here, and
			// the task then returns null.
			FileInputStream in = new FileInputStream(new File(params[1], params[2]));
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			in.close();
			// The closing delimiter is the boundary with two trailing dashes, which ends the
			// single part.
			out.writeBytes("\r\n--" + boundary + "--\r\n");
			out.close();
			return InputStreamUtils.InputStreamTOString(conn.getInputStream());
		} catch (IOException e) {
			Log.e(TAG, "upload failed", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String page) {
		// A null page means the upload failed, and the no-argument constructor leaves no view. In
		// either case nothing is loaded.
		if (page != null && webView != null) {
			webView.loadDataWithBaseURL(url, page, "text/html", "UTF-8", null);
		}
	}
}
