/*
 * Loads and displays the signed-in person's basic medical insurance details. onCreate relaxes the
 * thread policy, binds the views through initController, shows a progress indicator and schedules
 * a delayed action after 1000 ms. delayRunAction hands off to sentDataRequest, which builds the
 * packet header from the "lock" preferences and sends the busipass body. On status 900000 it fills
 * the text views from the first decrypted row and picks the insured group label from akc300. Other
 * statuses show the server message, then open the binding screen or call pop().
 */
package com.neusoft.hrssapp.mine.ylbx;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.setting.BindingActivity;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint( { "NewApi", "SimpleDateFormat" })
@TargetApi(9)
public class MineActivityYlbxGrxx extends BaseActivity {
	// 定义全局变量
	private TextView tv_name;
	private TextView tv_sex;
	private TextView tv_birth;
	private TextView tv_dw;
	private TextView tv_sr;
	private TextView tv_zc;
	private TextView tv_rq;
	private TextView tv_ye;
	private TextView tv_bz;
	private TextView tv_ylzgbz;
	private TextView tv_cbzt;
	private ImageView img_tx;
	private RelativeLayout dw_layout;
	private RelativeLayout gwy_layout;
	private RelativeLayout zgry_layout;

	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();

	@Override
	@SuppressLint("NewApi")
	@TargetApi(9)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_ylbx_grxxinfo);
		createTitle("医保保险基本信息");

		// permitAll turns off StrictMode checks for the current thread, so network access made on
		// the main thread is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		initController();
		showProgressIndicator(TAG, "数据加载中...");
		startDelayLanuch(1000, "getData");
	}

	@Override
	protected void delayRunAction(String tag) {
		// The tag is ignored; every delayed run performs the same request.
		sentDataRequest();
	}

	/**
	 * 功能描述 请求网络数据
	 */
	private void sentDataRequest() {
		// 读取配置信息
		SharedPreferences read = getSharedPreferences("lock", Context.MODE_PRIVATE);
		// User id, key id and token fall back to empty strings when not stored.
		String userId = read.getString("userid", "");
		httpPacketsObject.setUserid(userId);
		httpPacketsObject.setServiceid("8005030001");
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("1233333321");
		httpPacketsObject.setUserauthtype("1");

		String secretkeyid = read.getString("secretkeyid", "");

		httpPacketsObject.setSecretkeyid(secretkeyid);
		String token = read.getString("usertoken", "");
		httpPacketsObject.setUsertoken(token);
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");

		// 请求体
		HashMap<String, String> input = new HashMap<String, String>();

		// busipass stays the literal "x" unless the stored areano is "5301"; in that case the
		// saved yibaoPWD is used instead.
		String yibaoPWD = "x";
		String areano = read.getString("areano", "");
		if (areano.equals("5301")) {
			yibaoPWD = read.getString("yibaoPWD", "");
		}

		// 密钥
		input.put("busipass", yibaoPWD);
		// 发起网络请求
		JSONObject json = HttpRequestService.sendHttpRequest(this,
				httpPacketsObject, input);
		// A null response only dismisses the indicator; the views keep their current text.
		if (json != null) {
			try {
				// getJSONObject throws when pspenv, psppilot or pspbody is missing, so those cases
				// end in the catch, not in the null check.
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson != null) {
					JSONObject pilotJson = packetsJson
							.getJSONObject("psppilot");
					// 错误信息编码和提示，只有错误不为900000的时候使用
					String statuscode = "";
					// 业务数据信息，服务器返回错误的时候，不需要解析
					JSONObject bodyJsonObject = packetsJson
							.getJSONObject("pspbody");
					// org.json get throws when statuscode is absent, so that case lands in the
					// catch below.
					if (pilotJson.get("statuscode") == null) {
						statuscode = "";
					} else {
						statuscode = pilotJson.get("statuscode").toString();
					}
					// Decryption runs before the status check, so an exception from it reaches the
					// catch whatever the status.
					ArrayList<HashMap<String, Object>> returnData = HttpRequestService
							.decryptBodyData(this, pilotJson, bodyJsonObject);

					// 访问成功返回
					if ("900000".equals(statuscode)) {
						// A null returnData throws here and ends in the catch; an empty list just
						// dismisses the indicator with nothing filled.
						if (returnData.size() > 0) {
							// Only the first row is shown, even if more were returned.
							HashMap<String, Object> json_map = returnData.get(0);
							// 姓名
							String name = "";
							if (json_map.get("aac003") == null) {
								name = "";
							} else {
								name = json_map.get("aac003").toString();
							}
							// 性别
							String sex = "";
							if (json_map.get("aac004") == null) {
								sex = "";
							} else {
								sex = json_map.get("aac004").toString();
							}
							// 出生日期
							String birth = "";
							if (json_map.get("aac006") == null) {
								birth = "";
							} else {
								birth = json_map.get("aac006").toString();
							}
							// 单位
							String dw = "";
							if (json_map.get("aab004") == null) {
								dw = "";
							} else {
								dw = json_map.get("aab004").toString();
							}
							// 职称
							String zc = "";
							if (json_map.get("bae047") == null) {
								zc = "";
							} else {
								zc = json_map.get("bae047").toString();
							}
							// 工资收入aae240
							String sr = "";
							if (json_map.get("aae240") == null) {
								sr = "";
							} else {
								sr = json_map.get("aae240").toString();
							}
							// 等于1为城镇职工，其他为城乡居民
							String rq = "";
							String rq_zyString = "";
							if (json_map.get("akc300") == null) {
								rq = "";
							} else {
								rq = json_map.get("akc300").toString();
							}
							// 账户余额
							String ye = "";
							if (json_map.get("bae048") == null) {
								ye = "";
							} else {
								ye = json_map.get("bae048").toString();
							}
							// 公务员标志
							String gwy_bz = "";
							if (json_map.get("aac012") == null) {
								gwy_bz = "";
							} else {
								gwy_bz = json_map.get("aac012").toString();
							}
							// 医疗照顾标志
							String ylzg_bz = "";
							if (json_map.get("aac019") == null) {
								ylzg_bz = "";
							} else {
								ylzg_bz = json_map.get("aac019").toString();
							}
							// 参保状态
							String cbzt = "";
							if (json_map.get("aac031") == null) {
								cbzt = "";
							} else {
								cbzt = json_map.get("aac031").toString();
							}

							// Besides the label, any value other than "1", empty included, hides
							// the three rows held in dw_layout, gwy_layout and zgry_layout;
							// nothing here shows them again.
							if (rq.equals("1")) {
								rq_zyString = "城镇职工";
							} else if (rq.equals("2")) {
								rq_zyString = "城乡居民";
								dw_layout.setVisibility(View.GONE);
								gwy_layout.setVisibility(View.GONE);
								zgry_layout.setVisibility(View.GONE);
							} else {
								rq_zyString = "城乡居民";
								dw_layout.setVisibility(View.GONE);
								gwy_layout.setVisibility(View.GONE);
								zgry_layout.setVisibility(View.GONE);
							}

							tv_name.setText(name);
							tv_sex.setText(sex);

							// 隐藏第3到第6位

							String s;
							if ("".equals(birth)) {
								s = "";
							} else {
								// Characters 0–1 are kept and 2–5 are replaced, so "abcdefgh"
								// shows as "ab****gh". A non-empty value shorter than 6 characters
								// throws StringIndexOutOfBoundsException, which the catch below
								// handles.
								s = birth.substring(0, 2) + "****"
										+ birth.substring(6);
							}

							tv_birth.setText(s);
							tv_dw.setText(dw);
							tv_zc.setText(zc);
							tv_sr.setText(sr);
							tv_rq.setText(rq_zyString);
							tv_ye.setText(ye);
							tv_bz.setText(gwy_bz);
							tv_ylzgbz.setText(ylzg_bz);
							tv_cbzt.setText(cbzt);
						}
						dismissProgressIndicator(TAG);
					} else {
						dismissProgressIndicator(TAG);
						String message = "";
						// optString returns an empty string rather than null for a missing
						// statusmessage, so the toast can show empty text.
						if (pilotJson.optString("statusmessage") == null) {
							message = "";
						} else {
							message = pilotJson.optString("statusmessage");
						}
						// Duration 1 equals Toast.LENGTH_LONG.
						Toast.makeText(MineActivityYlbxGrxx.this, message, 1)
								.show();
						// 900400 opens BindingActivity with bind_medical_btn as btnType; any other
						// failure status calls pop().
						if ("900400".equals(statuscode)) {
							Bundle bundle = new Bundle();
							bundle.putInt("btnType", R.id.bind_medical_btn);
							SimpleActivityLaunchManager.getInstance().lanunch(
									BindingActivity.class, bundle);
						} else {
							pop();
						}
					}
				}
			} catch (Exception e) {
				// Any exception in parsing, decryption or filling, such as a missing key or a
				// short birth value, dismisses the indicator and shows a long failure toast. Views
				// filled before the exception keep their new text.
				dismissProgressIndicator(TAG);
				Toast.makeText(MineActivityYlbxGrxx.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		} else {
			dismissProgressIndicator(TAG);
		}
	}

	// Binds the views used by sentDataRequest and shows the progress indicator, which onCreate
	// shows again right after.
	private void initController() {
		tv_name = (TextView) findViewById(R.id.name);
		tv_sex = (TextView) findViewById(R.id.sex);
		tv_birth = (TextView) findViewById(R.id.birth);
		tv_dw = (TextView) findViewById(R.id.dw);
		tv_sr = (TextView) findViewById(R.id.je);
		tv_zc = (TextView) findViewById(R.id.zc);
		tv_rq = (TextView) findViewById(R.id.rqxx);
		tv_ye = (TextView) findViewById(R.id.zhye);
		tv_bz = (TextView) findViewById(R.id.bz);
		tv_ylzgbz = (TextView) findViewById(R.id.ylzg_bz);
		tv_cbzt = (TextView) findViewById(R.id.cbztxx);
		dw_layout = (RelativeLayout) findViewById(R.id.grxxinfo_dwmc);
		gwy_layout = (RelativeLayout) findViewById(R.id.grxxinfo_rq);
		zgry_layout = (RelativeLayout) findViewById(R.id.ylzgrybz);
		showProgressIndicator(TAG, "数据加载中...");
	}
}
