/*
 * Lists institutional pension payment records passed in as an ArrayList of HashMap rows under
 * "list" in the Intent's "parameterBundle", binding them to an XListView through a SimpleAdapter.
 */
package com.neusoft.hrssapp.mine.jgyl;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.neusoft.hrssapp.R;

import framework.uiComponent.XListView;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class OfficeYlPayListActivity extends BaseActivity {
	// 机关养老缴费记录
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private XListView returnXlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_office_yl_pay_list);
		createTitle("机关养老缴费记录");
		init();
	}

	private void init() {
		returnXlist = (XListView) this.findViewById(R.id.return_list);
		// Pull-to-refresh is disabled; the rows come only from the Intent.
		returnXlist.setPullRefreshEnable(false);
		Bundle bundle = getIntent().getBundleExtra("parameterBundle");
		// Replaces the empty list the field starts with; the Intent must carry "parameterBundle"
		// or this call throws NullPointerException.
		list = (ArrayList<HashMap<String, Object>>) bundle
				.getSerializable("list");
		// Keys and view ids pair by position for each row of lv_jgyljfmx_view, e.g. "aae003" fills
		// R.id.aae003View and "aae044_row" fills R.id.aae044_row.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, list,
				R.layout.lv_jgyljfmx_view, new String[] { "aae003", "aae201",
						"aaa115", "aae180", "yad003_yl", "yad003_nj",
						"aae079_yl", "aae044_row" }, new int[] {
						R.id.aae003View, R.id.aae201View, R.id.aaa115View,
						R.id.aae180View, R.id.yad003_ylView,
						R.id.yad003_njView, R.id.aae079_ylView,
						R.id.aae044_row });
		returnXlist.setAdapter(simpleAdapter);
	}
}
