/*
 * Displays one notice as a web page inside the screen's WebView. onCreate reads the page address
 * from the launching intent and sets the title, then requests a delayed callback tagged getData;
 * delayRunAction answers that tag by configuring the WebView and loading the address.
 */
package com.neusoft.hrssapp.mainpage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.neusoft.hrssapp.R;

import framework.utilBase.uiBase.BaseActivity;

@SuppressLint("SetJavaScriptEnabled")
public class GonggaoActivity extends BaseActivity{
	String contentUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gonggao);
		Intent mIntent = getIntent();
		Bundle mBundle = mIntent.getBundleExtra("parameterBundle");
		// The launcher must pass a parameterBundle extra holding contentUrl; without that bundle
		// this line throws.
		contentUrl = mBundle.getString("contentUrl");
		createTitle("公告详情");
		startDelayLanuch(100, "getData");
	}
	@Override
	protected void delayRunAction(String tag) {
		// Only the getData tag posted in onCreate triggers loading; any other tag is ignored.
		if (tag.equals("getData")) {
			WebView wView = (WebView) findViewById(R.id.gonggao);
			WebSettings wSet = wView.getSettings();
			wSet.setJavaScriptEnabled(true);  //支持js
			wSet.setSupportZoom(true);  //设置是否支持变焦
			wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			wSet.setLoadWithOverviewMode(true);  
			wSet.setSavePassword(false);
			// Removes bridge objects that some older WebView versions inject by default, since
			// JavaScript is turned on above.
			wView.removeJavascriptInterface("searchBoxJavaBridge_");
			wView.removeJavascriptInterface("accessibility");
			wView.removeJavascriptInterface("accessibilityTraversal");
			wSet.setBuiltInZoomControls(true);//是否支持手势缩放
			wSet.setSupportZoom(true);//是否支持缩放
			wSet.setTextSize(WebSettings.TextSize.SMALLER);
			wView.loadUrl(contentUrl);
		}
		
	}
}
