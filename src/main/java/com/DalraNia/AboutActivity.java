/*
 * Shows a web page in a WebView under a titled header whose left button goes back. The caller may
 * pass "title" and "url" extras. A missing title falls back to a fixed one, and a missing url
 * falls back to the "AboutUrl" value from App. LoadUrl configures the WebView and keeps link
 * navigation inside it. It also hides the view while a page loads or after an error and shows it
 * again when loading finishes.
 */
package com.DalraNia;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import helper.StringUtils;

import pub.App;

public class AboutActivity extends Activity implements OnClickListener {

	private WebView webView;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_layout);
		webView = (WebView) findViewById(R.id.webview);
		findViewById(R.id.titleleft).setOnClickListener(this);
		title = (TextView) findViewById(R.id.titletext);
		String t = getIntent().getStringExtra("title");
		if (!StringUtils.isEmpty(t)) {
			title.setText(t);
		} else {
			title.setText("关于我们");
		}
		String url = getIntent().getStringExtra("url");
		if (StringUtils.isEmpty(url)) {
			// Fallback address comes from the app's stored settings.
			url = App.getValueOfStr("AboutUrl");
		}
		try {
			// Any exception from loading is only printed; the activity stays open.
			LoadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the installed package's versionName, or an empty string if the lookup throws.
	 */
	public String getVersonInfo() {
		PackageInfo packageInfo = null;
		String s = "";
		try {
			packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			s = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleleft:
			super.onBackPressed();
			break;
		default:
			break;
		}
	}

	protected void LoadUrl(String url) {
		Log.e("Url=", "------------UTL-------" + url);
		// Wide viewport, zoom support and single-column layout fit pages to the screen width.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		// 设置此属性，可任意比例缩放。
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultZoom(ZoomDensity.FAR);
		webView.getSettings().setLayoutAlgorithm(
				LayoutAlgorithm.SINGLE_COLUMN);
		// A cached copy is used whenever one exists, and the network only when nothing is cached.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Hidden while loading so no partly drawn page shows; onPageFinished makes it
				// visible again.
				webView.setVisibility(View.GONE);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this same view and returning true keeps navigation inside
				// the WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Stays hidden after an error until a later page finishes loading.
				webView.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		webView.loadUrl(url);
	}
}
