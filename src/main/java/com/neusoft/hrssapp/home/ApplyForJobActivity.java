/*
 * Shows a paged list of job-seeker records, filtered by the gender value xb and the search text,
 * ten rows per request. onCreateView builds the views and issues the first query. The toggle, the
 * search button and pull-up load-more all call queryZWListHttpRequest, which appends rows to the
 * shared listData that the SimpleAdapter displays. currentPageNumber and onLoadMoreFlag carry the
 * paging state between calls, and every reset clears listData and sets the page back to zero
 * before querying. Tapping a row opens ResumeDetailActivity with that row's map.
 */
package com.neusoft.hrssapp.home;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.InfoActivity1;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ApplyForJobActivity extends Fragment implements XListView.IXListViewListener {

	private XListView mListView;
	private SimpleAdapter mAdapter;

	private Button bt_search;

	private ToggleButton mTogBtn;

	View view;

	/** 当前page **/
	private int currentPageNumber = 0;

	/**
	 * True only after a query returned a full page of 10 rows; onLoadMore checks it to decide
	 * whether to request another page.
	 */
	boolean onLoadMoreFlag = false;

	/**
	 * Both adapters ever created read this one list object; queries append to it and resets clear
	 * it in place.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	/**
	 * searchStr is sent as gw and xb as the gender value; xb keeps its value when the view is
	 * recreated, so the initial query below runs only while it is still empty.
	 */
	String searchStr = null;
	String xb = null;

	HttpRequestJobInfor httpRequestJobInfor = new HttpRequestJobInfor();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.activity_applyforjob, container, false);

		mTogBtn = (ToggleButton) view.findViewById(R.id.mTogBtn);

		mListView = (XListView) view.findViewById(R.id.xlistView);
		mListView.setPullLoadEnable(true);
		// Pull-to-refresh is off, so the empty onRefresh is never driven by the list; only pull-up
		// load-more pages.
		mListView.setPullRefreshEnable(false);

		bt_search = (Button) view.findViewById(R.id.bt_search);

		// Read before the first query so that request carries the field's current text.
		searchStr = ((EditText) view.findViewById(R.id.et_query)).getText().toString();

		if (xb == null || "".equals(xb)) {
			// Default matches the unchecked toggle's value.
			xb = "男";

			queryZWListHttpRequest(currentPageNumber);
		}

			mAdapter = new SimpleAdapter(this
					.getActivity(), listData, R.layout.lv_appllyforjob,
					new String[]{"qzyx", "xm", "xl", "xzqw"}, new int[]{R.id.tv_message_inf_title, R.id.tv_message_inf_send_date, R.id.xl, R.id.xz});
			mListView.setAdapter(mAdapter);
			// 设置事件监听器
			mListView.setXListViewListener(this);

			mListView.setOnItemClickListener(new onItemClickListener());

		mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {

				if (isChecked) {
					xb = "女";

				} else {
					xb = "男";
				}

				// Switching gender restarts paging from page 0 with an empty list, so rows of the
				// other gender are not mixed in.
				listData.clear();
				currentPageNumber = 0;

				queryZWListHttpRequest(currentPageNumber);

				// A fresh adapter and listeners are attached over the same listData.
				mAdapter = new SimpleAdapter(ApplyForJobActivity.this
						.getActivity(), listData, R.layout.lv_appllyforjob,
						new String[]{"qzyx", "xm", "xl", "xzqw"}, new int[]{R.id.tv_message_inf_title, R.id.tv_message_inf_send_date, R.id.xl, R.id.xz});
				mListView.setAdapter(mAdapter);
				// 设置事件监听器
				mListView.setXListViewListener(ApplyForJobActivity.this);

				mListView.setOnItemClickListener(new onItemClickListener());

			}
		});

		bt_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is re-read at click time; paging restarts as on a gender switch, but
				// the existing adapter is kept.
				searchStr = ((EditText) view.findViewById(R.id.et_query)).getText().toString();

				listData.clear();
				currentPageNumber = 0;

				queryZWListHttpRequest(currentPageNumber);

			}
		});

		((EditText) view.findViewById(R.id.et_query)).setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// Returning false cancels the text-selection action mode, so no copy or paste bar
				// appears for the query field.
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

		});

		return view;

	}

	@Override
	public void onPause() {
		super.onPause();

		EditText ed = (EditText) view.findViewById(R.id.et_query);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard tied to the query field when the fragment leaves the foreground.
		imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);

		MessageBundle msgBundle = new MessageBundle();
		// Posts InfoActivity1.MESSAGE_LIST on the internal bus every time this fragment pauses.
		msgBundle.name = InfoActivity1.MESSAGE_LIST;
		InternalMessageBus.getInstance().postMessage(msgBundle);
	}

	/**
	 * 查询职位列表
	 */
	public void queryZWListHttpRequest(int PageNumber) {
		JSONObject paraJson = new JSONObject();
		try {
			paraJson.put("cn", "qzlist");
			// sp is the row offset, the page number times the page size of 10; for example, page 2
			// starts at row 20.
			paraJson.put("sp", PageNumber * 10);
			paraJson.put("len", "10");
			paraJson.put("xb", xb);
			paraJson.put("gw", searchStr);

			String paraVO = paraJson.toString();
			ArrayList<HashMap<String, Object>> returnList = httpRequestJobInfor.getQueryListHttpRequest(null, paraVO);
			if (returnList != null && returnList.size() > 0) {
				// Rows are appended, not replaced, so earlier pages stay in the list.
				listData.addAll(returnList);
				// onLoad clears the flag and stops the list's spinners; the row-count check below
				// then sets the flag again.
				onLoad();
				// The page advances only when rows arrived, so an empty fetch leaves the same page
				// to be requested next.
				currentPageNumber++;
				int remainRows = returnList.size();
				// A full page of 10 means more rows may follow; a short page means the last page
				// was reached, so load-more is turned off.
				if (remainRows == 10) {
					onLoadMoreFlag = true;
					mListView.setPullLoadEnable(true);
				} else {
					onLoadMoreFlag = false;
					mListView.setPullLoadEnable(false);
					if (remainRows == 0) {
						Toast.makeText(getActivity(), "查询无数据!", Toast.LENGTH_LONG).show();
					}
				}
			} else {
				onLoadMoreFlag = false;
				mListView.setPullLoadEnable(false);
				// An empty response shows the toast only if nothing was loaded yet; on later pages
				// it just ends paging.
				if (listData.isEmpty()) {
					Toast.makeText(getActivity(), "查询无数据!", Toast.LENGTH_LONG).show();
				}
			}

			mAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			// Any failure while building the request or fetching is only printed, and the list
			// keeps its current rows.
			e.printStackTrace();
		}
	}

	/**
	 * 刷新、加载工具类
	 */
	private void onLoad() {
		onLoadMoreFlag = false;
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// With no further page expected, the user is told everything is loaded and the load-more
		// spinner is stopped instead of sending a request.
		if (onLoadMoreFlag) {
			queryZWListHttpRequest(currentPageNumber);
		} else {
			Toast.makeText(getActivity(), "已加载全部数据!", Toast.LENGTH_LONG).show();
			onLoad();
		}
	}

	class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// Position 0 is not a data row; position n maps to listData index n-1, so tapping
			// position 3 opens the map at index 2.
			if (position > 0 && position <= listData.size()) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("detailData", (Serializable) listData.get(position - 1));
				SimpleActivityLaunchManager.getInstance().lanunch(ResumeDetailActivity.class, bundle);
			}
		}

	}

}
