/*
 * Shows one service agency's details and its place on a map. The agency row arrives in the
 * launching intent's bundle under "detailData". onCreate keeps that row, sets up the map and a
 * reverse geocoder, and schedules a delayed query for the agency by its id. The response fills in
 * name, address and phone, and its coordinates start a reverse geocode whose callback drops a
 * marker and centers the map. The map view follows the activity's resume, pause and destroy, and
 * the button hands the stored row on to DaoHangActivity.
 */
package com.neusoft.hrssapp.nearAgency;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 查找周边服务机构详情页面
 * 
 * 
 */
@SuppressLint("DefaultLocale")
public class LocalAgencyDetailActivity extends BaseActivity implements
		OnGetGeoCoderResultListener {

	// 地图相关参数
	GeoCoder mSearch = null; // 搜索模块，地址编码

	// 地图相关参数
	BaiduMap mBaiduMap = null;
	// UI相关
	MapView mMapView = null;

	/**
	 * Longitude string from the detail response; it is filled together with lat just before the
	 * reverse geocode starts.
	 */
	String lng = "";
	/** 纬度 */
	String lat = "";

	/**
	 * Row received from the list screen, forwarded unchanged to DaoHangActivity when button1 is
	 * clicked.
	 */
	private HashMap<String, Object> item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so the SDK is set up before the layout's MapView is created.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_localagency_detail);

		// A missing bundle or missing detailData entry ends in a NullPointerException at the
		// agencyid lookup below.
		Bundle localAgencyDetailBundle = getIntent().getBundleExtra(
				"parameterBundle");
		@SuppressWarnings("unchecked")
		HashMap<String, Object> detailMap = (HashMap<String, Object>) localAgencyDetailBundle
				.getSerializable("detailData");
		String id = (String) detailMap.get("agencyid"); // 唯一标识
		String typeName = (String) detailMap.get("agencytypename"); // 顶部标题

		item = detailMap;

		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mMapView.removeViewAt(1);

		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		// Results of mSearch.reverseGeoCode come back to onGetReverseGeoCodeResult on this
		// activity.
		mSearch.setOnGetGeoCodeResultListener(this);

		createTitle(typeName + "详情");

		Button bt_search = (Button) findViewById(R.id.button1);
		bt_search.setOnClickListener(onClickListener);

		// The agency id travels as the delay tag, and delayRunAction passes that tag straight to
		// sendHttpRequestDetail.
		startDelayLanuch(100, id);

	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		// Passes the same row the list screen supplied, under the same "detailData" key.
		case R.id.button1: {
			Bundle detail = new Bundle();
			detail.putSerializable("detailData", item);
			SimpleActivityLaunchManager.getInstance().lanunch(DaoHangActivity.class,
					detail);
		}
		}
	}

	/**
	 * The tag is the agency id given to startDelayLanuch in onCreate.
	 */
	protected void delayRunAction(String tag) {
		sendHttpRequestDetail(tag);
	}

	/**
	 * 查询机构详情
	 * 
	 * @param id
	 *            机构唯一标识
	 */
	private void sendHttpRequestDetail(String id) {
		// The header values are fixed, except secretkeyid, which is read from the "lock"
		// preferences and is empty when nothing is stored there.
		HttpPacketsObject packetsObject = new HttpPacketsObject();

		packetsObject.setUserid("x");
		packetsObject.setServiceid("9007020011");
		packetsObject.setEncryptkeymode("0");
		packetsObject.setBodyencryptedflag("0");
		packetsObject.setHeaderencryptedflag("1");
		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("1233333321");
		packetsObject.setUserauthtype("1");
		packetsObject.setUsertoken("x");
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");

		SharedPreferences read = getSharedPreferences("lock", 0);
		String secretkeyid = read.getString("secretkeyid", "");
		packetsObject.setSecretkeyid(secretkeyid);

		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("agencyid", id);

		JSONObject returnJson = HttpRequestService.sendHttpRequest(this,
				packetsObject, bodyMap);
		// A null response leaves the screen as it is, and JSON or number errors below are printed
		// and otherwise ignored.
		if (returnJson != null) {
			try {
				JSONObject packetsJson = returnJson.getJSONObject("pspenv");
				if (packetsJson != null) {

					JSONObject pilotJson = packetsJson
							.getJSONObject("psppilot");
					JSONObject bodyJson = packetsJson.getJSONObject("pspbody");

					String statuscode = pilotJson.optString("statuscode");
					// Only statuscode 900000 leads to decrypting the body; any other code shows
					// statusmessage in a message box.
					if ("900000".equals(statuscode)) {
						ArrayList<HashMap<String, Object>> dataList = HttpRequestService
								.decryptBodyData(this, pilotJson, bodyJson);
						// Only the first returned row is used.
						if (dataList.size() > 0) {
							HashMap<String, Object> map = dataList.get(0);

							String agencyName = (String) map.get("agencyname");
							String phone = (String) map.get("phone");
							String address = (String) map.get("address");

							TextView tvName = (TextView) findViewById(R.id.textView1);
							// String.valueOf turns a missing field into the text "null" on screen.
							tvName.setText(String.valueOf(agencyName));
							TextView tvAddress = (TextView) findViewById(R.id.textView19);
							tvAddress.setText(String.valueOf(address));
							TextView tvPhone = (TextView) findViewById(R.id.textView17);
							tvPhone.setText(String.valueOf(phone));

							lng = (String) map.get("lng");
							lat = (String) map.get("lat");
							// Latitude comes first, so lat "36.67" and lng "117.0" give
							// LatLng(36.67, 117.0). A null or non-numeric value throws and is
							// caught below, and then no geocode runs.
							LatLng ptCenter = new LatLng(Float.valueOf(lat),
									Float.valueOf(lng));
							// 反Geo搜索
							mSearch.reverseGeoCode(new ReverseGeoCodeOption()
									.location(ptCenter));
						}
					} else {
						showMessageBox(
								false,
								pilotJson.optString("statusmessage") == null ? ""
										: pilotJson.optString("statusmessage"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		// Releases the geocoder created in onCreate.
		mSearch.destroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

		// On failure only a toast appears, and the map keeps whatever it showed before.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(LocalAgencyDetailActivity.this, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
		} else {
			// Clearing first leaves exactly one marker even if several results arrive.
			mBaiduMap.clear();
			mBaiduMap.addOverlay(new MarkerOptions()
					.position(result.getLocation()).icon(
							BitmapDescriptorFactory
									.fromResource(R.drawable.icon_gcoding)));
			// Moves the map to the point at once, then animates to the same point at zoom level
			// 16.
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
					result.getLocation(), 16);
			mBaiduMap.animateMapStatus(u);
			// %f prints six decimals in the default locale, so 36.67 shows as 36.670000.
			String strInfo = String.format("纬度：%f 经度：%f", result.getLocation().latitude,
					result.getLocation().longitude);
			Toast.makeText(LocalAgencyDetailActivity.this, strInfo,
					Toast.LENGTH_LONG).show();

		}
	}

}
