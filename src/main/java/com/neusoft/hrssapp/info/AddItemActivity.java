/*
 * Lets the user pick content categories in a grid. After a one-second delayed launch, an AsyncTask
 * fetches the category list over HTTP and the entries become grid rows. Each tap flips a row's
 * selected flag, restyles the row and posts the new state on the internal message bus. appList
 * backs the adapter and holds each row's itemStatus, which both getView and the click listener
 * read, so the grid always redraws from that flag.
 */
package com.neusoft.hrssapp.info;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.HttpServiceInformation;
import com.neusoft.hrssapp.mainpage.InfoActivity1;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class AddItemActivity extends BaseActivity {

	private GridView gridView = null;
	/**
	 * Backing list shared with the adapter; rows are only appended, in addAppList, and each row
	 * map carries itemImage, itemText, itemType, itemDes and itemStatus.
	 */
	private List<HashMap<String, Object>> appList = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter adpter;
	/**
	 * Written by MyTask on its background thread and read in onPostExecute on the main thread
	 * after the request returns.
	 */
	private ArrayList<HashMap<String, Object>> listItemData = new ArrayList<HashMap<String, Object>>();

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// 将该View上的触摸事件转交给手势检测器处理
			detector.onTouchEvent(event);
			// Returning false leaves the event unconsumed, so the grid still scrolls and fires
			// item clicks after the gesture detector has seen it.
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_additem);
		createTitle("添加栏目");

		initItemList();

		// 显示加载提示
		showProgressIndicator(TAG, "数据加载中...");
		// The progress indicator shown above stays up until addAppList or the failure branch of
		// onPostExecute dismisses it.
		startDelayLanuch(1000, "getData");
	}

	protected void delayRunAction(String tag) {
		MyTask task = new MyTask();
		// The tag is ignored; every delayed action here starts one fetch task.
		task.execute();
	};

	/**
	 * 初始化列表控件
	 */
	private void initItemList() {
		gridView = (GridView) findViewById(R.id.gridView1);
		// A fully transparent selector hides the default press highlight, because selection is
		// drawn through the row background instead.
		gridView.setSelector(new ColorDrawable(0x00000000));
		adpter = new SimpleAdapter(this, appList, R.layout.lv_items_add,
				new String[] { "itemImage", "itemText" }, new int[] {
						R.id.imageView1, R.id.textView1 }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Restyling from the row's stored flag on every call keeps recycled views from
				// showing another row's selection; a missing flag counts as unselected.
				Boolean status = (Boolean) appList.get(position).get("itemStatus");
				TextView textView1 = (TextView) view.findViewById(R.id.textView1);
				if (status != null && status) {
					view.setBackgroundResource(R.drawable.icon_select);
					textView1.setTextColor(Color.WHITE);
				} else {
					view.setBackgroundResource(R.drawable.icon_unselect);
					textView1.setTextColor(Color.BLACK);
				}
				return view;
			}
		};
		gridView.setAdapter(adpter);
		gridView.setOnTouchListener(onTouchListener);
		gridView.setOnItemClickListener(new onItemClickListener());
	}

	/**
	 * 增加Gridview的对应item
	 * 
	 * @param listData
	 */
	private void addAppList(ArrayList<HashMap<String, Object>> listData) {
		Iterator iter = listData.iterator();
		while (iter.hasNext()) {
			HashMap<String, Object> map = (HashMap<String, Object>) iter.next();
			// 屏蔽部分Item
			if (!map.get("ClassID").equals("648") && !map.get("ClassID").equals("362")) {
				// Entries whose ClassID is 648 or 362 are left out; every other entry becomes an
				// unselected row with the same icon, its ClassName as text and description, and
				// its ClassID as itemType.
				HashMap<String, Object> new_map = new HashMap<String, Object>();
				new_map.put("itemImage", R.drawable.dl);
				new_map.put("itemText", map.get("ClassName"));
				new_map.put("itemType", map.get("ClassID"));
				new_map.put("itemDes", map.get("ClassName"));
				new_map.put("itemStatus", false);
				appList.add(new_map);
			}
		}
		// One refresh after the whole batch is appended rather than one per row.
		adpter.notifyDataSetChanged();

		dismissProgressIndicator(TAG);
	}

	/**
	 * 访问网络,获取列表数据异步任务类
	 * 
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i(TAG, "doInBackground(Params... params) called");

			// 访问网络,请求数据
			String requestXml = "CommandID=100002&Token=YOUR_TOKEN&ParentID=0&SiteID=1&PageNumber=1&PageSize=100";
			// Blocking request on the worker thread; a null or empty result is treated by
			// onPostExecute as a network failure.
			listItemData = HttpServiceInformation.sendHttpRequest(
					AddItemActivity.this, "hrss", requestXml);

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			Log.i(TAG, "onProgressUpdate(Progress... progresses) called");

		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "onPostExecute(Result result) called");

			// Runs on the main thread, so touching the adapter and views here is allowed.
			if ((listItemData != null) && (listItemData.size() > 0)) {
				addAppList(listItemData);
			} else {
				// 提示无网络
				Toast.makeText(
						AddItemActivity.this,
						"很抱歉,请求被取消,可能原因是超时或网络错误,请检查网络",
						Toast.LENGTH_LONG).show();

				// 界面恢复
				adpter.notifyDataSetChanged();
				dismissProgressIndicator(TAG);
			}
		}

	}

	class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			HashMap<String, Object> map = appList.get(arg2);
			if (map != null) {
				Boolean bStatus = (Boolean) map.get("itemStatus");
				// Rows are created with itemStatus false, so the flag is present to unbox; e.g.
				// false becomes true on the first tap and false again on the second.
				bStatus = !bStatus;
				map.put("itemStatus", bStatus);

				TextView textView1 = (TextView) arg1
						.findViewById(R.id.textView1);
				if (bStatus) {
					// The clicked view is restyled directly so the change shows without waiting
					// for a full adapter redraw.
					arg1.setBackgroundResource(R.drawable.icon_select);
					textView1.setTextColor(Color.WHITE);
				} else {
					arg1.setBackgroundResource(R.drawable.icon_unselect);
					textView1.setTextColor(Color.BLACK);
				}

				// 重新刷新
				arg1.refreshDrawableState();

				// 添加一个新的栏目类型
				Bundle bundel = new Bundle();
				bundel.putString("itemType", (String) map.get("itemType"));
				bundel.putString("itemText", (String) map.get("itemText"));
				bundel.putBoolean("itemStatus",
						(Boolean) map.get("itemStatus"));
				MessageBundle msgBundle = new MessageBundle();
				// Listeners of MESSAGE_ADD_NEW_CATALOGE receive the category id, the name and the
				// new flag; a tap that deselects posts false under the same message name.
				msgBundle.name = InfoActivity1.MESSAGE_ADD_NEW_CATALOGE;
				msgBundle.bundle = bundel;
				InternalMessageBus.getInstance().postMessage(msgBundle);
			}
		}

	}
}
