/*
 * Shows the doctors one hospital department has scheduled, with a horizontal strip of dates above
 * the doctor list. onCreate checks the ids passed in by the caller, then a delayed action runs
 * sendrequest, which fetches the department's schedule rows into listData. On success it fills
 * datelist (distinct dates) and list (one row per doctor), and init builds the date strip and the
 * adapter bound to list. Tapping a date refills list with that day's doctors; tapping a doctor
 * opens PointInfo with that row plus the hospital and department ids.
 */
package com.neusoft.hrssapp.registration;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 医生列表
 */
public class DoctorList extends BaseActivity {

	private int pos = 0;

	private ExtendedHorizontalScrollView hsv;

	private LinearLayout croin;
	
	private LayoutInflater inflater;

	/**
	 * Every schedule row from the last response, one map per row with at least scheduledate, drid
	 * and drname; datelist and list are both derived from it.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	/**
	 * Rows the ListView shows. The adapter keeps a reference to this exact object, so it is only
	 * ever cleared and refilled, never reassigned.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	/**
	 * Distinct schedule dates in the order they first appear in listData; one strip item is built
	 * per entry.
	 */
	private ArrayList<String> datelist = new ArrayList<String>();

	private SimpleAdapter mAdapter;

	private ListView listview;

	private ImageView rightArrow, leftArrow;
		
	private String hospid = "", deptid = "", deptname = "", dateStr = "",
			hospname = "";

	private TextView deptnameview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_list);
		createTitle("医生列表");
		// The caller must pass these four strings in a bundle under "parameterBundle"; an empty
		// hospid, deptid or deptname stops loading and only shows a toast.
		Bundle bundle = this.getIntent().getBundleExtra("parameterBundle");
		hospid = bundle.getString("hospid");
		deptid = bundle.getString("deptid");
		deptname = bundle.getString("deptname");
		hospname = bundle.getString("hospname");
		if (hospid.equals("") || deptid.equals("") || deptname.equals("")) {
			showToast("网络错误，请稍后重试!");
		} else {
			showProgressIndicator(TAG, "数据加载中...");
			// After 500 ms delayRunAction runs, which ignores its tag and calls sendrequest.
			startDelayLanuch(500, "initGetData");
		}

	}

	@Override
	protected void delayRunAction(String tag) {
		sendrequest();
	}

	

	public void init() {
		rightArrow = (ImageView) findViewById(R.id.r);
		leftArrow = (ImageView) findViewById(R.id.l);
		// Arrows only matter when there are more than five dates; the strip starts scrolled fully
		// left, so only the right arrow is shown.
		if (datelist.size() > 5) {
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
		}
		deptnameview = (TextView) findViewById(R.id.deptname);
		deptnameview.setText(deptname);
		hsv = (ExtendedHorizontalScrollView) findViewById(R.id.scroll);
		// At the left edge only the right arrow shows, at the right edge only the left one, and
		// between the edges both show; with five or fewer dates the arrows keep their layout
		// state.
		hsv.setScrollStateListener(new ExtendedHorizontalScrollView.IScrollStateListener() {

			@Override
			public void onScrollMostLeft() {
				if (datelist.size() > 5) {
					leftArrow.setVisibility(View.INVISIBLE);
					rightArrow.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onScrollMostRight() {
				if (datelist.size() > 5) {
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onScrollFromMostLeft() {
				if (datelist.size() > 5) {
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onScrollFromMostRight() {
				if (datelist.size() > 5) {
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.VISIBLE);
				}
			}
		});
		croin = (LinearLayout) findViewById(R.id.scroin);
	
		inflater = LayoutInflater.from(this);
		for (int i = 0; i < datelist.size(); i++) {
			View itemView = inflater.inflate(R.layout.datelist_item,
					null);
			final Button dateno = (Button) itemView.findViewById(R.id.dateno);
			TextView zhou = (TextView) itemView.findViewById(R.id.zhou);
			TextView yue = (TextView) itemView.findViewById(R.id.yue);
			// Only a date that splits into exactly three parts gets a strip item added.
			String[] date = SplitDate(datelist.get(i));
			if (date.length == 3) {
				// parseInt drops leading zeros, so a date whose parts are year, 12 and 09 shows
				// day 9 and month 12月.
				dateno.setText(new StringBuilder().append(Integer.parseInt(date[2].trim())).toString());
				yue.setText(new StringBuilder().append(Integer.parseInt(date[1].trim())).append("月").toString());
				zhou.setText(getWeekOfDate(datelist.get(i)));
				croin.addView(itemView);
			}
			
			final int index = i;
			dateno.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("ResourceAsColor")
				@Override
				public void onClick(View view) {
					// 清除其他日期的选中背景
					for (int j = 0; j < croin.getChildCount(); j++) {
						if (index != j) {
							// Relies on each strip item's root being a RelativeLayout whose third
							// child is the date button; clearing the other items' backgrounds
							// leaves only the tapped date circled.
							RelativeLayout view1 = (RelativeLayout) croin.getChildAt(j);
							View btn = view1.getChildAt(2);
							btn.setBackgroundResource(0);
						}
					}
					childAT = index;
					// dateStr records the tapped date, clicklist rebuilds list for it, and
					// notifyDataSetChanged makes the already bound adapter redraw the new rows.
					dateStr = datelist.get(index);
					clicklist(datelist.get(index));
					mAdapter.notifyDataSetChanged();
					view.setBackgroundResource(R.drawable.circle);
				}
			});
		}
		listview = (ListView) findViewById(R.id.doclist);
		// Each list row shows only drname; the full map stays in list for the click handler.
		mAdapter = new SimpleAdapter(this, list, R.layout.doctor_listitme,
				new String[] { "drname" }, new int[] { R.id.docname });
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new myonItemClickListener());
	}

	private int childAT;

	public void clicklist(String date) {
		// Keeps only rows whose scheduledate equals the given date, and of those only the first
		// per drid. Two rows on that date with the same drid give one list entry.
		list.clear();
		ArrayList<String> dridlist = new ArrayList<String>();
		for (int i = 0; i < listData.size(); i++) {
			listData.get(i).get("scheduledate").equals(date);
			if (listData.get(i).get("scheduledate").equals(date)) {
				if (!dridlist.contains((String) listData.get(i).get("drid"))) {
					dridlist.add((String) listData.get(i).get("drid"));
					list.add(listData.get(i));
				}
			}
		}
	}

	class myonItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row must carry a non-empty drid, and the hospital and department ids must still
			// be set, before the next screen is opened.
			if (position >= 0 && position <= list.size()) {
				if (((String) list.get(position).get("drid")).equals("")
						|| hospid.equals("") || deptid.equals("")) {
					showToast("网络错误，请返回重试!");
				} else {
					// map is the same object held in list and listData, so the ids put here are
					// written into that shared row.
					HashMap<String, Object> map = list.get(position);
					map.put("hospid", hospid);
					map.put("deptid", deptid);
					map.put("hospname", hospname);
					map.put("scheduledate", list.get(position).get("scheduledate")
							.toString());
					Bundle bundle = new Bundle();
					// The HashMap is Serializable, so the whole row travels in the bundle under
					// "parmap".
					bundle.putSerializable("parmap", map);
					SimpleActivityLaunchManager.getInstance().lanunch(PointInfo.class, bundle);
				}
			}
		}
	}

	public void left(View v) {
		// Called with a view argument, as a layout click handler would be; asks the strip to
		// scroll one arrow step left.
		hsv.arrowScroll(View.FOCUS_LEFT);
	}

	public void right(View v) {
		hsv.arrowScroll(View.FOCUS_RIGHT);
	}

	public void initDateList() {

		// A date is added only the first time it appears, so the strip follows the server's row
		// order.
		for (int j = 0; j < listData.size(); j++) {
			HashMap<String, Object> dateMap = listData.get(j);
			if (!datelist.contains(dateMap.get("scheduledate"))) {
				datelist.add((String) dateMap.get("scheduledate"));
			}
		}
	}

	public void initList() {

		ArrayList<String> dridlist = new ArrayList<String>();
		// Builds the first list across all dates: the first row seen for each drid. With the
		// thirteen rows of initlistdata, drid "2" appears twice, so list gets twelve entries.
		for (int i = 0; i < listData.size(); i++) {
			if (!dridlist.contains((String) listData.get(i).get("drid"))) {
				list.add(listData.get(i));
				dridlist.add((String) listData.get(i).get("drid"));
			}
		}
	}

	/**
	 * 发送请求，获取科室医生排班数据
	 */
	public void sendrequest() {

		// The secret key id comes from the "lock" preferences, defaulting to an empty string when
		// none is stored.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);

		HttpPacketsObject packetsObject = new HttpPacketsObject();
		packetsObject.setUserid("");
		packetsObject.setServiceid("8008020004");
		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");
		packetsObject.setHeaderencryptedflag("1");
		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("1233333321");
		packetsObject.setUserauthtype("1");
		packetsObject.setUsertoken("");
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");
		String secretkeyid = read.getString("secretkeyid", "");
		packetsObject.setSecretkeyid(secretkeyid);

		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("hospid", hospid);
		bodyMap.put("deptid", deptid);
		// An empty drid with the hospital and department ids asks for the schedules of every
		// doctor in that department.
		bodyMap.put("drid", "");

		JSONObject returnJson = HttpRequestService.sendHttpRequest(this,
				packetsObject, bodyMap);

		try {
			if (returnJson == null) {
				dismissProgressIndicator(TAG);
			} else {

				JSONObject packetsJson = returnJson.getJSONObject("pspenv");

				if (packetsJson == null) {
					dismissProgressIndicator(TAG);
				} else {
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJson = packetsJson.getJSONObject("pspbody");
					String statuscode = pilotJson.optString("statuscode");
					// The response holds a pilot part with the status and an encrypted body;
					// decryptBodyData replaces listData with the decrypted rows.
					listData = HttpRequestService.decryptBodyData(this,
							pilotJson, bodyJson);

					// Only status "900000" with at least one row builds the screen; the derived
					// lists must be filled before init, because init reads datelist and binds
					// list.
					if ("900000".equals(statuscode)) {
						if(listData!=null&&listData.size()>0){
							initDateList();
							initList();
							init();
						}else{
							Toast.makeText(DoctorList.this, "查无数据!",Toast.LENGTH_LONG).show();
							// With no rows the user is told and the screen is closed.
							pop();
						}
						dismissProgressIndicator(TAG);
					} else {
						dismissProgressIndicator(TAG);
						// Any other status shows the server's status message and closes the
						// screen.
						showToast(pilotJson.optString("statusmessage") == null ? ""
								: pilotJson.optString("statusmessage"));
						pop();
					}
				}
			}
		} catch (Exception e) {
			// Any exception while reading the response, including a missing pspenv, psppilot or
			// pspbody key, dismisses the indicator, shows a network error and closes the screen.
			dismissProgressIndicator(TAG);
			e.printStackTrace();
			showToast("网络错误，请稍后重试!");
			pop();
		}
	}

	// 拆分形如 2016-1-1 的日期
	private String[] SplitDate(String date) {
		String[] returnstr = new String[3];
		// Without a hyphen the result is a new three-slot array whose entries are null.
		if (date.contains("-")) {
			String[] datea = date.split("-");
			return datea;
		}
		return returnstr;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getWeekOfDate(String datestr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(datestr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String[] weekDaysName = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
		// name array starting at 周日; a Sunday gives index 0.
		int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		String s = weekDaysName[intWeek];
		return s;

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	/**
	 * Appends thirteen fixed rows to listData; drid "2" occurs on two dates and the last two rows
	 * share one date, so both deduplication paths are exercised.
	 */
	public void initlistdata() {
		HashMap<String, Object> bodyMap = new HashMap<String, Object>();
		bodyMap.put("scheduledate", "2016-12-11");
		bodyMap.put("drid", "1");
		bodyMap.put("drname", "张医师");
		listData.add(bodyMap);

		HashMap<String, Object> bodyMap1 = new HashMap<String, Object>();
		bodyMap1.put("scheduledate", "2016-12-12");
		bodyMap1.put("drid", "2");
		bodyMap1.put("drname", "王医师");
		listData.add(bodyMap1);

		HashMap<String, Object> bodyMap2 = new HashMap<String, Object>();
		bodyMap2.put("scheduledate", "2016-12-13");
		bodyMap2.put("drid", "2");
		bodyMap2.put("drname", "王医师");
		listData.add(bodyMap2);

		HashMap<String, Object> bodyMap3 = new HashMap<String, Object>();
		bodyMap3.put("scheduledate", "2016-12-14");
		bodyMap3.put("drid", "3");
		bodyMap3.put("drname", "王医师3");
		listData.add(bodyMap3);

		HashMap<String, Object> bodyMap4 = new HashMap<String, Object>();
		bodyMap4.put("scheduledate", "2016-12-15");
		bodyMap4.put("drid", "4");
		bodyMap4.put("drname", "王医师4");
		listData.add(bodyMap4);

		HashMap<String, Object> bodyMap5 = new HashMap<String, Object>();
		bodyMap5.put("scheduledate", "2016-12-16");
		bodyMap5.put("drid", "5");
		bodyMap5.put("drname", "王医师5");
		listData.add(bodyMap5);

		HashMap<String, Object> bodyMap6 = new HashMap<String, Object>();
		bodyMap6.put("scheduledate", "2016-12-17");
		bodyMap6.put("drid", "6");
		bodyMap6.put("drname", "王医师6");
		listData.add(bodyMap6);

		HashMap<String, Object> bodyMap7 = new HashMap<String, Object>();
		bodyMap7.put("scheduledate", "2016-12-18");
		bodyMap7.put("drid", "7");
		bodyMap7.put("drname", "王医师7");
		listData.add(bodyMap7);

		HashMap<String, Object> bodyMap8 = new HashMap<String, Object>();
		bodyMap8.put("scheduledate", "2016-12-19");
		bodyMap8.put("drid", "8");
		bodyMap8.put("drname", "王医师8");
		listData.add(bodyMap8);

		HashMap<String, Object> bodyMap9 = new HashMap<String, Object>();
		bodyMap9.put("scheduledate", "2016-12-20");
		bodyMap9.put("drid", "9");
		bodyMap9.put("drname", "王医师9");
		listData.add(bodyMap9);

		HashMap<String, Object> bodyMap10 = new HashMap<String, Object>();
		bodyMap10.put("scheduledate", "2016-12-21");
		bodyMap10.put("drid", "10");
		bodyMap10.put("drname", "王医师10");
		listData.add(bodyMap10);

		HashMap<String, Object> bodyMap11 = new HashMap<String, Object>();
		bodyMap11.put("scheduledate", "2016-12-22");
		bodyMap11.put("drid", "11");
		bodyMap11.put("drname", "王医师11");
		listData.add(bodyMap11);

		HashMap<String, Object> bodyMap12 = new HashMap<String, Object>();
		bodyMap12.put("scheduledate", "2016-12-22");
		bodyMap12.put("drid", "12");
		bodyMap12.put("drname", "王医师12");
		listData.add(bodyMap12);
	}

}
