/*
 * Offers seven medical insurance payment categories as buttons. A click launches Ylbx_Pay_Activity
 * with a TITLE and the matching AKA130 code; for example, the AKA130_14 button sends 定点药店购药 and
 * "14".
 */
package com.neusoft.hrssapp.mine.ylbx;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.neusoft.hrssapp.R;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

public class MineActivityYlbxGrzhzf extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_ylbx_zhzf);
		createTitle("医疗保险支付信息");
		init();
	}

	private void init() {
		// The buttons are local variables because nothing but their listeners is needed after
		// setup.
		Button AKA130_11, AKA130_12, AKA130_14, AKA130_16, AKA130_17, AKA130_18, AKA130_21;
		AKA130_11 = (Button) findViewById(R.id.AKA130_11);
		AKA130_12 = (Button) findViewById(R.id.AKA130_12);
		AKA130_14 = (Button) findViewById(R.id.AKA130_14);
		AKA130_16 = (Button) findViewById(R.id.AKA130_16);
		AKA130_17 = (Button) findViewById(R.id.AKA130_17);
		AKA130_18 = (Button) findViewById(R.id.AKA130_18);
		AKA130_21 = (Button) findViewById(R.id.AKA130_21);

		// All seven buttons share the one inherited onClickListener object, and onClickEvent tells
		// them apart by view id.
		AKA130_11.setOnClickListener(onClickListener);
		AKA130_12.setOnClickListener(onClickListener);
		AKA130_14.setOnClickListener(onClickListener);
		AKA130_16.setOnClickListener(onClickListener);
		AKA130_17.setOnClickListener(onClickListener);
		AKA130_18.setOnClickListener(onClickListener);
		AKA130_21.setOnClickListener(onClickListener);

	}

	@Override
	protected void onClickEvent(View v) {
		// A new bundle is made for each click, so no values carry over from an earlier choice.
		Bundle bundle = new Bundle();
		// An id outside the seven cases leaves the bundle empty, yet the launch below still runs.
		switch (v.getId()) {
		case R.id.AKA130_11:
			bundle.putString("TITLE", "普通门诊");
			bundle.putString("AKA130", "11");
			break;
		case R.id.AKA130_12:
			bundle.putString("TITLE", "特殊病门诊");
			bundle.putString("AKA130", "12");
			break;
		case R.id.AKA130_14:
			bundle.putString("TITLE", "定点药店购药");
			bundle.putString("AKA130", "14");
			break;
		case R.id.AKA130_16:
			bundle.putString("TITLE", "急诊抢救");
			bundle.putString("AKA130", "16");
			break;
		case R.id.AKA130_17:
			bundle.putString("TITLE", "门诊特殊检查");
			bundle.putString("AKA130", "17");
			break;
		case R.id.AKA130_18:
			bundle.putString("TITLE", "慢性病门诊");
			bundle.putString("AKA130", "18");
			break;
		case R.id.AKA130_21:
			bundle.putString("TITLE", " 普通住院");
			bundle.putString("AKA130", "21");
			break;
		}
		SimpleActivityLaunchManager.getInstance().lanunch(
				Ylbx_Pay_Activity.class, bundle);
	}
}
