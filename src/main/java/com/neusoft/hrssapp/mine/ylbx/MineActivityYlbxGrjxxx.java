/*
 * Shows a person's medical insurance contribution records for a chosen month range in a list.
 * onCreate stores the akc300 preference in the static rq and then calls initController.
 * initController wires two month pickers, fills both fields with last month and sets the pickers'
 * starting year and month. The search button shows a progress indicator and schedules a delayed
 * action. delayRunAction, which ignores its tag, builds the packet header from the "lock"
 * preferences, sends the range, and then either binds the decrypted rows to the list or reports
 * the server's status.
 */
package com.neusoft.hrssapp.mine.ylbx;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.setting.BindingActivity;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class MineActivityYlbxGrjxxx extends BaseActivity implements
		XListView.IXListViewListener {
	private XListView returnXlist;
	private Context context;
	private DatePickerDialog mDialog;
	/**
	 * Starting year and month for both pickers; they are set at the end of initController and read
	 * only when a picker opens.
	 */
	private int year;
	private int mon;
	private int day;// 用来全局存放当前年月日
	final Calendar cal = Calendar.getInstance();
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	private EditText startTime;// 起始时间
	private EditText endTime;// 结束时间
	String starttime = "";
	String endtime = "";
	/**
	 * Holds the stored akc300 preference, read from the "lock" file in onCreate with an empty
	 * default.
	 */
	static String rq = "";
	// 查询
	private Button btn_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_ylbx_grjfxx);
		createTitle("医疗保险缴费信息");
		// 读取配置信息看是否是城镇还是城乡
		SharedPreferences read = getSharedPreferences("lock", Context.MODE_PRIVATE);
		rq = read.getString("akc300", "");

		initController();
	}

	// 初始化布局
	private void initController() {
		returnXlist = (XListView) findViewById(R.id.return_list);
		// Pull refresh and load-more are turned off, and the request always asks for page 1, so
		// only the first page of results is shown.
		returnXlist.setPullRefreshEnable(false);
		returnXlist.setPullLoadEnable(false);
		startTime = (EditText) findViewById(R.id.starttime);
		startTime.setFocusable(false);

		// 设置开始时间
		startTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens at the year and mon fields with day 0; only the chosen year and month are
				// kept.
				new DatePickerDialog(MineActivityYlbxGrjxxx.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {

								// monthOfYear is zero-based, so one is added and single digits are
								// padded: index 2 becomes "03" and index 10 becomes "11". The text
								// then has the same "yyyy-MM" form as the defaults.
								String mMonthstr = monthOfYear + 1 + "";
								if (monthOfYear < 9) {
									mMonthstr = "0" + (monthOfYear + 1);
								}

								// 在TextView上显示日期
								startTime.setText(new StringBuilder()

										.append(year).append("-")
										.append(mMonthstr).append(""));

							}

						}, year, mon, 0)
						.show();
			}
		});

		endTime = (EditText) findViewById(R.id.endtime);
		endTime.setFocusable(false);
		// 设置结束时间
		endTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(MineActivityYlbxGrjxxx.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								String mMonthstr = monthOfYear + 1 + "";
								if (monthOfYear < 9) {
									mMonthstr = "0" + (monthOfYear + 1);
								}
								// 在TextView上显示日期

								endTime.setText(new StringBuilder()

										.append(year).append("-")
										.append(mMonthstr).append(""));
							}

						}, year, mon, 0)
						.show();
			}
		});
		btn_search = (Button) findViewById(R.id.seachPress);
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MineActivityYlbxGrjxxx.this.showProgressIndicator(TAG,
						"数据加载中...");
				// Schedules the query after 300 ms instead of running it in the click handler;
				// each outcome of delayRunAction dismisses the indicator shown here.
				MineActivityYlbxGrjxxx.this.startDelayLanuch(300, "getData");
			}

			private SharedPreferences getSharedPreferences(String string,
					Object object) {
				return null;
			}
		});
		Calendar ca = Calendar.getInstance();
		// Calendar rolls the year back when needed, so in January the default range is December of
		// the previous year.
		ca.add(Calendar.MONTH, -1);// 月份减1
		Date lastMonth = ca.getTime();
		// 设置开始日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");

		starttime = sdf.format(lastMonth);
		endtime = sdf.format(lastMonth);
		startTime.setText(starttime);
		endTime.setText(endtime);

		// 设置默认年月，在这里加1是因为，月份是从0开始算的
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		mon = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);

	}

	/**
	 * Runs the query for the range currently shown in the two fields; the tag is not used.
	 */
	@Override
	protected void delayRunAction(String tag) {
		SharedPreferences read = getSharedPreferences("lock", Context.MODE_PRIVATE);
		// 开始时间
		String Start = startTime.getText().toString();
		// 结束时间
		String end = endTime.getText().toString();
		// The dash is stripped, so "yyyy-MM" text goes out as six digits in aae030 and aae031.
		String start_time = Start.replaceAll("-", "");
		String end_time = end.replaceAll("-", "");
		// 组报文头部
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("1233333321");
		httpPacketsObject.setUserauthtype("1");
		// 读取缓存
		String token = read.getString("usertoken", "");
		httpPacketsObject.setUsertoken(token);
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		// 读取缓存
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);
		// 读取缓存
		String userId = read.getString("userid", "");
		httpPacketsObject.setUserid(userId);
		httpPacketsObject.setServiceid("8005030002");
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		// 请求体
		HashMap<String, String> input = new HashMap<String, String>();
		input.clear();

		// busipass stays the literal "x" unless the stored areano is "5301"; in that case the
		// stored yibaoPWD is sent, empty if it was never saved.
		String yibaoPWD = "x";
		String areano = read.getString("areano", "");
		if (areano.equals("5301")) {
			yibaoPWD = read.getString("yibaoPWD", "");
		}

		// 密钥
		input.put("busipass", yibaoPWD);
		input.put("aae030", start_time);
		input.put("aae031", end_time);
		input.put("aaa119", "0");
		// 输入页码
		input.put("pageno", "1");

		JSONObject json = HttpRequestService.sendHttpRequest(this,
				httpPacketsObject, input);
		// A null response only dismisses the indicator, leaving the list unchanged.
		if (json != null) {
			try {
				// org.json getJSONObject and get throw when a key is missing, so an absent pspenv,
				// psppilot, pspbody or statuscode ends in the catch, not in the null checks.
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson != null) {
					JSONObject pilotJson = packetsJson
							.getJSONObject("psppilot");
					// 错误信息编码和提示，只有错误不为900000的时候使用
					String statuscode = "";
					// 业务数据信息，服务器返回错误的时候，不需要解析
					JSONObject bodyJsonObject = packetsJson
							.getJSONObject("pspbody");
					if (pilotJson.get("statuscode") == null) {
						statuscode = "";
					} else {
						statuscode = pilotJson.get("statuscode").toString();
					}
					// The body is decrypted before the status is checked, so any exception it
					// throws reaches the catch even for an error status.
					ArrayList<HashMap<String, Object>> returnData = HttpRequestService
							.decryptBodyData(this, pilotJson, bodyJsonObject);
					// 访问成功返回
					if ("900000".equals(statuscode)) {
						// An empty result replaces the list's adapter with an empty one.
						if (returnData != null) {
							// Each key is bound to the view id at the same position, for example
							// aae002 to ssq and aab004 to dwmc_value; the nine keys and nine ids
							// must stay aligned.
							SimpleAdapter simpleAdapter = new SimpleAdapter(
									MineActivityYlbxGrjxxx.this, returnData,
									R.layout.lv_grjfmx_view, new String[] {
											"aae002", "aae140", "aae180",
											"aae083", "aae081", "aae079",
											"bae052", "bae053", "aab004" },
									new int[] { R.id.ssq,
											R.id.xzlx,
											R.id.jfjs,
											R.id.grsj,
											R.id.dwsj,
											R.id.dzrq,
											R.id.ksqh_value, R.id.zzqh_value,
											R.id.dwmc_value });
							returnXlist.setAdapter(simpleAdapter);
						}
						dismissProgressIndicator(TAG);
					} else {
						dismissProgressIndicator(TAG);
						String message = "";
						// optString returns an empty string rather than null when statusmessage is
						// missing, so the toast can show empty text.
						if (pilotJson.optString("statusmessage") == null) {
							message = "";
						} else {
							message = pilotJson.optString("statusmessage");
						}
						// Duration 1 is the value of Toast.LENGTH_LONG.
						Toast.makeText(MineActivityYlbxGrjxxx.this, message, 1)
								.show();

						// Status 900400 opens BindingActivity with bind_medical_btn as btnType;
						// every other non-success status calls pop() after the toast.
						if ("900400".equals(statuscode)) {
							Bundle bundle = new Bundle();
							bundle.putInt("btnType", R.id.bind_medical_btn);
							SimpleActivityLaunchManager.getInstance().lanunch(
									BindingActivity.class, bundle);
						} else {
							pop();
						}
					}
				}
			} catch (Exception e) {
				// Parse errors are logged, the indicator is dismissed, and the list keeps its
				// previous contents.
				e.printStackTrace();
				dismissProgressIndicator(TAG);
			}
		} else {
			dismissProgressIndicator(TAG);
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}
}
