/*
 * Shows the user's chosen news categories as a list, beside two fixed buttons that open preset
 * news lists and an add button that opens AddItemActivity. The chosen categories are held in two
 * places kept in step: listData, which the adapter draws, and a JSON array string under
 * categoryList in the lock SharedPreferences. initController restores listData from that string at
 * start; UIMessageHandler adds or removes a category when a MESSAGE_ADD_NEW_CATALOGE message
 * arrives; the per-row delete button removes one from both places. Tapping a row opens
 * PublicNormalListActivity for its classID.
 */
package com.neusoft.hrssapp.mainpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.home.PublicNormalListActivity;
import com.neusoft.hrssapp.info.AddItemActivity;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class InfoActivity1 extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		createTitle("资讯");

		initController();
		// Adds the two message names that UIMessageHandler compares against.
		addMessage(MESSAGE_LIST);
		addMessage(MESSAGE_ADD_NEW_CATALOGE);
	}

	// Appending the class's toString text gives names that carry this class's full name, e.g.
	// messageAddNewCatalogclass com.neusoft.hrssapp.mainpage.InfoActivity1.
	public static String MESSAGE_ADD_NEW_CATALOGE = "messageAddNewCatalog"
			+ InfoActivity1.class.toString();
	public static String MESSAGE_LIST = "MESSAGE_LIST"
			+ InfoActivity1.class.toString();

	private ImageButton add_btn;
	private ListView mListView;
	MySimpleAdapter mAdapter;
	public String delCategory = "";
	// Parsed copy of the saved categoryList; rebuilt from preferences before each write in
	// UIMessageHandler.
	private JSONArray tempCategoryList = new JSONArray();
	// Rows shown by mAdapter; getView reads this list directly, so edits here followed by
	// notifyDataSetChanged redraw the list.
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private Drawable imageDrawable = null;

	private void initController() {
		imageDrawable = getResources().getDrawable(R.drawable.cate_icon2);
		// 人社动态按钮
		Button rs_button = (Button) findViewById(R.id.rs_btn);
		rs_button.setOnClickListener(onClickListener);
		// 要闻聚焦按钮
		Button yw_button = (Button) findViewById(R.id.yw_btn);
		yw_button.setOnClickListener(onClickListener);
		// 添加按钮
		add_btn = (ImageButton) findViewById(R.id.add_imgbtn);
		add_btn.setOnClickListener(onClickListener);

		// listView lv_info_item
		mListView = (ListView) findViewById(R.id.list_item);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		SharedPreferences preferences = getSharedPreferences("lock",
				Context.MODE_PRIVATE);
		String categoryString = preferences
				.getString("categoryList", "");

		try {

			// 配置自定义数据源
			if (!"".equals(categoryString)) {
				// An empty saved string means no categories and skips parsing; malformed text
				// throws into the catch, which also skips the adapter and listener setup below.
				getFromJsonToList(new JSONArray(categoryString));
				tempCategoryList = new JSONArray(categoryString);
			}
			mAdapter = new MySimpleAdapter(this, listData,
					R.layout.lv_info_item, new String[] { "image", "title" },
					new int[] { R.id.imgview, R.id.txt_view });
			mListView.setAdapter(mAdapter);
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					// A long press only reveals the row's delete button; returning true keeps the
					// press from also counting as a click.
					ImageButton deleteButton = (ImageButton) view
							.findViewById(R.id.imageButton1);
					deleteButton.setVisibility(View.VISIBLE);
					deleteButton.setFocusable(false);

					return true;
				}
			});
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(position<0 || position>listData.size()){
						return;
					}
					ImageButton deleteButton = (ImageButton) view
							.findViewById(R.id.imageButton1);
					// While the delete button shows, a tap hides it instead of opening the list.
					if (deleteButton.getVisibility() == View.VISIBLE) {
						deleteButton.setVisibility(View.GONE);
					} else {
						Bundle bundle = new Bundle();
						HashMap<String, Object> appInfo = listData
								.get(position);
						if (appInfo != null) {
							Drawable icon = (Drawable) appInfo.get("image");
							String txt = (String) appInfo.get("title");
							// classID may be stored as text or as a number, so it goes through
							// toString before parsing; a non-numeric id throws here.
							int classID = Integer.parseInt(appInfo.get(
									"classID").toString());
							bundle.putString("listTitle", txt);
							bundle.putInt("listType", classID);
							// Passes the whole row map, including its Drawable, as detailData.
							bundle.putSerializable("detailData",
									(Serializable) listData.get(position));
							deleteButton.setFocusable(false);
							SimpleActivityLaunchManager.getInstance().lanunch(
									PublicNormalListActivity.class, bundle);
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自定义适配器
	 */
	public class MySimpleAdapter extends SimpleAdapter {

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		/**
		 * Reuses rows through ViewHolder and binds from listData by position rather than from the
		 * adapter's own data; every bind hides the delete button, so a revealed button disappears
		 * whenever the row is redrawn.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(InfoActivity1.this).inflate(
						R.layout.lv_info_item, null);
				holder.icon_veiw = (ImageView) convertView
						.findViewById(R.id.imgview);
				holder.delete_btn = (ImageButton) convertView
						.findViewById(R.id.imageButton1);
				holder.textView = (TextView) convertView
						.findViewById(R.id.txt_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HashMap<String, Object> appInfo = listData.get(position);
			if (appInfo != null) {
				Drawable icon = (Drawable) appInfo.get("image");
				String txt = (String) appInfo.get("title");
				int classID = Integer
						.parseInt(appInfo.get("classID").toString());
				holder.icon_veiw.setImageDrawable(icon);
				holder.textView.setText(txt);
				holder.delete_btn.setImageDrawable(getResources().getDrawable(
						R.drawable.delete));
				holder.delete_btn.setVisibility(View.GONE);
				holder.delete_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// position and appInfo are captured at bind time; the row is removed from
						// the list, redrawn, then removed from preferences by its classID.
						delCategory = appInfo.get("classID").toString();
						listData.remove(position);
						notifyDataSetChanged();
						deleteSharePreferencesData(delCategory);
					}
				});
			}

			return convertView;
		}
	}

	// Caches the three child views of an lv_info_item row so getView looks them up only when
	// inflating.
	class ViewHolder {
		ImageView icon_veiw;
		ImageButton delete_btn;
		TextView textView;
	}

	// Rebuilds listData from the saved array: JSON nulls become empty strings, and whatever was
	// saved under image is replaced by the category icon, since only text was stored. A failure
	// inside one entry keeps the keys read so far and still adds that row.
	public void getFromJsonToList(JSONArray arrayList) {
		JSONObject dataJSON;

		listData.clear();
		if (arrayList != null) {
			for (int i = 0; i < arrayList.length(); i++) {
				dataJSON = arrayList.optJSONObject(i);
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				Iterator<String> iterator = dataJSON.keys();
				String key = "";
				Object o;
				try {
					while (iterator.hasNext()) {
						key = iterator.next();
						if (dataJSON.opt(key).equals(null)) {
							o = "";
						} else {
							o = dataJSON.opt(key);
						}
						if (key.equals("image")) {
							o = getResources().getDrawable(R.drawable.cate_icon2);
						}
						dataMap.put(key, o);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				listData.add(dataMap);
			}
		}

	}

	@Override
	public void UIMessageHandler(Message message) {
		super.UIMessageHandler(message);
		Bundle bundle = message.getData();
		// The bundle carries name, itemType (category id), itemText (category title) and
		// itemStatus.
		String messageName = bundle.getString("name");
		String cateID = bundle.getString("itemType");
		String cateName = bundle.getString("itemText");
		boolean cateStatus = bundle.getBoolean("itemStatus");
		SharedPreferences read = getSharedPreferences("lock",
				Context.MODE_PRIVATE);
		if (messageName.equals(MESSAGE_ADD_NEW_CATALOGE)) {
			String categoryString = read
					.getString("categoryList", "");
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", imageDrawable);
			map.put("title", cateName);
			map.put("classID", cateID);
			// Presence is a classID match against the saved entries.
			boolean saved = hasCategory(categoryString, cateID);
			// Trace: an id not yet saved is appended to listData and to the saved array; a saved
			// id with itemStatus false is removed from both; a saved id with itemStatus true
			// changes nothing but the redraw.
			if (!saved) {
				listData.add(map);
			} else {
				if (!cateStatus) {
					for (Iterator<HashMap<String, Object>> it = listData.iterator(); it.hasNext();) {
						Object rowID = it.next().get("classID");
						if (rowID != null && rowID.toString().equals(cateID)) {
							it.remove();
						}
					}
				}
			}
			// Re-setting the adapter and notifying redraws the list with listData's new contents.
			mListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			// 用于构建数据
			try {
				// sharepreferences添加
				if (!"".equals(categoryString)) {
					// Re-read from preferences so the write below starts from what is stored, not
					// from an older in-memory copy.
					tempCategoryList = new JSONArray(categoryString);
				} else {
					tempCategoryList = new JSONArray();
				}

				JSONObject tempObject = new JSONObject();
				// The Drawable is saved only as text; getFromJsonToList swaps in the real icon on
				// load.
				tempObject.put("image", getResources().getDrawable(R.drawable.cate_icon2));
				tempObject.put("title", cateName);
				tempObject.put("classID", cateID);

				if (!saved) {
					tempCategoryList.put(tempObject);
					SharedPreferences.Editor editor = getSharedPreferences(
							"lock", MODE_PRIVATE).edit();
					editor.putString("categoryList", tempCategoryList.toString());
					editor.commit();
				} else {

					if (!cateStatus) {
						JSONArray newArray = new JSONArray();
						for (int i = 0; i < tempCategoryList.length(); i++) {
							JSONObject delObj = tempCategoryList.optJSONObject(i);
							if (!delObj.getString("classID").equals(cateID)) {
								// put at index i pads skipped slots with null, so removing b from
								// [a,b,c] gives [a,null,c]; the replaceAll calls below strip those
								// null entries from the text.
								newArray.put(i, delObj);
							}
						}
						SharedPreferences.Editor editor = read.edit();
						editor.putString(
								"categoryList",
								newArray.length() == 0 ? "" : newArray
										.toString().replaceAll(",null", "")
										.replaceAll("null,", ""));
						editor.commit();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (messageName.equals(MESSAGE_LIST)) {
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onClickEvent(View v) {
		// Routes clicks from the buttons set up in initController by view id.
		switch (v.getId()) {
	
		// A view whose id is 1 opens MainPageActivityGroup with no bundle.
		case 1:
			SimpleActivityLaunchManager.getInstance().lanunch(
					MainPageActivityGroup.class, null);
			break;
		case R.id.add_imgbtn:// 添加按钮
			SimpleActivityLaunchManager.getInstance().lanunch(
					AddItemActivity.class, null);
			break;
		case R.id.rs_btn:// 人社动态按钮
			Bundle bundle = new Bundle();
			bundle.putString("listTitle", "人社动态");
			bundle.putInt("listType", 362);
			SimpleActivityLaunchManager.getInstance().lanunch(
					PublicNormalListActivity.class, bundle);
			break;
		case R.id.yw_btn:// 要闻聚焦按钮
			Bundle yw_bundle = new Bundle();
			yw_bundle.putString("listTitle", "要闻");
			yw_bundle.putInt("listType", 365);
			SimpleActivityLaunchManager.getInstance().lanunch(
					PublicNormalListActivity.class, yw_bundle);
			break;
		default:
			break;
		}
	}

	@Override
	public void setActivityId(String activity_id) {
		this.activityId = activity_id;
		MainPageActivityGroup.activity_id = activity_id;
	}

	@Override
	public void dialogResult(int resultCode, int clickedButtonType) {

		super.dialogResult(resultCode, clickedButtonType);

	}

	// Returns true only when some saved object's classID, read as text, equals cateID; an empty or
	// malformed string throws inside and counts as not found.
	private boolean hasCategory(String categoryString, String cateID) {
		try {
			JSONArray array = new JSONArray(categoryString);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj != null && obj.optString("classID").equals(cateID)) {
					return true;
				}
			}
		} catch (Exception e) {
			// 空或无效数据视为不存在
		}
		return false;
	}

	/**
	 * 删除sharepreferces数据
	 */
	public void deleteSharePreferencesData(String classID) {
		SharedPreferences read = getSharedPreferences("lock",
				Context.MODE_PRIVATE);
		String categoryHave = read.getString("categoryList", "");
		boolean equals = "".equals(categoryHave);

		try {
			if (!equals) {
				final JSONArray existArray = new JSONArray(categoryHave);
				JSONArray newArray = new JSONArray();
				for (int i = 0; i < existArray.length(); i++) {
					JSONObject delObj = existArray.optJSONObject(i);
					if (!delObj.getString("classID").equals(classID)) {
						newArray.put(i, delObj);
					}
				}
				SharedPreferences.Editor editor = read.edit();
				editor.putString(
						"categoryList",
						newArray.length() == 0 ? "" : newArray.toString()
								.replaceAll(",null", "").replaceAll("null,", ""));
				editor.commit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
