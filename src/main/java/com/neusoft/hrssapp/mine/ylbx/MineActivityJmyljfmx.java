/*
 * Shows a resident pension member's payment details in an XListView. onCreate hides the line2
 * section, disables pull refresh, shows a progress indicator and starts a 1000 ms delayed launch
 * whose delayRunAction sends one request. The decrypted rows become the list's SimpleAdapter data.
 * The XListView.IXListViewListener callbacks are empty, so the list is filled only by that single
 * request.
 */
package com.neusoft.hrssapp.mine.ylbx;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.uiComponent.XListView;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * @ClassName: MineActivityJmyljfmx
 * @Description: 居民养老缴费明细
 * 
 */
public class MineActivityJmyljfmx extends BaseActivity implements
		XListView.IXListViewListener {
	private int mon;
	private int day;
	private int year;
	private LinearLayout linearLay;

	private Button btn_search;
	private XListView returnXlist;
	/**
	 * Request packet reused on each call; sendHttpRequest overwrites every field it sets before
	 * sending.
	 */
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	String starttime = "";
	String endtime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_ylbx_grjfxx);
		createTitle("居民养老保险缴费信息");
		// 隐藏标题和输入框
		initController();
		showProgressIndicator(TAG, "数据加载中...");
		startDelayLanuch(1000, "getData");
	}

	@Override
	protected void delayRunAction(String tag) {
		sendHttpRequest();
	}

	private void initController() {
		linearLay = (LinearLayout) findViewById(R.id.line2);
		// Hides the line2 section of the layout, leaving only the list on this screen.
		linearLay.setVisibility(View.GONE);
		returnXlist = (XListView) this.findViewById(R.id.return_list);
		returnXlist.setPullRefreshEnable(false);
	}

	/**
	 * 
	 * @Title: sendHttpRequest
	 * @Description: 居民养老保险缴费明细
	 */
	public void sendHttpRequest() {
		SharedPreferences read = getSharedPreferences("lock", 0);
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("SRC_SYS_TOKEN_PLACEHOLDER");
		httpPacketsObject.setUserauthtype("1");
		String token = read.getString("usertoken", "");
		httpPacketsObject.setUsertoken(token);
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);
		String userId = read.getString("userid", "");
		httpPacketsObject.setUserid(userId);
		httpPacketsObject.setServiceid("8005010102");
		httpPacketsObject.setEncryptkeymode("2");
		// Service 8005010102 is sent with the body flagged as encrypted and carries the busipass
		// business field.
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		HashMap<String, String> input = new HashMap<String, String>();
		// busipass is "x" unless the stored areano equals "5301"; then the stored yibaoPWD is
		// sent, or "" if none is stored.
		String yibaoPWD = "x";
		String areano = read.getString("areano", "");
		if (areano.equals("5301")) {
			yibaoPWD = read.getString("yibaoPWD", "");
		}
		input.put("busipass", yibaoPWD);
		JSONObject json = HttpRequestService.sendHttpRequest(
				MineActivityJmyljfmx.this, httpPacketsObject, input);
		if (json != null) {
			try {
				// A missing pspenv, psppilot or pspbody throws JSONException, which the catch
				// below reports as a load failure.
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

					// Decryption runs before the status check; on success every returned row
					// becomes one list item.
					ArrayList<HashMap<String, Object>> returnData = HttpRequestService
							.decryptBodyData(
									MineActivityJmyljfmx.this, pilotJson,
									bodyJsonObject);
					if ("900000".equals(statuscode)) {
						// A success code with no rows sets no adapter, so the list stays empty.
						if (returnData.size() > 0) {
							// SimpleAdapter pairs keys with view ids by position, e.g. "aae003"
							// fills R.id.ssq, "aae002" fills R.id.start and "aae023" fills
							// R.id.xzmc.
							SimpleAdapter simpleAdapter = new SimpleAdapter(
									this, returnData,
									R.layout.lv_jmjfmx_view, new String[] {
											"aae003", "aae002", "aae341",
											"aae019", "aae020", "aae021",
											"aae022", "aae023", "aae079",
											"aab069" }, new int[] {
											R.id.ssq, R.id.start, R.id.end,
											R.id.jfjs, R.id.grsj, R.id.dwsj,
											R.id.dw, R.id.xzmc });
							returnXlist.setAdapter(simpleAdapter);

						}
						dismissProgressIndicator(TAG);
					} else {
						dismissProgressIndicator(TAG);
						Toast.makeText(
								MineActivityJmyljfmx.this,
								(pilotJson.optString("statusmessage") == null) ? ""
										: pilotJson
												.optString("statusmessage"),
								Toast.LENGTH_LONG).show();
						// Error codes show statusmessage in a toast, falling back to an empty text
						// when it is absent, and then call pop().
						pop();
					}
				}
			} catch (Exception e) {
				dismissProgressIndicator(TAG);
				Toast.makeText(MineActivityJmyljfmx.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		} else {
			dismissProgressIndicator(TAG);
		}

	}

	/**
	 * Both callbacks do nothing, so a refresh or load-more gesture sends no request.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

}
