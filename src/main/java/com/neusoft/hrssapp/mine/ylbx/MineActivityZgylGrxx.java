/*
 * Fetches one basic-information record and writes it into seven TextViews. onCreate sets a
 * permissive StrictMode thread policy and runs initController, which binds the views and shows the
 * progress indicator. It then schedules delayRunAction after 1000 ms, and that calls
 * sentDataRequest. That method sends a header-only request, decrypts the reply, takes the first
 * record and fills the views, masking the birth value. Non-success statuses toast the server
 * message and then open BindingActivity for "900400" or pop the screen otherwise.
 */
package com.neusoft.hrssapp.mine.ylbx;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.setting.BindingActivity;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(9)
public class MineActivityZgylGrxx extends BaseActivity {
	
	/** 声明控件 */
	private TextView tv_name;
	/**
	 * These views are assigned in initController and written only after a successful reply that
	 * holds at least one record.
	 */
	private TextView tv_sex;
	private TextView tv_birth;
	private TextView tv_dw;
	private TextView tv_aic040_v;
	private TextView tv_aic042_v;
	private TextView tv_bae048_v;
	
	/**定义一个HttpPackage对象*/
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();	

	@SuppressLint("NewApi") @TargetApi(9)
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mine_zgylbx_grxxinfo);
		
		this.createTitle("职工养老保险基本信息");
		
		/**设置严苛模式*/
		StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		// This must run before the delayed request, because sentDataRequest writes to the views
		// assigned here and dismisses the indicator shown here.
		this.initController();

		//生成数据
		this.startDelayLanuch(1000, "getData");

	}

	@Override
	protected void delayRunAction(String tag) {
		// The tag is ignored, so any delayed launch triggers the request.
		this.sentDataRequest();
	}
	
	/**
	 * 访问服务器，显示结果
	 */
	private void sentDataRequest(){

		// Missing preference keys read as "", so the header is still built with empty user values.
		SharedPreferences read = getSharedPreferences("lock", Context.MODE_PRIVATE);
		//生成报文头

		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("SRCSYS_TOKEN_PLACEHOLDER");

		httpPacketsObject.setUserauthtype("1");
		String usertoken = read.getString("usertoken", "");
		httpPacketsObject.setUsertoken(usertoken);
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);
		String userid = read.getString("userid", "");
		httpPacketsObject.setUserid(userid);
		// Only this service id and the absent body distinguish this call from the sibling screens'
		// requests.
		httpPacketsObject.setServiceid("8005010001");

		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		// A null body means no input fields are sent; the request is identified by the header
		// alone.
		JSONObject resultJsonObject = HttpRequestService.sendHttpRequest(this, httpPacketsObject, null);

		JSONObject pspenvJsonObject = null;
		JSONObject psppilotJsonObject = null;
		JSONObject pspbodyJsonObject = null;
		
		// A null result only dismisses the progress indicator.
		if (resultJsonObject != null) {
			try {
				pspenvJsonObject = resultJsonObject.getJSONObject("pspenv");
				if (pspenvJsonObject != null) {
					psppilotJsonObject = pspenvJsonObject.getJSONObject("psppilot");
					pspbodyJsonObject = pspenvJsonObject.getJSONObject("pspbody");

					/**json中statuscode状态码*/
					String statuscode = "";
					// org.json get throws for a missing statuscode, which leads to the catch.
					// toString makes a numeric code compare equal to the string "900000".
					if (psppilotJsonObject.get("statuscode") == null) {
						statuscode = "";
					} else {
						statuscode = psppilotJsonObject.get("statuscode").toString();
					}

					/**获取解密后的数据*/
					ArrayList<HashMap<String, Object>> list = HttpRequestService
							.decryptBodyData(this,psppilotJsonObject,
									pspbodyJsonObject);
					/**判断是否加载成功*/
					if ("900000".equals(statuscode)) {
						// Only list.get(0) is used; further records are ignored. An empty success
						// list sets no text and only dismisses the indicator.
						if (list.size() > 0) {
							// Map values are Objects, so each field is converted with toString. A
							// missing or null key gives "", for example an absent aab004 leaves
							// tv_dw empty.
							HashMap<String, Object> map = list.get(0);
							String name = ""; // 姓名
							String sex = "";  //性别
							String birth = "";	//出生日期
							String dw = "";		//单位
							String aic040 = "";
							String aic042 = "";
							String baic048 = "";
							if (map.get("aac003") == null) {
								name = "";
							}else {
								name = map.get("aac003").toString();
							}
							if (map.get("aac004") == null) {
								sex = "";
							}else {
								sex = map.get("aac004").toString();
							}
							if (map.get("aac006") == null) {
								birth = "";
							}else {
								birth = map.get("aac006").toString();
							}
							if (map.get("aab004") == null) {
								dw = "";
							}else {
								dw = map.get("aab004").toString();
							}
							if (map.get("aic040") == null) {
								aic040 = "";
							}else {
								aic040 = map.get("aic040").toString();
							}
							if (map.get("aic042") == null) {
								aic042 = "";
							}else {
								aic042 = map.get("aic042").toString();
							}
							if (map.get("bae048") == null) {
								baic048 = "";
							}else {
								baic048 = map.get("bae048").toString();
							}
							
							tv_name.setText(name);           
							tv_sex.setText(sex);             
							// Masks the middle of the birth value by keeping the first two
							// characters and everything from index 6, e.g. "ABCDEFGH" becomes
							// "AB****GH". A non-empty value shorter than 6 characters throws here.
							// The catch dismisses the indicator, and the later fields are
							// skipped after name and sex are already set.
							String birthLast  = ("".equals(birth)) ? "" : birth.substring(0,2) + "****" + birth.substring(6);
							tv_birth.setText(birthLast);         
							tv_dw.setText(dw);               
							tv_aic040_v.setText(aic040);          
							tv_aic042_v.setText(aic042);                 
							tv_bae048_v.setText(baic048);
							
							/**屏蔽进度条*/
							dismissProgressIndicator(TAG);
							
						} else {
							dismissProgressIndicator(TAG);
						}
					}else {
						dismissProgressIndicator(TAG);
						String statusmessage = "";
						// optString yields "" when statusmessage is absent, so the toast may be
						// empty.
						if (psppilotJsonObject.optString("statusmessage") == null) {
							statusmessage = "";
						}else {
							statusmessage = psppilotJsonObject.optString("statusmessage");
						}
						Toast.makeText(this, statusmessage, Toast.LENGTH_LONG).show();
						// "900400" opens BindingActivity with btnType bind_staff_btn. Any other
						// failure code pops this screen.
						if ("900400".equals(statuscode)) {
							Bundle bundle = new Bundle();
							bundle.putInt("btnType",R.id.bind_staff_btn);
							SimpleActivityLaunchManager.getInstance()
									.lanunch(BindingActivity.class,bundle);
						}else {
							this.pop();
						}
					}
				}
			} catch (Exception e) {
				// This catch prints the stack trace before showing the failure toast.
				e.printStackTrace();
				dismissProgressIndicator(TAG);
				Toast.makeText(this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		} else {
			dismissProgressIndicator(TAG);
		}
		
		
	}
	
	/**
	 * 初始化
	 */
	private void initController(){
		//加载职工保险基本信息
		tv_name = (TextView) findViewById(R.id.name);
		tv_sex = (TextView) findViewById(R.id.sex);
		tv_birth = (TextView) findViewById(R.id.birth);
		tv_dw = (TextView) findViewById(R.id.dw);
		tv_aic040_v = (TextView) findViewById(R.id.aic040);
		tv_aic042_v = (TextView) findViewById(R.id.aic042);
		tv_bae048_v = (TextView) findViewById(R.id.bae048);
		// The indicator is shown here and not in onCreate, so it appears as soon as the views are
		// bound.
		showProgressIndicator(TAG, "数据加载中...");
	}
}
