/*
 * Shows a grid of ten relationship choices and, when one is tapped, opens the family-member add
 * screen with that choice and then closes itself. onCreate reads an optional caller tag from the
 * incoming bundle, fills shipList through addShip, and binds the list to the grid through a
 * SimpleAdapter keyed on "img" and "relationship". The click handler copies the tapped row, adds
 * the caller tag under "frompage", and sends the row as a serializable map inside a bundle extra
 * named "ship".
 */
package com.neusoft.hrssapp.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.Constant;

import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择与新增家庭成员的关系，选中后进入家庭成员添加页面
 */
public class SelectRelationship extends BaseActivity {

	private GridView gridview;
	private ImageView back_btn;
	/**
	 * Rows in grid order, each holding "relationship" (the label), "member_type" (the relation
	 * code) and "img" (a drawable id); the grid position indexes straight into this list.
	 */
	private ArrayList<HashMap<String, Object>> shipList = new ArrayList<HashMap<String, Object>>();
	// 从哪个界面进入(由家庭成员添加页面在添加成功后判断返回哪里)
	private String frompage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_relationship);

		Bundle bundle = getIntent().getBundleExtra("bundle");
		// frompage stays "" when the screen starts without the bundle or without the key, so the
		// add screen always receives a non-null value.
		if (bundle != null && bundle.getString("frompage") != null) {
			frompage = bundle.getString("frompage");
		}

		addShip("爸爸", Constant.FAMILYMEMBER_RELATIONTYPE_FATHER, R.drawable.relationfather1);
		addShip("妈妈", Constant.FAMILYMEMBER_RELATIONTYPE_MOTHER, R.drawable.relationmother1);
		addShip("爱人", Constant.FAMILYMEMBER_RELATIONTYPE_LOVER, R.drawable.relationlover1);
		addShip("儿子", Constant.FAMILYMEMBER_RELATIONTYPE_SON, R.drawable.relationson1);
		addShip("女儿", Constant.FAMILYMEMBER_RELATIONTYPE_DAUGHTER, R.drawable.relationdaughter1);
		addShip("兄弟", Constant.FAMILYMEMBER_RELATIONTYPE_BROTHER, R.drawable.relationbrother1);
		addShip("姐妹", Constant.FAMILYMEMBER_RELATIONTYPE_SISTHER, R.drawable.relationsisther1);
		// The last three choices share one icon and differ only in label and code.
		addShip("亲属", Constant.FAMILYMEMBER_RELATIONTYPE_KINSFOLK, R.drawable.relationother1);
		addShip("朋友", Constant.FAMILYMEMBER_RELATIONTYPE_FRIEND, R.drawable.relationother1);
		addShip("其他", Constant.FAMILYMEMBER_RELATIONTYPE_OTHER, R.drawable.relationother1);

		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new SimpleAdapter(this, shipList, R.layout.select_relationship_griditem,
				new String[] { "img", "relationship" },
				new int[] { R.id.iv_app_center_item_image, R.id.relationship }));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copying the row means adding "frompage" leaves shipList, which the adapter still
				// shows, unchanged.
				HashMap<String, Object> shipmap = new HashMap<String, Object>(shipList.get(position));
				shipmap.put("frompage", frompage);
				Bundle ship = new Bundle();
				ship.putSerializable("shipmap", shipmap);
				Intent intent = new Intent();
				intent.putExtra("ship", ship);
				intent.setClass(SelectRelationship.this, FamilyMemberAdd.class);
				startActivity(intent);
				// Finishing here takes the picker off the back stack, so leaving the add screen
				// does not return to it.
				finish();
			}
		});

		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(onClickListener);
	}

	private void addShip(String relationship, String memberType, int img) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("relationship", relationship);
		map.put("member_type", memberType);
		map.put("img", img);
		shipList.add(map);
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		// Back closes the picker without starting the add screen.
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
