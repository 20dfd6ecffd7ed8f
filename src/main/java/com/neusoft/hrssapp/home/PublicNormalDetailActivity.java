/*
 * Shows one news item in a WebView. onCreate reads the serialized map under "detailData" from the
 * "parameterBundle" extra and loads its "NewsContentURL" with JavaScript enabled. The night and
 * day buttons then call load_night() and load_day() inside the loaded page.
 */
package com.neusoft.hrssapp.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.neusoft.hrssapp.R;

import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;

public class PublicNormalDetailActivity extends BaseActivity {

	private int fontSize = 1;

	private WebSettings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy_detail);

		// The cast expects a HashMap; PublicNormalListActivity passes one of its list rows here.
		HashMap<String, Object> detailMap = (HashMap<String, Object>) getIntent().getBundleExtra("parameterBundle")
				.getSerializable("detailData");

		String url = (String) detailMap.get("NewsContentURL");
		String title = (String) detailMap.get("NewsTitle");

		createTitle("详情");

		ctrlInit(url, title);

		Button night = (Button) findViewById(R.id.night);
		night.setOnClickListener(onClickListener);

		Button day = (Button) findViewById(R.id.day);
		day.setOnClickListener(onClickListener);
	}

	@Override
	protected void onClickEvent(View v) {
		super.onClickEvent(v);
		WebView webView = (WebView) findViewById(R.id.webView2);

		switch (v.getId()) {
		case R.id.night:
			// These calls have an effect only if the loaded page defines these functions, which is
			// why JavaScript is turned on in ctrlInit.
			webView.loadUrl("javascript:load_night()");
			break;
		case R.id.day:
			webView.loadUrl("javascript:load_day()");
			break;
		default:
			break;
		}

	}

	private void ctrlInit(String url, String title) {

		WebView wView = (WebView) findViewById(R.id.webView2);
		WebSettings settings = wView.getSettings();
		settings.setSavePassword(false);
		settings.setJavaScriptEnabled(true);
		// Single-column layout together with overview mode fits the page to the screen width,
		// while zoom controls let the reader enlarge it.
		wView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wView.getSettings().setLoadWithOverviewMode(true);
		wView.getSettings().setBuiltInZoomControls(true);
		wView.getSettings().setSupportZoom(true);
		wView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
		wView.loadUrl(url);

	}

}
