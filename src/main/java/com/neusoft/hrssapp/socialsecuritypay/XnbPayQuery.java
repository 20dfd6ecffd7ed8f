/*
 * Lists the user's resident pension payment records in a pull-to-load XListView, 20 rows per
 * request, and opens XnbPayQueryDetail for a tapped row. onCreate schedules a delayed first load,
 * and delayRunAction requests currentPageNumber whatever its tag. onLoadMore repeats that request
 * while onLoadMoreFlag is set. Each successful page is appended to listData, which the
 * SimpleAdapter shows; a full page advances currentPageNumber and keeps loading enabled, while a
 * shorter page disables it. onClickEvent clears the list and returns to page 1 before scheduling a
 * new load.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 城乡居民养老保险缴费查询
 * 
 */
@SuppressLint("SimpleDateFormat")
public class XnbPayQuery extends BaseActivity implements XListView.IXListViewListener {

	// ~ Static fields/initializers
	// =============================================
	public static String MESSAGE_XNBPAYQUERY = "MESSAGE_XNBPAYQUERY";

	// ~ Instance fields
	// ========================================================
	// 缴费查询列表
	private XListView mListView;
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	private SimpleAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter; rows are only appended, and the list is cleared only by
	 * onClickEvent.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Page number to request next; it starts at 1 and grows by one after each full page.
	 */
	private int currentPageNumber = 1;
	private int listType;
	/**
	 * True only after a full page arrives, and it lets onLoadMore fetch the next page.
	 */
	boolean onLoadMoreFlag=false;
	private String listTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xnb_pay_query);
		createTitle("城乡居民养老保险缴费查询");

		initListView();
		showProgressIndicator(TAG, "数据加载中...");
		startDelayLanuch(1000, "initGetData");
		addMessage(MESSAGE_XNBPAYQUERY);
	}

	@Override
	protected void delayRunAction(String tag)
	{
		// The tag is ignored, so both initGetData and queryGetData load the current page.
		queryNewsListHttpRequest(currentPageNumber);
	}

	/**
	 * 
	 * 配置ListView
	 */
	private void initListView()
	{
		this.showNavBarToButtom = false;
		mListView = (XListView) findViewById(R.id.return_list);

		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new onItemClickListener());

		// mAdapter is still null at this point; the real adapter is attached once the first
		// non-empty page arrives.
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onClickEvent(View view)
	{

		// 刷新按钮
		listData.clear();
		currentPageNumber = 1;
		showProgressIndicator(TAG, "数据加载中...");
		startDelayLanuch(300, "queryGetData");

	}

	/**
	 * 根据查询条件向服务端发送http请求
	 */
	public void queryNewsListHttpRequest(int PageNumber)
	{

		SharedPreferences pref = getSharedPreferences("lock", 0);

		// 创建http请求的数据包对象
		// 源系统认证类型
		httpPacketsObject.setSrcsysauthtype("1");
		// 源系统令牌
		httpPacketsObject.setSrcsystoken("1233333321");
		// 用户认证类型
		httpPacketsObject.setUserauthtype("1");
		// 用户凭证Token，由登录返回
		String token = pref.getString("usertoken", "");
		httpPacketsObject.setUsertoken(token);

		// 批次号
		httpPacketsObject.setBatchno("x");
		// 源系统内部业务消息编号
		httpPacketsObject.setSrcmsgid("x");
		// 目标系统内部业务消息编号
		httpPacketsObject.setDesmsgid("x");
		// 域头解密或BODY解密所用密钥编号,由登录返回
		String secretkeyid = pref.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);
		// 用户内置编号,由登录返回
		String userid = pref.getString("userid", "");
		httpPacketsObject.setUserid(userid);
		// 服务编号
		httpPacketsObject.setServiceid("8007010008");

		// 密钥模式
		httpPacketsObject.setEncryptkeymode("2");
		// 数据体加密标识
		httpPacketsObject.setBodyencryptedflag("1");
		// 域头加密标识
		httpPacketsObject.setHeaderencryptedflag("1");

		// 设置body体请求参数
		HashMap<String, String> params = new HashMap<String, String>();
		params.clear();
		params.put("AAE140", "170");
		params.put("PageSize", "20");
		// The page number comes from the argument, not directly from currentPageNumber.
		params.put("PageNumber", String.valueOf(PageNumber));

		try
		{
			JSONObject jsonObject = HttpRequestService.sendHttpRequest(this,
					httpPacketsObject, params);

			if (jsonObject == null)
			{
				this.pop();
			} else
			{
				JSONObject pspEnv = jsonObject.getJSONObject("pspenv");
				if (pspEnv != null)
				{
					JSONObject pspPilot = pspEnv.getJSONObject("psppilot");
					JSONObject pspBody = pspEnv.getJSONObject("pspbody");
					// 获取服务应答头标识
					String statuscode;
					if (pspPilot.get("statuscode") == null)
					{
						statuscode = "";
					} else
					{
						statuscode = pspPilot.get("statuscode").toString();
					}
					// 获取返回体
					ArrayList<HashMap<String, Object>> data = HttpRequestService.decryptBodyData(this,
							pspPilot,pspBody);

					// 成功
					if ("900000".equals(statuscode))
					{
						// An empty response leaves the list as it was; the pull-load state is
						// still updated below.
						if (data.size() > 0)
						{
				        
				            // The adapter is created once and bound to listData, so later pages
				            // only need notifyDataSetChanged.
				            if (mAdapter == null)
				            {
				            mAdapter = new SimpleAdapter(XnbPayQuery.this, listData,
				                    R.layout.lv_xnb_pay_query,
				                    new String[] { "aac001", "aac003", "aac002" },
				                    new int[] {R.id.xnbpayinfo_AAC001,
				            R.id.xnbpayinfo_AAC003, R.id.xnbpayinfo_AAC002});
							
				            mListView.setAdapter(mAdapter);
				            }
				            listData.addAll(data);
				            mAdapter.notifyDataSetChanged();
						}

							// onLoad clears onLoadMoreFlag first, and the size check below sets it
							// again. For example, a first page of 20 rows moves currentPageNumber
							// to 2 with the flag set; a second page of 7 rows clears the flag and
							// disables pull-loading.
							onLoad();
							// A full page of 20 rows means there may be more.
							int remainRows = data.size();
							if (remainRows == 20)
							{
								currentPageNumber++;
								onLoadMoreFlag=true;
								mListView.setPullLoadEnable(true);
							} else
							{
								onLoadMoreFlag=false;
								mListView.setPullLoadEnable(false);
								// The toast appears only when nothing has been loaded at all, not
								// when a later page is merely short.
								if (listData.isEmpty())
									this.showToast("查询无数据");
							}
						this.dismissProgressIndicator(TAG);

					} else
					{
						// 不成功
						this.dismissProgressIndicator(TAG);
						// A failed page disables further loading until the next refresh.
						onLoadMoreFlag = false;
						mListView.setPullLoadEnable(false);
						String str = pspPilot.optString("statusmessage") == null ? ""
								: pspPilot.optString("statusmessage");
						Toast.makeText(this, str, Toast.LENGTH_LONG).show();
					}

				}
			}
		} catch (Exception e)
		{
			this.dismissProgressIndicator(TAG);
			e.printStackTrace();
			String statusmessage = "网络异常，请稍后重试！";
			Toast.makeText(this, statusmessage, Toast.LENGTH_LONG).show();
			this.pop();
		}
	}

	private void onLoad()
	{
		// Stops both the refresh and load-more animations and stamps the current time as the
		// refresh time.
		onLoadMoreFlag=false;
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}

	@Override
	public boolean backKeyDownEvent()
	{
		// back
		return super.backKeyDownEvent();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Pull-to-refresh is disabled in initListView, so nothing calls for work here.
	 */
	@Override
	public void onRefresh()
	{
	}

	@Override
	public void onLoadMore()
	{
		// Once the last page has arrived, further pulls only show a toast and stop the animation.
		if (onLoadMoreFlag)
		{
			queryNewsListHttpRequest(currentPageNumber);
		} else
		{
			showToast("已加载全部数据");
			onLoad();
		}
	}

	class onItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// 列表首行为下拉头，数据从位置1开始
			if (position > 0 && position <= listData.size())
			{

				Bundle b = new Bundle();

				// The header row offsets positions by one; position 3 opens listData row 2, whose
				// whole map is passed as detailData.
				b.putSerializable("detailData", (Serializable) listData.get(position - 1));
				SimpleActivityLaunchManager.getInstance().lanunch(
						XnbPayQueryDetail.class, b);
			}

		}

	}

}
