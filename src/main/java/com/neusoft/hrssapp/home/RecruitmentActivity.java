/*
 * Sets up two tabs under the "招考招聘" title. Each tab's content area is filled with a fragment:
 * EnployeementActivity in tab1 and ApplyForJobActivity in tab2.
 */
package com.neusoft.hrssapp.home;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.TabHost;

import com.neusoft.hrssapp.R;

import framework.utilBase.uiBase.BaseActivity;

public class RecruitmentActivity extends BaseActivity {

	private TabHost mTabHost;
	private String TAB1 = "招聘信息";
	private String TAB2 = "求职信息";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employeeandenter);
        createTitle("招考招聘");
		initView();
		startDelayLanuch(500, "initGetData");
	}

	public void initView() {
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// A TabHost found with findViewById needs setup() before any addTab call.
		mTabHost.setup();
		// 招聘信息
		mTabHost.addTab(mTabHost
				.newTabSpec("tab1")
				.setIndicator(TAB1,
						getResources()
								.getDrawable(R.drawable.icon_zp))
				.setContent(R.id.tab1));
		// The fragment is added into the same container that the tab shows as its content.
		EnployeementActivity enployee = new EnployeementActivity();
		FragmentManager enployeeManager = getFragmentManager();
		FragmentTransaction beginTrans = enployeeManager.beginTransaction();
		beginTrans.add(R.id.tab1, enployee);
		// Each add goes on the back stack, so the fragment manager can pop it later.
		beginTrans.addToBackStack(null);
		beginTrans.commit();

		// 求职信息
		mTabHost.addTab(mTabHost
				.newTabSpec("tab2")
				.setIndicator(TAB2,
						getResources()
								.getDrawable(R.drawable.icon_qz))
				.setContent(R.id.tab2));
		ApplyForJobActivity applyJob = new ApplyForJobActivity();
		FragmentManager applyManager = getFragmentManager();
		FragmentTransaction secondTrans = applyManager.beginTransaction();
		secondTrans.add(R.id.tab2, applyJob);
		secondTrans.addToBackStack(null);
		secondTrans.commit();
	}
}
