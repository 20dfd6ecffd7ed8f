/*
 * Drives a two-step account registration screen. The apply step sends the region, aac003, aac002
 * and phone. The submit step sends the verification code and password under the desmsgid that the
 * apply step returned. The button label, either 申请 or 提交, decides which step a click runs. The
 * static map Constant.tempRegisterUser carries the entered values and desmsgid between steps and
 * across re-creation of the screen. Every server call builds an HttpPacketsObject, sends it
 * through HttpRequestService and reads status code 900000 in pspenv/psppilot as success. The
 * secretkeyid stored in the "lock" preferences by the key registration is read by the later
 * requests.
 */
package com.neusoft.hrssapp.setting;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.entry.TypeArea;
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.hrssapp.util.Md5PwdEncoder;
import com.neusoft.hrssapp.util.SigEncUtil;
import com.neusoft.hrssapp.util.Util;

import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds the form views, the countdown and the message id shared by the apply, submit and code
 * requests. The views are bound once in initView and must exist before any handler or onPause
 * runs.
 */
@SuppressLint({ "SimpleDateFormat", "WorldReadableFiles", "CutPasteId", "NewApi" })
public class RegisterActivity extends BaseActivity {

	private Button bt_login;
	private Spinner aab034Spinner;/* 属地 */
	private EditText aac003EditText;/* 姓名 */
	private EditText aac002EditText;/* 身份证号 */
	private EditText phoneEditText;/* 手机号 */
	private EditText veriryText;/* 验证码 */

	private EditText passwordEditText;/* 密码 */

	private Button verify_change;/* 获取验证码按钮 */

	// Null until an apply succeeds or initView restores it from tempRegisterUser, where a missing
	// value becomes an empty string. sendRegisterSubmit and sendChangeVerifyCode send it as it
	// stands.
	private String desmsgid = null; /* 申请后返回的desmsgid号码，提交时使用 */

	// Replaced by initView and by each successful sendChangeVerifyCode. onDestroy and a successful
	// submit cancel whichever instance is current.
	private MyCount count = null;/* 申请后计时 */

	// Set only by initCreateSymmetricKey, and written to preferences under "secretkey" only when
	// the server confirms the key.
	private String symmetricKey = "";/* 新生成的对称密钥 */

	private String aae140 = "999";

	// Backing list of the spinner adapter. It starts empty and is filled by getarea, so every
	// change needs adapter.notifyDataSetChanged() to reach the spinner.
	private ArrayList<TypeArea> spinnerlist = new ArrayList<TypeArea>();/* 自动获取地区列表数据源 */
	private ArrayAdapter<TypeArea> adapter = null;/* 自动获取地区列表数据备选项列表 */

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		createTitle("注册用户");

		// Lifts all StrictMode thread checks, so the HTTP calls made from the click and
		// delayed-run handlers are not rejected on this thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		initView();
	
		// The "lock" file is shared by every request here. secretkeyid, secretkey and
		// keycreatetime are written by initCreateSymmetricKey, and userid by sendRegisterSubmit.
		SharedPreferences preferences = getSharedPreferences("lock", Context.MODE_PRIVATE);
		String secretkey = preferences.getString("secretkeyid", "");
		long keycreatetime = preferences.getLong("keycreatetime", 0);
		long nowtime = System.currentTimeMillis();
		// The limit 1000*3600*24*7 is 604,800,000 ms, seven days, and it still fits in an int. A
		// keycreatetime of 0 means no time was ever stored, so the key counts as expired.
		if ("".equals(secretkey)||(nowtime-keycreatetime)>1000*3600*24*7) {// 无密钥或者密钥生成已超过一周，重新生成对称加密秘钥
			initCreateSymmetricKey();
		}

	}

	// Stores the id in the inherited activityId field and does nothing else.
	@Override
	public void setActivityId(String activityId) {
		super.activityId = activityId;

	}

	// Binds the views and then chooses the mode. If Constant.tempRegisterUser holds values, it
	// restores them, labels the button 提交 and shows linearLayout3 to linearLayout5. Otherwise it
	// clears the fields and hides those rows, which leaves the screen in apply mode. Both paths
	// end by scheduling the region load.
	public void initView() {
		/** 申请按钮 */
		bt_login = (Button) findViewById(R.id.bt_register);
		bt_login.setText("申请");
		bt_login.setOnClickListener(onClickListener);

		/** 地区 */
		aab034Spinner = (Spinner) findViewById(R.id.spn_aab034);

		// ArrayAdapter shows each TypeArea by its toString() in the dropdown layout.
		adapter = new ArrayAdapter<TypeArea>(this, android.R.layout.simple_spinner_dropdown_item, spinnerlist);
		aab034Spinner.setAdapter(adapter);

		aac003EditText = (EditText) findViewById(R.id.reg_aac003);
		aac002EditText = (EditText) findViewById(R.id.reg_aac002);
		phoneEditText = (EditText) findViewById(R.id.reg_phone);
		veriryText = (EditText) findViewById(R.id.reg_verify);
		passwordEditText = (EditText) findViewById(R.id.reg_password);

		/** 改上下文菜单 */
		aac003EditText.setCustomSelectionActionModeCallback(editTextCallback);
		aac002EditText.setCustomSelectionActionModeCallback(editTextCallback);
		phoneEditText.setCustomSelectionActionModeCallback(editTextCallback);
		veriryText.setCustomSelectionActionModeCallback(editTextCallback);
		passwordEditText.setCustomSelectionActionModeCallback(editTextCallback);

		verify_change = (Button) findViewById(R.id.verify_change);
		verify_change.setOnClickListener(onClickListener);

		// Sets up a 60 s countdown that ticks every second. It only starts after a successful
		// apply or code request.
		count = new MyCount(60 * 1000, 1000);/* 计时类 */

		LinearLayout layout3 = (LinearLayout) findViewById(R.id.linearLayout3);
		LinearLayout layout4 = (LinearLayout) findViewById(R.id.linearLayout4);
		LinearLayout layout5 = (LinearLayout) findViewById(R.id.linearLayout5);

		// A null map skips the restore. onClickEvent later writes into this map without a null
		// check, so the map must exist before the main button is pressed.
		if (null != Constant.tempRegisterUser && Constant.tempRegisterUser.size() > 0) {
			bt_login.setText("提交");
			String areano_num = Constant.tempRegisterUser.get("areano_num") == null ? "" : Constant.tempRegisterUser.get("areano_num")
					.toString();
			String aac003 = Constant.tempRegisterUser.get("aac003") == null ? "" : Constant.tempRegisterUser.get("aac003").toString();
			String aac002 = Constant.tempRegisterUser.get("aac002") == null ? "" : Constant.tempRegisterUser.get("aac002").toString();
			String mphonenum = Constant.tempRegisterUser.get("mphonenum") == null ? "" : Constant.tempRegisterUser.get("mphonenum")
					.toString();
			int area_num;

			// With no saved position the index falls back to 0, the first spinner entry. A
			// non-numeric value would make parseInt throw.
			if (areano_num == "") {
				area_num = 0;
			} else {
				area_num = Integer.parseInt(areano_num);
			}

			// The adapter is still empty at this point, so getarea applies the saved position
			// again once the regions arrive.
			aab034Spinner.setSelection(area_num, true);
			aac003EditText.setText(aac003);
			aac002EditText.setText(aac002);
			phoneEditText.setText(mphonenum);

			layout3.setVisibility(View.VISIBLE);
			layout4.setVisibility(View.VISIBLE);
			layout5.setVisibility(View.VISIBLE);

			// Restores the message id of the apply step, so a submit after re-creation still
			// refers to it.
			desmsgid = Constant.tempRegisterUser.get("desmsgid") == null ? "" : Constant.tempRegisterUser.get("desmsgid").toString();
		} else {
			aab034Spinner.setPrompt("");
			aac003EditText.setText("");
			aac002EditText.setText("");
			phoneEditText.setText("");

			bt_login.setText("申请");

			layout3.setVisibility(View.GONE);
			layout4.setVisibility(View.GONE);
			layout5.setVisibility(View.GONE);
		}
		// getarea dismisses this indicator on every path, including a null response.
		showProgressIndicator(TAG, "数据加载中...");
		startDelayLanuch(500, "getarea");
	}

	// Dispatches the ids passed to startDelayLanuch. Each id here must match the string used where
	// it is scheduled, and an unknown id does nothing.
	@Override
	protected void delayRunAction(String sDelayRunId) {
		if (sDelayRunId.equals("getarea")) {
			getarea("9004040091");
		} else if (sDelayRunId.equals("sendRegisterApply")) {
			sendRegisterApply();
		} else if (sDelayRunId.equals("sendRegisterSubmit")) {
			sendRegisterSubmit();
		}
	}

	// Routes the two buttons. The code button only checks that a phone number was typed. The main
	// button needs a selected region with a non-empty areano. It saves the form into
	// Constant.tempRegisterUser so the values survive a return, then validates and schedules
	// either the apply or the submit request by the button's current label.
	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		/* 获取验证码 */
		case R.id.verify_change: {

			// A missing Editable reads as an empty string, the same pattern used for every field
			// below.
			String temp_phone = phoneEditText.getText() == null ? "" : phoneEditText.getText().toString();

			if ("".equals(temp_phone)) {
				showToast("手机号不能为空!");
			} else {
				// 获取验证码
				sendChangeVerifyCode();
			}
			break;
		}

		case R.id.bt_register:
			// A null selection happens while the region list is empty, for example before getarea
			// has filled it or after getarea failed.
			if (aab034Spinner.getSelectedItem() == null) {
				showToast("系统错误，请返回重试");
				break;
			} else {
				String spn_id = "";
				if (((TypeArea) aab034Spinner.getSelectedItem()).getAreano().equals("")) {
					showToast("系统错误，请返回重试");
					break;
				} else {
					spn_id = ((TypeArea) aab034Spinner.getSelectedItem()).getAreano();
				}
				String temp_aab034 = spn_id;

				/* 保存tempUser，可能需要返回重填 */
				Constant.tempRegisterUser.put("areano", temp_aab034);
				// Stores the position as an Integer next to the code. initView and getarea parse
				// it back through toString() to restore the spinner.
				Constant.tempRegisterUser.put("areano_num", aab034Spinner.getSelectedItemPosition());

				String temp_aac003 = aac003EditText.getText() == null ? "" : aac003EditText.getText().toString();
				Constant.tempRegisterUser.put("aac003", temp_aac003);

				String temp_aac002 = aac002EditText.getText() == null ? "" : aac002EditText.getText().toString();
				Constant.tempRegisterUser.put("aac002", temp_aac002);

				String temp_phone = phoneEditText.getText() == null ? "" : phoneEditText.getText().toString();
				Constant.tempRegisterUser.put("mphonenum", temp_phone);

				String temp_verify_code = veriryText.getText() == null ? "" : veriryText.getText().toString();
				String temp_password = passwordEditText.getText() == null ? "" : passwordEditText.getText().toString();
				// The confirm field has no member field. It is looked up on each click and gets
				// the same selection callback as the other inputs.
				EditText confirm_Password_EditText = (EditText) findViewById(R.id.reg_confirmPwd);
				confirm_Password_EditText.setCustomSelectionActionModeCallback(editTextCallback);
				String temp_confirm_password = confirm_Password_EditText.getText() == null ? "" : confirm_Password_EditText.getText()
						.toString();

				/* 页面展示为申请 */
				if (bt_login.getText().equals("申请")) {
					// Apply mode checks only region, aac003, aac002 and phone. The request then
					// reads those values back from tempRegisterUser, not from the views.
					boolean ret = validateRegisterApply(temp_aab034, temp_aac003, temp_aac002, temp_phone);
					if (ret) {
						showProgressIndicator(TAG, "数据加载中...");
						startDelayLanuch(500, "sendRegisterApply");
					}

				} else if (bt_login.getText().equals("提交")) {
					// Submit mode checks the code and both passwords but not the phone. The
					// password that is sent is read again from passwordEditText.
					boolean ret = validateRegisterSubmit(temp_aab034, temp_aac003, temp_aac002, temp_verify_code, temp_password,
							temp_confirm_password);
					if (ret) {
						showProgressIndicator(TAG, "数据加载中...");
						startDelayLanuch(500, "sendRegisterSubmit");
					}

				}
			}
			break;

		}

	}

	/** 注册申请提交后台 */
	public void sendRegisterApply() {

		// Sends the values saved in tempRegisterUser with the stored secretkeyid. On status 900000
		// it switches to submit mode and fills in the fields again. It also reveals the extra rows
		// and takes desmsgid from the decrypted response header, saving it in tempRegisterUser. It
		// then starts the countdown with the code button disabled. Any other status shows
		// statusmessage in a dialog.
		HttpPacketsObject packetsObject = new HttpPacketsObject();
		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("YOUR_SRCSYS_TOKEN");
		packetsObject.setUserauthtype("1");
		SharedPreferences preferences = getSharedPreferences("lock", Context.MODE_PRIVATE);/* (注册服务)对称密钥 */
		String secretkeyid = preferences.getString("secretkeyid", "");

		packetsObject.setSecretkeyid(secretkeyid);

		packetsObject.setUsertoken("x");
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");

		packetsObject.setUserid("x");
		packetsObject.setServiceid("9004010007");

		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");

		packetsObject.setHeaderencryptedflag("1");

		HashMap<String, String> bodyData = new HashMap<String, String>();

		// onClickEvent writes these keys right before it schedules this request.
		bodyData.put("areano", Constant.tempRegisterUser.get("areano").toString());
		bodyData.put("aac002", Constant.tempRegisterUser.get("aac002").toString());
		bodyData.put("aac003", Constant.tempRegisterUser.get("aac003").toString());
		bodyData.put("mphonenum", Constant.tempRegisterUser.get("mphonenum").toString());

		JSONObject returnJson = HttpRequestService.sendHttpRequest(this, packetsObject, bodyData);
		// Each early return still runs the finally block, so the progress indicator is dismissed
		// on every path. That includes an exception such as the one thrown when psppilot is
		// missing.
		try {
			if (null == returnJson) {
				showToast("后端返回异常，请稍后重试！");
				return;
			}
			JSONObject packetsJson = returnJson.optJSONObject("pspenv");

			if (null == packetsJson) {

				showToast("后端返回异常，请稍后重试！");

				return;
			} else {
				JSONObject pilotJson = packetsJson.optJSONObject("psppilot");
				JSONObject headerJson = packetsJson.optJSONObject("pspheader");

				String statuscode = pilotJson.optString("statuscode");
				if ("900000".equals(statuscode)) {
					Button bt_register_ok = (Button) findViewById(R.id.bt_register);
					bt_register_ok.setText("提交");

					String areano_num = Constant.tempRegisterUser.get("areano_num") == null ? "" : Constant.tempRegisterUser.get("areano_num").toString();
					int area_num;
					if (areano_num == "") {
						area_num = 0;
					} else {
						area_num = Integer.parseInt(areano_num);
					}
					
					aab034Spinner.setSelection(area_num, true);
					aac003EditText.setText(Constant.tempRegisterUser.get("aac003").toString());
					aac002EditText.setText(Constant.tempRegisterUser.get("aac002").toString());
					phoneEditText.setText(Constant.tempRegisterUser.get("mphonenum").toString());

					LinearLayout layout3 = (LinearLayout) findViewById(R.id.linearLayout3);
					LinearLayout layout4 = (LinearLayout) findViewById(R.id.linearLayout4);
					LinearLayout layout5 = (LinearLayout) findViewById(R.id.linearLayout5);
					layout3.setVisibility(View.VISIBLE);
					layout4.setVisibility(View.VISIBLE);
					layout5.setVisibility(View.VISIBLE);

					HashMap<String, Object> returnBodyMap = HttpRequestService.decryptHeaderData(this, pilotJson, headerJson);
					// An absent desmsgid in the decrypted header is kept as an empty string.
					desmsgid = returnBodyMap.get("desmsgid") == null ? "" : returnBodyMap.get("desmsgid").toString();

					Constant.tempRegisterUser.put("desmsgid", desmsgid);

					count.start();
					verify_change.setEnabled(false);
				} else {
					String showmsg = pilotJson.optString("statusmessage") == null ? "" : pilotJson.optString("statusmessage");

					showMessageBox(false, showmsg);

				}
			}

		} catch (Exception e) {

			e.printStackTrace();
			showToast("后端返回异常，请稍后重试！");

		} finally {
			dismissProgressIndicator(TAG);
		}

	}

	/** 申请提交，输入内容是否完整 */
	public boolean validateRegisterApply(String aab034, String aac003, String aac002, String phone) {
		// Checks the fields in order and toasts only the first empty one. For example, with aac003
		// and phone both empty, only the aac003 message appears.
		boolean ret = false;
		if ("".equals(aab034)) {
			showToast("地区编码不能为空!");
		} else if ("".equals(aac003)) {
			showToast("姓名不能为空!");
		} else if ("".equals(aac002)) {
			showToast("身份证号不能为空!");
		} else if ("".equals(phone)) {
			showToast("手机号不能为空!");
		} else {
			ret = true;
		}
		return ret;
	}

	/** 注册确认提交后台 */
	public void sendRegisterSubmit() {

		// Sends the encoded password as usertoken, together with desmsgid and the typed code. On
		// status 900000 with at least one body record, it saves that record's userid in the "lock"
		// preferences and stops the countdown. It also clears tempRegisterUser so the next visit
		// opens in apply mode, then closes the screen with pop(). A success with an empty body
		// list leaves the screen open with no message.
		HttpPacketsObject packetsObject = new HttpPacketsObject();
		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("YOUR_SRCSYS_TOKEN");
		packetsObject.setUserauthtype("1");
		SharedPreferences preferences = getSharedPreferences("lock", Context.MODE_PRIVATE);
		String secretkeyid = preferences.getString("secretkeyid", "");

		packetsObject.setSecretkeyid(secretkeyid);

		packetsObject.setUsertoken("x");
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");

		packetsObject.setUserid("x");
		packetsObject.setServiceid("9004010008");

		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");

		packetsObject.setHeaderencryptedflag("1");

		HashMap<String, String> bodyData = new HashMap<String, String>();

		/* 传入的密码加密 */
		String pwd_g = Md5PwdEncoder.encodePassword(passwordEditText.getText().toString());

		// The usertoken value is the result of Md5PwdEncoder, not the typed text.
		bodyData.put("usertoken", pwd_g);

		bodyData.put("desmsgid", desmsgid);

		String verify_code = veriryText.getText() == null ? "" : veriryText.getText().toString();

		bodyData.put("verifycode", verify_code);

		JSONObject returnJson = HttpRequestService.sendHttpRequest(this, packetsObject, bodyData);

		try {
			if (null == returnJson) {
				showToast("后端返回异常，请返回重试");
				return;
			}
			JSONObject packetsJson = returnJson.optJSONObject("pspenv");

			if (null == packetsJson) {

				showToast("后端返回异常，请返回重试");

				return;
			}

			JSONObject pilotJson = packetsJson.optJSONObject("psppilot");
			JSONObject bodyJson = packetsJson.optJSONObject("pspbody");

			String statuscode = pilotJson.optString("statuscode");

			if ("900000".equals(statuscode)) {

				ArrayList<HashMap<String, Object>> returnBodyMap = HttpRequestService.decryptBodyData(this, pilotJson, bodyJson);
				bt_login.setText("提交");
				if (returnBodyMap.size() > 0) {
					HashMap<String, Object> map = returnBodyMap.get(0);
					String regularUserId = map.get("userid") == null ? "" : map.get("userid").toString();
					SharedPreferences userpreference = getSharedPreferences("lock", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = userpreference.edit();
					editor.putString("userid", regularUserId);
					// commit() writes synchronously, so the userid is stored before pop() leaves
					// the screen.
					editor.commit();

					showToast("注册成功!");
					count.cancel();

					Constant.tempRegisterUser.clear();

					pop();

				}

			} else {

				String showmsg = pilotJson.optString("statusmessage") == null ? "" : pilotJson.optString("statusmessage");

				showMessageBox(false, showmsg);

			}

		} catch (Exception e) {

			e.printStackTrace();
			showToast("后端返回异常，请返回重试");

		} finally {
			dismissProgressIndicator(TAG);
		}

	}

	/** 注册确认，输入内容是否完整 */
	public boolean validateRegisterSubmit(String aab034, String aac003, String aac002, String verify_code, String temp_password,
			String temp_confirm_password) {
		// Uses the same first-failure order as validateRegisterApply, then a final equality check.
		// For example, password "abc1" with confirmation "abc2" passes every emptiness test and
		// stops on the mismatch toast.
		boolean ret = false;
		if ("".equals(aab034)) {
			showToast("地区编码不能为空!");
		} else if ("".equals(aac003)) {
			showToast("姓名不能为空!");
		} else if ("".equals(aac002)) {
			showToast("身份证号不能为空!");
		} else if ("".equals(verify_code)) {
			showToast("验证码不能为空!");
		} else if ("".equals(temp_password)) {
			showToast("密码不能为空!");
		} else if ("".equals(temp_confirm_password)) {
			showToast("确认密码不能为空!");
		} else if (!temp_password.equals(temp_confirm_password)) {
			showToast("两次密码输入不一致！");
		} else {
			ret = true;
		}
		return ret;
	}

	/** 获取验证码发送后台 */
	public void sendChangeVerifyCode() {

		// Asks the server for a new code for the current desmsgid. That value is still null when
		// no apply has succeeded and nothing was restored. Unlike the other requests, this one
		// shows no progress indicator, and a parse failure is only logged. On success it replaces
		// the countdown with a fresh 60 s one, shows 60秒 at once, and disables the button until
		// onFinish enables it again.
		HttpPacketsObject packetsObject = new HttpPacketsObject();
		packetsObject.setUserid("x");
		packetsObject.setServiceid("9004010009");//获取验证码

		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");
		packetsObject.setHeaderencryptedflag("1");

		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("YOUR_SRCSYS_TOKEN");
		packetsObject.setUserauthtype("1");
		SharedPreferences preferences = getSharedPreferences("lock", Context.MODE_PRIVATE);
		String secretkeyid = preferences.getString("secretkeyid", "");

		packetsObject.setSecretkeyid(secretkeyid);

		packetsObject.setUsertoken("x");
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");

		HashMap<String, String> bodyData = new HashMap<String, String>();

		bodyData.put("desmsgid", desmsgid);

		JSONObject returnJson = HttpRequestService.sendHttpRequest(this, packetsObject, bodyData);

		if (null != returnJson) {
			try {
				// getJSONObject throws on a missing key instead of returning null, so a reply
				// without pspenv or psppilot ends in the catch block.
				JSONObject packetsJson = returnJson.getJSONObject("pspenv");
				if (null != packetsJson) {

					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					String statuscode = pilotJson.optString("statuscode");
					if ("900000".equals(statuscode)) {
						count = new MyCount(60 * 1000, 1000);
						verify_change.setText("60秒");
						count.start();
						verify_change.setEnabled(false);
					} else {

						String showmsg = pilotJson.optString("statusmessage") == null ? "" : pilotJson.optString("statusmessage");

						showMessageBox(false, showmsg);

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Hides the soft keyboard for each bound input when the screen loses the foreground, which
	// relies on initView having bound every view.
	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		manager.hideSoftInputFromWindow(aab034Spinner.getWindowToken(), 0);
		manager.hideSoftInputFromWindow(aac003EditText.getWindowToken(), 0);
		manager.hideSoftInputFromWindow(aac002EditText.getWindowToken(), 0);
		manager.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
		manager.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
		manager.hideSoftInputFromWindow(veriryText.getWindowToken(), 0);
	}

	/**
	 * 验证码倒计时
	 */
	class MyCount extends MyCountTimer {
		/**
		 * 
		 * @param millisInFuture
		 *            总时间
		 * @param countDownInterval
		 *            间隔
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			// Both values are in milliseconds; this screen passes 60 * 1000 and 1000.
			super(millisInFuture, countDownInterval);
		}

		/** 结束时重置 */
		@Override
		public void onFinish() {
			// Enables the code button again, so a new code can be requested after the wait.
			verify_change.setText("重新获取");
			verify_change.setEnabled(true);

		}

		/** 计时显示 */
		@Override
		public void onTick(long millisUntilFinished, int percent) {

			// Shows one second less than what remains. For example, 59,500 ms left gives (59,500 -
			// 1000) / 1000 = 58 by integer division, shown as 58秒.
			verify_change.setText(String.valueOf((millisUntilFinished - 1000) / 1000) + "秒");
		}
	}

	/**
	 * base64字符串转化成图片比特流
	 */
	public Bitmap toBitmapByString(String string) {
		// Returns null when the string is null or not valid Base64, since the decode then throws
		// and is caught. It also returns null when the bytes are not a decodable image.
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/** 生成对称密钥并向后台登记 */
	public void initCreateSymmetricKey() {
		// 实例化对象
		HttpPacketsObject packetsObject = new HttpPacketsObject();
		// Takes key bytes from SigEncUtil.getDESKey and encodes them as single-line Base64 with
		// NO_WRAP. It sends them with the device id under encryptkeymode 1, while the other
		// requests here use 2. On status 900000 the returned secretkeyid, the key and the current
		// time are committed together to the "lock" preferences. onCreate's age check and the
		// other requests read those values.
		packetsObject.setUserid("x");
		packetsObject.setServiceid("9001010001");

		packetsObject.setEncryptkeymode("1");
		packetsObject.setBodyencryptedflag("1");

		packetsObject.setHeaderencryptedflag("1");

		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("YOUR_SRCSYS_TOKEN");
		packetsObject.setUserauthtype("1");

		packetsObject.setSecretkeyid("x");
		packetsObject.setUsertoken("x");
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");

		HashMap<String, String> bodyData = new HashMap<String, String>();
		
	    try {
	    	symmetricKey =  Base64.encodeToString(SigEncUtil.getDESKey(), Base64.NO_WRAP);
			bodyData.put("secretkey", symmetricKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取设备id
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// If reading the device id throws SecurityException, machineid stays null and is sent that
		// way.
		String machineid = null;
		try {
			machineid = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		bodyData.put("machineid", machineid);
		JSONObject returnJson = HttpRequestService.sendHttpRequest(this, packetsObject, bodyData);

		if (null != returnJson) {

			try {
				JSONObject packetsJson = returnJson.optJSONObject("pspenv");

				if (null != packetsJson) {
					JSONObject pilotJson = packetsJson.optJSONObject("psppilot");
					JSONObject bodyJson = packetsJson.optJSONObject("pspbody");
					String statuscode = pilotJson.optString("statuscode");

					if ("900000".equals(statuscode)) {

						ArrayList<HashMap<String, Object>> returnBodyMap = HttpRequestService.decryptBodyData(this, pilotJson, bodyJson);
						// 获取对称密钥id
						if (null != returnBodyMap && returnBodyMap.size() > 0) {
							// Only the first body record is read. A null or empty list leaves the
							// stored key and its time unchanged.
							String secretkey = returnBodyMap.get(0).get("secretkeyid") == null ? "" : returnBodyMap.get(0).get("secretkeyid").toString();
							
							SharedPreferences preferences = getSharedPreferences("lock", Context.MODE_PRIVATE);// 保存对称加密秘钥与密钥id
								
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("secretkeyid", secretkey);
								editor.putString("secretkey", symmetricKey);
								
								// Written in the same commit as the key, so the age check in
								// onCreate always measures the key that is actually stored.
								editor.putLong("keycreatetime", System.currentTimeMillis());
								editor.commit();
						}
					} else {
						Toast.makeText(RegisterActivity.this, pilotJson.optString("statusmessage") == null ? "" : pilotJson.optString("statusmessage"), Toast.LENGTH_LONG).show();

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Loads data for the given service id. Only 9004040091 adds the aae140 entry and fills the
	// spinner; for other ids only the status is checked. Unlike the registration requests, it
	// sends the stored usertoken and userid and sets the body-encrypted flag to 0.
	public void getarea(String serviceid) {

		HttpPacketsObject packetsObject = new HttpPacketsObject();
		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("YOUR_SRCSYS_TOKEN");
		packetsObject.setUserauthtype("1");
		SharedPreferences preferences = getSharedPreferences("lock", Context.MODE_PRIVATE);

		// 用户token
		String usertoken = preferences.getString("usertoken", "");
		packetsObject.setUsertoken(usertoken);
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");

		String secretkeyid = preferences.getString("secretkeyid", "");
		packetsObject.setSecretkeyid(secretkeyid);

		String userid = preferences.getString("userid", "");
		packetsObject.setUserid(userid);
		packetsObject.setServiceid(serviceid);

		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("0");

		packetsObject.setHeaderencryptedflag("1");
		HashMap<String, String> bodymap = new HashMap<String, String>();
		if (serviceid.equals("9004040091")) {
			bodymap.put("aae140", "999");
		}

		JSONObject returnJson = HttpRequestService.sendHttpRequest(this, packetsObject, bodymap);

		if (null == returnJson) {
			dismissProgressIndicator(TAG);

		} else {

			try {
				JSONObject packetsJson = returnJson.getJSONObject("pspenv");

				if (null == packetsJson) {
					return;
				}

				else {
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJson = packetsJson.getJSONObject("pspbody");
					String statuscode = pilotJson.get("statuscode") == null ? "" : pilotJson.get("statuscode").toString();

					String showmsg = pilotJson.optString("statusmessage") == null ? "" : pilotJson.optString("statusmessage");
					if ("900000".equals(statuscode)) {

						if (serviceid.equals("9004040091")) {
							// 地区编码自动获取
							ArrayList<HashMap<String, Object>> returnBodyMap = HttpRequestService.decryptBodyData(this, pilotJson, bodyJson);

							int size = returnBodyMap.size();
							// 将返回的地区加入下拉列表
							for (int i = 0; i < size; i++) {
								HashMap<String, Object> data = returnBodyMap.get(i);
								String areano = Util.mapValueToStr(data, "areano");
								String areaname = Util.mapValueToStr(data, "areaname");
								// Entries missing either areano or areaname are dropped, so
								// spinner positions count only the entries that are kept.
								if (!areano.equals("") && !areaname.equals("")) {
									TypeArea type = new TypeArea(areano, areaname);
									spinnerlist.add(type);
								}
							}
							adapter.notifyDataSetChanged();
							// Applies the saved position again now that the list exists. For
							// example, saved position 3 with 5 entries selects the fourth, while 3
							// with only 2 entries is ignored.
							Object savedAreaNum = Constant.tempRegisterUser == null ? null : Constant.tempRegisterUser.get("areano_num");
							if (savedAreaNum != null && !"".equals(savedAreaNum.toString())
									&& Integer.parseInt(savedAreaNum.toString()) < spinnerlist.size()) {
								aab034Spinner.setSelection(Integer.parseInt(savedAreaNum.toString()), true);
							}
						}
					} else {
						showMessageBox(false, showmsg);

					}
				}
			} catch (Exception e) {

				e.printStackTrace();
				showToast("后端返回异常，请返回重试");

			} finally {
				dismissProgressIndicator(TAG);
			}

		}

	}

	// Cancels the countdown so its callbacks stop updating the code button after the screen is
	// gone.
	@Override
	protected void onDestroy() {
		if (count != null) {
			count.cancel();
		}
		super.onDestroy();
	}
}
