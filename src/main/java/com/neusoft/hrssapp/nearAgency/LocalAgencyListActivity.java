/*
 * Lists service agencies of one type near the stored location, one page at a time, in an XListView
 * backed by listData. onCreate reads coordinates from the "lock" preferences and the type, title
 * and keyword from the intent bundle. It then builds the list, shows a progress indicator and
 * schedules the first query. Each query sends the current search text and page number, appends the
 * returned rows, and moves to the next page only after a full page of 20. The search button and
 * pull-to-refresh restart from page 0, and tapping a row opens LocalAgencyDetailActivity with that
 * row.
 */
package com.neusoft.hrssapp.nearAgency;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 按类型分别查找周边服务机构页面
 * 
 */
@SuppressLint({ "WorldReadableFiles", "NewApi" })
public class LocalAgencyListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView mListView;
	private SimpleAdapter mAdapter;
	// mAdapter reads this list directly, so it is only cleared and appended in place, never
	// replaced.
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/** 是否加载更多 */
	boolean onLoadMoreFlag = false;
	/** 当前页码（从0开始） */
	private int currentPageNumber = 0;

	/**
	 * 机构类型
	 */
	private String listType;

	/**
	 * 屏幕标题
	 */
	private String listTitle = null;

	// Only used to prefill et_query; queries always read the text field itself.
	private String searchStr = null;

	// Overwritten in onCreate; the coordinates are sent as mylat and mylng, and are empty strings
	// when none are stored.
	private String latitude = "null";

	private String longitude = "null";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localagency_list);

		SharedPreferences sp = this.getSharedPreferences("lock", MODE_PRIVATE);
		latitude = sp.getString("latitude", "");
		longitude = sp.getString("longitude", "");
		if (null == latitude || "".equals(latitude)) {
			latitude = "";
		}
		if (null == longitude || "".equals(longitude)) {
			longitude = "";
		}

		Bundle localAgencyListBundle = getIntent().getBundleExtra(
				"parameterBundle");
		// A missing type or title becomes "", while a missing keyword stays null and leaves the
		// search field empty.
		listType = localAgencyListBundle.getString("listType") == null ? ""
				: localAgencyListBundle.getString("listType");
		listTitle = localAgencyListBundle.getString("listTitle") == null ? ""
				: localAgencyListBundle.getString("listTitle");
		searchStr = localAgencyListBundle.getString("keyWord");

		createTitle(listTitle);
		initListView();

		// Every branch of sendQueryListHttpRequest dismisses this indicator, including the
		// exception path.
		showProgressIndicator(TAG, "数据加载中...");

		startDelayLanuch(1000, "getData");
	}

	// The tag is ignored; the call always queries the page held in currentPageNumber.
	protected void delayRunAction(String tag) {
		sendQueryListHttpRequest(currentPageNumber);
	}

	/**
	 * [Summary] 页面暂停时隐藏软键盘 onPause
	 */
	protected void onPause() {
		super.onPause();
		EditText ed = (EditText) findViewById(R.id.et_query);
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard using the search field's window token.
		imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
	}

	/**
	 * [Summary] initListView:初始化列表.
	 */
	private void initListView() {

		showNavBarToButtom = false;
		createTitle(listTitle);

		listData.clear();
		mListView = (XListView) findViewById(R.id.listView1);
		// Loading more starts enabled and refresh disabled; each page result then switches loading
		// more on or off.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);

		// The agencyname and distance keys of each row fill the title and distance text views.
		mAdapter = new SimpleAdapter(this, listData,
				R.layout.lv_item_localagency_indicator, new String[] {
						"agencyname", "distance" }, new int[] {
						R.id.tv_localagency_inf_title,
						R.id.tv_localagency_inf_dj });
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new onItemClickListener());

		Button bt_search = (Button) findViewById(R.id.bt_search);
		bt_search.setOnClickListener(onClickListener);

		((EditText) findViewById(R.id.et_query)).setText(searchStr);
		((EditText) findViewById(R.id.et_query))
				.setCustomSelectionActionModeCallback(editTextCallback);
	}

	// Clears and redraws the list before querying, so old rows disappear even if the request
	// fails; the search uses whatever is typed at that moment.
	protected void onClickEvent(View v) {
		listData.clear();
		mAdapter.notifyDataSetChanged();
		currentPageNumber = 0;
		sendQueryListHttpRequest(currentPageNumber);
	}

	/**
	 * [Summary] onLoad:更新刷新的时间以及状态.
	 */
	private void onLoad() {
		// Clears onLoadMoreFlag, so callers that need the flag set must set it after this call.
		onLoadMoreFlag = false;
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Constant
				.getFormatedTimeString("HH:mm:ss"));
	}

	@Override
	public void onRefresh() {

		// Restarts at page 0 right away. The later delayed run queries currentPageNumber again
		// through delayRunAction, and the header stops here only if rows already arrived.
		listData.clear();
		currentPageNumber = 0;
		sendQueryListHttpRequest(currentPageNumber);

		startDelayLanuch(1000, "taskSimulation");

		if (!listData.isEmpty()) {
			onLoad();
		}
	}

	@Override
	public void onLoadMore() {

		// The flag is true only after a full 20-row page; otherwise the footer is stopped and the
		// user is told everything is loaded.
		if (onLoadMoreFlag) {
			sendQueryListHttpRequest(currentPageNumber);
		} else {
			showToast("已加载全部数据");
			onLoad();
		}
	}

	/**
	 * 按条件分页查询机构列表
	 * 
	 * @param pageNum
	 *            页码（从0开始）
	 */
	private void sendQueryListHttpRequest(int pageNum) {
		// Same fixed header as the detail query except for the service id and encryptkeymode "1";
		// secretkeyid again comes from the "lock" preferences.
		HttpPacketsObject packetsObject = new HttpPacketsObject();

		packetsObject.setUserid("x");
		packetsObject.setServiceid("9007020010");
		packetsObject.setEncryptkeymode("1");
		packetsObject.setBodyencryptedflag("0");
		packetsObject.setHeaderencryptedflag("1");
		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("1233333321");
		packetsObject.setUserauthtype("1");
		packetsObject.setUsertoken("x");
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");

		SharedPreferences read = getSharedPreferences("lock", 0);
		String secretkeyid = read.getString("secretkeyid", "");
		packetsObject.setSecretkeyid(secretkeyid);

		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("mylng", longitude);
		bodyMap.put("mylat", latitude);
		bodyMap.put("agencytype", listType);
		// The keyword is taken from the field at call time, so later pages follow edits made after
		// the first search.
		String keyword = ((EditText) findViewById(R.id.et_query)).getText()
				.toString();
		bodyMap.put("keyword", keyword);
		bodyMap.put("pagenum", String.valueOf(pageNum));

		JSONObject returnJson = HttpRequestService.sendHttpRequest(this,
				packetsObject, bodyMap);
		// getJSONObject throws when pspenv, psppilot or pspbody is missing, which lands in the
		// catch below.
		try {
			if (returnJson == null) {
				dismissProgressIndicator(TAG);
			} else {
				JSONObject packetsJson = returnJson.getJSONObject("pspenv");
				if (packetsJson == null) {
					dismissProgressIndicator(TAG);
				} else {
					JSONObject pilotJson = packetsJson
							.getJSONObject("psppilot");
					JSONObject bodyJson = packetsJson.getJSONObject("pspbody");

					String statuscode = pilotJson.optString("statuscode");
					if ("900000".equals(statuscode)) {
						ArrayList<HashMap<String, Object>> dataList = HttpRequestService
								.decryptBodyData(this, pilotJson, bodyJson);

						if (dataList != null && dataList.size() > 0) {
							// Rows are appended after earlier pages, and the distance text gets
							// the unit added in place, so "0.8" becomes "0.8公里"; rows without
							// distance are kept unchanged.
							for (HashMap<String, Object> HashMap : dataList) {
								if (HashMap.containsKey("distance")) {
									HashMap.put("distance",
											HashMap.get("distance") + "公里");
								}
								listData.add(HashMap);
							}

							// Called before the flag is recomputed, because onLoad resets
							// onLoadMoreFlag to false.
							onLoad();
							// 本页返回满20条时认为还有下一页
							int remainRows = dataList.size();
							// Example: page 0 returns 20 rows, so currentPageNumber becomes 1; the
							// next load sends pagenum 1, and if that returns 7 rows loading more
							// stops.
							if (remainRows == 20) {
								onLoadMoreFlag = true;
								currentPageNumber++;

								mListView.setPullLoadEnable(true);
							} else {
								onLoadMoreFlag = false;
								mListView.setPullLoadEnable(false);

								if (remainRows == 0) {
									showToast("查询无数据");
								}
							}
						} else {
							// An empty or null page keeps the rows already loaded and disables
							// loading more.
							onLoadMoreFlag = false;
							mListView.setPullLoadEnable(false);
							Toast.makeText(LocalAgencyListActivity.this,
									"查无数据!", Toast.LENGTH_LONG).show();
						}
						// Redraws after all rows of the page are appended, then hides the progress
						// indicator.
						mAdapter.notifyDataSetChanged();
						dismissProgressIndicator(TAG);
					} else {
						dismissProgressIndicator(TAG);
						// Any statuscode other than 900000 shows statusmessage, and the list stays
						// as it was.
						showMessageBox(
								false,
								pilotJson.optString("statusmessage") == null ? ""
										: pilotJson.optString("statusmessage"));
					}
				}
			}

		} catch (Exception e) {
			// Any exception hides the indicator and shows a load-failure toast without touching
			// rows already shown.
			e.printStackTrace();
			dismissProgressIndicator(TAG);
			showToast("数据加载失败");
		}
	}

	class onItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Positions are shifted by one: position 1 maps to listData index 0, and position 0 or
			// any position past the data is ignored.
			if (position > 0 && position <= listData.size()) {
				Bundle detail = new Bundle();
				detail.putSerializable("detailData",
						(Serializable) listData.get(position - 1));
				SimpleActivityLaunchManager.getInstance().lanunch(
						LocalAgencyDetailActivity.class, detail);
			}
		}
	}

}
