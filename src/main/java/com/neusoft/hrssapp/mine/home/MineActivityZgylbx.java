/*
 * Builds the worker pension insurance home screen. onCreate reads an identity number (aac002) and
 * a stored value (bac001_zg) from the "lock" preferences and shows both partly masked. Two click
 * handlers open the personal information and payment detail screens. QueryBac001 can instead fill
 * tv_name from a live request, reusing the httpPacketsObject field as its packet and reading the
 * user id, key id and token from the same preferences.
 */
package com.neusoft.hrssapp.mine.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mine.ylbx.MineActivityZgylGrxx;
import com.neusoft.hrssapp.mine.ylbx.MineActivityZgylbxJfmz;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * @ClassName: MineActivityZgylbx
 * @Description: 职工养老保险
 * 
 */
public class MineActivityZgylbx extends BaseActivity {
	private TextView tv_name;
	private TextView tv_sfz;
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_zgylbx);
		createTitle("职工养老保险");
		tv_name = (TextView) findViewById(R.id.yue);
		tv_sfz = (TextView) findViewById(R.id.Main_shenfz);
		// Mode 0 is Context.MODE_PRIVATE; a missing entry reads as "", which takes the unmasked
		// branch.
		SharedPreferences read = getSharedPreferences("lock", 0);
		String aac002 = read.getString("aac002", "");
		// Keeps the first 6 characters and everything from index 14, so "ABCDEF12345678WXYZ" shows
		// as "ABCDEF********WXYZ"; a non-empty value needs at least 14 characters.
		if (!"".equals(aac002)) {
			String show_aac002 = aac002.substring(0, 6) + "********"
					+ aac002.substring(14);
			tv_sfz.setText(show_aac002);
		} else {
			tv_sfz.setText(aac002);
		}

		String bac001_zg = read.getString("bac001_zg", "");
		// Keeps the first 3 characters and everything from index 7, so "1234567.89" becomes
		// "123****.89"; a non-empty value needs at least 7 characters.
		if ("".equals(bac001_zg)) {
			tv_name.setText(bac001_zg);
		} else {
			String s = bac001_zg.substring(0, 3) + "****"
					+ bac001_zg.substring(7);
			tv_name.setText(s);
		}
	}

	/**
	 * 
	 * @Title: zgylbxgrxx
	 * @Description: 职工养老保险个人信息
	 * @param v
	 */
	public void zgylbxgrxx(View v) {
		// Opens the personal information screen with a null parameter bundle; zgylbxjfmx does the
		// same for the payment detail screen.
		SimpleActivityLaunchManager.getInstance().lanunch(MineActivityZgylGrxx.class, null);
	}

	/**
	 * 
	 * @Title: zgylbxjfmx
	 * @Description: 职工养老保险缴费明细
	 * @param v
	 */
	public void zgylbxjfmx(View v) {
		SimpleActivityLaunchManager.getInstance().lanunch(MineActivityZgylbxJfmz.class, null);
	}

	/**
	 * 
	 * @Title: QueryBac001
	 * @Description: 帐户余额
	 */
	@SuppressWarnings("unused")
	private void QueryBac001() {
		SharedPreferences read = getSharedPreferences("lock", 0);
		String userid = read.getString("userid", "");
		httpPacketsObject.setUserid(userid);
		httpPacketsObject.setServiceid("9004040013");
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

		// The null third argument sends no business fields; a null reply skips all handling, so
		// nothing is shown and no message appears.
		JSONObject json = HttpRequestService.sendHttpRequest(this,
				httpPacketsObject, null);
		if (json != null) {
			try {
				// getJSONObject throws JSONException when pspenv, psppilot or pspbody is missing,
				// so a malformed reply ends in the catch below with only a stack trace.
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson != null) {
					JSONObject pilotJson = packetsJson
							.getJSONObject("psppilot");// 返回错误码与原因
					JSONObject bodyJsonObject = packetsJson
							.getJSONObject("pspbody");

					// 返回错误码
					String statuscode = "";
					if (pilotJson.get("statuscode") == null) {
						statuscode = "";
					} else {
						statuscode = pilotJson.get("statuscode").toString();
					}

					ArrayList<HashMap<String, Object>> returnData = HttpRequestService
							.decryptBodyData(this, pilotJson, bodyJsonObject);

					// 900000 is the only success code: only the first row's bac001 is shown, and
					// an empty result leaves the view unchanged.
					if ("900000".equals(statuscode)) {
						if (returnData.size() > 0) {
							HashMap<String, Object> decryptedData = returnData
									.get(0);
							// 帐户余额
							String bac001 = null;
							if (decryptedData.get("bac001") == null) {
								bac001 = "";
							} else {
								bac001 = decryptedData.get("bac001").toString();
							}

							tv_name.setText(bac001);
						}
					} else {
						// Any other code shows the server's statusmessage, or an empty string, in
						// a message box.
						showMessageBox(
								false,
								(pilotJson.optString("statusmessage") == null) ? ""
										: pilotJson.optString("statusmessage"));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
