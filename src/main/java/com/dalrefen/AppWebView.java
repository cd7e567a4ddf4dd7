package com.dalrefen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Vector;

public class AppWebView extends Activity {
	/**
	 * Static reference to the most recently created instance; onKeyDown passes it to the network
	 * check.
	 */
	public static AppWebView appWebView;// 当前页面实例   
	public String weburl;// 要显示的页面   
	public WebView webView;// 网络视图   
	public ProgressBar proressbar;// 进度条   
	public String downurl;
	public WebSettings websettings;// web config类   
	public String j;
	/**
	 * Static, so it outlives a single instance; read by onKeyDown and cleared there after one jump
	 * back to savedUrl.
	 */
	public static boolean isInstalled = false;// 应用是否已安装
	
		
	String adpackage;// 待加载页面的应用包名
	String currentAdid;// 当前广告id
	String currentAdtype;//当前广告类型
	
	String appid;
    String udid;
    String contrycode;
    String languagecode;
   
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		appWebView = this;
		// The intent must carry extras with an "adtype" string; without it the equals calls below
		// throw.
		Bundle bundle = getIntent().getExtras();
		currentAdtype = bundle.getString("adtype");
		if (currentAdtype.equals(MetaDataConfig.TYPE_BANNER_STR)) {
		   // Both branches read the same keys and differ only in the preferences file name;
		   // missing keys give empty strings.
		   SharedPreferences sharedPreferences =this.getSharedPreferences("banner", Context.MODE_PRIVATE);
		   weburl = sharedPreferences.getString("weburl", "");
		   udid = sharedPreferences.getString("udid", "");
		   appid = sharedPreferences.getString("appid", "");
		   contrycode = sharedPreferences.getString("contrycode", "");
		   languagecode = sharedPreferences.getString("languagecode", "");
		}
		if (currentAdtype.equals(MetaDataConfig.TYPE_OFFER_STR)) {
			   SharedPreferences sharedPreferences =this.getSharedPreferences("offer", Context.MODE_PRIVATE);
			   weburl = sharedPreferences.getString("weburl", "");
			   udid = sharedPreferences.getString("udid", "");
			   appid = sharedPreferences.getString("appid", "");
			   contrycode = sharedPreferences.getString("contrycode", "");
			   languagecode = sharedPreferences.getString("languagecode", "");
			}
		
		// 由于点击跳转到其它页面后，点击返回按钮需要返回到跳转之前的页面。所以刚刚打开本页面的时候需要保存跳转前的页面
		// 如果当前页是offer，则保存现在跳转前的页面，以便以后返回
		if (currentAdtype.equals(MetaDataConfig.TYPE_OFFER_STR)) {
			// Only offers keep the entry URL; status 0 lets the back key return to it, status 1
			// means plain history navigation.
			savedUrl = weburl;
			status = 0;
		} else {
			status = 1;
		}
		
		RelativeLayout relativeLayout = new RelativeLayout(this);
		webView = new WebView(this);
		proressbar = new ProgressBar(this);
		proressbar.setEnabled(true);
		proressbar.setVisibility(View.VISIBLE);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		relativeLayout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams webView_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		RelativeLayout.LayoutParams progress_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		progress_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		relativeLayout.addView(webView, webView_params);
		relativeLayout.addView(proressbar, progress_params);
		layout.addView(relativeLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		// JavaScript is turned on before the first load so the ad page's scripts run.
		websettings = webView.getSettings();
		websettings.setJavaScriptEnabled(true);		
		AppLog.e("webview onCreate", "webview onCreate");
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setContentView(layout);
		
		// The client is set before loadUrl so the first page's start and finish already toggle the
		// spinner.
		webView.setWebViewClient(new AppWebViewClient(this));	
		Toast.makeText(this, "加载中,请稍候...", Toast.LENGTH_SHORT).show();
				
		// 加载页面
		webView.loadUrl(weburl);
		// downLoadTasks is initialised with the object, before onCreate runs, so the listener gets
		// a non-null queue even though the field is declared below.
		webView.setDownloadListener(new AppDownloadListener(this,downLoadTasks));
	}

	// 下载队列
	Vector<String> downLoadTasks = new Vector<String>();

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is only consumed while the WebView has history; otherwise the activity's default
		// handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			// Example: on an offer (status 0) after isInstalled turned true, the first back with
			// network reloads savedUrl and clears the flag, so the next back walks history again;
			// without network it falls back to goBack.
			if (status==0 && isInstalled) {
				if ( MetaDataConfig.isNetworkAvailable(appWebView) ) {
			     webView.loadUrl(savedUrl);
			     isInstalled = false;// 重置此变量，不能再次跳转
			} else {
				 webView.goBack();
			}
			} else {
				webView.goBack();
			}
			
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	/**
	 * Stays -1 until onCreate sets it to 0 for offers or 1 otherwise.
	 */
	int status=-1;// 控制跳转到历史页面  状态 0 跳到首页  1 返回历史页面
	String savedUrl = "";

	
}
