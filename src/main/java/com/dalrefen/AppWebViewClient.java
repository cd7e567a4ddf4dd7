package com.dalrefen;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AppWebViewClient extends WebViewClient {
	final AppWebView appWebView;

	AppWebViewClient(AppWebView appWebView) {
		this.appWebView = appWebView;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Replaces the failed page with inline HTML, white text on black, with an empty base URL.
		view
				.loadDataWithBaseURL("",
						"<html><body bgcolor=\"000000\" align=\"center\"><br/><font color=\"ffffff\">网络链接失败，请检查网络。</font><br/></body></html>",
						"text/html", "utf-8", "");
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		appWebView.proressbar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		appWebView.proressbar.setVisibility(View.GONE);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String overrideurl) {
		boolean isStartsWithLoad = false;
		AppLog.e("webview client", "webview client");
		// Only the prefix check uses the trimmed string; the substrings below work on the raw URL,
		// which must contain a semicolon.
		isStartsWithLoad = overrideurl.trim().startsWith("load://");

		if (isStartsWithLoad) {
			AppLog.e("", "isStartsWithLoad=" + isStartsWithLoad);
		
			String temp = overrideurl.substring(0,overrideurl.indexOf(";"));	
			appWebView.adpackage = temp;
								
			// 广告id
			String tempid = overrideurl.substring(overrideurl.indexOf(";")+1);
		    // With no "&d=" indexOf is -1, so adindex is 2 and the id is tempid from its third
		    // character on.
		    int adindex = tempid.indexOf("&d=")+3;
		    temp = tempid.substring(adindex);
		    
		    
			appWebView.currentAdid = temp;
			
			AppLog.e("loginfo ", ">>>>>>>>>>>>>>>>>>>the ad id  is "+appWebView.currentAdid);
		
			
			// 实质加载
			overrideurl = tempid;
			view.loadUrl(overrideurl);
			
			return true;
		}

		return false;
	}
}
