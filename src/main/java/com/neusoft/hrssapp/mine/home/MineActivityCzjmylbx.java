/*
 * Shows the stored name and a masked ID number from the "lock" preferences written at login, and
 * opens the personal-information and payment-detail screens.
 */
package com.neusoft.hrssapp.mine.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mine.ylbx.MineActivityJmylbxGrxx;
import com.neusoft.hrssapp.mine.ylbx.MineActivityJmyljfmx;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

/**
 * 城乡居民养老保险
 *
 */
public class MineActivityCzjmylbx extends BaseActivity {

	private TextView tv_name;
	private TextView tv_sfz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_czjmylbx);
		this.createTitle("城乡居民养老保险");
		
		tv_name = (TextView) findViewById(R.id.yue);
		tv_sfz = (TextView) findViewById(R.id.Main_shenfz);
		//取出登录过程中保存在手机里的数据
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		tv_name.setText(read.getString("aac003", ""));
		String aac002 = read.getString("aac002", "");
		if("".equals(aac002)){
			tv_sfz.setText(aac002);
		}else{
			// Keeps the first six characters and everything from index 14, so "123456789012345678"
			// shows as "123456********5678". A non-empty value shorter than 14 characters throws
			// here.
			tv_sfz.setText(aac002.substring(0, 6) + "********" + aac002.substring(14));
		}
	}

	/**
	 * 跳转城乡居民养老保险个人信息
	 */
	public void jmylbxgrxx(View v){
		SimpleActivityLaunchManager.getInstance().lanunch(
				MineActivityJmylbxGrxx.class, null);
	}
	
	/**
	 * 跳转城乡居民养老保险个人缴费明细
	 */
	public void jmylbxgrjfmx(View v){
		SimpleActivityLaunchManager.getInstance().lanunch(MineActivityJmyljfmx.class,
				null);
	}
}
