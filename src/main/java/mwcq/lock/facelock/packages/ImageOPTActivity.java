/*
 * Takes a camera photo, shows it scaled to 640x480 and writes it as a JPEG to a fixed file on
 * external storage, then on upload hands that file's location and the server URL to a TitleTask
 * bound to the WebView. Capture can start from the camera button or from page JavaScript through
 * the bridge registered as "demo", and both return through onActivityResult with the same request
 * code. The photo field is shared state: the camera button recycles it, onActivityResult fills it,
 * and the upload button ignores clicks while it is null. The WebView client keeps links on the
 * server's host inside the WebView and sends other hosts to an external viewer.
 */
package mwcq.lock.facelock.packages;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import mwcq.lock.facelock.R;

public class ImageOPTActivity extends Activity {
	
	private final String _TAG = "TabSearchActivity";
	private TextView txtTitle;
	private ImageView imageView;

	private ProgressBar progressBar;;
	private WebView webView = null;
	/**
	 * Created by onCreateDialog; onReceivedError dismisses it only when it has been created.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Holds the latest capture; it is null until a capture succeeds and again after destoryBimap,
	 * which is what the upload button checks.
	 */
	private Bitmap photo = null;
	private Context context = null;
	/**
	 * Serves as the upload target, and its host decides in shouldOverrideUrlLoading which links
	 * stay in the WebView.
	 */
	private String CONST_URL_RESPONSE = "http://203.0.113.12:8080/matchhtml5.php";
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context = this;
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.name_cp_similar);
		
		
		imageView = (ImageView) findViewById(R.id.imageView1);
		progressBar = (ProgressBar) findViewById(R.id.downloadbar);
		webView = (WebView) findViewById(R.id.webView);
		
		Button btnCamera = (Button) findViewById(R.id.btnCamera);
		btnCamera.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The image view is cleared before the old bitmap is recycled, so it never draws a
				// recycled bitmap.
				imageView.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				
				
				imageView.setImageBitmap(null);
				destoryBimap();
				// Capture starts only while external storage is mounted, because the result is
				// later written to a file there.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The result arrives in onActivityResult, which matches this request code.
					startActivityForResult(intent, Common.VIEW_DIALOG);
				} else {
					Toast.makeText(ImageOPTActivity.this, "ll",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		Button btnUpload = (Button) findViewById(R.id.btnUpload);
		btnUpload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no captured photo yet, the click does nothing.
				if (photo == null) {

				} else {

					
					imageView.setImageBitmap(null);
					imageView.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					Toast.makeText(ImageOPTActivity.this, "\ufffd\ufffd\u02bc\ufffd\u0279\ufffd", Toast.LENGTH_LONG).show();
					// This is the same directory and file name that saveBitmap writes, so the task
					// is pointed at the last saved capture.
					String SaveDirPath = Environment.getExternalStorageDirectory()+"/temple";
					String SaveFileName = "temp.jpg";
					Map<String, String> params = new HashMap<String, String>();
					
					params.put("similar", "0.8");
					params.put("num", "10");
					
					// The task receives the upload URL, the saved file's directory and name, the
					// field name faceimg and the image/jpeg type as five string arguments.
					new TitleTask(webView).execute(CONST_URL_RESPONSE,SaveDirPath,SaveFileName,"faceimg","image/jpeg");
				}

			}
		});

		// This runs after the views are found, because initWebView registers the clients and the
		// JavaScript bridge on this WebView.
		this.initWebView(webView, CONST_URL_RESPONSE);
	}
	/**
	 * Recycles the held bitmap once and nulls the field, so a repeat call or a call with no photo
	 * does nothing.
	 */
	private void destoryBimap() {
		if (photo != null && !photo.isRecycled()) {

			photo.recycle();

			photo = null;

		}
	}
	/**
	 * Compresses the bitmap to JPEG at quality 100 in memory, then writes the bytes to temp.jpg
	 * under the temple directory on external storage. Any exception is only printed, so the caller
	 * gets no signal when the file was not written.
	 */
	private void saveBitmap(Bitmap bitmap){
		ByteArrayOutputStream outStream = null;

		BufferedOutputStream bufferedOutputStream  = null;
		FileOutputStream fileOutputStream = null;
		try{

			outStream = new ByteArrayOutputStream(); 
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			byte[] smallbytearray = outStream.toByteArray();

			
			String SaveDirPath = Environment.getExternalStorageDirectory()+"/temple";
			File  pathDirTarget = new File(SaveDirPath);
			
			if(!pathDirTarget.exists())
			{
				// mkdir creates only the last directory level, so the external storage root must
				// already exist.
				pathDirTarget.mkdir();
			}

			File targetFile = new File(SaveDirPath,"temp.jpg");
			// The file is deleted first so that each capture replaces the previous file
			// completely.
			targetFile.delete();
			if(!targetFile.exists()){
				targetFile.createNewFile();
			} 
			
			fileOutputStream = new FileOutputStream(targetFile);
			bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			bufferedOutputStream.write(smallbytearray);
		} catch (Exception e){

			e.printStackTrace();

		}

		finally{

			// Each stream is closed in its own try, so one failing close does not skip the rest;
			// closing the buffered stream flushes its bytes to the file.
			if (outStream != null ){

				try {

					outStream.close();

				} catch (Exception e){

					e.printStackTrace();

				}

			}

			if (bufferedOutputStream != null){

				try {

					bufferedOutputStream.close();

				} catch (Exception e) {

					e.printStackTrace();

				}
			}

			if (fileOutputStream != null){

				try {

					fileOutputStream.close();

				} catch (Exception e) {

					e.printStackTrace();

				}

			}

		}

	}
	

	/**
	 * Builds photo from the capture result, first from a file path in the returned URI and
	 * otherwise from the bitmap in the "data" extra. The photo is then scaled, shown and saved.
	 * With a null intent, nothing is set.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Common.VIEW_DIALOG:
			if (data != null) {

				Uri uri = data.getData();
				
				if (uri == null) {

					Log.i(_TAG, "null path");

				} else {

					Log.i(_TAG, uri.toString());

				
				}
				if (uri != null) {

					// decodeFile returns null when the path cannot be decoded, which leads to the
					// extras fallback below.
					photo = BitmapFactory.decodeFile(uri.getPath());

				}
				if (photo == null) {

					Bundle bundle = data.getExtras();
					if (bundle == null || bundle.get("data") == null) {
						Toast.makeText(ImageOPTActivity.this, "\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
						// With neither a decodable URI nor a "data" bitmap there is nothing to
						// show, so this leaves the switch before any scaling.
						break;
					} else {
						Toast.makeText(ImageOPTActivity.this, "\ufffd\u0279\ufffd", Toast.LENGTH_LONG).show();

					}
	
					photo = (Bitmap) bundle.get("data");

				}
				// Scales to exactly 640x480 with filtering, whatever the aspect ratio: a 160x120
				// thumbnail is enlarged four times, and a 480x640 portrait is stretched.
				photo = Bitmap.createScaledBitmap(photo, 640, 480, true);
				imageView.setImageBitmap(photo);
				// Saving after display makes temp.jpg hold the image that the upload button sends.
				this.saveBitmap(photo);
				
			}
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	/**
	 * Every id gets the same indeterminate, cancelable progress dialog, kept in dialog so that the
	 * error handler can dismiss it.
	 */
	@Override
	   protected Dialog onCreateDialog(int id) {
	      dialog = new ProgressDialog(this);
	      dialog.setIndeterminate(true);
	      dialog.setMessage("\ufffd\ufffd\ufffd\u06bc\ufffd\ufffd\u0623\ufffd\ufffd\ufffd\ufffd\u053a\ufffd");
	      dialog.setCancelable(true);
	      return dialog;
	   }
	 
	/**
	 * Reports load progress in the title. setProgress takes 0 to 10000, so the WebView's 0 to 100
	 * value is multiplied by 100; for example, 45 becomes 4500.
	 */
	public class HomeWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int progress) {

			Log.i(_TAG, "progress:" + progress);

			ImageOPTActivity.this.setTitle("loading,please waiting." + progress
					+ "%.");

			ImageOPTActivity.this.setProgress(progress * 100);

			super.onProgressChanged(view, progress);

		}

	}
	
	/**
	 * Exposed to page scripts as "demo". startCamera returns true when it launched the capture and
	 * false when external storage is not mounted.
	 */
	public final class JSInterface{
		@JavascriptInterface
		public boolean startCamera()
        {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, Common.VIEW_DIALOG);
				return true;
			}
			else{
			   Toast.makeText(ImageOPTActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\u6d22\ufffd\ufffd." , Toast.LENGTH_LONG).show();
			   return false;
			}
        }
	}
	
	
	public class HomeWebViewClient extends WebViewClient {


		@Override
		public void onPageFinished(WebView arg0, String arg1) {

			Log.i("webView", "onPageFinished->viewID:" + arg0.getId() + "->"
					+ arg1);

			String js = "javascript:set_data('myapps',fdsa);";
			Log.i(_TAG,js);
			super.onPageFinished(arg0, arg1);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			Log.i("webView", "onPageStarted->viewID:" + view.getId() + "->"
					+ url);

			 
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			Log
					.i("webView", "onReceivedError->viewID:" + view.getId()
							+ "->" + failingUrl);

			// On any load error, the WebView falls back to the bundled demo.html asset, and any
			// open progress dialog is closed.
			view.loadUrl("file:///android_asset/demo.html");

			if (dialog != null)
				dialog.dismiss();

		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {

			 
			return super.shouldOverrideKeyEvent(view, event);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Log.i("WebViewClient", "shouldOverrideUrlLoading:" + url);
			String tag = "openapk.php?";
			int position = url.indexOf(tag);
			if (position > 0) {
				String packageName = url.substring(position + tag.length());
				 
				return true;
			}

			else {

				tag = "view.php?";

				position = url.indexOf(tag);

				if (position > 0) {
					return true;

				}
				// Only the tool's own server is shown here, where the page has the camera bridge;
				// any other site opens in the browser.
				if (Uri.parse(CONST_URL_RESPONSE).getHost().equals(Uri.parse(url).getHost())) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}

			}

			return true;

		}

		@Override
		public void onLoadResource(WebView view, String url) {

			Log.i("webView", "onLoadresource->viewID:" + view.getId() + "->"
					+ url);

			super.onLoadResource(view, url);

		}

	}
	
	
	/**
	 * Logs a download's URL, disposition, MIME type and length, and collects them in a Bundle
	 * tagged ACTION=DM.
	 */
	public class HomeDownloadListener implements DownloadListener {

		private WebView webView = null;

		public HomeDownloadListener(WebView view) {

			this.webView = view;

		}

		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

			Log.i("webView", "onDownloadStart->viewID:" + webView.getId()
					+ "->" + url + "[contentDisposition]=" + contentDisposition
					+ "[mimetype]=" + mimetype + "[contentLength]"
					+ contentLength);

			Bundle b = new Bundle();

			b.putString("url", url);

			b.putString("contentDisposition", contentDisposition);

			b.putString("mimetype", mimetype);

			b.putLong("contentLength", contentLength);

			b.putString("ACTION", "DM");

			Log.i("startService", "start Download service");

		}

	}
	
	/**
	 * Enables JavaScript and script-opened windows, then registers JSInterface as "demo", the
	 * link-routing client and the download listener.
	 */
	private void initWebView(WebView mWebView, String url) {

		final WebSettings webSetting = mWebView.getSettings();
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webSetting.setJavaScriptEnabled(true);
		
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

		mWebView.addJavascriptInterface(new JSInterface(), "demo");
		mWebView.setWebViewClient(new HomeWebViewClient());
 		mWebView.setDownloadListener(new HomeDownloadListener(mWebView));

 
		mWebView.setOnKeyListener(new View.OnKeyListener() {

			
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Back steps through the WebView's history; with no history left, returning false
				// lets the activity handle the key.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)

				&& (keyCode == KeyEvent.KEYCODE_BACK)) {

					if (webView.canGoBack()) {

						webView.goBack();

						return true;

					}

				}
				return false;
			}

		});

	}
	
}
