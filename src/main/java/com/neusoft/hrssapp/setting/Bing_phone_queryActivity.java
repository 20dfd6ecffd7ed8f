/*
 * Shows which mobile number is bound to the user's account and takes the user through removing
 * that binding. Half a second after creation, delayRunAction runs sendRequest1, which queries the
 * binding and shows either a masked number or the not-bound row. The button then drives a two-step
 * exchange through sendRequest: the first click sends the bound number, and once that succeeds the
 * SMS code row appears and flag becomes 1, so the next click sends the typed code with the message
 * id the server returned. Both request methods read credentials from the "lock" preferences, and a
 * finished unbinding clears the stored binding and posts an exit message on the internal bus.
 */
package com.neusoft.hrssapp.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

@SuppressLint("NewApi")
public class Bing_phone_queryActivity extends BaseActivity {

	private Button unbundling;
	private TextView bac001;
	private EditText SMS_code;
	private LinearLayout linearLayout1, linearLayout2, linearLayout3,sms;
	/**
	 * Full, unmasked number from the query; the first click sends this, not the masked text shown
	 * on screen.
	 */
	private String phone_bd;
	/**
	 * 0 until the first step succeeds and 1 after it; this selects which service id and body the
	 * next click sends.
	 */
	private int flag=0;
	/**
	 * desmsgid taken from the decrypted header of the first step's response; it stays empty until
	 * then and is echoed back with the SMS code.
	 */
	private String dsid="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bing_phone_query);
		createTitle("手机号码绑定查询");
		init();
		// The "getData" tag is ignored by delayRunAction, which always runs the binding query.
		startDelayLanuch(500, "getData");
	}

	@Override
	protected void delayRunAction(String tag) {
		sendRequest1(null);
	}

	private void init() {
		unbundling = (Button) findViewById(R.id.unbundling);
		sms = (LinearLayout) findViewById(R.id.sms);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
		bac001 = (TextView) findViewById(R.id.bac001);
		SMS_code = (EditText) findViewById(R.id.SMS_code);
		unbundling.setOnClickListener(this.onClickListener);
		SMS_code.setCustomSelectionActionModeCallback(editTextCallback);
	}
	@Override
	protected void onPause() {
		super.onPause();
		 // Hides the soft keyboard opened for the SMS code so it does not stay up after this
		 // screen loses focus.
		 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		 imm.hideSoftInputFromWindow(SMS_code.getWindowToken(), 0) ; 
	}
	@Override
	protected void onClickEvent(View v) {
		HashMap<String, String> bodymap = new HashMap<String, String>();
		// Empty text means the query never filled in a number, because it failed or found no
		// binding, so there is nothing to send; init re-binds the views before the message
		// appears.
		if(bac001.getText().toString().equals("")){
			init();
			showMessageBox(true, "查询绑定信息失败");
		}else{
			if(flag==0){
				bodymap.put("mphonenum",phone_bd);
				sendRequest(bodymap,"9004010013");
			}else{
				bodymap.clear();
				bodymap.put("verifycode",SMS_code.getText().toString());
				bodymap.put("desmsgid",dsid);
				sendRequest(bodymap,"9004010014");
			}
			
		
		}
	}
	/**
	 * 查询绑定信息
	 * @param bodymap
	 */
	public void sendRequest1(HashMap<String, String> bodymap) {
		// Missing preference keys come back as empty strings, so the request still goes out with
		// blank credentials.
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
		packetsObject.setServiceid("9004010015");
		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");// 消息体加密标示，1标示加密
		packetsObject.setHeaderencryptedflag("1");
		// bodymap is null on this path, so the query carries no body fields.
		JSONObject returnJson = HttpRequestService.sendHttpRequest(this,packetsObject, bodymap);
		if (returnJson != null) {
			try {
				JSONObject packetsJson = returnJson.getJSONObject("pspenv");
				if (packetsJson != null) {
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject headerJson = packetsJson.getJSONObject("pspheader");
					HttpRequestService.decryptHeaderData(this,pilotJson, headerJson);
					JSONObject bodyJson = packetsJson.getJSONObject("pspbody");
					String statuscode;
					if (pilotJson.get("statuscode") == null) {
						statuscode = "";
					} else {
						statuscode = pilotJson.get("statuscode").toString();
					}
					ArrayList<HashMap<String, Object>> bodyhashmaplist = HttpRequestService.decryptBodyData(this,pilotJson, bodyJson);
					// The result is applied only when statuscode equals "900000"; any other code
					// shows the server's statusmessage instead.
					if ("900000".equals(statuscode)) {
						init();
						// An empty list, a missing mphonenum or an empty mphonenum all count as
						// not bound, and only the third row stays visible.
						if(bodyhashmaplist.isEmpty() || bodyhashmaplist.get(0).get("mphonenum") == null || "".equals(bodyhashmaplist.get(0).get("mphonenum"))){
							linearLayout1.setVisibility(View.GONE);
							linearLayout2.setVisibility(View.GONE);
							linearLayout3.setVisibility(View.VISIBLE);
						}else {
							phone_bd = bodyhashmaplist.get(0).get("mphonenum").toString();
							String mphonenum = "";
							if(!"".equals(phone_bd)){
								// For example, "13812345678" becomes "138****5678". A value
								// shorter than 7 characters makes substring throw, the catch below
								// takes it, and the text is left unset.
								mphonenum =phone_bd.substring(0, 3)+"****"+phone_bd.substring(7);
							}else{
								mphonenum = phone_bd;
							}
							bac001.setText(mphonenum);
						}
					} else {
						init();
						showMessageBox(true,pilotJson.optString("statusmessage") == null ? "": pilotJson.optString("statusmessage"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解绑
	 * @param bodymap
	 * @param serid 
	 */
	public void sendRequest(HashMap<String, String> bodymap, String serid) {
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
		packetsObject.setServiceid(serid);
		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");// 消息体加密标示，1标示加密
		packetsObject.setHeaderencryptedflag("1");
		JSONObject returnJson = HttpRequestService.sendHttpRequest(this,packetsObject, bodymap);
		if (returnJson != null) {
			try {
				JSONObject packetsJson = returnJson.getJSONObject("pspenv");
				if (packetsJson != null) {
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject headerJson = packetsJson.getJSONObject("pspheader");
					// The decrypted header is kept here, unlike in the query, because the first
					// step needs its desmsgid.
					HashMap<String, Object> headerJson1 = HttpRequestService.decryptHeaderData(this,pilotJson, headerJson);
					JSONObject bodyJson = packetsJson.getJSONObject("pspbody");
					ArrayList<HashMap<String, Object>> dataList = HttpRequestService.decryptBodyData(this,pilotJson, bodyJson);
					String statuscode;
					if (pilotJson.get("statuscode") == null) {
						statuscode = "";
					} else {
						statuscode = pilotJson.get("statuscode").toString();
					}
					if ("900000".equals(statuscode)) {
						// The service id set above tells which step just succeeded: the first step
						// or the code confirmation.
						if(packetsObject.getServiceid().equals("9004010013")){
							dsid = headerJson1.get("desmsgid")==null?"":headerJson1.get("desmsgid").toString();
							flag =1;
							linearLayout1.setVisibility(View.VISIBLE);
							sms.setVisibility(View.VISIBLE);
							linearLayout2.setVisibility(View.VISIBLE );
							linearLayout3.setVisibility(View.GONE);
							// After this the same button confirms the code, because flag is now 1.
							unbundling.setText("解绑");
						}
						
						else{
							linearLayout1.setVisibility(View.GONE);
							linearLayout2.setVisibility(View.GONE);
							linearLayout3.setVisibility(View.VISIBLE);
							SharedPreferences.Editor editor = getSharedPreferences("lock", Activity.MODE_PRIVATE).edit();
							// The body must hold at least one record with userclass; otherwise
							// get(0) or toString throws, and the catch skips the preference update
							// and the message.
							String userclass = dataList.get(0).get("userclass").toString();
							editor.putString("userclass", userclass);
							editor.putString("bindState9", "");
							editor.putString("mphonenum", "");
							// commit writes synchronously, so the cleared binding is stored before
							// the exit message is posted.
							editor.commit();
							MessageBundle msgBundle = new MessageBundle();
							msgBundle.name = MineActivity1.MESSAGE_USER_EXIT;
							InternalMessageBus.getInstance().postMessage(msgBundle);
						}
					}else{
						showMessageBox(true,pilotJson.optString("statusmessage")==null?"":pilotJson.optString("statusmessage"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
