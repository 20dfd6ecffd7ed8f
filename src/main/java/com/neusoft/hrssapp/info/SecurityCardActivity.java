/*
 * Shows the social security card page by loading Constant.ssCardURL into the WebView of the shared
 * query layout, under its own title, with zoom enabled and text one step smaller.
 */
package com.neusoft.hrssapp.info;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.Constant;

import framework.utilBase.uiBase.BaseActivity;

@SuppressLint("SetJavaScriptEnabled")
public class SecurityCardActivity extends BaseActivity {
	WebView wView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_query);
		createTitle("社保卡");
		
		initView();
	}

	public void initView() {
		wView = (WebView) findViewById(R.id.webView);
		final WebSettings settings = wView.getSettings();

		settings.setSavePassword(false);// 不保存密码
		wView.requestFocus();

		// Starts zoomed out so a wide page fits the screen width.
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true); // 显示放大缩小
		settings.setSupportZoom(true); // 支持缩放
		settings.setTextSize(WebSettings.TextSize.SMALLER); // 文字尺寸

		wView.loadUrl(Constant.ssCardURL);
	}

}
