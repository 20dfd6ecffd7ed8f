/*
 * Changes the login password. onClickEvent checks that all three inputs are filled and that new
 * matches confirm, hashes old and new with Md5PwdEncoder, shows a progress indicator and calls
 * sendHttpRequestModify. That sends the old hash as the header usertoken and the new hash as body
 * newtoken; on status 900000 the new hash replaces usertoken in the "lock" preferences and the
 * screen pops. Every exit path of the request dismisses the progress indicator.
 */
package com.neusoft.hrssapp.setting;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.hrssapp.util.Md5PwdEncoder;

import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * 类说明:密码修改
 */
@SuppressLint("NewApi")
public class AccountPwdActivity extends BaseActivity {

	/**
	 * Old, new and confirm inputs; onPause hides the keyboard for each.
	 */
	private EditText modify_old_text, modify_new_text, modify_confirm_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_account_pwd);
		createTitle("密码修改");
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

		Button bt_submit_pwd = (Button) this.findViewById(R.id.bt_submit_pwd);
		bt_submit_pwd.setOnClickListener(onClickListener);

		modify_old_text = (EditText) this.findViewById(R.id.modify_old);
		modify_new_text = (EditText) this.findViewById(R.id.modify_new);
		modify_confirm_text = (EditText) this
				.findViewById(R.id.modify_confirm);
		modify_old_text
				.setCustomSelectionActionModeCallback(editTextCallback);
		modify_new_text
				.setCustomSelectionActionModeCallback(editTextCallback);
		modify_confirm_text
				.setCustomSelectionActionModeCallback(editTextCallback);

	}

	/**
	 * 方法说明：按钮监听事件
	 */
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.bt_submit_pwd:

			// A null Editable is read as an empty string, so it fails the emptiness checks below.
			String modify_old = modify_old_text.getText() == null ? ""
					: modify_old_text.getText().toString();

			String modify_new = modify_new_text.getText() == null ? ""
					: modify_new_text.getText().toString();

			String modify_confirm = modify_confirm_text.getText() == null ? ""
					: modify_confirm_text.getText().toString();

			// 判断\MD5加密
			if ("".equals(modify_old)) {
				showMessageBox(false, "原密码不能为空！");
				return;
			}

			if ("".equals(modify_new)) {
				showMessageBox(false, "新密码不能为空！");
				return;
			}

			if ("".equals(modify_confirm)) {
				showMessageBox(false, "确认密码不能为空！");
				return;
			}

			// Compares the raw text before hashing and is case-sensitive; no length or
			// difference-from-old rule is checked here.
			if (!(modify_new.equals(modify_confirm))) {
				showMessageBox(false, "新密码与确认密码输入不一致！");
				return;
			}
			// Only hashes are passed on; the plain text never leaves this method.
			String new_pwd_md5 = Md5PwdEncoder.encodePassword(modify_new);
			// 密码修改请求、跳转
			showProgressIndicator(TAG, "数据加载中...");
			sendHttpRequestModify(
					Md5PwdEncoder.encodePassword(modify_old), new_pwd_md5);
			break;
		}
	}

	/**
	 * http请求 发送,密码修改
	 */
	public void sendHttpRequestModify(String old_pwd, String new_pwd_md5) {
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		// packetsInfo
		HttpPacketsObject packetsObject = new HttpPacketsObject();
		String userid = read.getString("userid", "");
		packetsObject.setUserid(userid);
		// Service id for the password change; the info screen sends an empty one.
		packetsObject.setServiceid("9004020002");
		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");
		packetsObject.setHeaderencryptedflag("1");
		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("1233333321");
		packetsObject.setUserauthtype("1");
		String secretkeyid = read.getString("secretkeyid", "");
		packetsObject.setSecretkeyid(secretkeyid);
		// The old password hash is sent in the slot where AccountInfoActivity sends the stored
		// usertoken.
		packetsObject.setUsertoken(old_pwd);
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");

		// body上送信息处理
		HashMap<String, String> bodyData = new HashMap<String, String>();
		// The new password hash is the only body field.
		bodyData.put("newtoken", new_pwd_md5);

		JSONObject returnJson = HttpRequestService.sendHttpRequest(this,
				packetsObject, bodyData);

		// 可以下一步操作
		if (returnJson != null) {
			try {
				JSONObject packetsJson = returnJson.getJSONObject("pspenv");
				if (packetsJson != null) {
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					// 服务返回码
					String statuscode = pilotJson.optString("statuscode");

					if ("900000".equals(statuscode)) {

						SharedPreferences.Editor edit = getSharedPreferences(
								"lock", MODE_PRIVATE).edit();
						// Later requests that read usertoken from "lock" will send the new hash.
						edit.putString("usertoken", new_pwd_md5);
						edit.commit(); // 数据提交
						dismissProgressIndicator(TAG);
						this.showToast("密码修改成功,下次登录生效!");
						// pop, from the base class, closes this screen after the toast is shown.
						this.pop();

					} else { // 服务返回异常,提示错误信息
								// 提示服务器返回错误信息
						dismissProgressIndicator(TAG);
						this.showMessageBox(
								false,
								pilotJson.optString("statusmessage") == null ? ""
										: pilotJson.optString("statusmessage"));
					}
				}
			} catch (Exception e) {
				// A parse error only dismisses the indicator; no message is shown.
				e.printStackTrace();
				dismissProgressIndicator(TAG);
			}
		} else {
			// A null response also only dismisses the indicator.
			dismissProgressIndicator(TAG);
		}

	}

	/**
	 * Only delegates to the base implementation.
	 */
	public void dialogResult(int dialogId, int buttonId) {
		super.dialogResult(dialogId, buttonId);

	}

	/**
	 * Hides the soft keyboard for each password field when the screen goes to the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(modify_old_text.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(modify_new_text.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(modify_confirm_text.getWindowToken(), 0);
	}

}
