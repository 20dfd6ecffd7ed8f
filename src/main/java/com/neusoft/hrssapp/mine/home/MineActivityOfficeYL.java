/*
 * Loads one person's record for this pension scheme from the backend and hands its parts to two
 * detail screens. onCreate binds the buttons, shows a progress indicator and schedules the
 * "queryjgyl" tag, which delayRunAction turns into sendRequest. sendRequest posts a request built
 * from the stored token and key id, then decrypts the reply into a "base" map and a "list" of
 * rows. It also shows masked ID fields. The buttons pass base or list on only after that request
 * has filled them.
 */
package com.neusoft.hrssapp.mine.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mine.jgyl.OfficeYlBaseInfoActivity;
import com.neusoft.hrssapp.mine.jgyl.OfficeYlPayListActivity;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.hrssapp.util.Util;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MineActivityOfficeYL extends BaseActivity {
	private String areano = "", bac001 = "";
	private TextView aac001View, aac002View;
	private Button btn_base, btn_paylist;
	/**
	 * Both start empty and are replaced only by a successful sendRequest. Clicking before the
	 * reply, or after a failed reply, gives the error toast instead of opening a detail screen.
	 */
	private HashMap<String, Object> base = new HashMap<String, Object>();
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_activity_office_yl);
		// 取出登录过程中保存在手机里的数据
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		areano = read.getString("areano_jgyl", "");
		bac001 = read.getString("bac001_jgyl", "");

		aac001View = (TextView) findViewById(R.id.aac001View);
		aac002View = (TextView) findViewById(R.id.aac002View);
		btn_base = (Button) findViewById(R.id.btn_base);
		btn_paylist = (Button) findViewById(R.id.btn_paylist);
		btn_base.setOnClickListener(onClickListener);
		btn_paylist.setOnClickListener(onClickListener);

		this.createTitle("机关事业单位养老保险");
		this.showProgressIndicator(this.TAG, "数据加载中...");
		// The tag must equal the string tested in delayRunAction. Otherwise the request never runs
		// and the progress indicator shown above is never dismissed.
		this.startDelayLanuch(500, "queryjgyl");
	}

	@Override
	protected void delayRunAction(String tag) {
		if (tag.equals("queryjgyl")) {
			this.sendRequest("8005010201");
		}
	}
	
	@Override
	protected void onClickEvent(View v) {
		Bundle bundle ;
		switch(v.getId()){
		case R.id.btn_base:
			if(base.isEmpty()||base==null){
				showToast("系统错误，请返回重试！");
			}else{
				bundle = new Bundle();
				// HashMap and ArrayList are Serializable, so each collection is carried in the
				// Bundle as is, under "base" or "list".
				bundle.putSerializable("base", base);
				SimpleActivityLaunchManager.getInstance().lanunch(OfficeYlBaseInfoActivity.class, bundle);
			}
			break;
			
		case R.id.btn_paylist:
			if(list==null||list.size()<=0){
				showToast("系统错误，请返回重试！");
			}else{
				bundle = new Bundle();
				bundle.putSerializable("list", list);
				SimpleActivityLaunchManager.getInstance().lanunch(OfficeYlPayListActivity.class, bundle);
			}
			break;
		default:break;
		}
	}

	public void sendRequest(String serviceid) {

		// 封装请求报文
		HttpPacketsObject httppackets = new HttpPacketsObject();
		// 源系统认证类型
		httppackets.setSrcsysauthtype("1");
		// 源系统令牌
		httppackets.setSrcsystoken("1233333321");
		// 用户认证类型
		httppackets.setUserauthtype("1");
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		// 用户令牌
		String usertoken = read.getString("usertoken", "");
		httppackets.setUsertoken(usertoken);
		httppackets.setBatchno("x");
		httppackets.setSrcmsgid("x");
		httppackets.setDesmsgid("x");
		// 获取密钥版本号
		String secretkeyid = read.getString("secretkeyid", "");
		httppackets.setSecretkeyid(secretkeyid);
		// 用户身份编号
		String userid = read.getString("userid", "");
		httppackets.setUserid(userid);
		// 服务名，唯一标示本次HTTP请求的业务类型
		httppackets.setServiceid(serviceid);
		// 加密类型
		httppackets.setEncryptkeymode("2");
		// 报文体加密标志
		httppackets.setBodyencryptedflag("1");
		// 报文头加密标志
		httppackets.setHeaderencryptedflag("1");

		// 报文体参数
		HashMap<String, String> bodymap = new HashMap<String, String>();

		// The call returns the parsed reply or null. The empty body map means the request is
		// identified only by the header fields set above.
		JSONObject returnJson = HttpRequestService.sendHttpRequest(
				MineActivityOfficeYL.this, httppackets, bodymap);

		try {
			if (returnJson == null) {
				this.showToast("后端返回异常，请返回重试");
				return;
			}
			// getJSONObject throws JSONException for a missing key instead of returning null. A
			// reply without pspenv, psppilot or pspbody therefore ends in the catch, which leaves
			// base and list unchanged and shows no message.
			JSONObject packetsJson = returnJson.getJSONObject("pspenv");
			if (packetsJson == null) {
				this.showToast("后端返回异常，请返回重试");
				return;
			}
			JSONObject psppilotJson = packetsJson
					.getJSONObject("psppilot");
			JSONObject pspbodyJson = packetsJson.getJSONObject("pspbody");

			String statuscode;
			if (psppilotJson.get("statuscode") == null) {
				statuscode = "";
			} else {
				statuscode = psppilotJson.get("statuscode").toString();
			}

			String statusmessage;
			if (psppilotJson.optString("statusmessage") == null) {
				statusmessage = "";
			} else {
				statusmessage = psppilotJson.optString("statusmessage");
			}

			// Only "900000" counts as success. Any other code shows the backend's statusmessage
			// and leaves the buttons without data.
			if ("900000".equals(statuscode)) {

				if (serviceid.equals("8005010201")) {
					HashMap<String, Object> jmxxMap = HttpRequestService
							.decryptBodyDataToJGYL(
									MineActivityOfficeYL.this, psppilotJson,
									pspbodyJson);

					if (jmxxMap.containsKey("base")) {
						base = (HashMap<String, Object>) jmxxMap.get("base");
						String aac001 = Util.mapValueToStr(base, "aac001");
						// A 14-character value has characters 4 to 7 starred, so "12345678901234"
						// shows as "1234****901234". String.replace swaps every occurrence of
						// those four characters, and values of other lengths are shown as they
						// are.
						if (aac001.length() == 14) {
							aac001View.setText(aac001.replace(
									aac001.substring(4, 8), "****"));
						} else {
							aac001View.setText(aac001);
						}
						
						String aac002 = Util.mapValueToStr(base, "aac002");
						// An 18-character value has characters 6 to 13 starred, so
						// "123456789012345678" shows as "123456********5678".
						if (aac002.length() == 18) {
							aac002View.setText(aac002.replace(
									aac002.substring(6, 14), "********"));
						} else {
							aac002View.setText(aac002);
						}
					}

					if (jmxxMap.containsKey("list")) {
						list = (ArrayList<HashMap<String, Object>>) jmxxMap
								.get("list");
					}
				}
			} else {
				showMessageBox(false, statusmessage);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit, including the early returns and the catch, so the indicator
			// shown in onCreate is dismissed once the request has been tried.
			this.dismissProgressIndicator(this.TAG);
		}
	}
}
