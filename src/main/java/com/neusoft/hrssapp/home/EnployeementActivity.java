/*
 * Fragment listing job postings ten at a time, filtered by the text in et_query, via
 * httpRequestJobInfor. Pressing search resets the list and page counter and fetches page 0.
 * XListView's pull-up loading asks for the next page only while onLoadMoreFlag says the last page
 * was full. queryZPListHttpRequest is called from onCreateView, the search button and onLoadMore,
 * and uses its result at once. A row tap launches RecruitmentDetailActivity with that row's map,
 * and onPause hides the keyboard and posts InfoActivity1.MESSAGE_LIST on InternalMessageBus.
 */
package com.neusoft.hrssapp.home;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Toast;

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

@SuppressLint("NewApi") 
public class EnployeementActivity extends Fragment implements XListView.IXListViewListener {

	View view;
	HttpRequestJobInfor httpRequestJobInfor = new HttpRequestJobInfor();
	private XListView mListView;
	private SimpleAdapter mAdapter;
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Number of pages loaded so far; the next request starts at currentPageNumber * 10.
	 */
	private int currentPageNumber = 0;
	/**
	 * True only after a page came back with exactly 10 rows, which lets onLoadMore fetch another
	 * page.
	 */
	boolean onLoadMoreFlag = false;
	private String listTitle = null;
	private String searchStr = null;

	private int listType;
	private Button bt_search;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_recruitment_emp_list,
				container, false);
		this.bt_search = (Button) view.findViewById(R.id.bt_search);
		bt_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchStr = ((EditText) EnployeementActivity.this.view
						.findViewById(R.id.et_query)).getText().toString();
				// A new search replaces the list rather than appending, starting again from page
				// 0.
				listData.clear();
				currentPageNumber = 0;
				queryZPListHttpRequest(currentPageNumber);
			}
		});

		// 禁用输入框文本选择的上下文操作菜单
		((EditText) view.findViewById(R.id.et_query))
				.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

					@Override
					public void onDestroyActionMode(ActionMode mode) {
					}

					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						// Returning false stops the selection action mode from starting, so no
						// copy/paste bar appears for the query field.
						return false;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode,
							MenuItem item) {
						return false;
					}

					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						return false;
					}
				});

		// The first load uses whatever text the field holds when the view is created.
		searchStr = ((EditText) view.findViewById(R.id.et_query)).getText().toString();

		mListView = (XListView) view.findViewById(R.id.listView1);
		mListView.setPullLoadEnable(true);
		// Only pull-up loading is used; onRefresh is left empty.
		mListView.setPullRefreshEnable(false);

		mAdapter = new SimpleAdapter(getActivity(), listData,
				R.layout.lv_recruitment_emp, new String[] { "gwmc", "mc", "dy",
						"xl", "nl" }, new int[] { R.id.lv_gwmc, R.id.lv_mc,
						R.id.lv_dy, R.id.lv_xl, R.id.lv_nl });

		mListView.setXListViewListener(this);

		mListView.setOnItemClickListener(new onItemClickListener());

		// The first page is requested right after the adapter is attached.
		mListView.setAdapter(mAdapter);

		// 进入界面显示数据
		queryZPListHttpRequest(currentPageNumber);

		return view;
	}
	
	
	@Override
	public void onPause() {
	    super.onPause();
	    // This relies on view having been set in onCreateView.
	    EditText ed = (EditText)view.findViewById(R.id.et_query);
	    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
	    
        MessageBundle msgBundle = new MessageBundle();    
        msgBundle.name = InfoActivity1.MESSAGE_LIST;   
        InternalMessageBus.getInstance().postMessage(msgBundle);
	}


	/**
	 * 请求岗位数据
	 * 
	 * @param PageNumber
	 */
	public void queryZPListHttpRequest(int PageNumber) {
		JSONObject paraJson;
		paraJson = new JSONObject();
		try {
			
			paraJson.put("cn", "zplist");
			// sp is the row offset and len the page size, so page 2 asks for rows 20 to 29; gwm
			// carries the search text.
			paraJson.put("sp", PageNumber * 10);
			paraJson.put("len", "10");
			paraJson.put("gwm", searchStr);

			// 获得数据
			ArrayList<HashMap<String, Object>> returnList = httpRequestJobInfor
					.getQueryListHttpRequest(getActivity(),
							paraJson.toString());
			// The rows are appended, and the loading indicators are stopped before the page
			// counter advances.
			if (returnList != null && returnList.size() > 0) {
				listData.addAll(returnList);
				onLoad();
				currentPageNumber++;
				int remainRows = returnList.size();
				// Only a full page of 10 keeps paging on. With 23 matches, pages return 10, 10 and
				// 3, and the third page turns pulling off.
				if (remainRows == 10) {
					onLoadMoreFlag = true;
					mListView.setPullLoadEnable(true);
				} else {
					onLoadMoreFlag = false;
					mListView.setPullLoadEnable(false);
					if (remainRows == 0) {
						Toast.makeText(getActivity(), "查询无数据!",
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				// A null or empty reply ends paging; the "no data" toast appears only when nothing
				// has been loaded at all.
				onLoadMoreFlag = false;
				mListView.setPullLoadEnable(false);
				if (listData.isEmpty()) {
					Toast.makeText(getActivity(), "查询无数据!",
							Toast.LENGTH_LONG).show();
				}
			}

			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 加载完成状态
	 */
	private void onLoad() {
		// This also clears onLoadMoreFlag, so callers that go on loading must set the flag again
		// afterwards, as queryZPListHttpRequest does.
		onLoadMoreFlag = false;
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// When no further page is expected, the toast is shown and the loading indicator is
		// stopped without a request.
		if (onLoadMoreFlag) {
			queryZPListHttpRequest(currentPageNumber);
		} else {
			Toast.makeText(getActivity(), "已加载全部数据!", Toast.LENGTH_LONG).show();
			onLoad();
		}
	}

	class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is not a data row, so positions are shifted by one: position 1 opens
			// listData[0], and the last data row is position listData.size().
			if (position > 0 && position <= listData.size()) {
				// 将bundle传递到下一个Activity去
				Bundle bundle = new Bundle();
				bundle.putSerializable("detailData",
						(Serializable) listData.get(position - 1));
				SimpleActivityLaunchManager.getInstance().lanunch(
						RecruitmentDetailActivity.class, bundle);
			}
		}

	}

}
