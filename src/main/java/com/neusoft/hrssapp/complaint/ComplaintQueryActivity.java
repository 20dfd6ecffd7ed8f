/*
 * Fetches the signed-in user's complaint and report records from the HTTP service and shows them
 * in a list. onCreate shows a progress indicator and schedules a delayed launch; delayRunAction
 * then calls initView, which builds the request, checks the reply and fills an XListView through a
 * SimpleAdapter. Before display, transferDataCodeToValue rewrites two coded fields into text,
 * using getSourceTypeCodeToValue and getComplaintTypeCode. Each failure branch hides the indicator
 * and leaves the screen with pop().
 */
package com.neusoft.hrssapp.complaint;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleAdapter;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.uiComponent.XListView;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("ShowToast")
public class ComplaintQueryActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint_query);
		
		createTitle("投诉举报查询");
		// The indicator opened here stays up until initView dismisses it on one of its outcome
		// branches.
		showProgressIndicator(TAG, "数据加载中...");
		// After a 1000 ms delay the base class calls delayRunAction, which ignores the "getData"
		// tag and always runs initView.
		startDelayLanuch(1000, "getData");
	}

	@Override
	protected void delayRunAction(String tag) {
		initView();
	}

	@Override
	protected void onClickEvent(View v) {
	}

	@Override
	public void setActivityId(String id) {
		this.activityId = id;
	}
	
	/**
	 * Runs the request on the calling thread and branches on the reply: a null reply, a missing
	 * "pspenv", a non-success status, an empty list or any exception each end by calling pop().
	 */
	public void initView() {
		// User id, key id and token come from the "lock" preferences; any missing value is sent as
		// an empty string.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		String userid = read.getString("userid", "");
		
		HttpPacketsObject packetsObject = new HttpPacketsObject();
		packetsObject.setUserid(userid);
		packetsObject.setServiceid("9007010011");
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
		
		JSONObject returnJson = HttpRequestService
				.sendHttpRequest(this, packetsObject, null);
		if (returnJson != null) {
			try {
				JSONObject packetsJson = returnJson
						.optJSONObject("pspenv");
				if (packetsJson != null) {
					JSONObject pilotJson = packetsJson
							.optJSONObject("psppilot");
					JSONObject bodyJson = packetsJson
							.optJSONObject("pspbody");
					String statuscode = pilotJson.optString("statuscode");
					// Only status 900000 leads to decrypting the body; any other code shows the
					// reply's "statusmessage" as a toast.
					if ("900000".equals(statuscode)) {
						ArrayList<HashMap<String, Object>> dataList = HttpRequestService.decryptBodyData(this, pilotJson, bodyJson);
						if (dataList != null && dataList.size() > 0) {
							// Keys and view ids pair by position, so "complaint_type" fills
							// source_type and "complaint_date" fills complaint_date; reordering
							// one array without the other mislabels the rows.
							SimpleAdapter adapter = new SimpleAdapter(
									this,
									transferDataCodeToValue(dataList),
									R.layout.lv_complaint_query, new String[] {
											"complaint_type", "unit_name", "distict_name",
											"item_type", "unit_addr", "complaint_msg", "complaint_date" },
									new int[] {
											R.id.source_type,
											R.id.complaint_dwmc,
											R.id.complaint_distictcode,
											R.id.complaint_item_type,
											R.id.complaint_address,
											R.id.complaint_content,
											R.id.complaint_date});
							XListView complaint_list = (XListView) findViewById(R.id.complaint_list);
							// Both pull gestures are off because the whole list arrives in this
							// single request.
							complaint_list.setPullRefreshEnable(false);
							complaint_list.setPullLoadEnable(false);
							complaint_list.setAdapter(adapter);
							dismissProgressIndicator(TAG);
						} else {
							dismissProgressIndicator(TAG);
							showToast("查询无数据");
							pop();
						}
					} else {
						dismissProgressIndicator(TAG);
						showToast(
								pilotJson.optString("statusmessage") == null?"":
									pilotJson.optString("statusmessage"));
						pop();
					}
				} else {
					dismissProgressIndicator(TAG);
					pop();
				}

			} catch (Exception e) {
				e.printStackTrace();
				dismissProgressIndicator(TAG);
				showToast("数据加载失败");
				pop();
			}
		} else {
			dismissProgressIndicator(TAG);
			pop();
		}
	}
	
	/**
	 * Changes each map in place and returns the same list; a missing or empty field is left
	 * untouched rather than replaced.
	 */
	public ArrayList<HashMap<String, Object>> transferDataCodeToValue(ArrayList<HashMap<String, Object>> dataList){
		for (HashMap<String, Object> map : dataList) {
			String source_type = map.get("complaint_type") == null ? "" : map.get("complaint_type").toString();
			if (!"".equals(source_type)) {
				map.put("complaint_type", getSourceTypeCodeToValue(source_type));
			}
			String itemType = map.get("item_type") == null ? "" : map.get("item_type").toString();
			if (!"".equals(itemType)) {
				map.put("item_type", getComplaintTypeCode(itemType));
			}
		}
		return dataList;
	}
	
	/**
	 * Only the exact code "1" gives the first label; every other non-empty code, including unknown
	 * ones, gives the second.
	 */
	public String getSourceTypeCodeToValue(String code){
		return code.equals("1") ? "投诉": "举报";
	}
	
	/**
	 * Splits a comma-separated list of codes, trims each one, appends its label plus a comma, and
	 * drops the final comma.
	 */
	public String getComplaintTypeCode(String code){
		String codeString = "";
		if(!"".equals(code)){
			String[] valueStrings = code.split(",");
			for (int i = 0; i < valueStrings.length; i++) {
				if(valueStrings[i].trim().equals("10001")){	
					codeString += "用人单位制定内部劳动保障规章制度情况,";
				}
				else if("10002".equals(valueStrings[i].trim())){
					codeString += "用人单位与劳动者订立劳动合同情况,";
				}
				else if("10003".equals(valueStrings[i].trim())){
					codeString += "用人单位遵守禁止使用童工规定的情况,";
				}
				else if("10004".equals(valueStrings[i].trim())){
					codeString += "用人单位遵守使用职工和未成年人特殊劳动保护规定的情况,";
				}
				else if("10005".equals(valueStrings[i].trim())){
					codeString += "用人单位遵守工作时间和休息休假规定情况,";
				}
				else if("10006".equals(valueStrings[i].trim())){
					codeString += "用人单位参加各项社会保险和缴纳社会保险费情况,";
				}
				else if("10007".equals(valueStrings[i].trim())){
					codeString += "用人单位支付劳动者工资和执行最低工资标准情况,";
				}
				else if("10008".equals(valueStrings[i].trim())){
					codeString += "劳务派遣单位遵守劳务派遣法律法规的情况,";
				}
				else if("10009".equals(valueStrings[i].trim())){
					codeString += "职业介绍机构、职业技能培训机构和职业技能考试鉴定机构遵守有关职业介绍、职业技能培训和职业技能考核鉴定的规定情况,";
				}
				else if("10010".equals(valueStrings[i].trim())){
					codeString += "骗取社会保险基金,";
				}
				else if("99999".equals(valueStrings[i].trim())){
					codeString += "其他,";
				}
				else{
					// An unrecognised code adds only a comma, leaving an empty slot: "10002,12345"
					// gives the 10002 label followed by ",".
					codeString += ",";
				}
			}
			// Removes the trailing comma, so "10001, 99999" ends as the 10001 label, a comma, and
			// the 99999 label.
			codeString = codeString.substring(0, codeString.length()-1);
			return codeString;
		}
		return codeString;
	}
}
