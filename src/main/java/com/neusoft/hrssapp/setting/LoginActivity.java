/*
 * Runs the login screen. On creation it checks the session key id kept in the "lock" preferences
 * and asks the server for a new one when none is stored or the stored one is over seven days old.
 * The login button sends the user id and MD5 password hash. When that reply has status "900000",
 * its first record is kept in returnData and a bind query follows, which reuses the stored key id
 * and password hash. The bind reply and the user fields are written to "lock" in one commit, a
 * message is posted on the internal bus, and the screen is popped.
 */
package com.neusoft.hrssapp.setting;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.MineActivity1;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.hrssapp.util.Md5PwdEncoder;
import com.neusoft.hrssapp.util.SigEncUtil;
import com.neusoft.hrssapp.util.Util;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fields are shared across steps: initCreateSymmetricKey fills symmetricKey, while
 * sendLoginHttpRequest fills login_pwdString and returnData for sendBindInforHttpRequest, so the
 * bind query must only run after a successful login reply.
 */
@SuppressLint({ "CommitPrefEdits", "NewApi" })
public class LoginActivity extends BaseActivity {
	// Stays "" if key generation throws, and that empty value is then what gets stored as
	// "secretkey" on a successful key reply.
	private String symmetricKey = "";
	private String login_pwdString;
	// First record of the decrypted login reply; null until a login succeeds.
	HashMap<String, Object> returnData;

	@Override
	@TargetApi(9)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Permits all operations on the main thread, where every request in this class is sent
		// directly from onCreate or a click handler.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		this.setContentView(R.layout.activity_login_page);
		this.createTitle("用户登录");
		initView();

		// 初始化密钥创建时间，为了每7天重新生成
		SharedPreferences read_sp = getSharedPreferences("lock", 0);// 读数据，
		String secretkeyid = read_sp.getString("secretkeyid", "");
		// Defaults to 0 when never saved, but an empty key id already forces regeneration in that
		// case.
		long keycreatetime = read_sp.getLong("keycreatetime", 0);
		long currentTime = System.currentTimeMillis();

		// 如果密钥没有生成过或者已经超过7天则重新生成密钥
		if (secretkeyid.equals("")
				|| (currentTime - keycreatetime) > 1000 * 60 * 60 * 24 * 7) {
			initCreateSymmetricKey(); // 创建密钥方法
		}
	}

	@Override
	public void setActivityId(String id) {
		this.activityId = id;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity pause的时候隐藏软键盘
		EditText ed = (EditText) findViewById(R.id.login_id);
		EditText ed1 = (EditText) findViewById(R.id.login_pwd);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(ed1.getWindowToken(), 0);
	}

	/**
	 * 初始化View
	 * 
	 */
	public void initView() {
		// 登陆按钮
		Button bt_login = (Button) findViewById(R.id.bt_login);
		// All three buttons share one listener; the ids set here are the ones onClickEvent
		// switches on.
		bt_login.setOnClickListener(onClickListener);

		// 注册按钮
		Button to_register_btn = (Button) findViewById(R.id.to_register);
		to_register_btn.setOnClickListener(onClickListener);

		// 找回密码
		Button to_findPwd_btn = (Button) findViewById(R.id.to_findPwd);
		to_findPwd_btn.setOnClickListener(onClickListener);

		// 屏蔽自定义的文字选择模式
		((EditText) findViewById(R.id.login_id))
				.setCustomSelectionActionModeCallback(editTextCallback);
		((EditText) findViewById(R.id.login_pwd))
				.setCustomSelectionActionModeCallback(editTextCallback);
	}

	@Override
	protected void onClickEvent(View v) {
		// Ids other than the three buttons fall through and do nothing.
		switch (v.getId()) {
		case R.id.bt_login:
			try {
				sendLoginHttpRequest();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.to_register:
			SimpleActivityLaunchManager.getInstance().lanunch(
					RegisterActivity.class, null);
			break;
		case R.id.to_findPwd:
			SimpleActivityLaunchManager.getInstance().lanunch(
					FindPasswordActivity.class, null);
			break;
		}
	}

	/**
	 * 说明: 发送登陆 http 请求
	 * 
	 * @throws Exception
	 */
	private void sendLoginHttpRequest() throws Exception {

		HttpPacketsObject packetsObject = new HttpPacketsObject();
		EditText login_id = (EditText) findViewById(R.id.login_id);
		String login_idString = login_id.getText().toString();

		packetsObject.setUserid(login_idString);
		// Header values match the bind query below, but encryptkeymode is "2" here versus "1" in
		// key creation.
		packetsObject.setServiceid("9004030001");// 登陆
		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");
		packetsObject.setHeaderencryptedflag("1");
		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("1233333321");
		packetsObject.setUserauthtype("1");
		SharedPreferences read_sp = getSharedPreferences("lock", 0);// 读数据，
		// Empty if key creation has never succeeded; the request is still sent with it.
		String secretkeyid = read_sp.getString("secretkeyid", "");
		packetsObject.setSecretkeyid(secretkeyid);

		EditText login_pwd = (EditText) findViewById(R.id.login_pwd);
		// The hash is kept in a field because the bind query sends it again and the success path
		// saves it as "usertoken".
		login_pwdString = Md5PwdEncoder
				.encodePassword(login_pwd.getText().toString());

		packetsObject.setUsertoken(login_pwdString);
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");

		JSONObject returnJson = HttpRequestService.sendHttpRequest(this,
				packetsObject, null);

		// A null reply ends the flow with no message.
		if (returnJson != null) {
			try {
				// getJSONObject throws when "pspenv", "psppilot" or "pspbody" is absent, which
				// lands in the catch and shows "登录失败".
				JSONObject packetsJson = returnJson.getJSONObject("pspenv");
				if (packetsJson != null) {
					JSONObject pilotJson = packetsJson
							.getJSONObject("psppilot");
					JSONObject bodyJson = packetsJson.getJSONObject("pspbody");
					String statuscode = pilotJson.optString("statuscode");

					// 判断返回码
					ArrayList<HashMap<String, Object>> dataList = HttpRequestService
							.decryptBodyData(this, pilotJson, bodyJson);
					if ("900000".equals(statuscode)) {
						// A successful reply with no records stops here silently.
						if (dataList.size() > 0) {
							HashMap<String, Object> loginUserInfo = dataList
									.get(0);
							returnData = loginUserInfo;
							String userid;
							// A missing userid is sent to the bind query as "".
							if (loginUserInfo.get("userid") == null) {
								userid = "";
							} else {
								userid = loginUserInfo.get("userid").toString();
							}
							sendBindInforHttpRequest(userid, login_pwdString);
						}

					} else {
						// optString yields "" when the key is absent, so the box then shows an
						// empty message.
						showMessageBox(
								false,
								pilotJson.optString("statusmessage") == null ? ""
										: pilotJson.optString("statusmessage"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showMessageBox(false, "登录失败");
			}
		}
	}

	// Runs the bind query and, on success, stores the login user fields plus one set of keys for
	// each bind record. It reads returnData, so if it is called before a login reply has set that
	// field, the NullPointerException is caught and "登录失败" is shown.
	private void sendBindInforHttpRequest(String userid, String usertoken)
			throws Exception {

		HttpPacketsObject packetsObject = new HttpPacketsObject();

		packetsObject.setUserid(userid);
		packetsObject.setServiceid("9004040099");// 绑定查询接口
		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");
		packetsObject.setHeaderencryptedflag("1");
		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("1233333321");
		packetsObject.setUserauthtype("1");
		SharedPreferences read_sp = getSharedPreferences("lock", 0);// 读数据，
		String secretkeyid = read_sp.getString("secretkeyid", "");
		packetsObject.setSecretkeyid(secretkeyid);

		packetsObject.setUsertoken(usertoken);
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");

		JSONObject returnJson = HttpRequestService.sendHttpRequest(this,
				packetsObject, null);
		if (returnJson != null) {
			try {
				JSONObject packetsJson = returnJson.getJSONObject("pspenv");
				if (packetsJson != null) {
					JSONObject pilotJson = packetsJson
							.getJSONObject("psppilot");
					JSONObject bodyJson = packetsJson.getJSONObject("pspbody");
					String statuscode = pilotJson.optString("statuscode");
					ArrayList<HashMap<String, Object>> dataList = HttpRequestService
							.decryptBodyData(this, pilotJson, bodyJson);
					// Any non-null list counts as success; an empty list still saves the user
					// fields, just with no bind keys.
					if ("900000".equals(statuscode)) {
						if (dataList != null) {

							String user_id;
							// These four values come from the login reply held in returnData, not
							// from the bind reply.
							if (returnData.get("userid") == null) {
								user_id = "";
							} else {
								user_id = returnData.get("userid").toString();
							}

							String aac002;
							if (returnData.get("aac002") == null) {
								aac002 = "";
							} else {
								aac002 = returnData.get("aac002").toString();
							}
							String aac003;
							if (returnData.get("aac003") == null) {
								aac003 = "";
							} else {
								aac003 = returnData.get("aac003").toString();
							}
							String userclass;
							if (returnData.get("userclass") == null) {
								userclass = "";
							} else {
								userclass = returnData.get("userclass")
										.toString();
							}

							SharedPreferences read_sharedPreferences = getSharedPreferences(
									"lock", 0);
							// Nothing written through this editor reaches the file until commit,
							// so an exception before that leaves the preferences unchanged.
							SharedPreferences.Editor editor = read_sharedPreferences.edit();// 获取编辑器

							editor.putString("loginSuccess", "1");
							editor.putString("userid", user_id);
							editor.putString("aac002", aac002);
							editor.putString("aac003", aac003);
							editor.putString("userclass", userclass);
							editor.putString("usertoken", login_pwdString);

							// 遍历绑定信息
							for (HashMap<String, Object> bindMap : dataList) {

								String busitype;
								if (bindMap.get("busitype") == null) {
									busitype = "";
								} else {
									busitype = bindMap.get("busitype")
											.toString();// 业务类型
								}

								String bac001;
								if (bindMap.get("bac001") == null) {
									bac001 = "";
								} else {
									bac001 = bindMap.get("bac001").toString();
								}

								// A record with a missing busitype gets "" and matches none of the
								// branches.
								if (busitype.equals("01")) {
									editor.putString("bindState2", "2");
									editor.putString("bac001_zg", bac001);
								}
								if (busitype.equals("02")) {
									editor.putString("bindState3", "3");
									editor.putString("bac001_sy", bac001);
								}
								if (busitype.equals("03")) {
									String areano;
									if (bindMap.get("areano") == null) {
										areano = "";
									} else {
										areano = bindMap.get("areano")
												.toString();
									}
									// Saved under "areano"; type "04" saves its own value under
									// "areano_jgyl" instead.
									editor.putString("areano", areano);
									editor.putString("bindState1", "1");
									editor.putString("bac001_yl", bac001);
									editor.putString(
											"akc300",
											bindMap.get("akc300") == null ? ""
													: bindMap.get("akc300")
															.toString());
								}
								if (busitype.equals("09")) {
									editor.putString("mphonenum",
											bindMap.get("mphonenum") == null ? ""
													: bindMap.get("mphonenum")
															.toString());
									editor.putString("bindState9", "99");
								}
								if (busitype.equals("04")) {
									// This branch uses Util.mapValueToStr rather than the inline
									// null checks used elsewhere.
									String areano = Util.mapValueToStr(bindMap,
											"areano");
									editor.putString("areano_jgyl", areano);
									editor.putString("bindState4", "4");
									editor.putString("bac001_jgyl", bac001);
								}
							}

							// commit writes synchronously before the message is posted, so
							// anything reacting to it can already read the new values.
							editor.commit();// 提交

							// 发送用户状态变化的通知，让其他地方可以监听到
							MessageBundle msgBundle = new MessageBundle();
							// Uses the MESSAGE_USER_EXIT name to announce that the user state has
							// changed.
							msgBundle.name = MineActivity1.MESSAGE_USER_EXIT;
							InternalMessageBus.getInstance().postMessage(
									msgBundle);

							showToast("登录成功!");
							// 退出本页面，返回到原页面
							pop();
						} else {
							showMessageBox(false, "登录失败");
						}
					} else {
						showMessageBox(
								false,
								pilotJson.optString("statusmessage") == null ? ""
										: pilotJson.optString("statusmessage"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showMessageBox(false, "登录失败");
			}
		}
	}

	/**
	 * 说明: 初始化创建对称密钥
	 */
	public void initCreateSymmetricKey() {
		HttpPacketsObject packetsObject = new HttpPacketsObject();
		// No user or key id exists yet at this point, so these header fields are sent as "x".
		packetsObject.setUserid("x");
		packetsObject.setServiceid("9001010001");
		packetsObject.setEncryptkeymode("1");
		packetsObject.setBodyencryptedflag("1");
		packetsObject.setHeaderencryptedflag("1");
		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("1233333321");
		packetsObject.setUserauthtype("1");
		packetsObject.setSecretkeyid("x");
		packetsObject.setUsertoken("x");
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");
		HashMap<String, String> bodyData = new HashMap<String, String>();

		try {
			byte[] desKey = SigEncUtil.getDESKey();
			// NO_WRAP keeps the encoded key on one line; the field holds it until a key id comes
			// back to store it with.
			symmetricKey = Base64.encodeToString(desKey, Base64.NO_WRAP);
			bodyData.put("secretkey", symmetricKey);
		} catch (Exception e) {
			e.printStackTrace();
		}

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String machineid = null;
		try {
			// getDeviceId throws SecurityException without the phone-state permission; machineid
			// then stays null and is put into the body as null.
			machineid = telephonyManager.getDeviceId();// 获取设备号
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		bodyData.put("machineid", machineid);
		JSONObject returnJson = HttpRequestService.sendHttpRequest(LoginActivity.this,
				packetsObject, bodyData);

		if (returnJson != null) {
			try {
				// optJSONObject returns null for missing keys, so an absent envelope ends silently
				// here, while a missing pilot throws at optString and is caught.
				JSONObject packetsJson = returnJson.optJSONObject("pspenv");
				if (packetsJson != null) {
					JSONObject pilotJson = packetsJson
							.optJSONObject("psppilot");
					JSONObject bodyJson = packetsJson.optJSONObject("pspbody");
					String statuscode = pilotJson.optString("statuscode");
					if ("900000".equals(statuscode)) {
						ArrayList<HashMap<String, Object>> dataList = HttpRequestService
								.decryptBodyData(LoginActivity.this, pilotJson,
										bodyJson);
						// A null list throws here and is only printed.
						if (dataList.size() > 0)// 返回包中存在数据
						{
							// A missing id is stored as "", which makes the next onCreate
							// regenerate the key.
							String s = (dataList.get(0).get("secretkeyid") == null ? ""
									: dataList.get(0).get("secretkeyid")
											.toString());// 将密钥id放进s中

							SharedPreferences read_sharedPreferences = LoginActivity.this
									.getSharedPreferences("lock", 0);
							SharedPreferences.Editor editor = read_sharedPreferences.edit();
							editor.putString("secretkeyid", s);// 存储密钥id
							editor.putString("secretkey", symmetricKey);
							// Resets the seven-day window checked in onCreate.
							editor.putLong("keycreatetime",
									System.currentTimeMillis()); // 记录创建密钥的时间
							editor.commit();// 提交修改
						}
					} else {
						// On failure nothing is stored, so onCreate keeps retrying while the old
						// key id, if any, is still used by login.
						Toast.makeText(
								LoginActivity.this,
								pilotJson.optString("statusmessage") == null ? ""
										: pilotJson.optString("statusmessage"),
								Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
