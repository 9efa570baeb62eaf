/*
 * Activity that only shows a web page: onCreate inflates exitadlayout, enables JavaScript, hides
 * both scrollbars on its WebView and loads a fixed URL. Any exception during setup is caught and
 * ignored.
 */
package com.ralvatro.Ascrecorder;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class ExitActivityAds extends Activity {

	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		try {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.exitadlayout);
			webView = (WebView) findViewById(R.id.webViewExitAd); 
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
			String URLEXIT = "https://ad.leadboltads.net/show_app_wall?section_id=YOUR_SECTION_ID";			
			webView.loadUrl(URLEXIT);
		} catch (Exception e) {
			
		}
		
		
	}
	

}
