/*
 * Shows the page named by the "url" extra in a WebView, finding its layout and view ids by name at
 * run time rather than through generated resource constants.
 */
package cn.solratra.update.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 显示 url 参数指定的网页
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("show_web_page", "layout", getPackageName()));
		WebView webView = (WebView) findViewById(getResources().getIdentifier("webView", "id", getPackageName()));
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
