/*
 * Shows one user's medical-insurance binding and lets them remove it. onCreate reads the area code
 * and account number from the "mapinfo" map in the intent's "parameterBundle" and shows the
 * account number masked. After 500 ms, getarea fetches the area list and turns the code into a
 * name. A click on the unbind button, after a second 500 ms delay, sends both raw values through
 * sendRequest; on success the details are hidden, the saved binding values in the "lock"
 * preferences are cleared and a user-exit message is posted. Both requests take the token, key id
 * and user id from those same preferences.
 */
package com.neusoft.hrssapp.setting;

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
import com.neusoft.hrssapp.util.Util;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("static-access")
public class Bind_medical_queryActivity extends BaseActivity {
	/**
	 * Holds the area name that getarea resolves, not the raw code.
	 */
	private TextView areano;
	private TextView bac001;
	private Button unbundling;
	/**
	 * Area code from the incoming map; it starts empty so that getarea's equals call has a
	 * non-null receiver when no map was passed.
	 */
	private String fromareano="";
	/**
	 * Unmasked account number; the screen shows only the masked form, while the unbind request
	 * sends this value.
	 */
	private String bac001_bd;
	private LinearLayout linearLayout0;
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	private LinearLayout linearLayout3;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_medical_query);
		createTitle("医疗保险绑定信息");
		init();
		Bundle bundle = getIntent().getBundleExtra("parameterBundle");
		HashMap<String, Object> map = null;			
		if (bundle != null) {
			// The extra is cast unchecked to a map; if either the bundle or the key is absent, map
			// stays null and the no-binding branch runs.
			map = (HashMap<String, Object>)bundle.getSerializable("mapinfo");
		}
		if(map!=null){
			fromareano = Util.mapValueToStr(map, "areano");
			bac001_bd = Util.mapValueToStr(map, "bac001");
			// 账号脱敏
			String bac001_prefix = "".equals(bac001_bd) ? bac001_bd
					: bac001_bd.substring(0, 3) + "****"
							+ bac001_bd.substring(7);
			// Masking keeps the first three characters and everything from index 7 on, so
			// "12345678901" becomes "123****8901"; an empty value is shown as is, and a non-empty
			// value shorter than seven characters throws in substring.
			bac001.setText(bac001_prefix);
		}else{			
			// With no map there is nothing to show, so only linearLayout3 stays visible; the area
			// lookup below still runs.
			linearLayout0.setVisibility(View.GONE);
			linearLayout1.setVisibility(View.GONE);
			linearLayout2.setVisibility(View.GONE);
			linearLayout3.setVisibility(View.VISIBLE);
		}
		// The indicator is dismissed by getarea, either in its null-reply branch or in its finally
		// block.
		showProgressIndicator(TAG, "数据加载中...");
		startDelayLanuch(500, "getarea");
	}

	/**
	 * Dispatches on the ids that onCreate ("getarea") and onClickEvent ("query_med") pass to
	 * startDelayLanuch; any other id does nothing.
	 */
	@Override
	protected void delayRunAction(String id) {
		// 触发请求
		if (id.equals("getarea")) {
			getarea("9004040091");
		}else if (id.equals("query_med")) {
			// Sends the stored code and the raw account number, not the texts shown on screen.
			HashMap<String, String> bodymap = new HashMap<String, String>();
			bodymap.put("areano", fromareano);
			bodymap.put("bac001", bac001_bd);
			sendRequest(bodymap);
		}
	}

	private void init() {
		unbundling = (Button) findViewById(R.id.unbundling);
		linearLayout0 = (LinearLayout) findViewById(R.id.linearLayout00);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
		areano = (TextView) findViewById(R.id.areano);
		bac001 = (TextView) findViewById(R.id.bac001);
		// The unbind button is the only view registered with the inherited onClickListener.
		unbundling.setOnClickListener(onClickListener);
	}

	@Override
	protected void onClickEvent(View view) {
			// The unbind is refused only when both the area name and the masked account are empty;
			// one non-empty field is enough to send the request.
			if (areano.getText().toString().equals("") && bac001.getText().toString().equals("")) {
				showMessageBox(false, "查询绑定信息失败");
			} else {
				showProgressIndicator(TAG, "数据加载中...");
				startDelayLanuch(500, "query_med");
			}
		}

	/**
	 * Builds the unbind request with body encryption on, waits for HttpRequestService to return
	 * the reply and acts on it; each path out of the method dismisses the progress indicator.
	 */
	public void sendRequest(HashMap<String, String> bodymap) {
		SharedPreferences read = getSharedPreferences("lock", 0);
		HttpPacketsObject packetsObject = new HttpPacketsObject();
		packetsObject.setSrcsysauthtype("1"); // 来源系统认证分类
		packetsObject.setSrcsystoken("1233333321"); // 来源系统秘钥
		packetsObject.setUserauthtype("1"); // 个人用户令牌认证分类
		String usertoken = read.getString("usertoken", "");// 个人用户令牌
		packetsObject.setUsertoken(usertoken);
		packetsObject.setBatchno("x"); // 批次号
		packetsObject.setSrcmsgid("x"); // 请求时，来源系统唯一报文号
		packetsObject.setDesmsgid("x"); // 请求时，值为x，返回时，目标系统唯一报文号
		String secretkeyid = read.getString("secretkeyid", "");// 加密id
		packetsObject.setSecretkeyid(secretkeyid);
		String userid = read.getString("userid", ""); // 用户id
		packetsObject.setUserid(userid);
		packetsObject.setServiceid("9004040002"); // 业务名
		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");
		packetsObject.setHeaderencryptedflag("1"); 

		JSONObject returnJson = HttpRequestService.sendHttpRequest(this,
				packetsObject, bodymap);
		// A null reply ends the call after only hiding the indicator.
		if (returnJson == null) {
			dismissProgressIndicator(TAG);
			return;
		}
		String statuscode;
		try {
			JSONObject pspenv = returnJson.getJSONObject("pspenv");
			
			if (pspenv == null) {
				return;
			}
			JSONObject psppilot = pspenv.getJSONObject("psppilot");
			pspenv.optJSONObject("pspbody");
			if (psppilot.get("statuscode") == null)
				statuscode = "";
			else
				statuscode = psppilot.get("statuscode").toString();
			// Any other status, or a missing one, ends in a message box with the server's
			// statusmessage.
			if ("900000".equals(statuscode)) { // 解绑成功

				MessageBundle msgBundle = new MessageBundle();
				linearLayout0.setVisibility(View.GONE);
				linearLayout1.setVisibility(View.GONE);
				linearLayout2.setVisibility(View.GONE);
				linearLayout3.setVisibility(View.VISIBLE);
				
				// Blanks bindState1 and the stored yibaoPWD in the "lock" preferences; commit
				// writes them before the exit message is posted.
				SharedPreferences.Editor editor = getSharedPreferences("lock",
						0).edit();
				editor.putString("bindState1", "");
				editor.putString("yibaoPWD", "");
				editor.commit();

				// Posts MineActivity1.MESSAGE_USER_EXIT on the internal message bus; whatever
				// handles it lies outside this class.
				msgBundle.name = MineActivity1.MESSAGE_USER_EXIT;
				InternalMessageBus.getInstance().postMessage(msgBundle);
					
			} else
				showMessageBox(false,
						(psppilot.optString("statusmessage") == null) ? ""
								: psppilot.optString("statusmessage")
								);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dismissProgressIndicator(TAG);
		}

	}
	
	/**
	 * Runs the lookup named by serviceid with body encryption off (flag "0"). The area query sends
	 * {aae140: "999"}, and any other id sends an empty body. On success, the decrypted list is
	 * scanned for the entry whose areano equals fromareano, and that entry's areaname fills the
	 * area view.
	 */
	public void getarea(String serviceid) {
		HttpPacketsObject packetsObject = new HttpPacketsObject();
		packetsObject.setSrcsysauthtype("1"); // 来源系统认证分类
		packetsObject.setSrcsystoken("1233333321"); // 来源系统秘钥
		packetsObject.setUserauthtype("1"); // 个人用户令牌认证分类
		SharedPreferences read = getSharedPreferences("lock", 0);
		String usertoken = read.getString("usertoken", "");// 个人用户令牌
		packetsObject.setUsertoken(usertoken);
		packetsObject.setBatchno("x"); // 批次号
		packetsObject.setSrcmsgid("x"); // 请求时，来源系统唯一报文号
		packetsObject.setDesmsgid("x"); // 请求时，值为x，返回时，目标系统唯一报文号
		String secretkeyid = read.getString("secretkeyid", "");// 加密id
		packetsObject.setSecretkeyid(secretkeyid);
		String userid = read.getString("userid", ""); // 用户id
		packetsObject.setUserid(userid);
		packetsObject.setServiceid(serviceid); // 业务名
		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("0");
		packetsObject.setHeaderencryptedflag("1");
		HashMap<String, String> bodymap = new HashMap<String, String>();
		if (serviceid.equals("9004040091")) {// 查询
			bodymap.put("aae140", "999");
		}
		JSONObject returnJson = HttpRequestService.sendHttpRequest(this,
				packetsObject, bodymap);
		if (returnJson == null) {
			dismissProgressIndicator(TAG);
			return;
		}
		String statuscode;
		String statusmessage;
		try {
			JSONObject pspenv = returnJson.getJSONObject("pspenv");
			if (pspenv == null) {
				return;
			}
			JSONObject psppilot = pspenv.getJSONObject("psppilot");
			JSONObject pspbody = pspenv.getJSONObject("pspbody");
			if (psppilot.get("statuscode") == null)
				statuscode = "";
			else
				statuscode = psppilot.get("statuscode").toString();
			if (psppilot.optString("statusmessage") == null) {
				statusmessage = "";
			} else {
				statusmessage = psppilot.optString("statusmessage");
			}

			if ("900000".equals(statuscode)) { // 查询成功

				if (serviceid.equals("9004040091")) {// 查询			
					ArrayList<HashMap<String, Object>> mapList = HttpRequestService
							.decryptBodyData(this, psppilot, pspbody);
					// Each match overwrites the text, so with duplicate codes the last one wins;
					// with no match the view keeps its layout text.
					for (int i = 0; i < mapList.size(); i++) {
						HashMap<String, Object> sta_map = mapList.get(i);
						String str_areano = Util.mapValueToStr(sta_map,
								"areano");
						String str_areaname = Util.mapValueToStr(sta_map,
								"areaname");
						if(fromareano.equals(str_areano)){
							areano.setText(str_areaname);
						}
					}
				} 
			} else {
				// A non-success status shows the server message, or an empty box when
				// statusmessage is absent, since optString then yields an empty string.
				showMessageBox(false, statusmessage);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dismissProgressIndicator(TAG);
		}

	}

}
