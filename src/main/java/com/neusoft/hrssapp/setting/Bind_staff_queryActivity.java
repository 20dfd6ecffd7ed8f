/*
 * Shows the user's employee-pension binding and lets them remove it. onCreate only sets the layout
 * and title and schedules sendRequest1 after one second. That call fetches the binding, looks up
 * the views through init and then either shows the masked account number, shows the no-binding
 * layout when the body decodes to null, or leaves the screen with a toast on an error status. The
 * unbind button then sends the stored account number through sendRequest. On success, sendRequest
 * swaps the layout, clears bindState2 in the "lock" preferences and posts a user-exit message.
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

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Bind_staff_queryActivity extends BaseActivity {
	private Button unbundling;
	private TextView bac001;
	/**
	 * Unmasked account number taken from the first record of the query reply; sendRequest sends
	 * it, while the view shows only the masked form.
	 */
	private String bac001_bd;
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	private LinearLayout linearLayout3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_staff_query);
		createTitle("养老保险绑定查询");

		showProgressIndicator(TAG, "数据加载中...");
		// delayRunAction does not read the id, so any id starts the same query.
		startDelayLanuch(1000, "getData");
	}

	/**
	 * Ignores the id and always queries with a null body map.
	 */
	@Override
	protected void delayRunAction(String id) {
		// 触发请求
		sendRequest1(null);
	}

	/**
	 * The view fields stay null until this runs; sendRequest1 calls it before touching any view,
	 * on both its success and error branches.
	 */
	private void init() {
		unbundling = (Button) findViewById(R.id.unbundling);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
		bac001 = (TextView) findViewById(R.id.bac001);
		unbundling.setOnClickListener(onClickListener);
	}

	@Override
	protected void onClickEvent(View view) {
		HashMap<String, String> bodymap = new HashMap<String, String>();
		// An empty account text means no account was loaded, so the click re-runs init and shows
		// the failure box instead of sending an unbind.
		if (bac001.getText().toString().equals("")) {
			init();
			showMessageBox(false, "查询绑定信息失败");
		}  else {
			bodymap.put("bac001", bac001_bd);
			sendRequest(bodymap);
			
		}
	}

	/**
	 * Queries the current binding with body encryption on; every path out of the method dismisses
	 * the progress indicator started in onCreate.
	 */
	public void sendRequest1(HashMap<String, String> bodymap) {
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
		String userid = read.getString("userid", "");// 用户id
		packetsObject.setUserid(userid);
		packetsObject.setServiceid("9004040013"); // 业务名
		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");
		packetsObject.setHeaderencryptedflag("1");

		JSONObject returnJson = HttpRequestService.sendHttpRequest(this,
				packetsObject, bodymap);
		if (returnJson == null) {
			dismissProgressIndicator(TAG);
			return;
		}
		String statuscode;
		try {
			JSONObject pspenv = returnJson.getJSONObject("pspenv");
			if (pspenv == null)
				return;
			JSONObject psppilot = pspenv.getJSONObject("psppilot");
			JSONObject pspbody = pspenv.getJSONObject("pspbody");
			if (psppilot.get("statuscode") == null)
				statuscode = "";
			else
				statuscode = psppilot.get("statuscode").toString();
			if ("900000".equals(statuscode)) { // 返回码为"900000"时正常交易，其他都为异常交易
				init();
				ArrayList<HashMap<String, Object>> bodyhashmaplist = HttpRequestService
						.decryptBodyData(this, psppilot, pspbody);

				// A null list means no insurance record, so only linearLayout3 is shown; an empty
				// list leaves the layout as it is.
				if (bodyhashmaplist == null) {

					// 无保险信息
					linearLayout1.setVisibility(View.GONE);
					linearLayout2.setVisibility(View.GONE);
					linearLayout3.setVisibility(View.VISIBLE);
				} else
					// 有保险信息
					if (bodyhashmaplist.size() > 0) {
					// Only the first record is used. Its bac001 is masked so that "12345678901"
					// becomes "123****8901". A missing key or a value shorter than seven
					// characters throws, and the catch below prints the exception.
					bac001_bd = bodyhashmaplist.get(0).get("bac001").toString();
					// 账号脱敏
					String bac001_prefix = "".equals(bac001_bd) ? bac001_bd
							: bac001_bd.substring(0, 3) + "****"
									+ bac001_bd.substring(7);

					bac001.setText(bac001_prefix);

				}

			} else {
				init();
				showToast((psppilot.optString("statusmessage") == null) ? ""
						: psppilot.optString("statusmessage"));
				// On an error status the toast shows the server message and pop leaves this
				// screen.
				pop();// pop出当前的activity
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dismissProgressIndicator(TAG);
		}

	}

	/**
	 * Sends the unbind for the loaded account; it relies on init having run, which holds because
	 * only the registered button reaches this call.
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
		String userid = read.getString("userid", "");
		packetsObject.setUserid(userid);
		packetsObject.setServiceid("9004040012"); // 业务名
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
			if (pspenv == null)
				return;
			JSONObject psppilot = pspenv.getJSONObject("psppilot");
			if (psppilot.get("statuscode") == null)
				statuscode = "";
			else
				statuscode = psppilot.get("statuscode").toString();
			// Any other status shows the server message in a box and keeps the account details
			// visible.
			if ("900000".equals(statuscode)) { // 解绑成功

				MessageBundle msgBundle = new MessageBundle();

				linearLayout1.setVisibility(View.GONE);
				linearLayout2.setVisibility(View.GONE);
				linearLayout3.setVisibility(View.VISIBLE);
				
				// Only bindState2 is blanked here; commit writes it before the exit message is
				// posted on the internal bus.
				SharedPreferences.Editor editor = getSharedPreferences("lock",
						0).edit();
				editor.putString("bindState2", "");
				editor.commit();

				msgBundle.name = MineActivity1.MESSAGE_USER_EXIT;
				InternalMessageBus.getInstance().postMessage(msgBundle);

			} else
				showMessageBox(false,
						(psppilot.optString("statusmessage") == null) ? ""
								: psppilot.optString("statusmessage"));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dismissProgressIndicator(TAG);
		}

	}
}
