/*
 * Shows the unemployment-insurance account number bound to the user and lets the user remove that
 * binding. A progress indicator shown in onCreate stays up until sendRequest1, run by
 * delayRunAction after one second, returns on any path. The query writes a masked bac001 value
 * into the text view and shows the not-bound row when the body decrypts to null. Views and the
 * button listener are set up only in init, which runs after a successful query. sendRequest then
 * posts the stored unmasked value and, on success, clears bindState3 and posts an exit message.
 */
package com.neusoft.hrssapp.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.MineActivity1;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("CommitPrefEdits")
public class Bing_unemploy_queryActivity extends BaseActivity {
	
	private Button unbundling;
	private TextView bac001;
	private LinearLayout linearLayout1,linearLayout2,linearLayout3;
	/**
	 * Unmasked bac001 from the query; it is sent on unbind while the view shows only the masked
	 * form.
	 */
	private String bac001_bd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bing_unemploy_query);
		createTitle("用户失业保险账号绑定信息查询");
		showProgressIndicator(TAG,"数据加载中...");
		// The delay lets the layout and the progress indicator appear before the request runs.
		startDelayLanuch(1000, "getData");
	}

	@Override
	protected void delayRunAction(String tag) {
		sendRequest1(null);
	}

	private void init(){
		unbundling = (Button)findViewById(R.id.unbundling);
		linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
		linearLayout2 = (LinearLayout)findViewById(R.id.linearLayout2);
		linearLayout3 = (LinearLayout)findViewById(R.id.linearLayout3);
		bac001 = (TextView)findViewById(R.id.bac001);
		unbundling.setOnClickListener(this.onClickListener);
	}
	
	@Override
	protected void onClickEvent(View v) {
		HashMap<String, String> bodymap = new HashMap<String, String>();
		// Empty text means the query did not fill in an account, either from an empty list or a
		// failure, so no unbind request is sent.
		if(bac001.getText().toString().equals("")){
			init();
			showMessageBox(true, "查询绑定信息失败");
		}else{
			bodymap.put("bac001",bac001_bd);
			sendRequest(bodymap);
		}
	}
	/**
	 * 查询绑定信息
	 * @param bodymap
	 */
	public void sendRequest1(HashMap<String, String> bodymap) {
		SharedPreferences read = getSharedPreferences("lock", Activity.MODE_PRIVATE);
		HttpPacketsObject packetsObject = new HttpPacketsObject();
		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("1233333321");
		packetsObject.setUserauthtype("1");
		String usertoken = read.getString("usertoken", "");
		packetsObject.setUsertoken(usertoken);
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");
		String secretkeyid = read.getString("secretkeyid", "");
		packetsObject.setSecretkeyid(secretkeyid);
		String userid = read.getString("userid", "");
		packetsObject.setUserid(userid);
		packetsObject.setServiceid("9004040033");
		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");// 消息体加密标示，1标示加密
		packetsObject.setHeaderencryptedflag("1");
		JSONObject returnJson = HttpRequestService.sendHttpRequest(this,packetsObject, bodymap);
		// A null response still dismisses the indicator, because the finally block below is
		// reached only on the non-null path.
		if (returnJson == null) {
			dismissProgressIndicator(TAG);
		} else {
			try {
				JSONObject packetsJson = returnJson.getJSONObject("pspenv");
				if (packetsJson != null) {
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJson = packetsJson.getJSONObject("pspbody");
					String statuscode;
					if (pilotJson.get("statuscode") == null) {
						statuscode = "";
					} else {
						statuscode = pilotJson.get("statuscode").toString();
					}
					if ("900000".equals(statuscode)) {
						init();
						// A null list is treated as not bound. An empty list changes nothing, so
						// bac001 stays empty and a later click reports failure.
						ArrayList<HashMap<String, Object>> bodyhashmaplist = HttpRequestService.decryptBodyData(this,pilotJson, bodyJson);
						if(bodyhashmaplist == null){
							linearLayout1.setVisibility(View.GONE);
							linearLayout2.setVisibility(View.GONE);
							linearLayout3.setVisibility(View.VISIBLE);
						}else if (bodyhashmaplist.size() > 0) {
							bac001_bd = bodyhashmaplist.get(0).get("bac001").toString();
							String bac001 = "";
							if(!"".equals(bac001_bd)){
								// For a 16-character value, characters 1–6 and 13–16 stay and the
								// middle six become asterisks. Values shorter than 12 characters
								// make substring throw into the catch.
								bac001 =bac001_bd.substring(0, 6)+"******"+bac001_bd.substring(12);
							}else{
								bac001 = bac001_bd;
							}
							this.bac001.setText(bac001);
						}
					} else {
						showToast(pilotJson.optString("statusmessage")==null?"":pilotJson.optString("statusmessage"));
						// A non-success status shows the message as a toast and then calls pop
						// instead of leaving an empty screen.
						pop();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Dismissed on every non-null path, including exceptions, so the indicator never
				// stays up.
				dismissProgressIndicator(TAG);
			}
		}
	}
	
	/**
	 * 解绑
	 * @param bodymap
	 */
	public void sendRequest(HashMap<String, String> bodymap) {
		SharedPreferences read = getSharedPreferences("lock", Activity.MODE_PRIVATE);
		HttpPacketsObject packetsObject = new HttpPacketsObject();
		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("1233333321");
		packetsObject.setUserauthtype("1");
		String usertoken = read.getString("usertoken", "");
		packetsObject.setUsertoken(usertoken);
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");
		String secretkeyid = read.getString("secretkeyid", "");
		packetsObject.setSecretkeyid(secretkeyid);
		String userid = read.getString("userid", "");
		packetsObject.setUserid(userid);
		// Unlike the query, this call never decrypts the response body, because only the status
		// code is read.
		packetsObject.setServiceid("9004040032");
		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");// 消息体加密标示，1标示加密
		packetsObject.setHeaderencryptedflag("1");
		JSONObject returnJson = HttpRequestService.sendHttpRequest(this,packetsObject, bodymap);
		if (returnJson != null) {
			try {
				JSONObject packetsJson = returnJson.getJSONObject("pspenv");
				if (packetsJson != null) {
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					String statuscode;
					if (pilotJson.get("statuscode") == null) {
						statuscode = "";
					} else {
						statuscode = pilotJson.get("statuscode").toString();
					}
					if ("900000".equals(statuscode)) {
						linearLayout1.setVisibility(View.GONE);
						linearLayout2.setVisibility(View.GONE);
						linearLayout3.setVisibility(View.VISIBLE);
						SharedPreferences.Editor editor = getSharedPreferences("lock", Activity.MODE_PRIVATE).edit();
						editor.putString("bindState3", "");
						// Only bindState3 is cleared here; the phone screen clears different keys.
						editor.commit();
						MessageBundle msgBundle = new MessageBundle();
						msgBundle.name = MineActivity1.MESSAGE_USER_EXIT;
						// Other screens subscribed to this message can react to the change in
						// binding.
						InternalMessageBus.getInstance().postMessage(msgBundle);
					}else{
						showMessageBox(false,pilotJson.optString("statusmessage")==null?"":pilotJson.optString("statusmessage"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
