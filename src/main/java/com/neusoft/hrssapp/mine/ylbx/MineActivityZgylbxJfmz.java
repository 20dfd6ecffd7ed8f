/*
 * Lets the user choose a start and end month and lists the payment records between them.
 * initController fills both fields with the previous month and attaches a DatePickerDialog to each
 * field. It also wires the search button, which shows the indicator and schedules delayRunAction
 * after 300 ms. delayRunAction reads the fields, strips the dashes, sends them with page number 1
 * and binds the decrypted rows to the XListView. Nothing is requested until the button is pressed,
 * and failure statuses follow the same toast, bind or pop handling as the sibling screens.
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

@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class MineActivityZgylbxJfmz extends BaseActivity implements XListView.IXListViewListener {
	
	// Both fields hold year-dash-month text and are not focusable, so they change only through the
	// pickers or the defaults set in initController.
	private EditText startTime;
	private EditText endTime;
	private XListView returnXlist;
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	private Button btn_search;
	// year and mon are captured once in initController and passed to both pickers as their initial
	// year and month arguments.
	private int year;
	private int mon;
	// Both strings receive the previous month in initController and seed the two fields.
	String starttime = "";
	String endtime = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_mine_ylbx_grjfxx);
		
		this.createTitle("职工养老保险缴费信息");
		
		// Unlike the sibling screens, no request is scheduled here; the first load waits for the
		// search button.
		this.initController();

	}
	
	// The fields are read when the delayed action runs, so a picker change made during the 300 ms
	// delay is included.
	@Override
	protected void delayRunAction(String tag) {
		//初始化数据
		SharedPreferences read = getSharedPreferences("lock", Context.MODE_PRIVATE);
		String Start = startTime.getText().toString();
		String end = endTime.getText().toString();
		// Removing dashes turns the year-dash-month text into six digits, year followed by a
		// two-digit month, which is the form sent as aae030 and aae031.
		String start_time = Start.replaceAll("-", "");
		String end_time = end.replaceAll("-", "");
		//生成报文头

		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("SRCSYS_TOKEN_PLACEHOLDER");

		httpPacketsObject.setUserauthtype("1");
		String usertoken = read.getString("usertoken", "");
		httpPacketsObject.setUsertoken(usertoken);
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);
		String userid = read.getString("userid", "");
		httpPacketsObject.setUserid(userid);
		httpPacketsObject.setServiceid("8005010002");

		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		//生成报文体明文
		HashMap<String, String> inputBody_f = new HashMap<String, String>();
		inputBody_f.clear();

		inputBody_f.put("aae030", start_time);
		inputBody_f.put("aae031", end_time);
		// The page number is always "1"; onLoadMore sends no further page.
		inputBody_f.put("pageno", "1");

		JSONObject resultJsonObject = HttpRequestService.sendHttpRequest(this, httpPacketsObject, inputBody_f);

		/**初始化*/
		JSONObject pspenvJsonObject = null;
		JSONObject psppilotJsonObject = null;
		JSONObject pspbodyJsonObject = null;
		
		/**判断是否获取数据成功*/
		if (resultJsonObject!=null) {
			try {
				pspenvJsonObject = resultJsonObject.getJSONObject("pspenv");
				if (pspenvJsonObject !=null) {
					psppilotJsonObject = pspenvJsonObject.getJSONObject("psppilot");
					pspbodyJsonObject = pspenvJsonObject.getJSONObject("pspbody");

					/**json中statuscode状态码*/
					String statuscode = "";
					// A missing statuscode makes get throw and ends in the catch. toString lets a
					// numeric code match "900000".
					if (psppilotJsonObject.get("statuscode") == null) {
						statuscode ="";
					}else {
						statuscode = psppilotJsonObject.get("statuscode").toString();
					}
			
					/**获取解密后的数据*/
					ArrayList<HashMap<String, Object>> list = HttpRequestService.decryptBodyData(this,psppilotJsonObject, pspbodyJsonObject);
					/**判断是否加载成功*/
					if ("900000".equals(statuscode)) {
						// When the list is empty the adapter is cleared, so rows from an earlier
						// search are removed.
						if (list.size() > 0){
							// SimpleAdapter pairs the eight keys with the eight view ids by
							// position, so aae002 fills ssq and aab004 fills xzmc in each row.
							SimpleAdapter sim = new SimpleAdapter(MineActivityZgylbxJfmz.this, list, R.layout.lv_zgylgrjfmx_view, new String[]{
									"aae002",  "aae003",  "aaa143", "aic020", "aac140",  "aic021",  "aae037", "aab004"},
									new int[]{R.id.ssq, R.id.start, R.id.end,  R.id.jfjs, R.id.grsj, R.id.dwsj, R.id.dw, R.id.xzmc});
							returnXlist.setAdapter(sim);
						} else if (returnXlist.getAdapter() != null) {
							returnXlist.setAdapter(null);
						}

						// This dismissal covers both the filled list and the empty list.
						dismissProgressIndicator(TAG);

					} else {
						dismissProgressIndicator(TAG);
						String statusmessage = "";
						if (psppilotJsonObject.optString("statusmessage") == null) {
							statusmessage = "";
						}else {
							statusmessage = psppilotJsonObject.optString("statusmessage");
						}
						Toast.makeText(this, statusmessage, Toast.LENGTH_LONG).show();
						// "900400" opens BindingActivity with btnType bind_staff_btn. Other
						// failure codes pop the screen after the toast.
						if ("900400".equals(statuscode)) {
							Bundle bundle = new Bundle();
							bundle.putInt("btnType",R.id.bind_staff_btn);
							SimpleActivityLaunchManager.getInstance()
									.lanunch(BindingActivity.class,bundle);
						}else {
							this.pop();
						}
					}
				}
			} catch (Exception e) {
				dismissProgressIndicator(TAG);
				Toast.makeText(this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		} else {
			dismissProgressIndicator(TAG);
		}
		
	}
	
	@SuppressWarnings("deprecation")
	private void initController(){
		
		Calendar cal = Calendar.getInstance();

		//获取年份
		year = cal.get(Calendar.YEAR);
		//获取月份
		mon = cal.get(Calendar.MONTH)+1;
		
		returnXlist = (XListView)findViewById(R.id.return_list);
		/**设置是否能够加载*/
		returnXlist.setPullRefreshEnable(false);
		returnXlist.setPullLoadEnable(false);
		
		/**开始时间控件*/
		startTime = (EditText)findViewById(R.id.starttime);
		// Because the field is not focusable it accepts no typed input, and a click opens the
		// picker.
		startTime.setFocusable(false);
		startTime.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View view) {
				new DatePickerDialog(MineActivityZgylbxJfmz.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int years, int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, so 1 is added before formatting. Values below
						// 9 get a leading zero: 8 becomes "09" and 9 becomes "10". dayOfMonth is
						// not used.
						String mMonthstr = (monthOfYear+1) + "";
						
						if(monthOfYear <9){
							mMonthstr ="0"+ (monthOfYear+1) + "";
						}

						startTime.setText(years + "-" + mMonthstr);
					}
				}, year, mon, 0).show();
			}
		});
		
		/**结束时间控件*/
		endTime= (EditText)findViewById(R.id.endtime);
		endTime.setFocusable(false);
		endTime.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View view) {
				new DatePickerDialog(MineActivityZgylbxJfmz.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int years, int monthOfYear, int dayOfMonth) {
						String mMonthstr = (monthOfYear+1) + "";
						if(monthOfYear <9){
							mMonthstr ="0"+ (monthOfYear+1) + "";
						}
						endTime.setText(years + "-" + mMonthstr);
					}
				}, year, mon, 0).show();
			}
		});
		
		/**查询按钮*/
		btn_search = (Button) findViewById(R.id.seachPress);
		// Each press shows the indicator and schedules another delayed request, so repeated
		// presses send repeated requests.
		btn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showProgressIndicator(TAG, "数据加载中...");
				startDelayLanuch(300, "getData");
			}

			private SharedPreferences getSharedPreferences(String string, Object mode_PRIVATE2) {
				return null;
			}

		});
		
		/***查询上个月的数据*/
		Calendar ca = Calendar.getInstance();
		// Calendar.add rolls the year back when needed, so in January the default becomes December
		// of the previous year.
		ca.add(Calendar.MONTH, -1);
		Date d = ca.getTime();
		// The "yyyy-MM" pattern matches what the pickers write, so defaults and picked months go
		// through the same dash stripping.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		starttime = sdf.format(d);
		endtime = sdf.format(d);
		
		startTime.setText(starttime);
		endTime.setText(endtime);
	}

	// Pull refresh is disabled in initController, so this callback has no work.
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Pull load is disabled, and because every request asks for page 1 only, this just reports
		// that all data is shown.
		showToast("已加载全部数据!");
		
	}
}
