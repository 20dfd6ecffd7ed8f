/*
 * Lists notices page by page, with a search box. onCreate reads listType and listTitle, then after
 * one second delayRunAction fetches the first page. queryNewsListHttpRequest appends each page to
 * listData, which backs the SimpleAdapter; a full page of 20 rows advances currentPageNumber and
 * enables pull-up loading. Searching clears the list and starts again at page 1. Tapping a row
 * opens PublicNormalDetailActivity with that row's map.
 */
package com.neusoft.hrssapp.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.HttpServiceInformation;
import com.neusoft.hrssapp.mainpage.InfoActivity1;
import com.neusoft.hrssapp.util.Constant;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class PublicNormalListActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * The adapter holds this exact list, so it is changed in place with clear and addAll and is
	 * never reassigned; notifyDataSetChanged must follow each change.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	// 列表数据适配适配器
	private SimpleAdapter mAdapter;
	/**
	 * The next page to request; it moves on only after a page comes back with exactly 20 rows.
	 */
	private int currentPageNumber = 1;
	// 是否可以加载更多标志
	boolean onLoadMoreFlag = false;

	// 双线列表
	private XListView mListView;
	// 列表类型
	private int listType;
	private String listTitle = null;

	private String searchStr = null;

	private Button bt_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy);

		Bundle bundle = getIntent().getBundleExtra("parameterBundle");

		listType = bundle.getInt("listType");

		listTitle = bundle.getString("listTitle");

		// 屏蔽其他应用功能菜单
		EditText et_query = (EditText) findViewById(R.id.et_query);
		et_query.setCustomSelectionActionModeCallback(editTextCallback);

		// Read before the first load, so the initial KeyWord matches whatever the box holds at
		// that moment.
		searchStr = ((EditText) findViewById(R.id.et_query)).getText().toString();

		createTitle(listTitle);

		initListView();
		showProgressIndicator(TAG, "数据加载中...");
		startDelayLanuch(1000, "initGetData");
	}

	@Override
	protected void delayRunAction(String tag) {

			// The tag is ignored: the start-up load ("initGetData") and a search ("queryGetData")
			// both send the same request for currentPageNumber.
			queryNewsListHttpRequest(currentPageNumber);
	}

	private void initListView() {
		// 设置不适应底部导航
		showNavBarToButtom = false;
		mListView = (XListView) findViewById(R.id.listView1);

		mListView.setPullLoadEnable(true);

		mAdapter = new SimpleAdapter(this, listData, R.layout.lv_item_policy_indicator, new String[] {"NewsTitle", "NewsTime" },
				new int[] { R.id.tv_message_inf_title, R.id.tv_message_inf_send_date });

		// Only pull-up loading is used; pull-down refresh stays off.
		mListView.setPullRefreshEnable(false);

		mListView.setXListViewListener(this);

		mListView.setOnItemClickListener(new onItemClickListener());

		mListView.setAdapter(mAdapter);
		bt_search = (Button) findViewById(R.id.bt_search);

		bt_search.setOnClickListener(onClickListener);
	}

	@Override
	protected void onClickEvent(View v) {
		searchStr = ((EditText) findViewById(R.id.et_query)).getText().toString();
		// The list is cleared and the page reset before the delayed request, so a new search
		// replaces the old rows instead of extending them.
		listData.clear();
		currentPageNumber = 1;
		// 加载数据
		showProgressIndicator(TAG, "数据加载中...");
		startDelayLanuch(300, "queryGetData");

	}

	/**
	 * 请求公告数据
	 * 
	 * @param PageNumber 页码
	 */
	public void queryNewsListHttpRequest(int PageNumber) {

		// For example, listType 5, an empty search and page 2 give
		// ...ClassID=5&KeyWord=&SiteID=1&PageNumber=2&PageSize=20, with &DateType=2 appended
		// below.
		String requestXml = "CommandID=100003&Token=ynrs_app&ClassID=" + listType + "&KeyWord=" + searchStr + "&SiteID=1&PageNumber="
				+ String.valueOf(PageNumber) + "&PageSize=20";

		ArrayList<HashMap<String, Object>> tempListData;
		// Type 14 sends a different command to the "hr12333" service and always asks for page 1
		// with page size 10; all other types go to "hrss".
		if (listType == 14) {
			requestXml = "CommandID=100004&Token=ynrs_app&ClassID=" + listType + "&KeyWord=" + searchStr + "&SiteID=1&PageNumber="
					+ 1 + "&PageSize=10";
			tempListData = HttpServiceInformation.sendHttpRequest(this, "hr12333", requestXml);
		} else {
			requestXml = requestXml + "&DateType=2";
			tempListData = HttpServiceInformation.sendHttpRequest(this, "hrss", requestXml);
		}

		if (tempListData != null) {
			listData.addAll(tempListData);

			// onLoad clears the flag and stops both XListView spinners before the size check
			// decides whether more pages can follow.
			onLoad();
			// 判断本页返回记录数
			int remainRows = tempListData.size();

			// 20 matches PageSize. With 45 matching rows, pages come back as 20, 20 and 5; after
			// the third page, load-more is switched off.
			if (remainRows == 20) {
				// 页数加1
				currentPageNumber++;
				onLoadMoreFlag = true;
				mListView.setPullLoadEnable(true);

			} else {
				onLoadMoreFlag = false;
				mListView.setPullLoadEnable(false);
				if (remainRows == 0) {
					showToast("查询无数据");
				}

			}
		} else {
			// A null result, meaning a network or parse failure, only disables load-more and shows
			// no toast.
			onLoadMoreFlag = false;
			mListView.setPullLoadEnable(false);
		}

		mAdapter.notifyDataSetChanged();
		// Runs on every path, so the indicator shown by onCreate or onClickEvent is always
		// dismissed.
		dismissProgressIndicator(TAG);
	}

	class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			// List positions are one ahead of listData indexes, so position 0 and positions past
			// the data are ignored.
			if (arg2 > 0 && arg2 <= listData.size()) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("detailData", (Serializable) listData.get(arg2 - 1));
				SimpleActivityLaunchManager.getInstance().lanunch(PublicNormalDetailActivity.class, bundle);
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		EditText ed = (EditText) findViewById(R.id.et_query);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard whenever the screen is paused.
		imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);

		MessageBundle msgBundle = new MessageBundle();
		msgBundle.name = InfoActivity1.MESSAGE_LIST;
		// Posts InfoActivity1.MESSAGE_LIST to the internal bus on every pause.
		InternalMessageBus.getInstance().postMessage(msgBundle);
	}

	private void onLoad() {
		onLoadMoreFlag = false;
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}

	@Override
	public boolean backKeyDownEvent() {
		return super.backKeyDownEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The flag is true only after a full page; otherwise the user is told everything is
		// loaded, and onLoad stops the spinner.
		if (onLoadMoreFlag) {
			queryNewsListHttpRequest(currentPageNumber);
		} else {
			showToast("已加载全部数据");
			onLoad();
		}
	}

}
