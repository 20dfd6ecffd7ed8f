/*
 * Loads and shows a resident pension member's personal information from one service request.
 * onCreate binds the views, lifts StrictMode checks on the UI thread, shows a progress indicator
 * and starts a 1000 ms delayed launch tagged getData. The delayRunAction override then calls
 * sentDataRequest. That method builds the packet from the "lock" preferences, reads the first
 * decrypted row, masks the birth date and identity number, and fills the eight views. It dismisses
 * the indicator on success, error status, exception and null reply.
 */
package com.neusoft.hrssapp.mine.ylbx;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * @ClassName: MineActivityJmylbxGrxx
 * @Description: 居民养老个人信息
 * 
 */
@SuppressLint({ "NewApi", "SimpleDateFormat" })
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MineActivityJmylbxGrxx extends BaseActivity {
	private TextView tv_name;// 姓名
	private TextView tv_sex;// 性别
	private TextView tv_birth;// 出生日期
	private TextView tv_dw;// 身份证号
	private TextView tv_sr;// 参保时间
	private TextView tv_zc;// 领取本地基础养老金的年份
	private TextView tv_rq;// 领取本人全额缴费的年份
	private TextView tv_ye;// 领取记账利息的人员类别
	// Request packet reused on every call; each send overwrites the header fields set in
	// sentDataRequest.
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_jmylbx_grxxinfo);
		createTitle("居民养老基本信息");
		// permitAll turns off StrictMode detection for this thread, so network and disk access on
		// the UI thread is neither flagged nor rejected.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		initController();
		showProgressIndicator(TAG, "数据加载中...");
		startDelayLanuch(1000, "getData");
	}

	@Override
	protected void delayRunAction(String tag) {
		// The tag is ignored; any delayed action triggers the request.
		sentDataRequest();
	}

	private void sentDataRequest() {
		SharedPreferences read = getSharedPreferences("lock", 0);
		String userId = read.getString("userid", "");
		httpPacketsObject.setUserid(userId);
		// Service 8005010101 with an unencrypted body; the null third argument to sendHttpRequest
		// sends no business fields.
		httpPacketsObject.setServiceid("8005010101");
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("0");
		httpPacketsObject.setHeaderencryptedflag("1");
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("SRC_SYS_TOKEN_PLACEHOLDER");
		httpPacketsObject.setUserauthtype("1");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);
		String token = read.getString("usertoken", "");
		httpPacketsObject.setUsertoken(token);
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		JSONObject json = HttpRequestService.sendHttpRequest(
				MineActivityJmylbxGrxx.this, httpPacketsObject, null);

		if (json != null) {
			try {
				// getJSONObject throws JSONException for a missing pspenv, psppilot or pspbody,
				// which reaches the catch below and shows the load-failure toast.
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson != null) {
					// 返回错误码与原因 psppilot
					JSONObject pilotJson = packetsJson
							.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson
							.getJSONObject("pspbody");

					String statuscode = "";
					if (pilotJson.get("statuscode") == null) {
						statuscode = "";
					} else {
						statuscode = pilotJson.get("statuscode").toString();
					}

					// Decryption runs before the status check, so it also happens for error
					// replies; only the first row is read.
					ArrayList<HashMap<String, Object>> returnData = HttpRequestService
							.decryptBodyData(
									MineActivityJmylbxGrxx.this, pilotJson,
									bodyJsonObject);

					if ("900000".equals(statuscode)) {
						if (returnData.size() > 0) {
							HashMap<String, Object> decryptedData = returnData
									.get(0);

							// 姓名
							String name = null;
							// Each field falls back to "" when its key is missing, so setText
							// never receives null and the masking checks see an empty string.
							if (decryptedData.get("aac003") == null) {
								name = "";
							} else {
								name = decryptedData.get("aac003").toString();
							}

							// 性别
							String sex = null;
							if (decryptedData.get("aac004") == null) {
								sex = "";
							} else {
								sex = decryptedData.get("aac004").toString();
							}

							// 出生日期
							String birth = null;
							if (decryptedData.get("aac006") == null) {
								birth = "";
							} else {
								birth = decryptedData.get("aac006").toString();
							}

							// 身份证号
							String sfz = null;
							if (decryptedData.get("aac002") == null) {
								sfz = "";
							} else {
								sfz = decryptedData.get("aac002").toString();
							}

							// 参保时间
							String cwh = null;
							if (decryptedData.get("aab069") == null) {
								cwh = "";
							} else {
								cwh = decryptedData.get("aab069").toString();
							}

							// 领取本地基础养老金的年份
							String ze = null;
							if (decryptedData.get("aae245") == null) {
								ze = "";
							} else {
								ze = decryptedData.get("aae245").toString();
							}

							// 领取本人全额缴费的年份
							String lnbze = null;
							if (decryptedData.get("aae246") == null) {
								lnbze = "";
							} else {
								lnbze = decryptedData.get("aae246").toString();
							}
							// 领取记账利息的人员类别
							String rqlb = null;
							if (decryptedData.get("aac066") == null) {
								rqlb = "";
							} else {
								rqlb = decryptedData.get("aac066").toString();
							}

							tv_name.setText(name);
							tv_sex.setText(sex);
							// Keeps the first 2 characters and everything from index 6, so
							// "19900101" shows as "19****01"; a non-empty value needs at least 6
							// characters.
							if (!"".equals(birth)) {
								String show_birth = birth.substring(0, 2)
										+ "****" + birth.substring(6);
								tv_birth.setText(show_birth);
							} else {
								tv_birth.setText(birth);
							}

							// Keeps the first 6 characters and everything from index 14, so an
							// 18-character value keeps its last 4; a non-empty value needs at
							// least 14 characters.
							if (!"".equals(sfz)) {
								String show_sfz = sfz.substring(0, 6)
										+ "********" + sfz.substring(14);
								tv_dw.setText(show_sfz);
							} else {
								tv_dw.setText(sfz);
							}
							tv_zc.setText(ze);
							tv_sr.setText(cwh);
							tv_rq.setText(lnbze);
							tv_ye.setText(rqlb);
						}
						// A success code with no rows still dismisses the indicator but leaves the
						// views as laid out.
						dismissProgressIndicator(TAG);
					} else {
						dismissProgressIndicator(TAG);
						Toast.makeText(
								MineActivityJmylbxGrxx.this,
								(pilotJson.optString("statusmessage") == null) ? ""
										: pilotJson
												.optString("statusmessage"),
								Toast.LENGTH_LONG).show();
						// After the toast, which falls back to an empty text when statusmessage is
						// absent, pop() is called.
						pop();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				dismissProgressIndicator(TAG);
				Toast.makeText(MineActivityJmylbxGrxx.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		} else {
			// A null reply only dismisses the indicator, with no message.
			dismissProgressIndicator(TAG);
		}

	}

	// At display time tv_dw (R.id.sfz) gets the masked aac002, tv_sr (R.id.aic040) gets aab069,
	// tv_zc (R.id.aic042) gets aae245, tv_rq (R.id.bae048) gets aae246 and tv_ye (R.id.aac066)
	// gets aac066.
	private void initController() {
		tv_name = (TextView) findViewById(R.id.name);
		tv_sex = (TextView) findViewById(R.id.sex);
		tv_birth = (TextView) findViewById(R.id.birth);
		tv_dw = (TextView) findViewById(R.id.sfz);
		tv_sr = (TextView) findViewById(R.id.aic040);
		tv_zc = (TextView) findViewById(R.id.aic042);
		tv_rq = (TextView) findViewById(R.id.bae048);
		tv_ye = (TextView) findViewById(R.id.aac066);
	}
}
