/*
 * Collects a complaint or report registration form, validates it and submits it as one HTTP
 * request. initView wires the buttons, the multi-select type list, the text fields and a radio
 * group whose checked label becomes source. The region button opens TreeOrgActivity, and a region
 * arrives through UIMessageHandler into select_orgId. Pressing submit checks the fields in order,
 * maps the selected type labels to numeric codes and passes the map to sendComplaintSaveHttp. That
 * method adds header values and the phone number from the "lock" preferences, and closes the
 * screen when the reply reports success.
 */
package com.neusoft.hrssapp.complaint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class ComplaintActivity extends BaseActivity {
	/**
	 * Message name registered in onCreate; appending the class string ties the name to this class.
	 */
	public static String MESSAGE_SELECT__COMPLAINT_ORG = "messageselectcomplaintorg"
			+ ComplaintActivity.class.toString();

	/**
	 * Labels shown in the multi-select list. getComplaintTypeCode maps each one, after trimming,
	 * to a code in the same order, so adding or renaming an entry needs a matching branch there.
	 */
	private static final String[] COMPLAINT_TYPE = new String[] {
			"用人单位制定内部劳动保障规章制度情况", "用人单位与劳动者订立劳动合同情况",
			"用人单位遵守禁止使用童工规定的情况", "用人单位遵守使用职工和未成年人特殊劳动保护规定的情况",
			"用人单位遵守工作时间和休息休假规定情况", "用人单位参加各项社会保险和缴纳社会保险费情况",
			"用人单位支付劳动者工资和执行最低工资标准情况 ", "劳务派遣单位遵守劳务派遣法律法规的情况",
			"职业介绍机构、职业技能培训机构和职业技能考试鉴定机构遵守有关职业介绍、职业技能培训和职业技能考核鉴定的规定情况 ",
			"骗取社会保险基金 ", "其他" };

	private Button ssqh_text;
	private EditText dwmc_text;
	private EditText dwdz_text;
	private EditText tsjbc_text;
	private Spinner typeSpinner;
	private MultipleSpinner multipleSpinner;
	private Button btn_complaint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_labor_complaint);

		createTitle("投诉举报登记");

		initView();

		addMessage(MESSAGE_SELECT__COMPLAINT_ORG);
	}

	public void initView() {
		btn_complaint = (Button) findViewById(R.id.btn_complaint);
		btn_complaint.setOnClickListener(onClickListener);

		ssqh_text = (Button) findViewById(R.id.ssqh_text);
		ssqh_text.setOnClickListener(onClickListener);

		multipleSpinner = (MultipleSpinner) findViewById(R.id.complaint_type);
		multipleSpinner.initContent(COMPLAINT_TYPE);

		dwmc_text = (EditText) findViewById(R.id.dwmc_text);
		dwdz_text = (EditText) findViewById(R.id.dwdz_text);
		tsjbc_text = (EditText) findViewById(R.id.tsjbc_text);

		dwmc_text.setCustomSelectionActionModeCallback(editTextCallback);
		dwdz_text.setCustomSelectionActionModeCallback(editTextCallback);
		tsjbc_text.setCustomSelectionActionModeCallback(editTextCallback);

		RadioGroup group = (RadioGroup) this.findViewById(R.id.radioGroup);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				int radioButtonId = radioGroup.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) ComplaintActivity.this
						.findViewById(radioButtonId);
				// Stores the checked button's label. The submit check treats an empty source as
				// nothing chosen, and only the label "投诉" is sent as type 1.
				source = rb.getText() == null ? ""
						: rb.getText().toString();
			}
		});
	}

	/**
	 * These stay empty until the radio group, the type list and the region message fill them.
	 */
	private String source = "";
	private String complaint_type = "";
	private String select_orgId = "";

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.ssqh_text:
			SimpleActivityLaunchManager.getInstance().lanunch(
					TreeOrgActivity.class, null);
			break;
		case R.id.btn_complaint:
			String dwmc, dwdz, tsjbc_content;
			// Checks stop at the first failure, so only one message box shows per press.
			if ("".equals(source)) {
				showMessageBox(false, "请选择投诉或举报!");
				return;
			}
			dwmc = dwmc_text.getText() == null ? "" : dwmc_text.getText()
					.toString();
			if ("".equals(dwmc)) {
				showMessageBox(false, "单位名称不能为空!");
				return;
			}
			if ("".equals(select_orgId)) {
				showMessageBox(false, "单位所在地不能为空!");
				return;
			}
			// Not validated: an empty selection gives an empty item_type.
			complaint_type = multipleSpinner.getText() == null ? ""
					: multipleSpinner.getText().toString();
			dwdz = dwdz_text.getText() == null ? "" : dwdz_text.getText()
					.toString();
			if ("".equals(dwdz)) {
				showMessageBox(false, "单位地址不能为空!");
				return;
			}

			tsjbc_content = tsjbc_text.getText() == null ? "" : tsjbc_text
					.getText().toString();
			if ("".equals(tsjbc_content)) {
				showMessageBox(false, "投诉举报内容不能为空!");
				return;
			}
			HashMap<String, String> bodyData = new HashMap<String, String>();
			// Any label other than the complaint one, i.e. the report choice, is sent as type 2.
			if (source.equals("投诉")) {
				bodyData.put("complaint_type", "1");
			} else {
				bodyData.put("complaint_type", "2");
			}
			bodyData.put("unit_name", dwmc);
			bodyData.put("distict_code", select_orgId);
			bodyData.put("item_type",
					getComplaintTypeCode(complaint_type));
			bodyData.put("unit_addr", dwdz);
			bodyData.put("complaint_msg", tsjbc_content);
			sendComplaintSaveHttp(bodyData);
			break;
		}
	}

	/**
	 * 提交投诉举报登记信息
	 * 
	 * @param bodyMap
	 */
	public void sendComplaintSaveHttp(HashMap<String, String> bodyMap) {

		// Values stored under "lock"; missing ones are sent as empty strings rather than stopping
		// the request.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		String userid = read.getString("userid", "");// 读取用户ID，读取不到时默认为空字符串

		HttpPacketsObject packetsObject = new HttpPacketsObject();
		packetsObject.setUserid(userid);
		packetsObject.setServiceid("9007010010");
		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");// 加密标识
		packetsObject.setHeaderencryptedflag("1");
		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("<SRC_SYS_TOKEN>");
		packetsObject.setUserauthtype("1");

		String secretkeyid = read.getString("secretkeyid", "");// 读取密钥ID，读取不到时默认为空字符串
		packetsObject.setSecretkeyid(secretkeyid);
		String usertoken = read.getString("usertoken", "");// 读取用户令牌，读取不到时默认为空字符串
		packetsObject.setUsertoken(usertoken);

		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");

		// Refers to the caller's map itself, so user_phone is added to that same map.
		HashMap<String, String> bodyData = bodyMap;
		String mphonenum = read.getString("mphonenum", "");
		bodyData.put("user_phone", mphonenum);

		// The reply comes back as the return value, so this call waits for it; a null reply is
		// dropped with no message to the user.
		JSONObject returnJson = HttpRequestService.sendHttpRequest(this,
				packetsObject, bodyData);
		if (returnJson != null) {
			try {
				JSONObject packetsJson = returnJson.optJSONObject("pspenv");
				if (packetsJson != null) {
					JSONObject pilotJson = packetsJson.optJSONObject("psppilot");
					JSONObject headerJson = packetsJson
							.optJSONObject("pspheader");
					JSONObject bodyJson = packetsJson.optJSONObject("pspbody");
					String statuscode = pilotJson.optString("statuscode");

					// Only status 900000 counts as success: a toast is shown and pop() leaves the
					// screen; any other code shows the server's statusmessage.
					if ("900000".equals(statuscode)) {
						showToast("投诉举报登记成功!");
						pop();

					} else {
						showMessageBox(
								false,
								pilotJson.optString("statusmessage") == null ? ""
										: pilotJson.optString("statusmessage"));
					}
				}
			} catch (Exception e) {
				// Exceptions while reading the reply are only printed, leaving the form open for
				// another try.
				e.printStackTrace();
			}
		}

	}

	@Override
	public void UIMessageHandler(Message message) {
		super.UIMessageHandler(message);

		Bundle bundle;
		String messageName;

		bundle = message.getData();
		messageName = bundle.getString("name");

		// Only the region-selection message is handled here; its tree_id becomes the district code
		// that submit requires, and its tree_label is shown on the region button.
		if (messageName.equals(MESSAGE_SELECT__COMPLAINT_ORG)) {
			select_orgId = bundle.getString("tree_id");
			String select_orgName = bundle.getString("tree_label");
			ssqh_text.setText(select_orgName);
		}
	}
	
	
	/**
	 * 获取投诉类型的code
	 * @param value
	 * @return
	 */
	public String getComplaintTypeCode(String value){
		// Example: "其他, 骗取社会保险基金" splits into two parts, trimming matches them to 99999 and 10010,
		// building "99999,10010," before the last comma is cut to give "99999,10010". An unmatched
		// part adds only a comma, leaving an empty slot; an empty value returns "" without
		// splitting.
		String codeString = "";
		if(!"".equals(value)){
			String [] valueStrings = value.split(",");
			for (int i = 0; i < valueStrings.length; i++) {
				if(valueStrings[i].trim().equals("用人单位制定内部劳动保障规章制度情况")){
					codeString += "10001,";
				}else if("用人单位与劳动者订立劳动合同情况".equals(valueStrings[i].trim())){
					codeString += "10002,";
				}else if("用人单位遵守禁止使用童工规定的情况".equals(valueStrings[i].trim())){
					codeString += "10003,";
				}else if("用人单位遵守使用职工和未成年人特殊劳动保护规定的情况".equals(valueStrings[i].trim())){
					codeString += "10004,";
				}else if("用人单位遵守工作时间和休息休假规定情况".equals(valueStrings[i].trim())){
					codeString += "10005,";
				}else if("用人单位参加各项社会保险和缴纳社会保险费情况".equals(valueStrings[i].trim())){
					codeString += "10006,";
				}else if("用人单位支付劳动者工资和执行最低工资标准情况".equals(valueStrings[i].trim())){
					codeString += "10007,";
				}else if("劳务派遣单位遵守劳务派遣法律法规的情况".equals(valueStrings[i].trim())){
					codeString += "10008,";
				}else if("职业介绍机构、职业技能培训机构和职业技能考试鉴定机构遵守有关职业介绍、职业技能培训和职业技能考核鉴定的规定情况".equals(valueStrings[i].trim())){
					codeString += "10009,";
				}else if("骗取社会保险基金".equals(valueStrings[i].trim())){
					codeString += "10010,";
				}else if("其他".equals(valueStrings[i].trim())){
					codeString += "99999,";
				}else{
					codeString +=",";
				}
			}
			codeString = codeString.substring(0,codeString.length()-1);
		}else
			return codeString;
		return codeString;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard from every input view on pause, whichever of them holds focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(dwmc_text.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(ssqh_text.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(multipleSpinner.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(dwdz_text.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(tsjbc_text.getWindowToken(), 0);
	}

}
