/*
 * Route planning screen. It shows the start as the last saved location from the "lock"
 * preferences, and the end as the agency passed in by the caller, with its distance when one is
 * given.
 */
package com.neusoft.hrssapp.nearAgency;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.neusoft.hrssapp.R;

import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;

/**
 * 到机构的路线：起点为我的位置，终点为所选机构
 */
public class DaoHangActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localagency_routeplan);
		createTitle("路线规划");

		// 起点：最近一次定位的位置
		SharedPreferences sp = getSharedPreferences("lock", MODE_PRIVATE);
		String latitude = sp.getString("latitude", "");
		String longitude = sp.getString("longitude", "");
		TextView start = (TextView) findViewById(R.id.start);
		// An empty value means no location is stored; if either coordinate is missing, the plain
		// label is shown.
		if ("".equals(latitude) || "".equals(longitude)) {
			start.setText("我的位置");
		} else {
			start.setText("我的位置（纬度：" + latitude + " 经度：" + longitude + "）");
		}

		// 终点：机构列表中选中的机构
		Bundle bundle = getIntent().getBundleExtra("parameterBundle");
		@SuppressWarnings("unchecked")
		HashMap<String, Object> detailMap = (HashMap<String, Object>) bundle.getSerializable("detailData");
		String agencyName = detailMap.get("agencyname") == null ? "" : detailMap.get("agencyname").toString();
		String distance = detailMap.get("distance") == null ? "" : detailMap.get("distance").toString();
		TextView end = (TextView) findViewById(R.id.end);
		// Example: name X with distance "2km" shows "X（2km）", and with no distance only the name
		// is shown.
		end.setText("".equals(distance) ? agencyName : agencyName + "（" + distance + "）");
	}
}
