/*
 * Shows a menu of four buttons that open two payment screens and two payment-query screens, each
 * gated on a stored login flag. onCreate reads the title and list type from the "parameterBundle"
 * extra, builds the title bar, binds the buttons and registers this screen's message name with the
 * base class. Each click rereads "loginSuccess" from the "lock" preferences. The value "1"
 * launches the matching screen, and anything else opens a dialog offering the login screen.
 */
package com.neusoft.hrssapp.mainpage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.setting.LoginActivity;
import com.neusoft.hrssapp.socialsecuritypay.JmybPay;
import com.neusoft.hrssapp.socialsecuritypay.JmybPayQuery;
import com.neusoft.hrssapp.socialsecuritypay.XnbPay;
import com.neusoft.hrssapp.socialsecuritypay.XnbPayQuery;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

/**
 * 社保缴费主页面
 *
 */
public class SocialSecurityPayMain extends BaseActivity {
	public static String MESSAGE_SOCIALSECURITYPAYMAIN = "MESSAGE_SOCIALSECURITYPAYMAIN";
	private Button btn_xnb_pay,btn_xnb_pay_query,btn_jmyb_pay,btn_jmyb_pay_query;
	private String listTitle = null;
	private int listType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_socialsecurity_pay_main);
		
		Intent intent = getIntent();
		// The launching code must supply "parameterBundle". If it is absent, getBundleExtra
		// returns null and the next line throws, so the activity fails to start.
		Bundle parameterBundle = intent.getBundleExtra("parameterBundle");
		listType = parameterBundle.getInt("listType");
		listTitle =  parameterBundle.getString("listTitle");			
		
		this.createTitle(listTitle);
		this.initView();
		
		this.addMessage(MESSAGE_SOCIALSECURITYPAYMAIN);
	}
	
	/**
	 * 绑定按钮事件
	 */
	private void initView(){
		btn_xnb_pay = (Button) findViewById(R.id.btn_xnb_pay);
		btn_xnb_pay.setOnClickListener(onClickListener);
		btn_xnb_pay_query = (Button) findViewById(R.id.btn_xnb_pay_query);
		btn_xnb_pay_query.setOnClickListener(onClickListener);
		btn_jmyb_pay = (Button) findViewById(R.id.btn_jmyb_pay);
		btn_jmyb_pay.setOnClickListener(onClickListener);
		btn_jmyb_pay_query = (Button) findViewById(R.id.btn_jmyb_pay_query);
		btn_jmyb_pay_query.setOnClickListener(onClickListener);
	}

	
	@Override
	protected void onClickEvent(View v) {
		super.onClickEvent(v);
		// The flag is read on every click rather than once in onCreate, so a login finished
		// elsewhere takes effect here without recreating this activity. A missing key gives "",
		// which counts as logged out.
		SharedPreferences sharedPreferences = getSharedPreferences("lock", Context.MODE_PRIVATE);
		String loginSuccess = sharedPreferences.getString("loginSuccess", "");
		
		switch (v.getId()){
	
		case R.id.btn_xnb_pay:
			if("1".equals(loginSuccess)){
				SimpleActivityLaunchManager.getInstance().lanunch(XnbPay.class, null);
			}else{
				this.showLoginDialog();
			}
			break;
			
		case R.id.btn_xnb_pay_query:
			if("1".equals(loginSuccess)){
				SimpleActivityLaunchManager.getInstance().lanunch(XnbPayQuery.class, null);
			}else{
				this.showLoginDialog();
			}
			break;
			
		case R.id.btn_jmyb_pay:
			if("1".equals(loginSuccess)){
				SimpleActivityLaunchManager.getInstance().lanunch(JmybPay.class, null);
			}else{
				this.showLoginDialog();
			}
			break;
			
		case R.id.btn_jmyb_pay_query:
			if("1".equals(loginSuccess)){
				SimpleActivityLaunchManager.getInstance().lanunch(JmybPayQuery.class, null);
			}else{
				this.showLoginDialog();
			}
			break;
		default:
			break;
		}
	}
	
	//对话框
		public void showLoginDialog(){
			// The builder takes the parent activity as its context, so this screen must run
			// embedded in a parent activity. As a top-level activity, getParent() returns null.
			AlertDialog.Builder builer = new AlertDialog.Builder(SocialSecurityPayMain.this.getParent());
			builer.setTitle("该业务需先登录，是否前往？");
			// The positive slot holds the cancel label and only closes the dialog. The negative
			// slot, labelled confirm, is the one that opens the login screen.
			builer.setPositiveButton("取消", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            }
	       });
			builer.setNegativeButton("确定", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	//跳转到登录界面
	            	SimpleActivityLaunchManager.getInstance().lanunch(LoginActivity.class, null);
	            }
	       });
			builer.create().show();
		}
}
