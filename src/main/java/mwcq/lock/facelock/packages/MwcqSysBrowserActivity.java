/*
 * Opens the URL from the "strurl" extra full screen in a WebView with JavaScript, file access,
 * plugins, zoom and app cache enabled, and lets Back walk its history. Its client claims every
 * link, so tapped links do not navigate within it. It also holds helpers that mail an address cut
 * from a link, dial a number through TelephonyManager's getITelephony via reflection, and parse a
 * key/id/name/mobile record out of a link into an intent extra set.
 */
package mwcq.lock.facelock.packages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;

import mwcq.lock.facelock.R;

public class MwcqSysBrowserActivity extends Activity {
	private LinearLayout mProcessBar;
	private WebView mWebView;
	/**
	 * These are markers for doRecordVideo, where each field starts with its key and ends at the
	 * next semicolon.
	 */
	public final static String K_K_BEGIN = "k=";
	public final static String K_ID_BEGIN = "id=";
	public final static String K_NAME_BEGIN = "name=";
	public final static String K_MOBILE_BEGIN = "mobile=";
	public final static String K_END = ";";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mwcq_watchlive);
		Intent intent = getIntent();
		
		// getExtras() must be non-null, so a launch without extras throws here; a missing strurl
		// just leaves the WebView empty.
		String strUrl = intent.getExtras().getString("strurl");
		mWebView = (WebView) findViewById(R.id.WatchLiveWebView);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setPluginsEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setAppCacheEnabled(true);

		mWebView.setWebViewClient(new WebViewClient() {
			// Return true if the host application wants to leave the current
			// WebView and handle the url itself, otherwise return false.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL means a tapped link is neither loaded here nor
				// handed to another app.
				return true;
			}
		});
		if (strUrl != null) {
			mWebView.loadUrl(strUrl);
		}
	}

	protected void SendMail(String strmail) {
		String sto = strmail.substring(7);
		Intent testintent = new Intent(android.content.Intent.ACTION_SEND);
		String[] tos = { sto };// 电子邮件地址
		testintent.putExtra(Intent.EXTRA_EMAIL, tos);
		testintent.setType("message/rfc822");
		startActivity(Intent.createChooser(testintent, "发送"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Looks up getITelephony through reflection and calls dial on the object it returns. If the
	 * first lookup fails, getITelephonyMethod stays null and the invoke below throws a
	 * NullPointerException, which none of the catches handle.
	 */
	private void dial(String mobile) {
		Class<TelephonyManager> c = TelephonyManager.class;
		Method getITelephonyMethod = null;
		try {
			getITelephonyMethod = c.getDeclaredMethod("getITelephony",
					(Class[]) null);
			getITelephonyMethod.setAccessible(true);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		try {
			TelephonyManager tManager = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			Object iTelephony = getITelephonyMethod.invoke(tManager,
					(Object[]) null);
			Method dial = iTelephony.getClass().getDeclaredMethod("dial",
					String.class);
			dial.invoke(iTelephony, mobile);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Skips five characters, then reads k, id, name and mobile in that fixed order, each from
	 * after its key to the next semicolon, cutting off the consumed part each time. For example,
	 * "k=7;id=2;name=A%20B;mobile=555;" gives key 7, id 2, name "A B" after decoding, and mobile
	 * 555. A missing semicolon makes indexOf return -1, and substring throws.
	 */
	private void doRecordVideo(String url) {
		String strData = url.substring(5);
		String strId = "";
		String strMobile = "";
		String strName = "";
		String strKey = "";

		int nPos_Begin = strData.indexOf(K_K_BEGIN);
		int nPos_End = strData.indexOf(K_END);
		strKey = strData.substring(nPos_Begin + K_K_BEGIN.length(), nPos_End);
		System.out.println(strKey);
		strData = strData.substring(nPos_End + K_END.length());

		nPos_Begin = strData.indexOf(K_ID_BEGIN);
		nPos_End = strData.indexOf(K_END);
		strId = strData.substring(nPos_Begin + K_ID_BEGIN.length(), nPos_End);
		System.out.println(strId);
		strData = strData.substring(nPos_End + K_END.length());

		nPos_Begin = strData.indexOf(K_NAME_BEGIN);
		nPos_End = strData.indexOf(K_END);
		strName = strData
				.substring(nPos_Begin + K_NAME_BEGIN.length(), nPos_End);
		System.out.println(strName);
		strData = strData.substring(nPos_End + K_END.length());

		nPos_Begin = strData.indexOf(K_MOBILE_BEGIN);
		nPos_End = strData.indexOf(K_END);
		strMobile = strData.substring(nPos_Begin + K_MOBILE_BEGIN.length(),
				nPos_End);
		System.out.println(strMobile);
		String utf8Name = null;
		try {
			// Only the name is URL-decoded; if decoding fails, utf8Name stays null and is put into
			// the intent as null.
			utf8Name = URLDecoder.decode(strName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent itent = new Intent();
		itent.putExtra("mobile", strMobile);
		itent.putExtra("name", utf8Name);
		startActivity(itent);
	}

}
