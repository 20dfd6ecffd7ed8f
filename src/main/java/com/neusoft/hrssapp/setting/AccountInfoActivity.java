/*
 * Edits the user's area, aac002, aac003 and mobile number, with the text fields prefilled from the
 * private "lock" SharedPreferences. The submit button gets the base class's onClickListener, and
 * onClickEvent handles its id by calling sendHttpRequestModify. That method builds a request
 * header from stored login values, sends the four fields, and on status 900000 writes the values
 * returned by the server back to the same preferences. Other statuses show the server's
 * statusmessage, and errors while reading the response show a generic failure message.
 */
package com.neusoft.hrssapp.setting;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.CreateAab034Util;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * 类说明：修改个人信息
 */
@SuppressLint("NewApi")
public class AccountInfoActivity extends BaseActivity {

	/**
	 * Inputs read on submit; onPause also uses their window tokens to hide the keyboard.
	 */
	private EditText modify_aac003_EditText, modify_aac002_EditText,
			modify_phone_EditText;
	private Spinner modify_areano_Spinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_account_info);
		createTitle("基本信息修改");
		initView();
	}

	@Override
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	/**
	 * 方法说明：初始化视图
	 */
	public void initView() {
		modify_areano_Spinner = (Spinner) this.findViewById(R.id.modify_areano);
		modify_aac003_EditText = (EditText) this
				.findViewById(R.id.modify_aac003);
		modify_aac002_EditText = (EditText) this
				.findViewById(R.id.modify_aac002);
		modify_phone_EditText = (EditText) this
				.findViewById(R.id.modify_phone);

		modify_aac003_EditText.setCustomSelectionActionModeCallback(editTextCallback);
		modify_aac002_EditText.setCustomSelectionActionModeCallback(editTextCallback);
		modify_phone_EditText.setCustomSelectionActionModeCallback(editTextCallback);

		Button bt_submit_info = (Button) this
				.findViewById(R.id.bt_submit_info);
		bt_submit_info.setOnClickListener(onClickListener);

		// 读取SharePreferences
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);

		String aac003 = read.getString("aac003", "");
		String aac002 = read.getString("aac002", "");
		String mphonenum = read.getString("mphonenum", "");
		modify_areano_Spinner.setSelected(true);
		modify_aac003_EditText.setText(aac003);
		modify_aac002_EditText.setText(aac002);
		modify_phone_EditText.setText(mphonenum);

	}

	/**
	 * 方法说明：按钮监听事件
	 */
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.bt_submit_info:
			sendHttpRequestModify();
			break;
		}
	}

	/**
	 * http请求 发送,个人信息修改请求
	 */
	public void sendHttpRequestModify() {
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		// packetsInfo
		HttpPacketsObject packetsObject = new HttpPacketsObject();
		String userid = read.getString("userid", "");
		packetsObject.setUserid(userid);
		packetsObject.setServiceid("");
		// Fixed header values; only userid, secretkeyid and usertoken vary, and all three come
		// from the stored login.
		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");
		packetsObject.setHeaderencryptedflag("1");
		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("1233333321");
		packetsObject.setUserauthtype("1");
		String secretkeyid = read.getString("secretkeyid", "");
		packetsObject.setSecretkeyid(secretkeyid);
		String usertoken = read.getString("usertoken", "");
		packetsObject.setUsertoken(usertoken);
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");

		// body上送信息处理
		HashMap<String, String> bodyData = new HashMap<String, String>();

		// CreateAab034Util turns the spinner's current item into the area code that is sent to the
		// server.
		String areano = CreateAab034Util.getCodeByAab034Value(modify_areano_Spinner);
		
		bodyData.put("areano", areano);
		bodyData.put("aac002", modify_aac002_EditText.getText().toString());
		bodyData.put("aac003", modify_aac003_EditText.getText().toString());
		bodyData.put("mphonenum", modify_phone_EditText.getText().toString());

		// The response is used as soon as this returns; a null result skips all handling below, so
		// nothing is shown to the user.
		JSONObject returnJson = HttpRequestService.sendHttpRequest(this,
				packetsObject, bodyData);

		// 可以下一步操作
		if (returnJson != null) {
			try {
				// getJSONObject throws JSONException when the key is absent, which lands in the
				// catch and shows the failure message.
				JSONObject packetsJson = returnJson.getJSONObject("pspenv");
				if (packetsJson != null) {
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJson = packetsJson.getJSONObject("pspbody");
					// 服务返回码
					String statuscode = pilotJson.optString("statuscode");
					// 解析获取内容
					ArrayList<HashMap<String, Object>> dataList = HttpRequestService
							.decryptBodyData(this, pilotJson, bodyJson);

					// "900000" is the only status treated as success.
					if ("900000".equals(statuscode)) {

						// On success with an empty list, the stored values stay as they were and
						// nothing is shown.
						if (dataList.size() > 0) {
							HashMap<String, Object> returnData = dataList.get(0);

							// Keys missing from the reply are stored as empty strings; e.g. a
							// reply without mphonenum clears the stored phone number.
							String areanoName = returnData.get("areano") == null ? ""
									: returnData.get("areano").toString();
							String aac002 = returnData.get("aac002") == null ? ""
									: returnData.get("aac002").toString();
							String aac003 = returnData.get("aac003") == null ? ""
									: returnData.get("aac003").toString();
							String mphonenum = returnData.get("mphonenum") == null ? ""
									: returnData.get("mphonenum").toString();

							// SharedPreferences写
							SharedPreferences.Editor edit = getSharedPreferences(
									"lock", MODE_PRIVATE).edit();
							edit.putString("areano", areanoName);
							edit.putString("aac002", aac002);
							edit.putString("aac003", aac003);
							edit.putString("mphonenum", mphonenum);
							// commit writes synchronously before returning, so later reads of
							// "lock" see the new values.
							edit.commit();

						}

					} else { // 服务返回异常,提示错误信息
								// 提示服务器返回错误信息
						this.showMessageBox(
								false,
								pilotJson.optString("statusmessage") == null ? ""
										: pilotJson.optString("statusmessage"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.showMessageBox(false, "信息修改失败");
			}
		}

	}

	/**
	 * Only delegates to the base implementation.
	 */
	public void dialogResult(int dialogId, int buttonId) {
		super.dialogResult(dialogId, buttonId);

	}

	/**
	 * Hides the soft keyboard for each input when the screen goes to the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(modify_areano_Spinner.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(modify_aac003_EditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(modify_aac002_EditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(modify_phone_EditText.getWindowToken(), 0);
	}

}
