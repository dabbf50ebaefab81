package com.albetia.hhbaseutils.ui;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albetia.hhbaseutils.config.UiConfig;

/**
 * Data page that shows web content.
 */
public abstract class HHBaseWebViewActivity extends BaseDataActivity {

	/** Sets the WebView up (JavaScript, DOM storage, links open in it) and loads {@code url}. */
	@SuppressLint("SetJavaScriptEnabled")
	public void loadWebViewUrl(WebView webView, String url) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setBackgroundColor(UiConfig.Settings.webViewBackgroundColor);
		webView.loadUrl(url);
	}
}
