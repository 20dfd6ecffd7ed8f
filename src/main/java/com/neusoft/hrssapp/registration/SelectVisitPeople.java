/*
 * Lets the user pick one visit person from a grid and hands that choice back to the activity that
 * started this screen. onCreate reads the current selection and the candidate list from the
 * launching intent's extras, then initView binds the list to the grid through ImageAdapter, which
 * draws the entry whose memberid matches the current selection with its selected image. Tapping a
 * cell copies that entry's fields into the selected_* fields, swaps the icons of the cells on
 * screen, and finishes with RESULT_OK. BtnbackOnClick finishes with RESULT_CANCELED but still
 * returns the selection received at start.
 */
package com.neusoft.hrssapp.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.hrssapp.R;

import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * * 类说明：预约挂号--选择就诊人
 * 
 */
public class SelectVisitPeople extends BaseActivity {

	/**
	 * Result intent, created once in initView and reused by the item click listener; it is passed
	 * to setResult, which hands its extras back to the caller.
	 */
	private Intent intent;

	private ArrayList<HashMap<String, Object>> familyMemberList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Candidate entries, each a map holding memberid, relationAndName, the Integer drawable ids
	 * itemUnSelectedImage and itemSelectedImage, and the personal fields; onCreate replaces it
	 * with the list from the extras, and ImageAdapter reads this same list as its data.
	 */
	private ArrayList<HashMap<String, Object>> visitPeople_list = new ArrayList<HashMap<String, Object>>();

	// 选择的就诊人在页面上的变量
	private String selected_memberid = "";
	private String selected_membertype = "";
	private String selected_idnumber = "";
	private String selected_membername = "";
	private String selected_birthday = "";
	private String selected_sextype = "";
	private String selected_phonenumber = "";
	private String selected_minumber = "";
	private String selected_areano = "";
	private String selected_relationAndName = "";
	/**
	 * Stays -1 until onCreate overwrites it with the headPicture extra, a drawable id.
	 */
	private int selected_headPicture = -1;

	private GridView GridView_selectvisitpeople;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_registration_selectvisitpeople);
		setTitle("选择就诊人");

		// The caller must supply every key read below; headPicture is unboxed from Integer, so it
		// has to be present as an Integer.
		Bundle bundle = this.getIntent().getExtras();
		// 选中的就诊人信息对象赋值
		selected_memberid = bundle.getString("memberid");
		selected_membertype = bundle.getString("membertype");
		selected_idnumber = bundle.getString("idnumber");
		selected_membername = bundle.getString("membername");
		selected_birthday = bundle.getString("birthday");
		selected_sextype = bundle.getString("sextype");
		selected_phonenumber = bundle.getString("phonenumber");
		selected_minumber = bundle.getString("minumber");
		selected_areano = bundle.getString("areano");
		selected_relationAndName = bundle.getString("relationAndName");
		selected_headPicture = (Integer) bundle.get("headPicture");
		// 就诊人数据放入list中
		visitPeople_list = (ArrayList<HashMap<String, Object>>) bundle
				.get("visitPeople_list");

		// Must run after visitPeople_list is assigned, because the adapter keeps the list
		// reference it is handed in initView.
		initView();
	}

	/**
	 * 方法说明：初始化界面
	 */
	private void initView() {
		GridView_selectvisitpeople = (GridView) this
				.findViewById(R.id.GridView_selectVisitPeople);
		this.intent = new Intent(this, ReservationList.class);

		String[] from = new String[] { "itemUnSelectedImage",
				"relationAndName" };
		GridView_selectvisitpeople.setAdapter(new ImageAdapter(this,
				visitPeople_list,
				R.layout.activity_registration_selectvisitpeople_item, from,
				new int[] { R.id.ImageView_familyMember,
						R.id.TextView_familyMember }));

		GridView_selectvisitpeople
				.setOnItemClickListener(new VisitPeopleOnItemClickListener());

	}

	/**
	 * grid按钮监听事件
	 * 
	 */
	private class VisitPeopleOnItemClickListener implements
			AdapterView.OnItemClickListener {

		/**
		 * Copies the tapped entry into the selected_* fields, shows its selected image, resets the
		 * other on-screen cells to their unselected image, then returns the entry to the caller
		 * with RESULT_OK and closes.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View mView,
				int position, long id) {
			// 获取父组件数据
			HashMap<String, Object> selectedItem = (HashMap<String, Object>) parent
					.getItemAtPosition(position);
			selected_memberid = (String) selectedItem.get("memberid"); // 选中的就诊人memberid
			selected_membertype = (String) selectedItem.get("membertype"); // 选中的membertype
			selected_idnumber = (String) selectedItem.get("idnumber"); // 选中的就诊人idnumber
			selected_membername = (String) selectedItem.get("membername"); // 选中的就诊人membername
			selected_birthday = (String) selectedItem.get("birthday"); // selected
																		// birthday
			selected_sextype = (String) selectedItem.get("sextype"); // 选中的sextype
			selected_phonenumber = (String) selectedItem.get("phonenumber"); // 选中的phonenumber
			selected_minumber = (String) selectedItem.get("minumber"); // 选中的minumber
			selected_areano = (String) selectedItem.get("areano"); // 选中的areano
			selected_relationAndName = (String) selectedItem
					.get("relationAndName"); // 就诊人信息
			// The unselected image is what goes back as headPicture, not the highlighted one.
			selected_headPicture = (Integer) selectedItem
					.get("itemUnSelectedImage"); // 就诊人未点击图片
			// 被选中的图片ID
			int selectItemId = (Integer) selectedItem.get("itemSelectedImage");

			// 获取子组件数据
			ImageView itemImage = (ImageView) mView
					.findViewById(R.id.ImageView_familyMember);
			TextView itemText = (TextView) mView
					.findViewById(R.id.TextView_familyMember);

			itemImage.setImageResource(selectItemId);

			// 改变其他项目的图标
			for (int i = 0; i < visitPeople_list.size(); i++) {
				// 比较的id
				String memberid = (String) visitPeople_list.get(i).get(
						"memberid");

				// Entries are told apart only by memberid, so an entry sharing the chosen memberid
				// keeps its current icon.
				if (!selected_memberid.equals(memberid)) {
					int selectedItemId = (Integer) ((HashMap<String, Object>) parent
							.getItemAtPosition(i)).get("itemUnSelectedImage");

					// getChildAt counts only cells on screen, so the list position is shifted by
					// the first visible position; e.g. position 7 with first visible 4 gives child
					// 3. Positions off screen give null and are skipped.
					View child = parent.getChildAt(i
							- parent.getFirstVisiblePosition());
					if (child != null) {
						ImageView Uitem = (ImageView) child
								.findViewById(R.id.ImageView_familyMember);
						Uitem.setImageResource(selectedItemId);
					}
				}
			}

			// 将本页面数据传递到预约界面，刷新界面数据
			Bundle bundle = new Bundle();
			// Same keys the caller sends in, so the caller reads the result with the names it used
			// to launch this screen.
			bundle.putString("memberid", selected_memberid);
			bundle.putString("membertype", selected_membertype);
			bundle.putString("idnumber", selected_idnumber);
			bundle.putString("membername", selected_membername);
			bundle.putString("birthday", selected_birthday);
			bundle.putString("sextype", selected_sextype);
			bundle.putString("phonenumber", selected_phonenumber);
			bundle.putString("minumber", selected_minumber);
			bundle.putString("areano", selected_areano);
			bundle.putString("relationAndName", selected_relationAndName);
			bundle.putInt("headPicture", selected_headPicture);
			intent.putExtras(bundle);

			// RESULT_OK marks a real choice; the caller receives this intent's extras in its
			// activity result.
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Returns RESULT_CANCELED with the selection exactly as onCreate received it, since a tap
	 * finishes the screen before this can run. A fresh intent is used here, not the intent field.
	 */
	public void BtnbackOnClick(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("memberid", selected_memberid);
		bundle.putString("membertype", selected_membertype);
		bundle.putString("idnumber", selected_idnumber);
		bundle.putString("membername", selected_membername);
		bundle.putString("birthday", selected_birthday);
		bundle.putString("sextype", selected_sextype);
		bundle.putString("phonenumber", selected_phonenumber);
		bundle.putString("minumber", selected_minumber);
		bundle.putString("areano", selected_areano);
		bundle.putString("relationAndName", selected_relationAndName);
		bundle.putInt("headPicture", selected_headPicture);
		intent.putExtras(bundle);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * 定义一个适配器
	 * 
	 * 
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		List<? extends Map<String, ?>> mData;

		public ImageAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			mContext = context;
			mData = data;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused as they are; both image and text are set again below, so
			// content from another position does not stay on the cell.
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectVisitPeople.this)
						.inflate(
								R.layout.activity_registration_selectvisitpeople_item,
								null);
			}

			String itemText;
			ImageView itemImage = (ImageView) convertView
					.findViewById(R.id.ImageView_familyMember);
			TextView itemText1 = (TextView) convertView
					.findViewById(R.id.TextView_familyMember);

			// Only the entry at position is drawn; the loop reaches it by comparing indices.
			for (int i = 0; i < mData.size(); i++) {
				if (i == position) {
					HashMap<String, Object> itemHashMap = (HashMap<String, Object>) mData
							.get(i);
					String memberidTemp = (String) itemHashMap.get("memberid"); // 所有就诊人中的memberid

					int itemUnSelectedImageId = (Integer) itemHashMap
							.get("itemUnSelectedImage");

					itemText = (String) itemHashMap.get("relationAndName");
					// 默认显示选中的就诊人
					if (selected_memberid.equals(memberidTemp)) {
						int itemSelectedImageId = (Integer) itemHashMap
								.get("itemSelectedImage");
						itemImage.setImageResource(itemSelectedImageId);
					} else {
						itemImage.setImageResource(itemUnSelectedImageId);
					}
					itemImage.setAdjustViewBounds(true);

					itemText1.setText(itemText);
				}
			}

			return convertView;
		}

	}

}
