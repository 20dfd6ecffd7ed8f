/*
 * Loads and shows the signed-in person's unemployment-insurance basic record once, when the screen
 * opens. onCreate lifts the StrictMode thread checks, then initController binds ten TextViews and
 * shows the progress indicator. onCreate then schedules "getData" after one second, and
 * delayRunAction forwards it to sentDataRequest. That method builds the packet header from the
 * "lock" preferences, sends it with no input fields, and copies the first returned row into the
 * views with the birth value masked. Error statuses show the server message and either open
 * BindingActivity or close the screen.
 */
package com.neusoft.hrssapp.mine.ylbx;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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

/**
 * 失业保险
 * -个人信息
 *
 */
@SuppressLint("NewApi")
@TargetApi(9)
public class MineActivitySybxGrxx extends BaseActivity {
	/**
	 * Header object that sentDataRequest fills before each request it sends.
	 */
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	private TextView tv_name;
	private TextView tv_sex;
	private TextView tv_birth;
	private TextView tv_cbrq;
	private TextView tv_jfys;
	private TextView tv_ljys;
	private TextView tv_hjys;
	private TextView tv_jzdy;
	private TextView tv_hjdy;
	private TextView tv_sfxs;
	
	@SuppressLint("NewApi")
	@TargetApi(9)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_sybx_grxxinfo);
		this.createTitle("失业保险基本信息");
		// permitAll clears every StrictMode thread check for the thread running onCreate,
		// including the network-on-main-thread detection.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();  
		StrictMode.setThreadPolicy(policy);  
		initController();
		// initController has already shown the indicator, so each outcome of the scheduled request
		// has to dismiss it.
		startDelayLanuch(1000, "getData");
	}
	
	@Override
	protected void delayRunAction(String tag) {
		sentDataRequest();
	}
	
	private void sentDataRequest(){
		SharedPreferences read = this.getSharedPreferences("lock", MODE_PRIVATE);
		String userid = read.getString("userid", "");
		this.httpPacketsObject.setUserid(userid);
		this.httpPacketsObject.setServiceid("8005020001");
		this.httpPacketsObject.setEncryptkeymode("2");
		// The body encryption flag is "0" here, while the payment and registration screens send
		// "1".
		this.httpPacketsObject.setBodyencryptedflag("0");
		this.httpPacketsObject.setHeaderencryptedflag("1");
		this.httpPacketsObject.setSrcsysauthtype("1");
		this.httpPacketsObject.setSrcsystoken("1233333321");
		this.httpPacketsObject.setUserauthtype("1");
		String secretkeyid = read.getString("secretkeyid", "");
		this.httpPacketsObject.setSecretkeyid(secretkeyid);
		String token = read.getString("usertoken", "");
		this.httpPacketsObject.setUsertoken(token);
		this.httpPacketsObject.setBatchno("x");
		this.httpPacketsObject.setSrcmsgid("x");
		this.httpPacketsObject.setDesmsgid("x");
		// Passing null sends the header with no input map; a null result only dismisses the
		// indicator in the else branch.
		JSONObject json = HttpRequestService.sendHttpRequest(this, this.httpPacketsObject, null);
		
		if(json != null){
	    	try{
	    		// org.json getters throw when pspenv, psppilot, pspbody or statuscode is missing,
	    		// which leads to the catch block and its load-failure toast.
	    		JSONObject packetsJson = json.getJSONObject("pspenv");    		
	    		if(null != packetsJson){				
	    			JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
	    			JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
	    			String  statuscode = pilotJson.get("statuscode") == null? "":pilotJson.get("statuscode").toString();
	    			ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyData(this, pilotJson,bodyJsonObject);
	    			if("900000".equals(statuscode)){
	    				int size = returnData.size();
	    				if(size>0){
	    					// Only the first row is shown; any further rows are ignored.
	    					HashMap<String, Object> returnDatas = returnData.get(0);
	    					// A missing key becomes an empty string, so the matching view shows
	    					// blank text instead of failing on toString.
	    					String name = (returnDatas.get("aac003")== null) ? "" :returnDatas.get("aac003").toString();
	    					String sex = (returnDatas.get("aac004")== null) ? "" :returnDatas.get("aac004").toString();
	    					String birth = (returnDatas.get("aac006")== null) ? "" :returnDatas.get("aac006").toString();
	    					String cbrq = (returnDatas.get("aac030")== null) ? "" :returnDatas.get("aac030").toString();
	    					String jfys = (returnDatas.get("ajc052")== null) ? "" :returnDatas.get("ajc052").toString();
	    					String ljys = (returnDatas.get("ajc054")== null) ? "" :returnDatas.get("ajc054").toString();
	    					String hjys = (returnDatas.get("yjc055")== null) ? "" :returnDatas.get("yjc055").toString();
	    					String jzdy = (returnDatas.get("ajc055")== null) ? "" :returnDatas.get("ajc055").toString();
	    					String hjdy = (returnDatas.get("ajc092")== null) ? "" :returnDatas.get("ajc092").toString();
	    					String sfxs = (returnDatas.get("yjc001")== null) ? "" :returnDatas.get("yjc001").toString();
	    					
	    					tv_name.setText(name);
	    					tv_sex.setText(sex);
	    					String newBirth = "";
	    					// Keeps the first two characters and everything from index 6 on, so an
	    					// eight-character value abcdefgh becomes ab****gh. A non-empty value
	    					// shorter than six characters throws in substring, and the catch block
	    					// reports it as a load failure.
	    					if(!"".equals(birth)){
	    						String str1 = birth.substring(0,2) ;
	    						String str2 = birth.substring(6) ;
	    						newBirth = str1+"****"+str2;
	    					}
	    					tv_birth.setText(newBirth);
	    					tv_cbrq.setText(cbrq);
	    					tv_jfys.setText(jfys);
	    					tv_ljys.setText(ljys);
	    					tv_hjys.setText(hjys);
	    					tv_jzdy.setText(jzdy);
	    					tv_hjdy.setText(hjdy);
	    					tv_sfxs.setText(sfxs);
	    					dismissProgressIndicator(this.TAG);
	    				}else{
	    					dismissProgressIndicator(this.TAG);
	    					Toast.makeText(MineActivitySybxGrxx.this, "暂无数据", Toast.LENGTH_SHORT).show();
	    				}
	    				
	    			}else{
	    				dismissProgressIndicator(this.TAG);
	    				String message = ((pilotJson.optString("statusmessage") == null) ? "" : pilotJson.optString("statusmessage"));
	    				Toast.makeText(MineActivitySybxGrxx.this, message, 1).show();
	    				// Status 900400 opens BindingActivity with the unemployment bind button id
	    				// under "btnType"; any other failing status closes the screen through
	    				// pop().
	    				if("900400".equals(statuscode)){
		    				Bundle bund=new Bundle();
							bund.putInt("btnType", R.id.bind_unemploy_btn);
							SimpleActivityLaunchManager.getInstance().lanunch(BindingActivity.class, bund);
	    				}else{
	    					pop();
	    				}
	    			}
	    		}
	    	}catch(Exception e){
	    		// The exception is not printed here; the user only sees the short load-failure
	    		// toast.
	    		dismissProgressIndicator(this.TAG);
	    		Toast.makeText(MineActivitySybxGrxx.this, "数据加载失败", Toast.LENGTH_SHORT).show();
	    	}
		} else {
			dismissProgressIndicator(this.TAG);
		}
	}

	private void initController(){
		this.tv_name = (TextView)this.findViewById(R.id.name);
		this.tv_sex = (TextView)this.findViewById(R.id.sex);
		this.tv_birth = (TextView)this.findViewById(R.id.birth);
		this.tv_cbrq = (TextView)this.findViewById(R.id.cbrq);
		this.tv_jfys = (TextView)this.findViewById(R.id.jfys);	
		this.tv_ljys = (TextView)this.findViewById(R.id.ljys);
		this.tv_hjys = (TextView)this.findViewById(R.id.hjys);	
		this.tv_jzdy = (TextView)this.findViewById(R.id.dyys);
		this.tv_hjdy = (TextView)this.findViewById(R.id.hjdyys);
		this.tv_sfxs = (TextView)this.findViewById(R.id.sfxs_value);
		
		// The indicator is shown here instead of in onCreate, so calling initController also
		// starts the wait that the delayed request ends.
		showProgressIndicator(TAG, "数据加载中...");
	}
}
