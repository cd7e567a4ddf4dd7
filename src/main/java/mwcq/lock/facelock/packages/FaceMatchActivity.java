/*
 * Captures a camera photo, shows it, saves it as a 640x480 JPEG under external storage and hands
 * that file's location to a TitleTask together with a web view. The camera button and the page's
 * JavaScript bridge start the same capture request with code Common.VIEW_DIALOG; onActivityResult
 * decodes the result into the photo field, which the upload button requires to be non-null. The
 * image view and the web view swap visibility: capture shows the image, upload shows the page.
 */
package mwcq.lock.facelock.packages;

import android.annotation.SuppressLint;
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

public class FaceMatchActivity extends Activity {
	
	private final String _TAG = "FaceMatchActivity";

	private TextView txtTitle;
	private ImageView imageView;
	private WebView webView = null;

	/**
	 * Created in onCreateDialog and dismissed when a page finishes or fails; it stays null until
	 * then.
	 */
	private ProgressDialog dialog = null;
	private ProgressBar progressBar;

	/**
	 * Holds the last captured bitmap; null means there is nothing to upload.
	 */
	private Bitmap photo = null;

	/**
	 * Serves both as the upload target and as the only host allowed to load inside the web view.
	 */
	private String CONST_URL_RESPONSE = "http://203.0.113.12:8080/facedetecthtml5.php";
	private Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.name_cp_split);

		imageView = (ImageView) this.findViewById(R.id.imageView1);
		progressBar = (ProgressBar) this.findViewById(R.id.downloadbar);
		webView = (WebView) this.findViewById(R.id.webView);
		context = this;

		Button btnCamera = (Button) this.findViewById(R.id.btnCamera);
		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The image view is cleared before the bitmap is recycled, because drawing a
				// recycled bitmap throws.
				imageView.setImageBitmap(null);
				imageView.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);

				destoryBimap();
				// The camera only starts when external storage is mounted, since the photo is
				// later written there.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, Common.VIEW_DIALOG);
				} else {
					Toast.makeText(context, "ll", Toast.LENGTH_LONG).show();
				}
			}
		});

		Button btnUpload = (Button) this.findViewById(R.id.btnUpload);
		btnUpload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// With no photo the click does nothing.
				if (photo != null) {
					imageView.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);

					Toast.makeText(context, "\ufffd\ufffd\u02bc\ufffd\u03f4\ufffd", Toast.LENGTH_LONG).show();
					// url(上传文件URL),
					// path(文件路径),filename(文件名称), paramsname1(第一个参数名称),
					// data1(第一个参数内容)... paramsname2(第二个参数名称), data2(第二个参数内容)...
					// contentType1(文件类容类型1)contentType2(文件类容类型2)

					String savePath = Environment
							.getExternalStorageDirectory()+"/temple";
					// Directory and name must match what saveBitmap writes.
					String filename = "match.jpg";
					
					Map<String, String> params = new HashMap<String, String>();
					params.put("similar", "0.8");
					params.put("num", "10");
					
					
					TitleTask task = new TitleTask(webView);
					// The array carries the target URL, the directory and file name written by
					// saveBitmap, the field name "faceimg" and the JPEG content type.
					task.execute(new String[] { CONST_URL_RESPONSE, savePath, filename, "faceimg", "image/jpeg" });
				}
			}
		});

		initWebView(webView, CONST_URL_RESPONSE);
	}

	/**
	 * 回收当前图片
	 */
	private void destoryBimap() {
		// The already-recycled check avoids a second recycle, and setting the field to null makes
		// the upload button ignore clicks until a new capture.
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
		}
	}

	/**
	 * 将图片以JPEG格式保存到temple/match.jpg
	 */
	private void saveBitmap(Bitmap bitmap) {
		// Compresses at full quality into memory first, then creates the temple directory with a
		// single mkdir and replaces match.jpg. Any failure is only printed, so the caller cannot
		// tell whether the file was written.
		ByteArrayOutputStream baos = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] bytes = baos.toByteArray();

			// 建立temple目录
			String savePath = Environment.getExternalStorageDirectory()+"/temple";
			File destDir = new File(savePath);
			if (!destDir.exists()) {
				destDir.mkdir();
			}

			// 建立temple目录下文件
			File fileName = new File(savePath, "match.jpg");
			// Removing the old file first means each capture replaces match.jpg.
			fileName.delete();
			if (!fileName.exists()) {
				fileName.createNewFile();
			}

			// 保存图片内容
			fos = new FileOutputStream(fileName);
			bos = new BufferedOutputStream(fos);
			bos.write(bytes);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code is checked; a null data Intent, as from a cancelled capture,
		// leaves the photo field unchanged.
		switch (requestCode) {
		case Common.VIEW_DIALOG:
			if (data != null) {
				Uri uri = data.getData();
				if (uri == null) {
					Log.i(_TAG, "null path" );
				} else {
					Log.i(_TAG, uri.toString() );
				}

				// 解析图片
				if (uri != null) {
					// decodeFile only reads a filesystem path, so a content URI yields null and
					// falls through to the "data" extra below.
					photo = BitmapFactory.decodeFile(uri.getPath());
				}

				// 处理没有图片的情况
				if (photo == null) {
					// The "data" extra is used when no file decoded; with neither source the
					// method shows a message and returns before scaling or saving.
					Bundle extra = data.getExtras();
					if (extra != null && extra.get("data") != null) {
						Toast.makeText(context, "\ufffd\u0279\ufffd", Toast.LENGTH_LONG).show();
						photo = (Bitmap) extra.get("data");
					} else {
						Toast.makeText(context, "\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
						return;
					}
				}

				// 设置图片大小
				photo = Bitmap.createScaledBitmap(photo, 640, 480,
						true);

				// 显示图片
				imageView.setImageBitmap(photo);
				// The saved copy is the one stretched to 640x480 regardless of aspect ratio, so
				// the uploaded file matches what is shown.
				saveBitmap(photo);
			}
			break;
		}
		// super is called for every request code, including the camera one.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// One dialog is built whatever the id and kept in the field so the web view client can
		// dismiss it.
		dialog = new ProgressDialog(FaceMatchActivity.this);
		dialog.setIndeterminate(true);
		dialog.setMessage("\ufffd\ufffd\ufffd\u06bc\ufffd\ufffd\u0623\ufffd\ufffd\ufffd\ufffd\u053a\ufffd");
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * 初始化WebView的设置与监听
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void initWebView(final WebView webView, String defaultUrl) {
		WebSettings webSetting = webView.getSettings();
		/* Prevent the webview scrollbar from grew */
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		/* default encoding */
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		/* Enalbe JavaScript at webview */
		webSetting.setJavaScriptEnabled(true);
		/* Javascript : open other tab */
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		/* addJavascriptInterface y:接口名称，x语法，在网页中可以用window.接口名调用此处实现的方法; */
		webView.addJavascriptInterface(new JSInterface(), "demo");// webView与JS交互

		// Page loads, finishes and errors go through HomeWebViewClient.
		webView.setWebViewClient(new HomeWebViewClient());
		/* 一个监听类，在webView中点击下载链接时须要处理 */
		webView.setDownloadListener(new HomeDownloadListener(webView));

		/* 內容如要可回上頁，在下面程式段中做限制 */
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is handled, so one back press goes back one page; with no
				// history it returns false and the activity handles the key.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (KeyEvent.KEYCODE_BACK == keyCode && webView.canGoBack()) {
						// 假如回上頁的按鈕被按下：
						webView.goBack();
						return true;
					}
				}
				return false;
			}
		});

	}

	// JavaScript调用此类
	public final class JSInterface {
		/** 相机 **/
		@JavascriptInterface
		public boolean startCamera() {
			// Called from page JavaScript through the "demo" bridge; the return value tells the
			// page whether the camera started. Unlike the button, it neither clears the image view
			// nor recycles the previous photo.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, Common.VIEW_DIALOG);
				return true;
			} else {
				Toast.makeText(context, "\ufffd\ufffd\ufffd\ufffd\ufffd\u6d22\ufffd\ufffd.", Toast.LENGTH_LONG).show();
				return false;
			}
		}
	}

	public class HomeWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("WebViewClient", "shouldOverrideUrlLoading:" + url);
			// Only the tool's own server is shown here, where the page has the camera bridge;
			// any other site opens in the browser.
			if (Uri.parse(CONST_URL_RESPONSE).getHost().equals(Uri.parse(url).getHost())) {
				// Hosts are compared exactly, so a subdomain, or a link whose getHost() is null,
				// goes to the else branch.
				view.loadUrl(url);
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			// True in both branches, so the web view never navigates on its own; same-host pages
			// are loaded explicitly.
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			Log.i("webView", "onLoadresource->viewID:" + view.getId() + "->"
					+ url);
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i("webView", "onPageFinished->viewID:" + view.getId() + "->"
					+ url);
			// The null check covers pages that finish before any dialog was created.
			if (dialog != null)
				dialog.dismiss();
			super.onPageFinished(view, url);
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
			/* 加载一般错误 */
			Log.i("webView", "onReceivedError->viewID:" + view.getId() + "->"
					+ failingUrl);
			// A failed load also dismisses the dialog, so it does not stay on screen when the page
			// never finishes.
			if (dialog != null)
				dialog.dismiss();
		}

	}

	public class HomeWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Log.i("FaceMatchActivity", "progress:"+newProgress);
			FaceMatchActivity.this.setTitle("loading,please waiting."
					+ newProgress + "%.");
			// Activity progress runs 0 to 10000, hence the factor: 45 percent becomes 4500.
			FaceMatchActivity.this.setProgress(newProgress * 100);
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * @ClassName: HomeDownloadListener
	 * @Description: 当WebView中点击下载时记录下载信息
	 */
	public class HomeDownloadListener implements DownloadListener {
		private WebView webView = null;

		/**
		 * @param webView
		 */
		public HomeDownloadListener(WebView webView) {
			super();
			this.webView = webView;
		}

		/**
		 * Only logs the download details; nothing in this method fetches the file.
		 */
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Log.i("webView", "onDownloadStart->viewID:" + webView.getId()
					+ "->" + url + "[contentDisposition]=" + contentDisposition
					+ "[mimetype]=" + mimetype + "[contentLength]"
					+ contentLength);
			Log.i("startService", "start Download service");
		}
	}

}
