/*
 * Shows a search box and three category buttons, and each click opens LocalAgencyListActivity with
 * a Bundle holding a keyword, list title, city, address and the last known coordinates. The
 * hospital and drugstore buttons first replace any running LocationClient with a new one. Its
 * listener then keeps updating the shared latitude, longitude, address and city fields and saves
 * them to SharedPreferences. onDestroy stops whichever client was created last.
 */
package com.neusoft.hrssapp.mainpage;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.nearAgency.LocalAgencyListActivity;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

/**
 * 地图查找
 */
@SuppressLint({ "WorldReadableFiles", "NewApi" })
public class LocalActivity1 extends BaseActivity {
	// 用于存放定位得到的经纬度
	double latitude;
	// Zero until the first location fix arrives; getBundleParam reads these fields.
	double longitude;
	String addrStr;
	LocationClient mLocClient;
	// LocationMode类是枚举类型，表示定位模式
	private MyLocationConfiguration.LocationMode mCurrentMode;
	// 用于生成Marker覆盖物的图标
	BitmapDescriptor mCurrentMarker;
	private LocationClientOption option;
	Button queryorg;// 查询人社机构
	Button queryDrug;// 查询定点药店
	Button queryHosptial;// 查询定点医院
	// Starts empty so the bundle carries "" rather than null before any fix.
	String cityName = "";
	Button bt_search;
	// One listener instance is registered on every new client, so each client writes into the same
	// fields.
	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_activity1);
		initButton();
	}

	@Override
	protected void onDestroy() {
		// Still null if neither the hospital nor the drugstore button was pressed.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	public void initButton() {
		queryorg = (Button) findViewById(R.id.queryorg);
		queryorg.setOnClickListener(onClickListener);

		queryHosptial = (Button) findViewById(R.id.queryHosptial);
		queryHosptial.setOnClickListener(onClickListener);

		queryDrug = (Button) findViewById(R.id.queryDrug);
		queryDrug.setOnClickListener(onClickListener);
		bt_search = (Button) findViewById(R.id.bt_search);
		bt_search.setOnClickListener(onClickListener);
		EditText et_query = (EditText) findViewById(R.id.et_query);
		et_query.setCustomSelectionActionModeCallback(editTextCallback);
	}

	@Override
	protected void onClickEvent(View v) {

		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.bt_search:
			EditText et_query = (EditText) findViewById(R.id.et_query);
			// A null text becomes an empty keyword, and the list screen still launches without a
			// listType.
			String str =et_query.getText() == null?"":et_query.getText().toString();
			getBundleParam(bundle,str);
			SimpleActivityLaunchManager.getInstance().lanunch(
					LocalAgencyListActivity.class, bundle);

			break;
		case R.id.queryorg:

			// listType "1" marks agencies, "2" hospitals and "3" drugstores; this case starts no
			// location client and reuses whatever fix was stored earlier.
			bundle.putString("listType", "1");
			getBundleParam(bundle,"人社机构");
			SimpleActivityLaunchManager.getInstance().lanunch(
					LocalAgencyListActivity.class, bundle);

			break;

		case R.id.queryHosptial:
			try {
				// The old client is stopped before its reference is overwritten, because onDestroy
				// can only stop the client the field still points to.
				if (mLocClient != null) {
					mLocClient.stop();
				}

				mLocClient = new LocationClient(LocalActivity1.this);// 声明LocationClient实例
				mLocClient.registerLocationListener(myListener);// 注册定位监听回调

				option = new LocationClientOption();
				option.setOpenGps(true);// 打开GPS
				option.setAddrType("all");// 定位的地址类型
				option.setCoorType("bd09ll");// 坐标值类型
				// A 1000 ms span keeps fixes coming every second until stop(), and each fix
				// rewrites the fields and preferences.
				option.setScanSpan(1000);// 定位间隔，1s
				mLocClient.setLocOption(option);
				mLocClient.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The launch follows start() straight away, so the bundle holds coordinates from fixes
			// received before this click, or 0.0 if none came yet.
			bundle.putString("listType", "2");
			getBundleParam(bundle,"定点医院");
			SimpleActivityLaunchManager.getInstance().lanunch(
					LocalAgencyListActivity.class, bundle);

			break;

		case R.id.queryDrug:
			try {
				if (mLocClient != null) {
					mLocClient.stop();
				}

				mLocClient = new LocationClient(LocalActivity1.this);// 声明LocationClient实例
				mLocClient.registerLocationListener(myListener);// 注册定位监听回调

				option = new LocationClientOption();
				option.setOpenGps(true);// 打开GPS
				option.setAddrType("all");// 定位的地址类型
				option.setCoorType("bd09ll");// 坐标值类型
				option.setScanSpan(1000);// 定位间隔，1s
				mLocClient.setLocOption(option);
				mLocClient.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			bundle.putString("listType", "3");
			getBundleParam(bundle,"定点药店");
			SimpleActivityLaunchManager.getInstance().lanunch(
					LocalAgencyListActivity.class, bundle);

			break;
		default:
			break;
		}

	}

	// Fills the caller's bundle in place and returns that same bundle; the keyword is also used as
	// the list title.
	public Bundle getBundleParam(Bundle bundle, String s) {
		bundle.putString("cityName", cityName);
		bundle.putString("keyWord", s);
		bundle.putString("listTitle", s);
		bundle.putDouble("latitude", latitude);
		bundle.putDouble("longitude", longitude);
		bundle.putString("addrStr", addrStr);
		return bundle;
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored, so the previous values stay.
			if (location != null) {

				latitude = location.getLatitude(); // 纬度

				addrStr = location.getAddrStr();
				longitude = location.getLongitude(); // 经度
				cityName = location.getCity(); // 城市信息

				// Mode 0 is MODE_PRIVATE.
				SharedPreferences shared = getSharedPreferences("lock", 0);

				SharedPreferences.Editor editor = shared.edit();
				if (cityName == null || "".equals(cityName)) {
					cityName = "";
				}
				// Coordinates are stored as strings, so readers must parse them back to numbers.
				editor.putString("latitude", String.valueOf(latitude));
				editor.putString("longitude", String.valueOf(longitude));
				editor.putString("cityName", cityName);
				// commit() writes synchronously on the callback thread.
				editor.commit();
			}

		}
	}

}
