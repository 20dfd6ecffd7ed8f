/*
 * Shows the about screen with a title and the installed app's versionName from the package
 * manager; if the package lookup fails, the version text keeps its layout value.
 */
package com.neusoft.hrssapp.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.neusoft.hrssapp.R;

import framework.utilBase.uiBase.BaseActivity;

/**
 * 关于我们：应用名称和当前安装的版本号
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		createTitle("关于我们");

		TextView currVersion = (TextView) findViewById(R.id.currVersion);
		try {
			// Flag 0 asks only for basic package info, which already includes versionName.
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			currVersion.setText("版本号：" + packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
