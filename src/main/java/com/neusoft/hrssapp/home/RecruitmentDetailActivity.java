/*
 * Shows the details of one job post and of its employing unit. onCreate takes "did" and "zid" from
 * the passed row. After one second, delayRunAction sends {"cn":"getzp","did":…,"zid":…} through
 * HttpRequestJobInfor. The first returned map fills the unit fields, and the second, if present,
 * fills the post fields. Tapping the unit header shows or hides the unit's detail panel.
 */
package com.neusoft.hrssapp.home;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.hrssapp.R;

import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class RecruitmentDetailActivity extends BaseActivity {
	TextView dw_mc_text,dw_xz_text,
	dw_lxr_text,dw_lxdh_text,
	dw_dz_text,dw_bz_text,
	
	dw_gwmc_value_text,
	gwmc_xl_value_text,gwmc_nl_value_text,gwmc_xb_value_text,gwmc_dy_value_text,gwmc_zprs_value_text,gwmc_bz_value_text;
	
	LinearLayout linearLayout_dw_detail;
	RelativeLayout relative_dw_mc;
	
	/**
	 * getQueryListHttpRequest is an instance method, so one helper instance is kept for this
	 * screen.
	 */
	HttpRequestJobInfor httpRequestJobInfor = new HttpRequestJobInfor();
	private String mc_id = "";
	private String gwmc_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recruitment_list);
		createTitle("职位详情");

		HashMap<String, Object> detailMap = (HashMap<String, Object>) getIntent().getBundleExtra("parameterBundle")
				.getSerializable("detailData");
		// Missing ids become "" so the request below still carries both keys.
		mc_id = detailMap.get("did") == null ? "" : detailMap.get("did").toString();
		gwmc_id = detailMap.get("zid") == null ? "" : detailMap.get("zid").toString();
		
		initView();
		showProgressIndicator(TAG, "数据加载中...");
		startDelayLanuch(1000, "initGetData");
	}

	public void initView() {
		relative_dw_mc = (RelativeLayout) findViewById(R.id.relative_dw_mc);
		relative_dw_mc.setOnClickListener(onClickListener);
		linearLayout_dw_detail = (LinearLayout) findViewById(R.id.dw_detail);
		
		dw_mc_text = (TextView) findViewById(R.id.dw_mc_value);
		dw_xz_text = (TextView) findViewById(R.id.dw_xz_value);
		dw_lxr_text = (TextView) findViewById(R.id.dw_lxr_value);
		dw_lxdh_text = (TextView) findViewById(R.id.dw_lxdh_value);
		dw_dz_text = (TextView) findViewById(R.id.dw_dz_value);
		dw_bz_text = (TextView) findViewById(R.id.dw_bz_value);
		
		dw_gwmc_value_text = (TextView) findViewById(R.id.dw_gwmc_value);
		gwmc_xl_value_text = (TextView) findViewById(R.id.gwmc_xl_value);
		gwmc_nl_value_text = (TextView) findViewById(R.id.gwmc_nl_value);
		gwmc_xb_value_text = (TextView) findViewById(R.id.gwmc_xb_value);
		gwmc_dy_value_text = (TextView) findViewById(R.id.gwmc_dy_value);
		gwmc_zprs_value_text = (TextView) findViewById(R.id.gwmc_zprs_value);
		gwmc_bz_value_text = (TextView) findViewById(R.id.gwmc_bz_value);
		
	}

	// 加载数据
	@Override
	protected void delayRunAction(String tag) {

		JSONObject paraJson = new JSONObject();
		try {

			paraJson.put("cn", "getzp");
			paraJson.put("did", mc_id);
			paraJson.put("zid", gwmc_id);

			// With a "dw" reply, index 0 is the unit map and index 1 is the first "list" entry; a
			// "jl" reply gives only one map.
			ArrayList<HashMap<String, Object>> resultList = httpRequestJobInfor.getQueryListHttpRequest(this,
					paraJson.toString());

			if (resultList != null && resultList.size() > 0) {
				HashMap<String, Object> dwHashMap = resultList.get(0);
				String dw_id = dwHashMap.get("did") == null ? "" : dwHashMap.get("did").toString();
				// An empty "did" means no unit data. For example, an "ERROR" reply yields a map
				// holding only "msg", so the unit header is hidden and its panel cannot be opened.
				if(!dw_id.equals("")){
					// Each field falls back to "" for a missing key; JSON nulls already arrive as
					// "" from getJSONToHashMap.
					dw_mc_text.setText(dwHashMap.get("mc") == null? "" : dwHashMap.get("mc").toString());
					dw_xz_text.setText(dwHashMap.get("dwxz") == null ? "" : dwHashMap.get("dwxz").toString());
					dw_lxr_text.setText(dwHashMap.get("lxr") == null ? "" : dwHashMap.get("lxr").toString());
					dw_lxdh_text.setText(dwHashMap.get("lxdh") == null? "" : dwHashMap.get("lxdh").toString());
					dw_dz_text.setText(dwHashMap.get("dz") == null ? "" : dwHashMap.get("dz").toString());
					dw_bz_text.setText(dwHashMap.get("bz") == null ? "" : dwHashMap.get("bz").toString());
				}else{
					relative_dw_mc.setVisibility(View.GONE);
				}
				// The post block is filled only when a second map exists; otherwise its views keep
				// their layout defaults.
				if(resultList.size() > 1){
					HashMap<String, Object> gwHashMap = resultList.get(1);
					dw_gwmc_value_text.setText(gwHashMap.get("gwmc") == null ? "" : gwHashMap.get("gwmc").toString());
					gwmc_xl_value_text.setText(gwHashMap.get("xl") == null ? "" : gwHashMap.get("xl").toString());
					gwmc_nl_value_text.setText(gwHashMap.get("nl") == null ? "" : gwHashMap.get("nl").toString());
					gwmc_xb_value_text.setText(gwHashMap.get("xb") == null ? "" : gwHashMap.get("xb").toString());
					gwmc_dy_value_text.setText(gwHashMap.get("dy") == null ? "" : gwHashMap.get("dy").toString());
					// The head-count field is read from the key "zprs".
					gwmc_zprs_value_text.setText(gwHashMap.get("zprs") == null ? "" : gwHashMap.get("zprs").toString());
					gwmc_bz_value_text.setText(gwHashMap.get("bz") == null ? "" : gwHashMap.get("bz").toString());
				}
			}
			// Dismissed on both the success and the exception path, so the indicator from onCreate
			// never stays on screen.
			dismissProgressIndicator(TAG);
		} catch (Exception e) {
			// Also catches JSONException from the put calls above, which skips the request
			// entirely.
			e.printStackTrace();
			dismissProgressIndicator(TAG);
		}
	}

	@Override
	protected void onClickEvent(View v) {

		switch (v.getId()) {
		case R.id.relative_dw_mc:
			// GONE becomes VISIBLE; VISIBLE, and also INVISIBLE, become GONE.
			if(linearLayout_dw_detail.getVisibility() == View.GONE){
				linearLayout_dw_detail.setVisibility(View.VISIBLE);
			}else{
				linearLayout_dw_detail.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}

	}
}
