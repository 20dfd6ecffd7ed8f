/*
 * Offers two consultation shortcuts: one button opens the phone dialer with a fixed hotline
 * number, the other opens the shared list screen set up for hot questions. Both buttons go through
 * the single onClick handler, which switches on the view id.
 */
package com.neusoft.hrssapp.mainpage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.home.PublicNormalListActivity;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

/**
 * 业务咨询热点
 */
public class HotspotActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton btn_tel;
	private ImageButton btn_hotspot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotspot);
		createTitle("业务咨询");
		initController();
	}

	private void initController() {
		btn_tel = (ImageButton) findViewById(R.id.tel);
		btn_tel.setOnClickListener(this);
		btn_hotspot = (ImageButton) findViewById(R.id.hotspot);
		btn_hotspot.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tel:
			String phoneNumber = "12333";
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + phoneNumber));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;

		case R.id.hotspot:
			Bundle bundle = new Bundle();
			// Uses the same listType and listTitle keys that InfoActivity1 passes when it opens
			// PublicNormalListActivity.
			bundle.putInt("listType", 14);
			bundle.putString("listTitle", "热点问题");
			SimpleActivityLaunchManager.getInstance().lanunch(
					PublicNormalListActivity.class, bundle);
			break;

		default:
			break;
		}
	}

}
