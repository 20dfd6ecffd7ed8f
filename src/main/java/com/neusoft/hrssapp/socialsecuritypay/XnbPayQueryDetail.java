/*
 * Shows pension contribution details for one person. onCreate reads aac003, aac002 and aaf017 from
 * the selected row passed in "parameterBundle", binds the views and schedules "initGetData" one
 * second later. The delayed callback builds the request header from stored login values and fixed
 * settings and posts the three fields with service id 8007010010. On status 900000 it decrypts the
 * body into rows: the first row fills the AAC001 and AAE240 text views and every row fills the
 * list. Other statuses show the server message, and any exception shows a network error and calls
 * pop.
 */
package com.neusoft.hrssapp.socialsecuritypay;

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

import org.json.JSONObject;

/**
 * @className：XnbPayQueryDetail
 * @description：(城乡居民养老保险缴费详情)
 */
public class XnbPayQueryDetail extends BaseActivity implements XListView.IXListViewListener {

	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	/**
	 * Backing list for the adapter, filled once per request by addAll.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private XListView returnXlist;

	private String aac003 = "";
	private String aac002 = "";
	private String aaf017 = ""; // 地区编号

	private TextView AAC001 = null;
	private TextView AAE240 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_xnb_pay_query_detail);
		createTitle("城乡居民养老保险缴费详情");

		final Intent intent = getIntent();
		// 缴费查询列表中选中的一行
		Bundle args = intent.getBundleExtra("parameterBundle");

		@SuppressWarnings("unchecked")
		HashMap<String,Object> detailMap = (HashMap<String, Object>) args.getSerializable("detailData");
		aac003 = (String) detailMap.get("aac003");
		aac002 = (String) detailMap.get("aac002");
		aaf017 = (String) detailMap.get("aaf017");

		// 初始化Controller的状态
		initController();

		// 开始发起Http请求
		this.showProgressIndicator(TAG,"数据加载中...");
		// delayRunAction below does not check its tag, so any delayed action started on this
		// screen runs the query.
		this.startDelayLanuch(1000, "initGetData");
	}

	/**
	 * @Discription：(延时操作事件分发服务)
	 * @param tag
	 */
	@Override
	protected void delayRunAction(String tag){

		// Login values come from the private "lock" preferences; any missing entry is sent as an
		// empty string.
		SharedPreferences read = getSharedPreferences("lock",MODE_PRIVATE);
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("1233333321");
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
		httpPacketsObject.setServiceid("8007010010");
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		// The district code from the selected row goes both into the header and into the body as
		// AAF017.
		httpPacketsObject.setDistrictid(aaf017);

		HashMap<String,String> input = new HashMap<String,String>();
		input.clear();
		input.put("AAC003",aac003);
		input.put("AAC002",aac002);
		input.put("AAF017",aaf017);

		try {
			JSONObject json = HttpRequestService.sendHttpRequest(this,httpPacketsObject, input);
			// A null response skips parsing and calls pop without a toast.
			if(json == null){
				this.pop();
			}else{
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson != null) {

					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
					String statuscode;
					// statuscode is compared as text, so a numeric 900000 also matches.
					if(pilotJson.get("statuscode") == null){
						statuscode = "";
					}else{
						statuscode = pilotJson.get("statuscode").toString();
					}
					if(("900000").equals(statuscode)){
						// 每行都带有个人编号AAC001、缴费合计AAE240和参保地AAB301NAME
						ArrayList<HashMap<String, Object>> rows = HttpRequestService.decryptBodyDataForXnbOrderDetailQuery(this, pilotJson, bodyJsonObject);
						// Summary fields come only from the first row; the list shows each row's
						// AAB301NAME, AAE001, AAA041 and AAA079.
						if(rows != null && rows.size() > 0){
							AAC001.setText(rows.get(0).get("AAC001").toString());
							AAE240.setText(rows.get(0).get("AAE240").toString() + "元");

							listData.addAll(rows);
							returnXlist.setAdapter(new SimpleAdapter(this, listData,
									R.layout.lv_xnb_pay_query_detail,
									new String[]{"AAB301NAME","AAE001","AAA041","AAA079"},
									new int[]{R.id.xnbpayinfo_AAB301,R.id.xnbpayinfo_AAE001,R.id.xnbpayinfo_AAE341_1,R.id.xnbpayinfo_AAA079}
								));
						}else{
							showToast("当前缴费人员无缴费信息!");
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
			// Any failure ends up here, including a missing pspenv, psppilot or pspbody key,
			// because getJSONObject throws when a key is absent.
			e.printStackTrace();
			//隐藏进度条
			this.dismissProgressIndicator(TAG);
			String statusmessage =  "网络异常，请稍后重试！";
			Toast.makeText(this, statusmessage, Toast.LENGTH_LONG).show();
			this.pop();
		}
	}

	/**
	 * @Discription：(初始化状态)
	 */
	private void initController() {
		AAC001 = (TextView) this.findViewById(R.id.xnbpayinfo_AAC001);
		AAE240 = (TextView) this.findViewById(R.id.xnbpayinfo_AAE240);

		returnXlist = (XListView) this.findViewById(R.id.return_list);
		// 单次查询结果，不分页
		returnXlist.setPullRefreshEnable(false);
		returnXlist.setPullLoadEnable(false);
	}

	/**
	 * Empty because initController turns off both pull refresh and load-more.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}
}
