/*
 * Shows one institutional pension member's base record, which the launching screen passes as a
 * HashMap under "base" inside the Intent's "parameterBundle". init binds the eight TextViews and
 * copies one map key into each, converted to text by Util.mapValueToStr.
 */
package com.neusoft.hrssapp.mine.jgyl;

import android.os.Bundle;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.Util;

import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;

public class OfficeYlBaseInfoActivity extends BaseActivity {
	private TextView aac003View;
	private TextView aac004View;
	private TextView aac006View;
	private TextView aac001View;
	private TextView aac002View;
	private TextView aae044View;
	private TextView aae240View;
	private TextView yad001_ylView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_office_yl_base_info);
		createTitle("机关养老保险基本信息");

		init();
	}

	private void init() {
		// The Intent must carry "parameterBundle": getBundleExtra returns null otherwise, and
		// getSerializable on null throws NullPointerException.
		Bundle bundle = getIntent().getBundleExtra("parameterBundle");
		HashMap<String, Object> itemMap = (HashMap<String, Object>) bundle
				.getSerializable("base");

		aac003View = (TextView) this.findViewById(R.id.aac003View);
		aac004View = (TextView) this.findViewById(R.id.aac004View);
		aac006View = (TextView) this.findViewById(R.id.aac006View);
		aac001View = (TextView) this.findViewById(R.id.aac001View);
		aac002View = (TextView) this.findViewById(R.id.aac002View);
		aae044View = (TextView) this.findViewById(R.id.aae044View);
		aae240View = (TextView) this.findViewById(R.id.aae240View);
		yad001_ylView = (TextView) this.findViewById(R.id.yad001_ylView);

		// Without a "base" map the views keep their layout text; otherwise each key fills the view
		// of the same name, e.g. "aac003" goes to aac003View.
		if (itemMap != null) {
			aac003View.setText(Util.mapValueToStr(itemMap, "aac003"));
			aac004View.setText(Util.mapValueToStr(itemMap, "aac004"));
			aac006View.setText(Util.mapValueToStr(itemMap, "aac006"));
			aac001View.setText(Util.mapValueToStr(itemMap, "aac001"));
			aac002View.setText(Util.mapValueToStr(itemMap, "aac002"));
			aae044View.setText(Util.mapValueToStr(itemMap, "aae044"));
			aae240View.setText(Util.mapValueToStr(itemMap, "aae240"));
			yad001_ylView.setText(Util.mapValueToStr(itemMap, "yad001_yl"));
		}
	}
}
