/*
 * Shows the payment details for one person chosen in JmybPayQuery. onCreate reads the detailData
 * row map from the launch bundle, keeps its aac003, aac002 and aaf017 values, and schedules
 * delayRunAction, which sends them in a single request. On success the header fields fill two
 * TextViews and each entry in items becomes a list row. The list has no paging, so onRefresh and
 * onLoadMore do nothing.
 */
package com.neusoft.hrssapp.socialsecuritypay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.uiComponent.XListView;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @className：JmybPayQueryDetail
 * @description：(城乡居民医疗保险缴费详情)
 */
@SuppressLint("SimpleDateFormat")
public class JmybPayQueryDetail extends BaseActivity implements XListView.IXListViewListener {

	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private XListView returnXlist;
	private SimpleAdapter mAdapter;
	
	private String aac003 = "";
	private String aac002 = "";
	private String aaf017 = ""; // 地区编号
	
	private TextView AAC001 = null;
	private TextView AAE240 = null;

	public static String MESSAGE_JMYBPAYQUERYDETAIL = "MESSAGE_JMYBPAYQUERYDETAIL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_jmyb_pay_query_detail);
		createTitle("城乡居民医疗保险缴费详情");
		
		final Intent intent = getIntent();
		// Both the parameterBundle extra and its detailData entry are required; without them the
		// lines below fail before any request is made.
		Bundle args = intent.getBundleExtra("parameterBundle");
		
		@SuppressWarnings("unchecked")
		HashMap<String,Object> detailMap = (HashMap<String, Object>) args.getSerializable("detailData");
		// These lowercase keys from the list row are sent below under uppercase names, and aaf017
		// is also used as the packet's district id.
		aac003 = (String) detailMap.get("aac003");
		aac002 = (String) detailMap.get("aac002");
		aaf017 = (String) detailMap.get("aaf017");

		// 初始化Controller的状态
		initController();

		// 开始发起Http请求
		this.showProgressIndicator(TAG,"数据加载中...");
		this.startDelayLanuch(1000, "initGetData");
		addMessage(MESSAGE_JMYBPAYQUERYDETAIL);
	}

	/**
	 * @Discription：(延时操作事件分发服务)
	 * @param tag
	 */
	@Override
	protected void delayRunAction(String tag){
		
		// This is the same packet setup as the list screen except for the service id and the added
		// district id.
		SharedPreferences read = getSharedPreferences("lock",MODE_PRIVATE);
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("SRCSYS_TOKEN_PLACEHOLDER");
		httpPacketsObject.setUserauthtype("1");

		String token=read.getString("usertoken", "");
		httpPacketsObject.setUsertoken(token);
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		String secretkeyid=read.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);
		String userid=read.getString("userid", "");
		httpPacketsObject.setUserid(userid);
		httpPacketsObject.setServiceid("8007020005");
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		httpPacketsObject.setDistrictid(aaf017);
		
		HashMap<String,String> input = new HashMap<String,String>();
		input.clear();
		input.put("AAC003",aac003);
		input.put("AAC002",aac002);
		input.put("AAF017",aaf017);

		try {
			JSONObject json = HttpRequestService.sendHttpRequest(this,httpPacketsObject, input);
			if(json == null){
				this.pop();
			}else{
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson != null) {
					
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
					String statuscode;
					if(pilotJson.get("statuscode") == null){
						statuscode = "";
					}else{
						statuscode = pilotJson.get("statuscode").toString();
					}
					if(("900000").equals(statuscode)){
						JSONObject bodyJSON = HttpRequestService.decryptBodyDataForJmybOrderDetailQuery(this, pilotJson, bodyJsonObject);
						if(bodyJSON != null){
							AAC001.setText(bodyJSON.getString("AAC001"));
							// The amount is shown with a yuan suffix, and that suffixed text is
							// what each row later copies.
							AAE240.setText(bodyJSON.getString("AAE240") + "元");

							JSONArray rowArray = bodyJSON.optJSONArray("items");
							if (rowArray != null) {
								if (rowArray.length() > 0) { 
									for (int i = 0; i < rowArray.length(); i++) {
										JSONObject rowObject = rowArray.optJSONObject(i);
										// Each row takes the header values read back from the
										// TextViews, so every list item holds the same AAC001 and
										// AAE240.
										rowObject.put("AAC001", AAC001.getText().toString());
										rowObject.put("AAE240", AAE240.getText().toString());
										listData.add(HttpRequestService.getJSONToHashMap(rowObject));
									}
									
									// A new adapter is set over listData after the rows are added;
									// nothing in this screen clears listData.
									returnXlist.setAdapter(new SimpleAdapter(this, listData,
											R.layout.lv_jmyb_pay_query_detail,
											new String[]{"AAB301_NAME","AAE001","AAA041","AAA079"},
											new int[]{R.id.jmybpayinfo_AAB301,R.id.jmybpayinfo_AAE001,R.id.jmybpayinfo_AAA041,R.id.jmybpayinfo_AAA079}
										));
								}else{
									// An empty items array and a missing one both produce this
									// toast.
									showToast("当前缴费人员无缴费信息!");
								}
							}else{
								showToast("当前缴费人员无缴费信息!");
							}
						}
						//隐藏进度条
						this.dismissProgressIndicator(TAG);
					}else{
						//隐藏进度条
						this.dismissProgressIndicator(TAG);
						Toast.makeText(this,pilotJson.optString("statusmessage")==null?"":pilotJson.optString("statusmessage"), Toast.LENGTH_LONG).show();
					}
					
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			//隐藏进度条
			this.dismissProgressIndicator(TAG);
			String statusmessage =  "网络异常，请稍后重试！";
			Toast.makeText(this, statusmessage, Toast.LENGTH_LONG).show();
			// After the toast, a failure calls pop, as a null reply does above.
			this.pop();
		}
	}

	/**
	 * @Discription：(初始化状态)
	 */
	private void initController() {
		AAC001 = (TextView) this.findViewById(R.id.jmybpayinfo_AAC001);
		AAE240 = (TextView) this.findViewById(R.id.jmybpayinfo_AAE240);
		
		returnXlist = (XListView) this.findViewById(R.id.return_list);
		// Both pull gestures are off because the details arrive in one reply.
		returnXlist.setPullRefreshEnable(false);
		returnXlist.setPullLoadEnable(false);
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * This stays empty because initController turns pull-to-load off.
	 */
	@Override
	public void onLoadMore() {
		
	}
}
