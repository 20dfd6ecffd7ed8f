/*
 * Loads Constant.jycyURL into a zoomable WebView. The load runs from the delayed action scheduled
 * in onCreate, and only if there is an active network with the background-data setting on.
 * Otherwise it shows a toast and calls pop().
 */
package com.neusoft.hrssapp.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.Constant;

import framework.utilBase.uiBase.BaseActivity;

/**
 * 就业创业
 *
 */

@SuppressLint("SetJavaScriptEnabled")
public class EmployeeAndEnterpriseActivity extends BaseActivity {
    /**
     * Assigned only when the network check passes; it stays null on the pop() path.
     */
    WebView wView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jycy_webview);
		createTitle("就业创业");
		
		startDelayLanuch(500, "initGetData");
	}

	@Override
	protected void delayRunAction(String tag) {
		// The tag is ignored, so any delayed action runs the network check and page load.
		initView();
	}

	public void initView() {
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);   
		NetworkInfo   info   =   cwjManager.getActiveNetworkInfo();   
		if (info != null && cwjManager.getBackgroundDataSetting()) {
		wView = (WebView) findViewById(R.id.webView);
		
		WebSettings setting = wView.getSettings(); 
		
		setting.setSavePassword(false);
		// These named JavaScript interfaces are removed before JavaScript is switched on and the
		// page is loaded.
		wView.removeJavascriptInterface("searchBoxJavaBridge_");  
		wView.removeJavascriptInterface("accessibility");  
		wView.removeJavascriptInterface("accessibilityTraversal");  
		wView.requestFocus();
		//页面内容缩放至适合webview的大小  
		setting.setLoadWithOverviewMode(true);  
		setting.setUseWideViewPort(true);  
		//使用内置的缩放机制  
		setting.setBuiltInZoomControls(true);  
		//支持缩放    
		setting.setSupportZoom(true);         
		setting.setTextSize(WebSettings.TextSize.SMALLER);
		
		setting.setJavaScriptEnabled(true);
		wView.loadUrl(Constant.jycyURL);
		
		}else{
		Toast.makeText(this, "很抱歉,请求被取消,可能原因是超时或网络错误,请检查网络连接~", Toast.LENGTH_LONG).show();
			pop();
		}
	}
}
