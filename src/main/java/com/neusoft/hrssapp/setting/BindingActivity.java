/*
 * Lets the user link one insurance account number (medical, staff pension or unemployment) to
 * their login, chosen by the button id the caller passes as "btnType" in the "parameterBundle"
 * extra. initView shows the matching input rows. For medical binding it also schedules getarea,
 * which fills the area spinner. bt_on checks the inputs and schedules a delayed tag;
 * delayRunAction then fills bodyData and calls sendRequest. sendRequest builds the packet from
 * values kept in the "lock" preferences and, when the server returns status "900000", saves the
 * binding there. bodyData, areano_code and packetsObject are fields shared across these steps, so
 * the order bt_on → delayRunAction → sendRequest matters.
 */
package com.neusoft.hrssapp.setting;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.entry.TypeArea;
import com.neusoft.hrssapp.mainpage.MineActivity1;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.hrssapp.util.Util;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class BindingActivity extends BaseActivity {
	TextView description_text;
	TextView b_protocol = null;
	LinearLayout smsLayout;// 短信校验码
	EditText SMS_code;
	private int tag;
	private int tagSMS = 0;// 短信标识，1 表示需输入短信验证码
	private String desmsgid = "";// 原报文标识
	Spinner areano;
	EditText b_phone_num;
	EditText b_medical_num;
	TextView grcsrq;
	EditText b_medical_birth;
	EditText b_staff_num;
	EditText b_resident_num;
	EditText b_unemploy_num;
	Button bt_login;

	/**
	 * Holds the caller's "parameterBundle". When it is null, initView shows no section and bt_on
	 * and onClickEvent do nothing except set up the protocol listener.
	 */
	Bundle bundle = null;

	HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	/**
	 * Request body shared between steps: bt_on clears it for the medical and staff cases, and
	 * delayRunAction fills it before passing it to sendRequest.
	 */
	HashMap<String, String> bodyData = new HashMap<String, String>();
	/**
	 * Reused by every sendRequest call. After the response arrives, its service id is read back to
	 * decide which preferences to write. getarea builds its own local packet instead.
	 */
	HttpPacketsObject packetsObject = new HttpPacketsObject();
	/**
	 * Backed by spinnerlist, which starts empty and gets rows only through getarea.
	 */
	private ArrayAdapter<TypeArea> adapter = null;
	private ArrayList<TypeArea> spinnerlist = new ArrayList<TypeArea>();
	private String aae140 = "310";
	/**
	 * Set in bt_on from the selected spinner item, sent as "areano" by delayRunAction, and stored
	 * in preferences after a successful medical binding.
	 */
	private String areano_code = "";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		createTitle("绑定信息");
		initView();

		// The thread policy only logs disk and network access made on this thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads()
				.detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		// The VM policy logs leaked SQLite objects and unclosed Closeables, then kills the process
		// (penaltyDeath).
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
				.penaltyLog().penaltyDeath().build());

	}

	@Override
	public void setActivityId(String id) {
		activityId = id;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the soft keyboard when the screen pauses, using the window token of each input
		// field in turn.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(b_phone_num.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(b_medical_num.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(b_medical_birth.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(b_staff_num.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(b_resident_num.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(b_unemploy_num.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(SMS_code.getWindowToken(), 0);

	}

	public void initView() {
		// "btnType" carries a caller's button resource id, which the switch below matches against
		// the four bind_* ids.
		bundle = getIntent().getBundleExtra("parameterBundle");
		LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.linearLayout0);
		smsLayout = (LinearLayout) findViewById(R.id.sms);
		LinearLayout linearLayout11 = (LinearLayout) findViewById(R.id.linearLayout11);// 医保个人编号
		LinearLayout medicalLayout1 = (LinearLayout) findViewById(R.id.linearLayout12);
		LinearLayout medicalLayout2 = (LinearLayout) findViewById(R.id.linearLayout13);
		LinearLayout staffLayout = (LinearLayout) findViewById(R.id.linearLayout2);
		LinearLayout residentLayout = (LinearLayout) findViewById(R.id.linearLayout3);
		LinearLayout unemployLayout = (LinearLayout) findViewById(R.id.linearLayout4);
		bt_login = (Button) findViewById(R.id.bt_login);
		b_phone_num = (EditText) findViewById(R.id.b_phone_num);
		b_medical_num = (EditText) findViewById(R.id.b_medical_num);
		grcsrq = (TextView) findViewById(R.id.grcsrq);
		b_medical_birth = (EditText) findViewById(R.id.b_medical_birth);
		b_staff_num = (EditText) findViewById(R.id.b_staff_num);
		b_resident_num = (EditText) findViewById(R.id.b_resident_num);
		b_unemploy_num = (EditText) findViewById(R.id.b_unemploy_num);
		description_text = (TextView) findViewById(R.id.decription);// 描述
		SMS_code = (EditText) findViewById(R.id.SMS_code);
		areano = (Spinner) findViewById(R.id.areano);
		// Reuses the single b_medical_birth field for two meanings. When the area named "昆明" is
		// selected it becomes a masked text field for the medical password. Any other area turns
		// it into a numeric birth-date field, for example 850101, as the hint text describes.
		// Either way its value is sent as "aac006".
		areano.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (BindingActivity.this.areano.getSelectedItem() != null) {
					if (((TypeArea) BindingActivity.this.areano
							.getSelectedItem()).getAreaname().equals("昆明")) {
						grcsrq.setText("医保密码：");
						b_medical_birth.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_NORMAL
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					} else {
						grcsrq.setText("出生日期：");
						b_medical_birth
								.setInputType(InputType.TYPE_CLASS_NUMBER);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				showToast("onNothingSelected");
			}
		});
		// The adapter is bound to the live list, so rows that getarea appends later show up after
		// notifyDataSetChanged.
		adapter = new ArrayAdapter<TypeArea>(this,
				android.R.layout.simple_spinner_dropdown_item, spinnerlist);
		areano.setAdapter(adapter);

		// Each case shows only its own section and hides the phone row. Any other btnType leaves
		// the layout's default visibility unchanged.
		if (bundle != null) {
			switch (bundle.getInt("btnType")) {
			case R.id.bind_medical_btn:
				phoneLayout.setVisibility(View.GONE);
				linearLayout11.setVisibility(View.VISIBLE);
				medicalLayout1.setVisibility(View.VISIBLE);
				medicalLayout2.setVisibility(View.VISIBLE);
				staffLayout.setVisibility(View.GONE);
				residentLayout.setVisibility(View.GONE);
				unemployLayout.setVisibility(View.GONE);
				description_text
						.setText("* 医保个人编号一般印制在您的一代社会保障卡封面上；\r\n* 职工医保参保人员可向单位人力资源部门咨询自己的医保个人编号信息；\r\n* 昆明市参保人员需要输入自己的医保密码进行验证；\r\n* 输入出生年月有格式要求，比如出生日期为 1985年1月1日，输入850101。");
				// The progress indicator opened here is closed by getarea, either on a null result
				// or in its finally block. Without that the spinner would stay up.
				showProgressIndicator(TAG, "数据加载中...");
				startDelayLanuch(500, "getarea");
				break;
			case R.id.bind_staff_btn:
				phoneLayout.setVisibility(View.GONE);
				linearLayout11.setVisibility(View.GONE);
				medicalLayout1.setVisibility(View.GONE);
				medicalLayout2.setVisibility(View.GONE);
				staffLayout.setVisibility(View.VISIBLE);
				residentLayout.setVisibility(View.GONE);
				unemployLayout.setVisibility(View.GONE);
				description_text
						.setText("* 您可向单位人力资源部门咨询自己的养老保险个人编号信息");
				break;
			case R.id.bind_resident_btn:
				phoneLayout.setVisibility(View.GONE);
				linearLayout11.setVisibility(View.GONE);
				medicalLayout1.setVisibility(View.GONE);
				medicalLayout2.setVisibility(View.GONE);
				staffLayout.setVisibility(View.GONE);
				residentLayout.setVisibility(View.VISIBLE);
				unemployLayout.setVisibility(View.GONE);
				description_text
						.setText("(* 输入完整的城乡居民养老编号，请参保人联系所在单位获取城乡居民养老个人编号)");
				break;
			case R.id.bind_unemploy_btn:
				phoneLayout.setVisibility(View.GONE);
				linearLayout11.setVisibility(View.GONE);
				medicalLayout1.setVisibility(View.GONE);
				medicalLayout2.setVisibility(View.GONE);
				staffLayout.setVisibility(View.GONE);
				residentLayout.setVisibility(View.GONE);
				unemployLayout.setVisibility(View.VISIBLE);
				description_text
						.setText("* 您可向单位人力资源部门咨询自己的失业保险个人编号信息");
				break;
			default:
				break;
			}
		}
		// Assigns the inherited onClickListener; onClickEvent below handles the b_protocol id.
		b_protocol = (TextView) findViewById(R.id.b_protocol);
		b_protocol.setOnClickListener(onClickListener);

		// 文本框屏蔽系统提示功能
		b_phone_num
				.setCustomSelectionActionModeCallback(editTextCallback);
		b_medical_num.setCustomSelectionActionModeCallback(editTextCallback);
		b_medical_birth.setCustomSelectionActionModeCallback(editTextCallback);
		b_staff_num.setCustomSelectionActionModeCallback(editTextCallback);
		b_resident_num.setCustomSelectionActionModeCallback(editTextCallback);
		b_unemploy_num.setCustomSelectionActionModeCallback(editTextCallback);
		SMS_code.setCustomSelectionActionModeCallback(editTextCallback);

	}

	@Override
	protected void delayRunAction(String tag) {
		String serviceid = "";
		if (tag.equals("getarea")) {
			getarea("9004040091");// 查询地区
		} else if (tag.equals("bind_medical_btn")) {
			bodyData.put("areano", areano_code);
			bodyData.put("bac001", b_medical_num.getText().toString());
			bodyData.put("aac006", b_medical_birth.getText().toString());
			serviceid = "9004040001";
			sendRequest(serviceid, bodyData);
		} else if (tag.equals("bind_staff_btn")) {
			bodyData.put("bac001", b_staff_num.getText().toString());
			serviceid = "9004040011";
			sendRequest(serviceid, bodyData);
		} else if (tag.equals("bind_unemploy_btn")) {
			bodyData.put("bac001", b_unemploy_num.getText().toString());
			serviceid = "9004040031";
			sendRequest(serviceid, bodyData);
		}

	}

	/**
	 * Validates the inputs for the current btnType. Any empty required input shows a toast and
	 * returns without scheduling a request.
	 */
	public void bt_on(View view) {
		if (bundle != null) {
			switch (bundle.getInt("btnType")) {
			case R.id.bind_medical_btn:
				bodyData.clear();
				if (b_medical_num.getText().toString().equals("")) {
					showToast("医保编号不能为空");
					return;
				}
				// Example: with a number entered, the birth field empty and "昆明" selected, the
				// toast asks for the medical password. If no area is selected at all, it returns
				// without a toast.
				if (b_medical_birth.getText().toString().equals("")) {
					if (areano.getSelectedItem() != null) {
						if (((TypeArea) areano.getSelectedItem()).getAreaname()
								.equals("昆明")) {
							showToast("医保密码不能为空");
						} else {
							showToast("出生日期不能为空");
						}
					}
					return;
				}
				// An empty spinner, for example when getarea failed, yields an empty areano_code
				// and the toast below, so no medical request goes out without an area.
				if (areano.getSelectedItem() != null) {
					areano_code = ((TypeArea) areano.getSelectedItem())
							.getAreano();
				} else {
					areano_code = "";
				}
				if (areano_code.equals("")) {
					showToast("地区不能为空，请返回重新获取地区");
					return;
				}

				showProgressIndicator(TAG, "数据加载中...");
				// This tag reaches delayRunAction after 500 ms, which reads the fields as they are
				// at that moment.
				startDelayLanuch(500, "bind_medical_btn");

				break;
			case R.id.bind_staff_btn:
				bodyData.clear();
				if (b_staff_num.getText().toString().equals("")) {
					showToast("职工养老编号不能为空");
					return;
				}
				showProgressIndicator(TAG, "数据加载中...");
				startDelayLanuch(500, "bind_staff_btn");

				break;
			case R.id.bind_unemploy_btn:
				if (b_unemploy_num.getText().toString().equals("")) {
					showToast("用户失业保险账号不能为空");
					return;
				}
				showProgressIndicator(TAG, "数据加载中...");
				startDelayLanuch(500, "bind_unemploy_btn");

				break;
			default:
				break;
			}
		}
		// Reached only when no early return happened; it re-attaches the same protocol listener.
		b_protocol = (TextView) findViewById(R.id.b_protocol);
		b_protocol.setOnClickListener(onClickListener);
	}

	@Override
	protected void onClickEvent(View v) {

		switch (v.getId()) {
		case R.id.b_protocol:

			if (bundle != null) {
				// Opens the protocol screen with no parameters, and only when a bundle was
				// supplied.
				SimpleActivityLaunchManager.getInstance().lanunch(
						BindProtoActivity.class, null);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 功能：发送绑定请求并处理返回结果
	 */
	public void sendRequest(String serviceid, HashMap<String, String> bodymap) {
		// Header values are fixed strings except the user token, secret key id and user id, which
		// come from the "lock" preferences and default to "" when absent. Both header and body are
		// flagged as encrypted.
		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("SRC_SYS_TOKEN_PLACEHOLDER");
		packetsObject.setUserauthtype("1");
		// 存储用户信息
		SharedPreferences.Editor editor = getSharedPreferences("lock", 0).edit();
		SharedPreferences prefs = getSharedPreferences("lock", 0);
		String usertoken = prefs.getString("usertoken", "");
		packetsObject.setUsertoken(usertoken);
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");
		String secretkeyid = prefs.getString("secretkeyid", "");
		packetsObject.setSecretkeyid(secretkeyid);
		String userid = prefs.getString("userid", "");
		packetsObject.setUserid(userid);
		packetsObject.setServiceid(serviceid);
		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");
		packetsObject.setHeaderencryptedflag("1");
		JSONObject result = HttpRequestService.sendHttpRequest(this,
				packetsObject, bodymap);
		try {
			if (result == null) {
				showToast("系统返回错误，请返回重试");
				return;
			}
			// org.json getJSONObject throws JSONException when the key is missing; the catch turns
			// that into the same error toast.
			JSONObject packetsJson = result.getJSONObject("pspenv");
			if (packetsJson == null) {
				showToast("系统返回错误，请返回重试");
				return;
			}
			JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
			JSONObject headerJson = packetsJson.getJSONObject("pspheader");
			// The decrypted header supplies "desmsgid" for the SMS branch below.
			HashMap<String, Object> headerdate = HttpRequestService
					.decryptHeaderData(BindingActivity.this, pilotJson,
							headerJson);
			// 获取pspbody对象
			JSONObject bodyJson = packetsJson.getJSONObject("pspbody");
			// 获得返回结果码
			String stateCode = "";
			if (pilotJson.get("statuscode") == null) {
				stateCode = "";
			} else {
				stateCode = pilotJson.get("statuscode").toString();
			}
			// 解密请求
			ArrayList<HashMap<String, Object>> bodydata = HttpRequestService
					.decryptBodyData(BindingActivity.this, pilotJson, bodyJson);

			// 拥有权限
			if ("900000".equals(stateCode)) {
				if (packetsObject.getServiceid().equals("9004010010")) {
					tagSMS = 1;// 有短信验证
					// 设置原报文标识
					desmsgid = headerdate.get("desmsgid") == null ? ""
							: headerdate.get("desmsgid").toString();
					// 弹出短信输入框
					smsLayout.setVisibility(View.VISIBLE);
					bt_login.setText("绑定");
				}
				if (packetsObject.getServiceid().equals("9004040001")) {
					editor.putString("yibaoPWD",
							b_medical_birth.getText().toString());
					editor.putString("bindState1", "1");
					// Reads "akc300" from the first decrypted body row. An empty body makes get(0)
					// throw; the catch shows the error toast and the editor is never committed.
					String rq = bodydata.get(0).get("akc300").toString();
					editor.putString("akc300", rq);
					editor.putString("bac001_yl",
							b_medical_num.getText().toString());
					editor.putString("areano", areano_code);
					// pop() runs before the commit further down; the commit and the success toast
					// still follow in this method.
					pop();
				}
				if (packetsObject.getServiceid().equals("9004040011")) {
					editor.putString("bindState2", "2");
					editor.putString("bac001_zg",
							b_staff_num.getText().toString());
					pop();
				}
				if (packetsObject.getServiceid().equals("9004040031")) {
					editor.putString("bindState3", "3");
					editor.putString("bac001_sy",
							b_unemploy_num.getText().toString());
					pop();
				}
				if (packetsObject.getServiceid().equals("9004010011")) {
					String userclass = bodydata.get(0).get("userclass")
							.toString();
					editor.putString("userclass", userclass);
					editor.putString("bindState9", "99");
					String mphonenum = bodydata.get(0).get("mphonenum")
							.toString();
					editor.putString("mphonenum", mphonenum);
					// Posts MineActivity1.MESSAGE_USER_EXIT on the internal message bus before
					// leaving.
					MessageBundle msgBundle = new MessageBundle();
					msgBundle.name = MineActivity1.MESSAGE_USER_EXIT;
					InternalMessageBus.getInstance().postMessage(msgBundle);
					pop();
				}
				// Commits synchronously for every success status, including service ids that
				// matched no branch, and then shows the success toast.
				editor.commit();
				showToast("操作成功");
			} else {
				// org.json optString returns "" for a missing key, so the message box then shows
				// an empty message.
				showMessageBox(false,
						pilotJson.optString("statusmessage") == null ? ""
								: pilotJson.optString("statusmessage"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("系统返回错误，请返回重试");
		} finally {
			// Runs on every path, including the early returns, so the indicator from bt_on is
			// always dismissed.
			dismissProgressIndicator(TAG);
		}
	}

	@Override
	public void dialogResult(int result, int tag) {
		super.dialogResult(result, tag);
	}

	// 查询地区
	public void getarea(String serviceid) {
		// This local packet shadows the field, so loading areas does not change the service id
		// that sendRequest reads back. The body flag here is "0", while sendRequest uses "1".
		HttpPacketsObject packetsObject = new HttpPacketsObject();
		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("SRC_SYS_TOKEN_PLACEHOLDER");
		packetsObject.setUserauthtype("1");
		SharedPreferences prefs = getSharedPreferences("lock", 0);
		String usertoken = prefs.getString("usertoken", "");
		packetsObject.setUsertoken(usertoken);
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");
		String secretkeyid = prefs.getString("secretkeyid", "");
		packetsObject.setSecretkeyid(secretkeyid);
		String userid = prefs.getString("userid", "");
		packetsObject.setUserid(userid);
		packetsObject.setServiceid(serviceid);
		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("0");
		packetsObject.setHeaderencryptedflag("1");
		HashMap<String, String> bodymap = new HashMap<String, String>();
		// Only this service id gets a body ("aae140" = "999"); any other id is sent with an empty
		// map.
		if (serviceid.equals("9004040091")) { // 获取地区
			bodymap.put("aae140",  "999");
		}
		
		JSONObject result = HttpRequestService.sendHttpRequest(this,
				packetsObject, bodymap);

		// A null result only closes the indicator. The spinner stays empty, and bt_on later
		// reports the missing area.
		if (result == null){
			dismissProgressIndicator(TAG);
		}else{
			try {
				
				JSONObject packetsJson = result.getJSONObject("pspenv");
				if (packetsJson == null) {
					return;
				}
				JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
				// 获取pspbody对象
				JSONObject bodyJson = packetsJson.getJSONObject("pspbody");
				// 获得返回结果码
				String stateCode = "";
				if (pilotJson.get("statuscode") == null) {
					stateCode = "";
				} else {
					stateCode = pilotJson.get("statuscode").toString();
				}
				
				String message="";
				if(pilotJson.optString("statusmessage")==null){
					message="";
				}else{
					message=pilotJson.optString("statusmessage");
				}
				
				// 拥有权限
				if ("900000".equals(stateCode)) {
					if (serviceid.equals("9004040091")) {
						// 解密请求
						ArrayList<HashMap<String, Object>> bodydata = HttpRequestService
								.decryptBodyData(BindingActivity.this,
										pilotJson, bodyJson);
						
						// Rows with an empty area code or name are skipped. Each remaining row is
						// appended, and the list is only ever added to.
						for (int i = 0; i < bodydata.size(); i++) {
							HashMap<String, Object> map = bodydata.get(i);
							// This local variable shadows the Spinner field of the same name
							// within the loop.
							String areano=Util.mapValueToStr(map,"areano");
							String areaname=Util.mapValueToStr(map,"areaname");
							if(!areano.equals("")&&!areaname.equals("")){
								TypeArea type = new TypeArea(areano,areaname);
								spinnerlist.add(type);
							}
						}
						// Refreshes the spinner from the rows appended above. Error statuses
						// instead show the server's message below.
						adapter.notifyDataSetChanged();
					}

				}else{
					showMessageBox(false, message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("系统返回错误，请返回重试");
			}finally{
				dismissProgressIndicator(TAG);
			}
		
			
		}
	}

}
