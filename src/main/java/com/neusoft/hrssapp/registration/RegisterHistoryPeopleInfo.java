/*
 * Shows one booked registration passed in from another screen and lets the user act on it.
 * onCreate reads a serialized map from the intent's parameterBundle, getdata copies and formats
 * its values into string fields, and initView writes them to the views and chooses which of the
 * cancel, pay and refresh buttons to show. Cancel and refresh clicks start a delayed action whose
 * flag delayRunAction maps to one of two request methods. Both request methods reuse one
 * HttpPacketsObject, rewrite its header fields on each call and send the order id. On success they
 * update the status text and post a message on the internal bus. Pay forwards the map, tagged with
 * its origin and a gender, to ReservationList.
 */
package com.neusoft.hrssapp.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 预约详情
 */
public class RegisterHistoryPeopleInfo extends BaseActivity{

	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	/**
	 * Map taken from the intent; it stays null when the bundle or its detailData entry is absent,
	 * and then every string field keeps its initial value.
	 */
	private HashMap<String, Object> mapData = null;
	private String orderid = "";
	private String patientno = "";
	private String outpatientname = "";
	private String hospname = "";
	private String outpatientid = "";
	private String deptname = "";
	private String doctorname = "";
	private String scheduledate = "";
	private String scheduletype = "";
	private String time = "";
	private String totalfee = "";
	/**
	 * Starts as 女 and is replaced by checkSex in getdata; initView and the pay branch both test it
	 * against 男 and 女.
	 */
	private String sex = "女";
	private String regstatus = "";
	/**
	 * Empty unless mapData carries a frompage entry, so a non-empty value implies mapData was
	 * present.
	 */
	private String frompage = "";
	
	private TextView patientnoView;
	private TextView outpatientnameView;
	private TextView hospnameView;
	private TextView outpatientidView;
	private TextView deptnameView;
	private TextView doctornameView;
	private TextView timeView;
	private TextView totalfeeView;
	private TextView orderstatusView;
	private RelativeLayout relativeLayout;
	private Button cancel_btn;
	private Button pay_btn;
	/**
	 * Has no initial value and is set only in getdata when mapData exists; initView reads it only
	 * when frompage matches, which needs mapData, so it is set by then.
	 */
	private String orderstatus;
	private String idno;
	private Button refresh_btn99;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_registerhistorypeopleinfo);
		createTitle("预约详情");
		
		Bundle mBundle = getIntent().getBundleExtra("parameterBundle");
		if (mBundle!=null) {
			mapData = (HashMap<String, Object>) mBundle.getSerializable("detailData");
		}
		if (mapData!=null) {
			frompage = mapData.get("frompage")==null?"":mapData.get("frompage").toString();
		}
		
		// getdata must run before initView, because initView copies the fields that getdata fills
		// into the views.
		getdata();

		initView();
	}
	
	@Override
	protected void delayRunAction(String methodFlag) {
		// These flags are the ones onClickEvent passes to startDelayLanuch, so the request runs
		// only after the progress indicator is shown.
		if (methodFlag.equals("initGetData")) {
			// 发送网络请求
			queryNewsListHttpRequest();
		}else if(methodFlag.equals("order_status99")){//获取新的订单状态
			queryNewsListHttpRequest99();
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		relativeLayout = (RelativeLayout)findViewById(R.id.RelativeLayout);
		patientnoView = (TextView)this.findViewById(R.id.patientnoView);
		outpatientnameView = (TextView)this.findViewById(R.id.outpatientnameView);
		hospnameView = (TextView)this.findViewById(R.id.hospnameView);
		outpatientidView = (TextView)this.findViewById(R.id.outpatientidView);
		deptnameView = (TextView)this.findViewById(R.id.deptnameView);
		doctornameView = (TextView)this.findViewById(R.id.doctornameView);
		timeView = (TextView)this.findViewById(R.id.timeView);
		totalfeeView = (TextView)this.findViewById(R.id.totalfeeView);
		orderstatusView = (TextView)this.findViewById(R.id.orderstatusView);
		patientnoView.setText(patientno);
		outpatientnameView.setText(outpatientname);
		hospnameView.setText(hospname);
		outpatientidView.setText(outpatientid);
		deptnameView.setText(deptname);
		doctornameView.setText(doctorname);
		timeView.setText(time);
		totalfeeView.setText(totalfee);
		orderstatusView.setText(regstatus);
		cancel_btn = (Button)this.findViewById(R.id.cancel_btn);
		pay_btn = (Button)this.findViewById(R.id.pay_btn);
		refresh_btn99=(Button)this.findViewById(R.id.refresh_btn99);
		// Only the history list's page name lets the order status pick a button: 7 shows cancel, 2
		// shows pay, 99 shows refresh, and any other status shows none.
		if(frompage.equals("RegisterHistoryListsShow")){
			if(orderstatus.equals("7")){//已预约
				cancel_btn.setVisibility(View.VISIBLE);
				refresh_btn99.setVisibility(View.GONE);
				pay_btn.setVisibility(View.GONE);
			}else if(orderstatus.equals("2")){//未缴费
				cancel_btn.setVisibility(View.GONE);
				refresh_btn99.setVisibility(View.GONE);
				pay_btn.setVisibility(View.VISIBLE);
			}else if(orderstatus.equals("99")){//正在处理中
				cancel_btn.setVisibility(View.GONE);
				pay_btn.setVisibility(View.GONE);
				refresh_btn99.setVisibility(View.VISIBLE);
			}else{
				cancel_btn.setVisibility(View.GONE);
				pay_btn.setVisibility(View.GONE);
				refresh_btn99.setVisibility(View.GONE);
			}
		}else{
			cancel_btn.setVisibility(View.GONE);
			pay_btn.setVisibility(View.GONE);
			refresh_btn99.setVisibility(View.VISIBLE);
		}
		
		// sex comes from checkSex, so an id that is not 18 characters long gets the female
		// background.
		if (sex.equals("男")) {
			relativeLayout.setBackgroundResource(R.drawable.men_detail);
		}else {
			relativeLayout.setBackgroundResource(R.drawable.female_detail);
		}
		
		cancel_btn.setOnClickListener(onClickListener);
		pay_btn.setOnClickListener(onClickListener);
		refresh_btn99.setOnClickListener(onClickListener);
	}
	
	/**
	 * 获取数据信息（传递过来的预约信息）
	 */
	public void getdata(){
		if (mapData != null) {
			orderid = mapData.get("orderid")==null?"":mapData.get("orderid").toString();  
			outpatientname = mapData.get("outpatientname")==null?"":mapData.get("outpatientname").toString(); 
			deptname = mapData.get("deptname")==null?"":mapData.get("deptname").toString(); 
			doctorname = mapData.get("doctorname")==null?"":mapData.get("doctorname").toString(); 
			scheduledate = mapData.get("scheduledate")==null?"":mapData.get("scheduledate").toString();
			scheduletype = mapData.get("scheduletype")==null?"":mapData.get("scheduletype").toString();
			// Schedule type 1 uses the half-day name and any other type uses the begin time; for
			// example, a scheduledate D with noonname N becomes "D N".
			if(scheduletype.equals("1")){
				time = mapData.get("noonname")==null?"":mapData.get("noonname").toString();
			}else{
				time = mapData.get("begintime")==null?"":mapData.get("begintime").toString();
			}
			time = scheduledate+" "+time;
			// Missing outpatient id, patient number, hospital name and id number default to "0"
			// rather than to an empty string.
			outpatientid = mapData.get("outpatientid")==null?"0":mapData.get("outpatientid").toString(); 
			patientno = mapData.get("patientno")==null?"0":mapData.get("patientno").toString(); 
			totalfee = mapData.get("totalfee")==null?"0":mapData.get("totalfee").toString();
			// A present but empty fee is also shown as zero, so "" becomes "¥ 0元" and "12.5"
			// becomes "¥ 12.5元".
			if (totalfee.equals("")) {
				totalfee = "0";
			}
			totalfee = "¥ "+totalfee+"元";
			orderstatus = mapData.get("orderstatus")==null?"":mapData.get("orderstatus").toString();
			regstatus = mapData.get("regstatus")==null?"":mapData.get("regstatus").toString();
			hospname = mapData.get("hospname")==null?"0":mapData.get("hospname").toString(); 
			idno = mapData.get("idno")==null?"0":mapData.get("idno").toString(); 
			// The default "0" has length 1, so it yields 女.
			sex = checkSex(idno);
		}
	}

	// 单击事件
	@Override
	protected void onClickEvent(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.cancel_btn://取消按钮
			showProgressIndicator(TAG, "正在处理中...");
			// The cancel request runs through delayRunAction after 500 ms under the flag
			// initGetData.
			startDelayLanuch(500, "initGetData");
			break;
			
		case R.id.refresh_btn99://刷新订单状态按钮
			showProgressIndicator(TAG, "正在处理中...");
			startDelayLanuch(500, "order_status99");
			break;
			
		case R.id.pay_btn://缴费按钮
			Bundle parameterBundle = new Bundle();
			// This is the same map object as mapData, not a copy, so the puts below also change
			// mapData.
			HashMap<String, Object> detailData = mapData;
			detailData.put("fromflag", "RegisterHistoryPeopleInfo");
			// sex is always 男 or 女 at this point, so exactly one gender value, 1 or 0, is put.
			if(sex.equals("男")){
				detailData.put("gender","1");
			}else if(sex.equals("女")){
				detailData.put("gender","0");
			}
			parameterBundle.putSerializable("putnext", detailData);
			SimpleActivityLaunchManager.getInstance().lanunch(
					ReservationList.class, parameterBundle);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 根据身份证号 判断性别
	 */
	public String checkSex(String id) {
		// Any input that is not 18 characters long keeps the default 女.
		String sex = "女";
		try {
			// Reads the 17th character, at index 16: an odd digit gives 男 and an even digit gives
			// 女. A non-digit, or a null id, throws inside the try and leaves 女.
			if (id.length() == 18) {
				String sexsub = id.substring(16, 17);
				if ((Integer.parseInt(sexsub) % 2) == 0) {
					sex = "女";
				} else {
					sex = "男";
				}
			}
		} catch (Exception e) {
		}
		return sex;
	}

	/**
	 * 取消订单请求
	 */
	public void queryNewsListHttpRequest() {
		
		SharedPreferences read = this.getSharedPreferences("lock",
				Context.MODE_PRIVATE);

		// The header is rewritten on every call because queryNewsListHttpRequest99 reuses the same
		// object with a different service id.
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
		httpPacketsObject.setServiceid("8008020010");// 服务号
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		
		// The check comes after the header setup and returns before any request is sent, closing
		// the progress indicator that onClickEvent opened.
		if(orderid.equals("")){
			dismissProgressIndicator(TAG);
			showToast("网络错误，请返回重试！");
			return;
		}

		HashMap<String, String> input = new HashMap<String, String>();
		input.put("orderid", orderid);
		
		// 发送请求
		try {
			JSONObject json = HttpRequestService.sendHttpRequest(this,
					httpPacketsObject, input);
			// A null response skips all handling below and returns after pop().
			if (json == null) {
				pop();
				return;
			}
			JSONObject pspenv = json.getJSONObject("pspenv");

			if (pspenv != null) {
				JSONObject psppilot = pspenv.getJSONObject("psppilot");
				String statusCode = "";

				// org.json's getJSONObject throws when psppilot is absent, so that case ends in
				// the catch block below.
				if (pspenv.getJSONObject("psppilot").get("statuscode") == null) {
					statusCode = "";
				} else {
					statusCode = pspenv.getJSONObject("psppilot")
							.get("statuscode").toString();
				}

				// 900000 is the only status code treated as a successful cancellation; any other
				// code shows the server's message as a toast.
				if ("900000".equals(statusCode)) {
					// 取消挂号
					dismissProgressIndicator(TAG);
					String toastMsg = psppilot.optString("statusmessage") == null ? ""
							: psppilot.optString("statusmessage");

					orderstatusView.setText(toastMsg);
					// Only the cancel button is hidden, and the status line now shows the server's
					// message in place of regstatus.
					cancel_btn.setVisibility(View.GONE);

					// 发广播，通知刷新列表
					MessageBundle messageBundle = new MessageBundle();
					messageBundle.name = RegisterHistoryListsShow.BACK;
					InternalMessageBus.getInstance().postMessage(messageBundle);

					Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();

				} else {
					// 请求失败
					dismissProgressIndicator(TAG);
					String toastMsg = psppilot.optString("statusmessage") == null ? ""
							: psppilot.optString("statusmessage");
					Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
				}
			}

		} catch (Exception e) {
			dismissProgressIndicator(TAG);
			e.printStackTrace();
			String details = "网络异常，请稍后重试！";
			Toast.makeText(this, details, Toast.LENGTH_LONG).show();
		}
	}

	
	/**
	 * 重新获取异常订单
	 */
	public void queryNewsListHttpRequest99() {
		
		SharedPreferences read = this.getSharedPreferences("lock",
				Context.MODE_PRIVATE);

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
		// Same header as the cancel request except for this service id.
		httpPacketsObject.setServiceid("8008020019");// 服务号
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		
		if(orderid.equals("")){
			dismissProgressIndicator(TAG);
			showToast("网络错误，请返回重试！");
			return;
		}

		HashMap<String, String> input = new HashMap<String, String>();
		input.put("orderid", orderid);
		
		// 发送请求
		try {
			JSONObject json = HttpRequestService.sendHttpRequest(this,
					httpPacketsObject, input);
			if (json == null) {
				pop();
				return;
			}
			JSONObject pspenv = json.getJSONObject("pspenv");

			if (pspenv != null) {
				// optJSONObject returns null instead of throwing, and statusCode then stays "".
				JSONObject psppilot = pspenv.optJSONObject("psppilot");
				String statusCode = "";

				if (psppilot != null) {
					if (psppilot.get("statuscode") == null) {
						statusCode = "";
					} else {
						statusCode = psppilot.get("statuscode").toString();
					}
				}
				
				if ("900000".equals(statusCode)) {
					// 订单状态已更新
					dismissProgressIndicator(TAG);
					
					// Hiding refresh stops a second status query once the server reports an
					// update.
					refresh_btn99.setVisibility(View.GONE);
					
					String toastMsg = psppilot.optString("statusmessage") == null ? ""
							: psppilot.optString("statusmessage");

					orderstatusView.setText(toastMsg);

					// 发广播，通知刷新列表
					MessageBundle messageBundle = new MessageBundle();
					messageBundle.name = RegisterHistoryListsShow.BACK;
					InternalMessageBus.getInstance().postMessage(messageBundle);

					Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();

				} else if("980080".equals(statusCode)){
					dismissProgressIndicator(TAG);
					
					refresh_btn99.setVisibility(View.GONE);
					
					String toastMsg = psppilot.optString("statusmessage") == null ? ""
							: psppilot.optString("statusmessage");

					orderstatusView.setText(toastMsg);
					
					// 发广播，通知刷新列表
					MessageBundle messageBundle = new MessageBundle();
					messageBundle.name = RegisterHistoryListsShow.BACK;
					InternalMessageBus.getInstance().postMessage(messageBundle);

					Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
					
				}else {
					// 刷新失败
					dismissProgressIndicator(TAG);
					String toastMsg = psppilot.optString("statusmessage") == null ? ""
							: psppilot.optString("statusmessage");
					Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
				}
			}

		} catch (Exception e) {
			dismissProgressIndicator(TAG);
			e.printStackTrace();
			String details = "网络异常，请稍后重试！";
			Toast.makeText(this, details, Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * 返回事件
	 */
	@Override
	public boolean backKeyDownEvent() {
		// Adds nothing to the base class behaviour for the back key.
		return super.backKeyDownEvent();
	}

	@Override
	protected void onDestroy() {
		// Performs no cleanup of its own beyond the base class.
		super.onDestroy();
	}

}
