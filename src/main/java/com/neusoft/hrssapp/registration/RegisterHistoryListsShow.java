/*
 * Shows a paged list of appointment records (department, doctor, date, time, fee, status) for a
 * person and their family members. At start, one request reads the person and their family
 * members, turns them into a JSON array of idno/outpatientname pairs and stores it in
 * jsonnameandidno. Only after that does the paged query run, sending that array with the typed
 * keyword and the page number. Both requests start as tagged delayed actions that delayRunAction
 * dispatches. Rows pile up in listData, which the adapter reads; the query button, a BACK message
 * and pull-up paging reset or advance currentPageNumber before each query, and tapping a row opens
 * a detail screen.
 */
package com.neusoft.hrssapp.registration;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.choice.ClearEditText;
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterHistoryListsShow extends BaseActivity implements
		XListView.IXListViewListener {
	/**
	 * The name is "BACK" followed by the class's toString, which is "class " plus the fully
	 * qualified name, so it differs from other screens' message names.
	 */
	public static String BACK = "BACK" + RegisterHistoryListsShow.class.toString();
	/**
	 * Sent as the keyword field of the paged query; it is only read from the edit box when the
	 * query button is pressed.
	 */
	private String key_word = "";
	private XListView mListView;
	private MyApapter mAdapter;
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, String> requestmap = new HashMap<String, String>();
	private Button query_btn;
	private ClearEditText key_word_view;
	/**
	 * Page number sent with the paged query, starting at 1; every reset sets it back to 1 and
	 * load-more adds one.
	 */
	private int currentPageNumber = 1;
	/**
	 * True only when the last page returned exactly 10 rows, meaning another page may exist.
	 */
	boolean onLoadMoreFlag = false;
	/**
	 * JSON array of the people whose appointments are queried, built by sentDataRequest1; while
	 * empty, the paged query refuses to run and shows a network error toast.
	 */
	private String jsonnameandidno = "";
	/**
	 * Put into each row map handed to the detail screen.
	 */
	private String frompage = "RegisterHistoryListsShow";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_registerhistorylistsshow);
		createTitle("我的预约单");
		addMessage(BACK);
		initListView();
	}

	/**
	 * Tags match those passed to startDelayLanuch: "querymember" builds the people list and
	 * "initGetData" fetches the current page.
	 */
	@Override
	protected void delayRunAction(String tag) {
		if (tag.equals("initGetData")) {
			queryNewsListHttpRequest(currentPageNumber);
		}
		if (tag.equals("querymember")) {
			sentDataRequest1();
		}
	}

	/**
	 * A message named BACK clears the list and reloads page 1 with the stored people list and
	 * keyword, without asking for the family members again.
	 */
	@Override
	public void UIMessageHandler(Message message) {
		super.UIMessageHandler(message);
		Bundle bundleData = message.getData();
		String messageName = bundleData.getString("name");
		if (messageName.equals(BACK)) {
			listData.clear();
			mAdapter.notifyDataSetChanged();
			currentPageNumber = 1;
			startDelayLanuch(300, "initGetData");
		}
	}

	private void initListView() {
		query_btn = (Button) findViewById(R.id.query_btn);
		query_btn.setOnClickListener(this.onClickListener);
		key_word_view = (ClearEditText) findViewById(R.id.filter_edit);
		showNavBarToButtom = false;
		mListView = (XListView) findViewById(R.id.return_list);
		// Only pull-up load-more paging is used; pull-to-refresh is off, and onRefresh is empty.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mAdapter = new MyApapter();
		mListView.setOnItemClickListener(new onItemClickListener());
		mListView.setAdapter(mAdapter);
		showProgressIndicator(TAG, "数据加载中...");
		// The people list must exist before any page query, so loading starts with "querymember"
		// and not "initGetData".
		startDelayLanuch(300, "querymember");
	}

	/**
	 * Any click routed here starts a new search: it takes the current keyword, empties the rows
	 * and asks for page 1 again.
	 */
	@Override
	protected void onClickEvent(View v) {
		key_word = key_word_view.getText().toString();
		listData.clear();
		mAdapter.notifyDataSetChanged();
		currentPageNumber = 1;
		showProgressIndicator(TAG, "数据加载中...");
		startDelayLanuch(300, "initGetData");
	}

	/**
	 * Returns "男" only for an 18-character id whose character at index 16 is an odd digit; even
	 * digits, other lengths and non-digits give "女". Example: an id ending in "...0031X" has '1'
	 * at index 16, so it gives "男".
	 */
	public String checkSex(String id) {
		String Sex = "女";
		try {
			if (id.length() == 18) {
				String sex = id.substring(16, 17);
				if (Integer.parseInt(sex) % 2 == 0) {
					Sex = "女";
				} else {
					Sex = "男";
				}
			}
		} catch (Exception e) {
		}
		return Sex;
	}

	/**
	 * Asks the server for the person stored in the "lock" preferences and their family members. On
	 * success it stores the combined list in jsonnameandidno and schedules the first page query.
	 */
	private void sentDataRequest1() {
		SharedPreferences read = this.getSharedPreferences("lock",
				android.content.Context.MODE_PRIVATE);
		// A local packet is used here, so the field packet used by the paged query is not changed.
		HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
		httpPacketsObject.setUserid("");
		httpPacketsObject.setServiceid("8008010001");
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("1233333321");
		httpPacketsObject.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);

		httpPacketsObject.setUsertoken("");
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		httpPacketsObject.setDistrictid("");
		String aac002 = read.getString("aac002", "");
		String aac003 = read.getString("aac003", "");
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("aac002", aac002);
		input.put("aac003", aac003);
		try {
			JSONObject json = HttpRequestService.sendHttpRequest(this,
					httpPacketsObject, input);
			if (json != null) {
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson != null) {
					JSONObject pilotJson = packetsJson
							.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson
							.getJSONObject("pspbody");
					String statuscode = pilotJson.get("statuscode") == null ? ""
							: pilotJson.get("statuscode").toString();
					String statusmessage = pilotJson.optString("statusmessage") == null ? ""
							: pilotJson.optString("statusmessage");
					HashMap<String, Object> returnData = HttpRequestService
							.decryptBodyDataForSelectVisitPeople(this,
									pilotJson, bodyJsonObject);
					// Only status "900000" counts as success; any other status shows the server's
					// message and no page query is scheduled.
					if ("900000".equals(statuscode)) {
						String benrenidnumber = (String) returnData
								.get("idnumber");
						String benrenpeoplename = (String) returnData
								.get("peoplename");
						// The person comes first in the list, followed by each family member in
						// the order returned.
						HashMap<String, Object> benrenmap = new HashMap<String, Object>();
						benrenmap.put("idno", benrenidnumber);
						benrenmap.put("outpatientname", benrenpeoplename);
						ArrayList<HashMap<String, Object>> familyMemberDataList = new ArrayList<HashMap<String, Object>>();
						ArrayList<HashMap<String, Object>> requestDataList = new ArrayList<HashMap<String, Object>>();
						requestDataList.add(benrenmap);
						try {
							// If familyMemberList is missing, the call to size() throws and the
							// catch below shows the family-member error toast.
							familyMemberDataList = (ArrayList<HashMap<String, Object>>) returnData
									.get("familyMemberList");
							int count = familyMemberDataList.size();
							if (count > 0) {
								for (HashMap<String, Object> map : familyMemberDataList) {
									HashMap<String, Object> lingshimap = new HashMap<String, Object>();
									lingshimap.clear();
									lingshimap
											.put("idno",
													map.get("idnumber") == null ? ""
															: map.get(
																	"idnumber")
																	.toString());
									lingshimap
											.put("outpatientname",
													map.get("membername") == null ? ""
															: map.get(
																	"membername")
																	.toString());
									requestDataList.add(lingshimap);
								}
							}
							String requestjson = listtojson(requestDataList);
							// requestDataList always holds the person's entry, so an empty result
							// here comes only from a failure inside listtojson.
							if (requestjson.equals("")) {
								dismissProgressIndicator(TAG);
								showToast("获取家庭成员出错，请稍后重试！");
							} else {
								jsonnameandidno = requestjson;
								startDelayLanuch(500, "initGetData");
							}
						} catch (Exception e) {
							dismissProgressIndicator(TAG);
							showToast("获取家庭成员出错，请稍后重试！");
						}
					} else {
						dismissProgressIndicator(TAG);
						showToast(statusmessage);
					}

				}
			} else {
				dismissProgressIndicator(TAG);
			}
		} catch (Exception e) {
			dismissProgressIndicator(TAG);
			showToast("网络异常，请稍后重试！");
		}

	}

	/**
	 * Builds a JSON array with one object per map, each holding idno and outpatientname, and turns
	 * null values into "". Returns "" for an empty list or if building the JSON fails.
	 */
	private String listtojson(
			ArrayList<HashMap<String, Object>> familyMemberDataList) {
		String json = "";
		try {
			if (familyMemberDataList.size() > 0) {
				JSONArray jsonarray = new JSONArray();
				for (HashMap<String, Object> map : familyMemberDataList) {
					JSONObject jsonObject = new JSONObject();
					String idno = (map.get("idno") == null ? "" : map.get("idno").toString());
					String outpatientname = (map.get("outpatientname") == null ? ""
							: map.get("outpatientname").toString());
					jsonObject.put("idno", idno);
					jsonObject.put("outpatientname", outpatientname);
					jsonarray.put(jsonObject);
				}
				json = jsonarray.toString();
			}
		} catch (Exception e) {
			json = "";
		}
		return json;
	}

	/**
	 * Fetches one page of appointments for the stored people list and appends it to listData, so
	 * earlier pages stay visible. Callers that start a new search must clear listData and reset
	 * the page number first.
	 */
	public void queryNewsListHttpRequest(int PageNumber) {
		SharedPreferences read = this.getSharedPreferences("lock",
				android.content.Context.MODE_PRIVATE);
		// The shared field packet is reused for every page, so each call sets all of its header
		// fields again.
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("1233333321");
		httpPacketsObject.setUserauthtype("1");
		read.getString("usertoken", "");
		httpPacketsObject.setUsertoken("");
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);
		read.getString("userid", "");
		httpPacketsObject.setUserid("");
		httpPacketsObject.setServiceid("8008020007");
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		HashMap<String, String> input = new HashMap<String, String>();
		if (jsonnameandidno.equals("")) {
			dismissProgressIndicator(TAG);
			showToast("网络错误，请稍后重试！");
		} else {
			input.put("jsonnameandidno", jsonnameandidno);
			input.put("keyword", key_word);
			input.put("pageno", String.valueOf(PageNumber));
			try {
				JSONObject json = HttpRequestService.sendHttpRequest(this,
						httpPacketsObject, input);
				if (json == null) {
					pop();
				} else {
					JSONObject packetsJson = json.getJSONObject("pspenv");
					if (packetsJson != null) {
						JSONObject pilotJson = packetsJson
								.getJSONObject("psppilot");
						JSONObject bodyJsonObject = packetsJson
								.getJSONObject("pspbody");
						String statuscode = pilotJson.get("statuscode") == null ? ""
								: pilotJson.get("statuscode").toString();
						String statusmessage;
						if ("900000".equals(statuscode)) {
							ArrayList<HashMap<String, Object>> returnlist = new ArrayList<HashMap<String, Object>>();
							returnlist = HttpRequestService.decryptBodyData(
									this, pilotJson, bodyJsonObject);
							//returnlist为空时才显示查询无结果
							if (returnlist.size() > 0) {
								for (HashMap<String, Object> map : returnlist) {
									listData.add(map);
								}
								// Ten rows is taken as a full page: 10 rows sets the flag so a
								// pull-up asks for the next page, while 7 rows clears it and ends
								// paging.
								if(returnlist.size()==10){
									onLoadMoreFlag = true;
								}else{
									onLoadMoreFlag = false;
								}
							}else{
								// Any empty page, including a later one, shows this toast
								// and ends paging.
								onLoadMoreFlag = false;
								showToast("查询无结果");
							}
							dismissProgressIndicator(TAG);
							mAdapter.notifyDataSetChanged();
							// Ends the list's load-more state, which stays active after a pull-up
							// until a page arrives.
							mListView.stopLoadMore();
						} else {
							dismissProgressIndicator(TAG);
							statusmessage = pilotJson.optString("statusmessage") == null ? ""
									: pilotJson.optString("statusmessage");
							Toast.makeText(this, statusmessage, Toast.LENGTH_LONG)
									.show();
						}
					}
				}
			} catch (Exception e) {
				dismissProgressIndicator(TAG);
				e.printStackTrace();
				Toast.makeText(this, "网络异常，请稍后重试！", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Ends paging: it clears the flag, stops both pull states and stamps the list with the current
	 * time as HH:mm:ss.
	 */
	private void onLoad() {
		// 当前状态，没有加载更多数据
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

	/**
	 * When paging is over it only shows "已加载全部数据"; otherwise it moves to the next page and fetches
	 * it after a delay.
	 */
	@Override
	public void onLoadMore() {
		if (!onLoadMoreFlag) {
			showToast("已加载全部数据");
			onLoad();
		} else {
			currentPageNumber++;
			showProgressIndicator(TAG, "数据加载中...");
			startDelayLanuch(300, "initGetData");
		}
	}

	/**
	 * Shows one appointment per entry in listData; getCount follows listData, so every change to
	 * it must be followed by notifyDataSetChanged.
	 */
	class MyApapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are reused, and the holder saved with setTag spares a findViewById lookup
			// on each reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						RegisterHistoryListsShow.this).inflate(
						R.layout.registerhistorylist_item, null);
				holder.outpatientnameView = (TextView) convertView
						.findViewById(R.id.outpatientnameView);
				holder.deptnameView = (TextView) convertView
						.findViewById(R.id.deptnameView);
				holder.doctornameView = (TextView) convertView
						.findViewById(R.id.doctornameView);
				holder.scheduledateView = (TextView) convertView
						.findViewById(R.id.scheduledateView);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.timeView);
				holder.totalfeeView = (TextView) convertView
						.findViewById(R.id.totalfeeView);
				holder.paystatusView = (TextView) convertView
						.findViewById(R.id.paystatusView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (listData.size() > 0) {
				HashMap<String, Object> map = listData.get(position);
				String outpatientname = listData.get(position).get(
						"outpatientname") == null ? "" : listData.get(position)
						.get("outpatientname").toString();
				holder.outpatientnameView.setText(outpatientname);

				String deptname = listData.get(position).get("deptname") == null ? ""
						: listData.get(position).get("deptname").toString();
				holder.deptnameView.setText(deptname);
				String doctorname = listData.get(position).get("doctorname") == null ? ""
						: listData.get(position).get("doctorname").toString();
				holder.doctornameView.setText(doctorname);

				String scheduledate = listData.get(position).get("scheduledate") == null ? ""
						: listData.get(position).get("scheduledate").toString();
				holder.scheduledateView.setText(scheduledate);

				String scheduletype = listData.get(position).get("scheduletype") == null ? ""
						: listData.get(position).get("scheduletype").toString();
				// Schedule type "1" shows the noon name; any other type, including a missing one,
				// shows the begin time.
				if (scheduletype.equals("1")) {
					String time = listData.get(position).get("noonname") == null ? ""
							: listData.get(position).get("noonname").toString();
					holder.timeView.setText(time);
				} else {
					String time = listData.get(position).get("begintime") == null ? ""
							: listData.get(position).get("begintime")
									.toString();
					holder.timeView.setText(time);
				}
				// A missing or empty fee is shown as 0, giving "¥ 0元".
				String totalfee = listData.get(position).get("totalfee") == null ? "0"
						: listData.get(position).get("totalfee").toString();
				if(totalfee.equals("")){
					totalfee = "0";
				}
				holder.totalfeeView.setText("¥ " + totalfee + "元");

				String regStatus = listData.get(position).get("regstatus") == null ? ""
						: listData.get(position).get("regstatus").toString();
				holder.paystatusView.setText(regStatus);
				String tempIdno = listData.get(position).get("idno") == null ? ""
						: listData.get(position).get("idno").toString();
				// The row background follows checkSex on the row's idno, so rows without an
				// 18-digit id get the female background.
				if (checkSex(tempIdno).equals("男")) {
					convertView.setBackgroundResource(R.drawable.men);
				} else {
					convertView.setBackgroundResource(R.drawable.female);
				}
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	/**
	 * Caches the text views of one row view; hospnameView is never assigned in this screen.
	 */
	class ViewHolder {
		// 医院名称
		TextView hospnameView;

		TextView outpatientnameView;

		// 就诊日期
		TextView scheduledateView;

		// 预约科室
		TextView deptnameView;

		// 预约医生
		TextView doctornameView;

		// 出诊时间
		TextView timeView;

		// 支付状态
		TextView paystatusView;

		TextView totalfeeView;
	}

	class onItemClickListener implements AdapterView.OnItemClickListener {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position < 0 || position > listData.size()) {
				return;
			}
			// Rows are read at position minus one, so list position 1 opens listData index 0.
			HashMap<String, Object> map = (HashMap<String, Object>) listData
					.get(position - 1);
			// The map is the one held in listData, so the frompage entry stays in that row after
			// the tap.
			map.put("frompage", frompage);
			Bundle bundle = new Bundle();
			bundle.putSerializable("detailData", map);
			// 调用管理类的lunch方法进行跳转
			SimpleActivityLaunchManager.getInstance().lanunch(
					RegisterHistoryPeopleInfo.class, bundle);
		}
	}
}
