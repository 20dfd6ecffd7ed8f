/*
 * Loads one encrypted list for the signed-in user and shows it in an XListView. onCreate builds
 * the views, shows a progress indicator and schedules the delayed action. delayRunAction calls
 * sendDataRequest, which fills the shared packet header from the "lock" preferences and sends a
 * one-field body. It then decrypts the reply and binds its rows through a SimpleAdapter. For a
 * non-success status it shows the server message and then either opens BindingActivity or pops
 * this screen.
 */
package com.neusoft.hrssapp.mine.ylbx;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.setting.BindingActivity;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MineActivityYlbxJmyljgxd extends BaseActivity implements XListView.IXListViewListener {
	private LinearLayout linearLay;
	private XListView returnXlist;
	/**
	 * One packet object is kept for the activity, and each request sets every header value again
	 * before sending.
	 */
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	private Button btn_search;
	private int year;
	private int mon;
	private int day;
	String starttime = "";
	String endtime = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initController looks up line2 and return_list, so this layout must contain views with
		// those ids.
		this.setContentView(R.layout.activity_mine_ylbx_grjfxx);
		
		createTitle("居民医保门诊选点信息");
		
		this.initController();
		
		// Each outcome handled in sendDataRequest dismisses this indicator under the same TAG.
		showProgressIndicator(TAG, "数据加载中...");
		
		//生成数据
		startDelayLanuch(1000, "getData");
		
	}
	
	/**
	 * The tag is ignored, so any delayed launch runs the request.
	 */
	@Override
	protected void delayRunAction(String tag) {

		this.sendDataRequest();
	}
	
	private void initController(){
		linearLay = (LinearLayout) this.findViewById(R.id.line2);
		linearLay.setVisibility(View.GONE);
		returnXlist = (XListView)findViewById(R.id.return_list);
		// Both pull actions are off, which is why onRefresh and onLoadMore do nothing.
		returnXlist.setPullRefreshEnable(false);
		returnXlist.setPullLoadEnable(false);

	}

	public void sendDataRequest(){

		// Keys missing from the "lock" preferences read as "", so a user who never signed in still
		// sends a request, with empty token and id values.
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
		// This service id is the only header value that differs from the requests built by the two
		// sibling screens.
		httpPacketsObject.setServiceid("8005030005");

		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		//生成报文体明文
		HashMap<String, String> inputBody_f = new HashMap<String, String>();

		// busipass stays "x" unless the stored areano is exactly "5301". In that case the stored
		// yibaoPWD is sent, or "" if it was never saved.
		String busipass = "x";
		//只有地区5301才传输此字段
		String areano = read.getString("areano", "");
		if(areano.equals("5301")){
			busipass = read.getString("yibaoPWD", "");
		}


		inputBody_f.put("busipass", busipass);

		JSONObject resultJsonObject = HttpRequestService.sendHttpRequest(this, httpPacketsObject, inputBody_f);

		JSONObject pspenvJsonObject = null;
		JSONObject psppilotJsonObject = null;
		JSONObject pspbodyJsonObject = null;

		// A null result only dismisses the progress indicator. Any JSON
		// exception below, such as a missing pspenv, psppilot, pspbody or statuscode, dismisses
		// the indicator and shows a load failure toast.
		if(resultJsonObject!=null){
			try {
				pspenvJsonObject = resultJsonObject.getJSONObject("pspenv");
				if(pspenvJsonObject!=null){

					psppilotJsonObject = pspenvJsonObject.getJSONObject("psppilot");
					pspbodyJsonObject = pspenvJsonObject.getJSONObject("pspbody");

					String statuscode = "";
					// org.json get throws when statuscode is absent, so that case ends in the
					// catch. toString lets a numeric 900000 compare equal to the string "900000".
					if(psppilotJsonObject.get("statuscode") == null){
						statuscode ="";
					}else{
						statuscode = psppilotJsonObject.get("statuscode").toString();
					}

					//获取解密后的数据
					ArrayList<HashMap<String, Object>> list = HttpRequestService.decryptBodyData(this, psppilotJsonObject, pspbodyJsonObject);
					//判断是否加载成功
					if ("900000".equals(statuscode)) {
						// An empty success list leaves the current adapter in place and only
						// dismisses the indicator.
						if (list.size() > 0) {
							// SimpleAdapter pairs keys and view ids by position: akb020 to ssq,
							// aka130 to start, aae030 to end and akc300 to jfjs in each
							// lv_jmxd_view row.
							SimpleAdapter sim = new SimpleAdapter(MineActivityYlbxJmyljgxd.this, list, R.layout.lv_jmxd_view, new String[]{
									"akb020", "aka130", "aae030",  "akc300"},
									new int[]{R.id.ssq, R.id.start, R.id.end,  R.id.jfjs});
							returnXlist.setAdapter(sim);
						}
						dismissProgressIndicator(TAG);

					}else {
						dismissProgressIndicator(TAG);
						//获取statusmessage明文提示信息
						String statusmessage = "";
						// optString returns "" for a missing statusmessage, so the toast can be
						// blank.
						if (psppilotJsonObject.optString("statusmessage") == null) {
							statusmessage = "";
						}else {
							statusmessage = psppilotJsonObject.optString("statusmessage");
						}

						Toast.makeText(this, statusmessage, Toast.LENGTH_LONG).show();
						// Status "900400" opens BindingActivity with btnType bind_medical_btn.
						// Every other non-success code pops this screen after the toast.
						if ("900400".equals(statuscode)) {
							Bundle bundle = new Bundle();
							bundle.putInt("btnType",R.id.bind_medical_btn);
							SimpleActivityLaunchManager.getInstance()
									.lanunch(BindingActivity.class,bundle);
						}else {
							this.pop();
						}
					}
				}
			} catch (Exception e) {
				dismissProgressIndicator(TAG);
				Toast.makeText(this, "数据加载失败", Toast.LENGTH_LONG).show();
			}


		} else {
			dismissProgressIndicator(TAG);
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}


}
