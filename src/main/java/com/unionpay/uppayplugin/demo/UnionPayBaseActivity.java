/*
 * Adds UnionPay payment-plugin handling to BaseActivity. It checks whether the plugin is
 * installed, asks the user to install it or go back to the main page, and starts a payment through
 * UPPayAssistEx with a transaction number and a mode.
 */
package com.unionpay.uppayplugin.demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.neusoft.hrssapp.mainpage.MainPageActivity;
import com.unionpay.UPPayAssistEx;

import framework.utilBase.uiBase.BaseActivity;

@SuppressLint("SimpleDateFormat")
public abstract class UnionPayBaseActivity extends BaseActivity {
	
	/**
     * 更新银联控件
     * 检测银联控件是否已安装，未安装时提示安装
     */
	public void updateUnionPayPlugin(){
    	//检测本地是否安装插件
        UPPayAssistEx.checkInstalled(this);
        // If the plugin is missing, a two-button dialog is shown; if it is present, the method
        // does nothing.
        if(!UPPayAssistEx.checkInstalled(this)){
            AlertDialog.Builder builderInfo=new AlertDialog.Builder(this);
            builderInfo.setTitle("提示");
			builderInfo.setMessage("银联支付需要安装银联支付控件，是否安装？");
			// The negative button, labelled 确定, starts the plugin installation and then closes the
			// dialog.
			builderInfo.setNegativeButton("确定",new DialogInterface.OnClickListener() {		
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			     UPPayAssistEx.installUPPayPlugin(UnionPayBaseActivity.this);
			     dialog.dismiss();
			    }
		     });
		     builderInfo.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					
					//跳转至主页面
					Intent homeIntent = new Intent();
					// Declining opens MainPageActivity; this activity is not finished here and
					// stays on the back stack.
					homeIntent.setClass(UnionPayBaseActivity.this, MainPageActivity.class);
					UnionPayBaseActivity.this.startActivity(homeIntent);
					 dialog.dismiss();
				 }
			});
            builderInfo.create().show();  
        }
    }
	
	/**
     * 检测银联控件是否安装
     * @return
     */
    public boolean isInstalledUnionPayPlugin(){
    	boolean isUnionPayPluginInstalled = UPPayAssistEx.checkInstalled(this);
		return isUnionPayPluginInstalled;
    }
	
    /**
     * 启动银联控件
     * @param activity
     * @param tn
     * @param mode
     */
	 public void startUnionPayPlugin(Activity activity,String tn,String mode){
			System.out.println("***************************************111111111111111111111111111111");
			// The payment is started on the activity passed in, which need not be this one; tn and
			// mode are forwarded unchanged.
			UPPayAssistEx.startPay(activity, null, null, tn,  mode);
	}
	 
	public boolean verify(String msg, String sign64, String mode) {
		return true;
	}
	
}
