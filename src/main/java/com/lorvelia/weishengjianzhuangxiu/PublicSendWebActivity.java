/*
 * Generic web page screen: the title text and the page address come from the launching Intent's
 * "title" and "url" extras, and the page loads in an in-app WebView with JavaScript on.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.utile.ScreenSwitch;
import com.umeng.analytics.MobclickAgent;

public class PublicSendWebActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publicweb);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("title"));
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
		// handing it to another app.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		ScreenSwitch.finish(this);
	}

	/**
	 * The back key closes the screen; it does not step back through the WebView's history.
	 */
	@Override
	public void onBackPressed() {
		ScreenSwitch.finish(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
