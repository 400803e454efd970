/*
 * Opens one address in a WebView under a title bar, with a progress bar that appears while a page
 * loads. The title, address and resource name come from extras, each defaulting to an empty
 * string. Links inside the page stay in this WebView, the back key walks the page history before
 * closing the screen, and the WebView is destroyed with the activity.
 */
package com.campus.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mx.torvazo.ngt.R;

/**
 * 网页浏览：标题栏 + WebView。
 * extras: "title" 标题, "url" 地址；资源浏览时另有 "restitle" 资源名
 */
public class WebviewActivity extends Activity implements View.OnClickListener {
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private TextView mTitleView;
	private String mUrl = "";
	private String mTitle = "";
	private String mResTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);

		// Each missing extra becomes an empty string, so the title choice below can test the
		// length directly.
		mUrl = getExtra("url");
		mTitle = getExtra("title");
		mResTitle = getExtra("restitle");

		mTitleView = (TextView) findViewById(R.id.tv_title);
		// 资源浏览没有单独标题时显示资源名
		mTitleView.setText(mTitle.length() > 0 ? mTitle : mResTitle);
		findViewById(R.id.back).setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.web_progress);

		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		// With the wide viewport, pages start zoomed out to fit the screen width.
		settings.setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 页面内的链接仍在本界面打开
				view.loadUrl(url);
				// Returning true tells WebView the load has been handled here.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Sets the bar's progress, while onPageStarted and onPageFinished control whether
				// it is visible.
				mProgressBar.setProgress(newProgress);
			}
		});
		mWebView.loadUrl(mUrl);
	}

	private String getExtra(String key) {
		String value = getIntent().getStringExtra(key);
		return value == null ? "" : value;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页内后退
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		// With no page history left, the key falls through to the default back handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed when the screen closes and must not be used after this.
		mWebView.destroy();
		super.onDestroy();
	}
}
