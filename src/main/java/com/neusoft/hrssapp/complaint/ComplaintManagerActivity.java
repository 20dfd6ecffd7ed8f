/*
 * Menu screen with two buttons: one launches ComplaintActivity to register a complaint, the other
 * ComplaintQueryActivity, both through the shared launch manager with no arguments.
 */
package com.neusoft.hrssapp.complaint;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.neusoft.hrssapp.R;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

public class ComplaintManagerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint_manag);

		createTitle("劳动保障维权");
		initView();
	}

	@Override
	public void setActivityId(String id) {
		activityId = id;
	}

	public void initView() {
		Button complaint_reg_btn = (Button) findViewById(R.id.complaint_reg_btn);
		complaint_reg_btn.setOnClickListener(onClickListener);

		Button complaint_query_btn = (Button) findViewById(R.id.complaint_query_btn);
		complaint_query_btn.setOnClickListener(onClickListener);
	}

	@Override
	protected void onClickEvent(View v) {
		// Branches on the clicked view's id; ids without a case do nothing.
		switch (v.getId()) {
		case R.id.complaint_reg_btn:
			SimpleActivityLaunchManager.getInstance().lanunch(
					ComplaintActivity.class, null);
			break;
		case R.id.complaint_query_btn:
			SimpleActivityLaunchManager.getInstance().lanunch(
					ComplaintQueryActivity.class, null);
			break;
		}
	}
}
