/*
 * Pages through the signed-in user's residents' medical insurance payment records and opens a
 * detail screen for a tapped row. onCreate sets up the pull-to-load list and schedules a delayed
 * call that lands in delayRunAction, which runs queryNewsListHttpRequest for the current page.
 * onLoadMore repeats that request for later pages. Each successful reply appends rows to listData,
 * the list the adapter reads from. The page counter and onLoadMoreFlag decide whether another page
 * is requested.
 */
package com.neusoft.hrssapp.socialsecuritypay;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @className：JmybPayQuery
 * @description：(城乡居民医疗保险缴费查询)
 */
@SuppressLint("SimpleDateFormat")
public class JmybPayQuery extends BaseActivity implements XListView.IXListViewListener {

	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private XListView mListView; // 划动listview
	/**
	 * Starts at 1 and goes up by one only after a full page arrives; onClickEvent resets it to 1.
	 */
	private int currentPageNumber = 1; // 当前的流水以及页数
	/**
	 * Set true only after a 20-row page; onLoadMore uses it to choose between fetching the next
	 * page and reporting that all data is loaded.
	 */
	boolean onLoadMoreFlag = false; // 是否可以滑动

	private String listTitle = null;
	private int listType;
	private SimpleAdapter mAdapter; // 数据适配器

	public static String MESSAGE_JMYBPAYQUERY = "MESSAGE_JMYBPAYQUERY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_jmyb_pay_query);
		createTitle("城乡居民医疗保险缴费查询");

		// 初始化Controller的状态
		initListView();

		// 开始发起Http请求
		this.showProgressIndicator(TAG, "数据加载中...");
		this.startDelayLanuch(1000, "initGetData");
		addMessage(MESSAGE_JMYBPAYQUERY);
	}

	/**
	 * @Discription：(延时操作事件分发服务)
	 * @param tag
	 */
	@Override
	protected void delayRunAction(String tag) {
		// The tag is not checked, so the launch from onCreate and the one from onClickEvent both
		// fetch the page held in currentPageNumber.
		queryNewsListHttpRequest(currentPageNumber);
	}

	/**
	 * @Discription：(初始化数据适配器)
	 */
	private void initListView() {

		showNavBarToButtom = false;
		mListView = (XListView) this.findViewById(R.id.return_list);
		mListView.setPullLoadEnable(true);
		// Only pull-to-load is used; onRefresh is empty, so pull-to-refresh stays off.
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new onItemClickListener());

		// 添加Adapter
		mListView.setAdapter(mAdapter);

	}

	/**
	 * @Discription：(监听点击事件，只为了初始化数据和进度展示)
	 * @param v
	 */
	@Override
	protected void onClickEvent(View v) {
		// Rows are cleared and the page reset before the delayed fetch, so the next reply starts a
		// fresh list instead of appending to the old one.
		listData.clear();
		currentPageNumber = 1;
		// 显示
		this.showProgressIndicator(TAG, "数据加载中...");
		this.startDelayLanuch(300, "queryGetData");
	}

	/**
	 * @Discription：(查询数据)
	 * @param PageNumber
	 *            页码
	 */
	public void queryNewsListHttpRequest(int PageNumber) {

		// Session values come from the private lock preferences; a missing key yields an empty
		// string, which is sent as is.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("SRCSYS_TOKEN_PLACEHOLDER");
		httpPacketsObject.setUserauthtype("1");

		String token = read.getString("usertoken", "");
		httpPacketsObject.setUsertoken(token);
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);
		String userid = read.getString("userid", "");
		httpPacketsObject.setUserid(userid);
		httpPacketsObject.setServiceid("8007010008");
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject
				.setHeaderencryptedflag("1");
		HashMap<String, String> input = new HashMap<String, String>();
		input.clear();
		input.put("AAE140", "31");
		// PageSize must match the 20 that the full-page test below compares against.
		input.put("PageSize", "20");
		input.put("PageNumber", String.valueOf(PageNumber));

		try {
			JSONObject json = HttpRequestService.sendHttpRequest(this,
					httpPacketsObject, input);
			if (json == null) {
				this.pop();
			} else {
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson != null) {

					JSONObject pilotJson = packetsJson
							.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson
							.getJSONObject("pspbody");
					String statuscode;
					if (pilotJson.get("statuscode") == null) {
						statuscode = "";
					} else {
						statuscode = pilotJson.get("statuscode").toString();
					}
					// 解析数据
					ArrayList<HashMap<String, Object>> returnData = HttpRequestService
							.decryptBodyData(this, pilotJson, bodyJsonObject);
					if (("900000").equals(statuscode)) {
						// The adapter is built once, on the first successful reply, and is bound
						// to listData itself, so later pages only need notifyDataSetChanged.
						if (mAdapter == null) {
							mAdapter = new SimpleAdapter(this, listData,
									R.layout.lv_jmyb_pay_query,// 需要绑定的
									// Item布局
									// 的XMl文件
									new String[] { "aac001",
											"aac003",
											"aac002" }, new int[] {
											R.id.jmybpayinfo_AAC001,
											R.id.jmybpayinfo_AAC003,
											R.id.jmybpayinfo_AAC002 });
							// 添加Adapter
							mListView.setAdapter(mAdapter);
						}
						listData.addAll(returnData);
						mAdapter.notifyDataSetChanged();
						// onLoad clears onLoadMoreFlag, and the page-size check that follows sets
						// it again, so this call must come first.
						onLoad();
						// Further loading stays enabled only after a full page of 20 rows; any
						// other count turns pull-to-load off.
						int remainRows = returnData.size();
						// 分页的时候用
						if (remainRows == 20) {
							// Example: page 1 returns 20 rows, so the next pull asks for page 2;
							// if page 2 returns 7 rows, listData holds 27 and loading stops.
							currentPageNumber++;
							onLoadMoreFlag = true;
							mListView.setPullLoadEnable(true);
						} else {
							onLoadMoreFlag = false;
							mListView.setPullLoadEnable(false);
							// The toast appears only when no page has produced any rows, not when
							// a later page comes back short.
							if (listData.isEmpty()) {
								showToast("查询无数据");
							}
						}
						// 隐藏进度条
						this.dismissProgressIndicator(TAG);
					} else {
						// 隐藏进度条
						this.dismissProgressIndicator(TAG);
						onLoadMoreFlag = false;
						mListView.setPullLoadEnable(false);
						// A non-success status also turns off further loading and shows the
						// server's statusmessage.
						Toast.makeText(
								this,
								pilotJson.optString("statusmessage") == null ? ""
										: pilotJson.optString("statusmessage"),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (Exception e) {
			// 隐藏进度条
			this.dismissProgressIndicator(TAG);
			e.printStackTrace();
			String statusmessage = "网络异常，请稍后重试！";
			Toast.makeText(this, statusmessage, Toast.LENGTH_LONG).show();
			// After the toast, any parse or network exception calls pop, as a null reply does
			// above.
			this.pop();
		}

	}

	/**
	 * @Discription：(停止刷新)
	 */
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

	/**
	 * @Discription：(点击查看详细信息)
	 */
	class onItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Position 0 and positions past the last row are ignored; position n maps to listData
			// index n-1.
			if (arg2 <= 0 || arg2 > listData.size())
				return;
			Bundle bundle = new Bundle();
			// The row map is passed under detailData, which JmybPayQueryDetail reads to build its
			// own request.
			bundle.putSerializable("detailData", listData.get(arg2 - 1));
			SimpleActivityLaunchManager.getInstance().lanunch(
					JmybPayQueryDetail.class, bundle);
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The list calls this when the user pulls up; without a pending page it only stops the
		// loading indicator.
		if (onLoadMoreFlag) {
			queryNewsListHttpRequest(currentPageNumber);
		} else {
			showToast("已加载全部数据");
			onLoad();
		}
	}

}
