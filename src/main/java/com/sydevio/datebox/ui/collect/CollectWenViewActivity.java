/*
 * Shows a web page for a Banner passed in the intent. onCreate reads the Banner, puts its title in
 * a centred custom action-bar view, and loads its url into a WebView with JavaScript enabled. The
 * Banner has to be read before setUpActionBar runs, since the title comes from it. The home icon
 * closes the screen.
 */
package com.sydevio.datebox.ui.collect;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sydevio.datebox.R;
import com.sydevio.datebox.entity.Banner;
import com.sydevio.datebox.ui.base.BaseActionBarActivity;

/**
 * Opens the url of the banner handed over in the "topurl" extra.
 */
public class CollectWenViewActivity extends BaseActionBarActivity {

	private WebView mWebView;
	private Banner mBanner;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_webview);
		// The extra must hold a Banner, because getTitle and getUrl are later called on it without
		// a null check.
		mBanner = (Banner) getIntent().getSerializableExtra("topurl");
		setUpActionBar();
		mWebView = (WebView) findViewById(R.id.collect_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes clicked links load inside this WebView rather than being
		// passed to another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(mBanner.getUrl());
	}

	private void setUpActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setIcon(R.drawable.ic_action_back);
		actionBar.setHomeButtonEnabled(true);
		TextView titleTv = (TextView) getLayoutInflater().inflate(R.layout.custom_title_text, null);
		titleTv.setText(mBanner.getTitle());
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		actionBar.setCustomView(titleTv, lp);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
