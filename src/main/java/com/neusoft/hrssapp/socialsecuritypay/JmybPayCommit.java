/*
 * Takes a user through paying a resident medical insurance contribution: query the payment
 * channels, create an order, run the UnionPay plugin when the server asks for it, and report the
 * payment status back. onCreate schedules the channel query by tag, and delayRunAction sends each
 * tag to one of three request methods. Fields carry values from each response into the next
 * request. Order creation and status sync post their outcomes to the handler, which does the UI
 * work and, after a sync, leaves for SocialSecurityPayMain. While the order is created, a
 * MaskingFragment sized to the root view covers the page.
 */
package com.neusoft.hrssapp.socialsecuritypay;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.SocialSecurityPayMain;
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.unionpay.uppayplugin.demo.UnionPayBaseActivity;

import framework.utilBase.SimpleActivityLaunchManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城乡居民医疗保险缴费提交页面
 */
public class JmybPayCommit extends UnionPayBaseActivity {
    /**
     * Key passed to addMessage in onCreate.
     */
    public static String MESSAGE_JMYBPAYCOMMIT = "MESSAGE_JMYBPAYCOMMIT";

	//页面元素
	private TextView textView_year;//参保
	private TextView textView_insurance;//险种
	private TextView textView_payMoney;//缴费金额
	private TextView textView_show;//显示选中的缴费名称
	
	private Button btn_goto_pay; // 缴费按钮
	
	//缴费金额 缴费年度  缴费方式
	private GridView payType_gridView;//缴费方式展示的GridView
	
	//拼装报文成对象
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	/**
	 * Each of the three requests fills its own packet object, so one request's header settings
	 * never carry over into another's.
	 */
	private HttpPacketsObject httpPacketsObject2 = new HttpPacketsObject();
	private HttpPacketsObject httpPacketsObject3 = new HttpPacketsObject();
	//保存缴费方式
	ArrayList<HashMap<String, Object>> payTypeDataList = new ArrayList<HashMap<String,Object>>();
	/**
	 * Holds the same map objects as payTypeDataList, in the same order, with image resource ids
	 * added; ImageAdapter reads from this list.
	 */
	private List<Map<String, Object>> payType_list;//缴费方式的集合
	
	//固定参数
    private String AAF017_value;
    /**
     * These four values come from the launching intent's "parameterBundle". They go into the
     * channel query, and all but the last also go into order creation.
     */
    private String AAC002_value;
    private String AAC003_value;
    private String AAE001rc_value;
    //返回值
    private String AAE140_value;
    /**
     * AAE140, AAE001, AAC001, AAB301 and AAA041 are filled by the channel query and sent back
     * unchanged by sentDataRequest2; AAE175 is only shown.
     */
    private String AAE175_value;
    private String year_value;
    private String AAE001_value;
    private String AAC001_value;
    private String AAB301_value;
    private String AAA041_value;
    /**
     * Set by PayTypeOnItemClickListener and sent as "paymenttypeid" when the order is created.
     */
    private String payType_id;//缴费方式的id
    private String payType_name;//缴费方式的名称
    private String payType_tips;//缴费方式描述
	
	/**
	 * Text for showCheckErrorDialog when no payment channel has been picked.
	 */
	private String check_error_msg;//勾选缴费项目校验错误消息
    /**
     * Both ids are filled by buildOrderSuccess from the order's "feature" map and sent in the
     * status sync; financeorderid is also the TN given to the payment plugin.
     */
    private String busiorderid;//业务平台订单号
    private String financeorderid;//流水号
    //缴费状态，缺省为失败
    private String paymentstatus = Constant.PAY_STATUS_4;
    
    /**
     * MaskingFragment copies this view's width and height, so the mask is added only after the
     * view reports a width above zero.
     */
    private View rootView;//为遮罩设置大小
	//标识遮罩是否显示
	private boolean showAssert = false;
	/**
	 * Created in onClickEvent and removed by hideTheAssert, which needs it to be non-null.
	 */
	private Fragment maskingFragment;//遮罩layer
	/**
	 * Compared with Constant.PAYTYPECODE_UNIONPAY in onClickEvent; it stays null until a grid item
	 * is clicked.
	 */
	private String payType_code;//代表缴费方法的编码
    
	/**
	 * Set in onClickEvent before the mask is added, then read by MaskingFragment for its text.
	 */
	private String maskingText = "";//遮罩提示信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jmyb_pay_commit);
		createTitle("城乡居民医疗保险缴费");
		//接收传过来的数据
		Bundle parameterBundle = getIntent().getBundleExtra("parameterBundle");
		AAF017_value = parameterBundle.getString("aaf017");
		AAC002_value = parameterBundle.getString("aac002");
		AAC003_value = parameterBundle.getString("aac003");
		AAE001rc_value = parameterBundle.getString("aae001");
		//初始化访问策略
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
										.permitAll().build();
		// Permits all operations on this thread, so network calls made from it are not rejected by
		// the platform policy.
		StrictMode.setThreadPolicy(policy);
		//显示进度条
		showProgressIndicator(TAG, "数据加载中...");
		//触发有延迟的网络请求			
		startDelayLanuch(1000, "getPayChannelData");
		//初始化页面组件
		initView();
		//注册订阅消息
		addMessage(MESSAGE_JMYBPAYCOMMIT);
	}

	/****************************************************************
	*	自定义函数
	****************************************************************/
	@SuppressWarnings("deprecation")
	private void initView(){
		textView_show = (TextView) findViewById(R.id.textView_show); 
		// Kept hidden until a channel is picked; onItemClick then fills it with that channel's
		// tips and shows it.
		textView_show.setVisibility(View.INVISIBLE);
		
		textView_payMoney = (TextView) findViewById(R.id.textView_payMoney); 
		textView_insurance = (TextView) findViewById(R.id.textView_insurance); 
		textView_year = (TextView) findViewById(R.id.textView_year); 
		
		payType_gridView = (GridView) findViewById(R.id.payType_gridView);
		// 设置item的点击背景为透明
		payType_gridView.setSelector(new ColorDrawable(0));
		
		btn_goto_pay = (Button) findViewById(R.id.btn_goto_pay); //缴费按钮
		btn_goto_pay.setOnClickListener(onClickListener);
		rootView  = findViewById(R.id.root);
	}

	@Override
	protected void delayRunAction(String tag) {
		// Each tag matches a startDelayLanuch call: "getPayChannelData" in onCreate, "buildOrder"
		// in onClickEvent, "syncOrderStatus" in buildOrderSuccess and onActivityResult. Any other
		// tag is ignored.
		if (tag.equals("getPayChannelData")) { // 获取缴费方式
			sentDataRequest();
		} else if (tag.equals("buildOrder")) { 
			sentDataRequest2();
		} else if (tag.equals("syncOrderStatus")) {
			sentDataRequest3();
		}
	}
	
	/**
	 * Channel query. On status "900000" it fills the amount, insurance and year fields and the
	 * channel grid. On any other status it shows the server message and closes the page. A null
	 * response or any exception also closes the page.
	 */
	private void sentDataRequest(){
		// Credentials are read fresh on each call from the "lock" preferences; a missing key
		// becomes an empty string in the header.
		SharedPreferences sp = getSharedPreferences("lock",MODE_PRIVATE);
		String userId = sp.getString("userid", "");//拼报文
		httpPacketsObject.setUserid(userId);
		httpPacketsObject.setServiceid("8007020001");	
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("1233333321");
		httpPacketsObject.setUserauthtype("1");
		String secretkeyid = sp.getString("secretkeyid","");//secretKey（唯一）
		httpPacketsObject.setSecretkeyid(secretkeyid);
		String token = sp.getString("usertoken", "");//token（唯一）
		httpPacketsObject.setUsertoken(token);
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");	
		httpPacketsObject.setDistrictid(AAF017_value);
		//bodyData为密文
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("AAF017", AAF017_value);
		input.put("AAC002", AAC002_value);
		input.put("AAC003", AAC003_value);
		input.put("AAE001", AAE001rc_value);
		// The insurance type in this query is always Constant.INSURANCE_JMYB; the later order uses
		// the AAE140 that the server returns.
		input.put("AAE140", Constant.INSURANCE_JMYB);	
		try {
			JSONObject jsonObject = HttpRequestService.sendHttpRequest(this,httpPacketsObject, input);
			if (jsonObject == null) {
				pop();
			} else {
				JSONObject pspenv = jsonObject.getJSONObject("pspenv");
				if (pspenv != null) {
					//获得访问接口返回内容
					JSONObject jsonObject1 = pspenv.getJSONObject("psppilot");// 信息1
					JSONObject jsonObject2 = pspenv.getJSONObject("pspbody");// 信息2
					// 把解密后的statuscode与statusmessage分开
					String statuscode = jsonObject1.get("statuscode") == null ? ""
							: jsonObject1.get("statuscode").toString();
					// 明文
					HashMap<String, Object> returnData = HttpRequestService.decryptBodyDataForJmybPayChannelQuery(this,jsonObject1, jsonObject2);
					// "900000" is the success status in all three requests.
					if ("900000".equals(statuscode)) {
						// An empty map leaves every field null and the grid without an adapter,
						// but the progress indicator is still dismissed.
						if (returnData.size() > 0) {
							AAE140_value = (String) returnData.get("AAE140");
							AAE175_value = (String) returnData.get("AAE175");
							AAC001_value = (String) returnData.get("AAC001");
							AAB301_value = (String) returnData.get("AAB301");
							AAE001_value = (String) returnData.get("AAE001");
							AAA041_value = (String) returnData.get("AAA041");
							payTypeDataList = (ArrayList<HashMap<String, Object>>) returnData.get("payTypeList");
							
							//塞到页面相应组件
							textView_payMoney.setText(AAA041_value+"元");
							textView_insurance.setText(AAE175_value);
							year_value = AAE001_value+"年";
							textView_year.setText(year_value);
							//塞缴费方式gridView
							payType_list = new ArrayList<Map<String, Object>>();   
							String[] from = {"itemUnSelectedImage"};
							int[] to = {R.id.paytype_item_image};
							//获得gridView中没有被选中的缴费图片显示
							for (int i = 0; i < payTypeDataList.size(); i++) {
							    HashMap<String, Object> payTypeHashMap = payTypeDataList.get(i);
							    String paymenttypecode = (String)payTypeHashMap.get("paymenttypecode");
							    if(paymenttypecode.equals(Constant.PAYTYPECODE_UNIONPAY)){
								    payTypeHashMap.put("itemUnSelectedImage",R.drawable.unionpay1);
								    payTypeHashMap.put("itemSelectedImage",R.drawable.unionpay2);
							    }else if(paymenttypecode.equals(Constant.PAYTYPECODE_CBCPAY)){
								    payTypeHashMap.put("itemUnSelectedImage",R.drawable.unionpay2);
								    payTypeHashMap.put("itemSelectedImage",R.drawable.unionpay1);
							    }
							    // The same map object is added, so the image ids written here are
							    // visible through payTypeDataList as well.
							    payType_list.add(payTypeHashMap);
							}
							ImageAdapter imageAdapter = new ImageAdapter(this, payType_list, R.layout.activity_xnb_paytype_item, from, to);
							payType_gridView.setAdapter(imageAdapter);
							payType_gridView.setOnItemClickListener(new PayTypeOnItemClickListener());
						}
						dismissProgressIndicator(TAG);
					} else {
						dismissProgressIndicator(TAG);
						// Shows the server's message before the page is closed.
						Toast.makeText(this, jsonObject1.optString("statusmessage") == null ? "" : jsonObject1.optString("statusmessage"),Toast.LENGTH_LONG).show();
						JmybPayCommit.this.pop();
					}
				}
			}
			
		} catch (Exception e) {
			// Reached by network errors and also by missing JSON keys or bad casts in the
			// response; each of these closes the page.
			e.printStackTrace();
			String message = "网络异常，请稍后重试！";
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			JmybPayCommit.this.pop();
		}
	}
	//调用create order接口
	private void sentDataRequest2() {
		// Order creation. The outcome goes to the handler as a Message, and buildOrderSuccess or
		// the error branch then runs from handleMessage. A null response closes the page without a
		// message.
		SharedPreferences sp = getSharedPreferences("lock", MODE_PRIVATE);
		String userId = sp.getString("userid", "");// 拼报文
		httpPacketsObject2.setUserid(userId);
		httpPacketsObject2.setServiceid("8007020003");
		httpPacketsObject2.setEncryptkeymode("2");
		httpPacketsObject2.setBodyencryptedflag("1");
		httpPacketsObject2.setHeaderencryptedflag("1");
		httpPacketsObject2.setSrcsysauthtype("1");
		httpPacketsObject2.setSrcsystoken("1233333321");
		httpPacketsObject2.setUserauthtype("1");
		String secretkeyid = sp.getString("secretkeyid", "");// secretKey（唯一）
		httpPacketsObject2.setSecretkeyid(secretkeyid);
		String token = sp.getString("usertoken", "");// token（唯一）
		httpPacketsObject2.setUsertoken(token);
		httpPacketsObject2.setBatchno("x");
		httpPacketsObject2.setSrcmsgid("x");
		httpPacketsObject2.setDesmsgid("x");
		httpPacketsObject2.setDistrictid(AAF017_value);
		// bodyData为密文
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("AAE140", AAE140_value);
		input.put("AAC001", AAC001_value);
		input.put("AAC002", AAC002_value);
		input.put("AAC003", AAC003_value);
		input.put("AAB301", AAB301_value);
		input.put("AAF017", AAF017_value);
		input.put("AAE001", AAE001_value);
		input.put("AAA041", AAA041_value);
		input.put("paymenttypeid", payType_id);
		// Created before the try so the catch block can send the same message with an error code.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = HttpRequestService.sendHttpRequest(this,
					httpPacketsObject2, input);
			if (jsonObject == null) {
				JmybPayCommit.this.pop();
			} else {
				JSONObject pspenv = jsonObject.getJSONObject("pspenv");
				if (pspenv != null) {
					// 获得访问接口返回内容
					JSONObject jsonObject1 = pspenv.getJSONObject("psppilot");// 信息1
					JSONObject jsonObject2 = pspenv.getJSONObject("pspbody");// 信息2
					// 把解密后的statuscode与statusmessage分开
					String statuscode = jsonObject1.get("statuscode") == null ? ""
							: jsonObject1.get("statuscode").toString();
					String statusmessage = jsonObject1.get("statusmessage") == null ? ""
								: jsonObject1.get("statusmessage").toString();
					// 明文
					ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyDataForXnbBuildOrder(this,jsonObject1, jsonObject2);
					if ("900000".equals(statuscode)) {
							// The decrypted order list travels through the Bundle as a
							// Serializable and is cast back in handleMessage.
							bundle.putSerializable("returnData", returnData);
							msg.what = WHAT_BUILDORDER_SUCCESS;
					} else {
						bundle.putString("statusmessage", statusmessage);
						msg.what = WHAT_BUILDORDER_ERROR ;
					}
					msg.setData(bundle);
					//发送消息给handler处理
					handler.sendMessage(msg);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			String message = "网络异常，请稍后重试！";
			bundle.putString("statusmessage", message);
			msg.what = WHAT_BUILDORDER_ERROR; //此时一定发生错误
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Reports the final payment status together with the two order ids. paymentstatus keeps its
	 * default failure value unless buildOrderSuccess or onActivityResult has changed it. Only the
	 * pilot status is examined; the body is fetched but not decrypted. A null response sends no
	 * message.
	 */
	private void sentDataRequest3(){
		SharedPreferences sp = getSharedPreferences("lock",MODE_PRIVATE);
		String userId = sp.getString("userid", "");//拼报文
		httpPacketsObject3.setUserid(userId);
		httpPacketsObject3.setServiceid("8007010006");	
		httpPacketsObject3.setEncryptkeymode("2");
		httpPacketsObject3.setBodyencryptedflag("1");
		httpPacketsObject3.setHeaderencryptedflag("1");
		httpPacketsObject3.setSrcsysauthtype("1");
		httpPacketsObject3.setSrcsystoken("1233333321");
		httpPacketsObject3.setUserauthtype("1");
		String secretkeyid = sp.getString("secretkeyid","");//secretKey（唯一）
		httpPacketsObject3.setSecretkeyid(secretkeyid);
		String token = sp.getString("usertoken", "");//token（唯一）
		httpPacketsObject3.setUsertoken(token);
		httpPacketsObject3.setBatchno("x");
		httpPacketsObject3.setSrcmsgid("x");
		httpPacketsObject3.setDesmsgid("x");	
		httpPacketsObject3.setDistrictid(AAF017_value);
		//bodyData为密文
		HashMap<String, String> input = new HashMap<String, String>();
	    input.put("busiorderid", busiorderid);
	    input.put("financeorderid", financeorderid);
	    input.put("paymentstatus", paymentstatus);
	    Message msg = new Message();
	    Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = HttpRequestService.sendHttpRequest(this,httpPacketsObject3, input);
			if (jsonObject != null) {
				JSONObject pspenv = jsonObject.getJSONObject("pspenv");
				if (pspenv != null) {
					//获得访问接口返回内容
					JSONObject jsonObject1 = pspenv.getJSONObject("psppilot");// 信息1
					pspenv.getJSONObject("pspbody");// 信息2
					// 把解密后的statuscode与statusmessage分开
					String statuscode = jsonObject1.get("statuscode") == null ? ""
							: jsonObject1.get("statuscode").toString();
					String statusmessage = jsonObject1.get("statusmessage") == null ? ""
								: jsonObject1.get("statusmessage").toString();
					if ("900000".equals(statuscode)) {
						bundle.putSerializable("statusmessage", statusmessage);
						msg.what = WHAT_SYNC_ORDERSTATUS_SUCCESS;
					} else {
						bundle.putString("statusmessage", statusmessage);
						msg.what = WHAT_SYNC_ORDERSTATUS_ERROR ;
					}
					msg.setData(bundle);
					//发送消息给handler处理
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			String message = "网络异常，请稍后重试！";
			bundle.putString("errormessage", message);
			msg.what = WHAT_SYNC_ORDERSTATUS_ERROR; //此时一定发生错误
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	//状态码变量  
	private final int WHAT_BUILDORDER_SUCCESS = 1;
	/**
	 * Positive codes mean success and negative codes mean failure. handleMessage switches on these
	 * values, so they must stay distinct.
	 */
	private final int WHAT_BUILDORDER_ERROR  = -1;
	private final int WHAT_SYNC_ORDERSTATUS_SUCCESS  = 2;
	private final int WHAT_SYNC_ORDERSTATUS_ERROR = -2;
	/**
	 * The handler is created while the activity is constructed, so it is bound to that thread's
	 * Looper, and the messages sent by the request methods are handled on that thread.
	 */
	@SuppressLint("HandlerLeak") // 忽略HandlerLeak异常检查
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) 
			{
				// Only an order that the server accepted reaches buildOrderSuccess.
				case WHAT_BUILDORDER_SUCCESS:
					ArrayList<HashMap<String, Object>> orderReturn = (ArrayList<HashMap<String, Object>>) msg.getData().getSerializable("returnData");
					buildOrderSuccess(orderReturn);
					break;
				// Closes the page after the toast, so a failed order creation never re-enables the
				// pay button.
				case WHAT_BUILDORDER_ERROR:
					String statusmessage = msg.getData().getString("statusmessage");
					Toast.makeText(JmybPayCommit.this,statusmessage,Toast.LENGTH_LONG).show();
					JmybPayCommit.this.pop();
					break;
				// Both sync outcomes run the same steps: three pop calls, then
				// SocialSecurityPayMain is launched with listType 1004. The user lands there
				// whatever the sync result was.
				case WHAT_SYNC_ORDERSTATUS_SUCCESS:
					JmybPayCommit.this.pop();
					JmybPayCommit.this.pop();
					JmybPayCommit.this.pop();
					Bundle bundle1 = new Bundle();
			   		bundle1.putInt("listType", 1004);
			   		bundle1.putString("listTitle", "社保缴费");
			   		SimpleActivityLaunchManager.getInstance().lanunch(SocialSecurityPayMain.class,bundle1);
					break;
				case WHAT_SYNC_ORDERSTATUS_ERROR:
					JmybPayCommit.this.pop();
					JmybPayCommit.this.pop();
					JmybPayCommit.this.pop();
					Bundle bundle2 = new Bundle();
			   		bundle2.putInt("listType", 1004);
			   		bundle2.putString("listTitle", "社保缴费");
			   		SimpleActivityLaunchManager.getInstance().lanunch(SocialSecurityPayMain.class,bundle2);
					break;
			}
		}
	};

	@Override
	protected void onClickEvent(View paramView) {
		
		super.onClickEvent(paramView);
		switch (paramView.getId()) {
		case R.id.btn_goto_pay: // 缴费按钮
			//勾选缴费项目数据校验
			if(payType_name== null || payType_name.equals("")){
				check_error_msg = "请选择缴费方式！";
				showCheckErrorDialog(check_error_msg);
		        return;
			}
			// Any channel other than UnionPay passes validation but starts nothing.
			if (payType_code.equals(Constant.PAYTYPECODE_UNIONPAY)){//选择银联
				// Disabled so a second tap cannot create a second order; it is re-enabled only
				// when the plugin fails to start.
				this.btn_goto_pay.setEnabled(false);
				// The amount string must parse as a float. For example, "0" gives the processing
				// text and "0.01" gives the opening-payment text.
				if(Float.parseFloat(this.AAA041_value) > 0){
					maskingText = "正在打开支付界面,请耐心等待一下下！";
				}else{
					maskingText = "正在处理中,请耐心等待一下下！";
				}			
				
				// 等根布局完成测量后再添加遮罩
				Handler mHandler = new Handler();
				// Waits 500 ms, then checks again every 100 ms until the root view has a width,
				// because MaskingFragment copies the root view's size.
				mHandler.postDelayed(new Runnable() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						if(rootView.getWidth() > 0){
						    maskingFragment = new MaskingFragment();
							getFragmentManager().beginTransaction().add(R.id.root,maskingFragment).commit();
						}else{
							mHandler.postDelayed(this, 100);
						}
					}
				}, 500);					
				// Order creation is scheduled separately from the mask, so the mask may appear
				// before or after the order response.
				startDelayLanuch(1000, "buildOrder");
			}
			break;
		}
	}
	
	/**
	 * 功能说明：创建订单成功后，按下一步指南启动支付插件或同步订单状态
	 * @param orderReturn
	 */
	private void buildOrderSuccess(ArrayList<HashMap<String, Object>> orderReturn){
		//获取下一步指南
		HashMap<String, Object> orderHashMap = orderReturn.get(0);
		// Only the first entry of the returned list is read.
		String nextstepguide = (String)orderHashMap.get("nextstepguide");//下一步指南
		HashMap<String, Object> featureHashMap = (HashMap<String, Object>) orderHashMap.get("feature");
		busiorderid = (String)featureHashMap.get("busiorderid");//业务平台订单号
		financeorderid = (String)featureHashMap.get("financeorderid");//TN号
		// Guide 00 starts the payment plugin, and its result comes back through onActivityResult.
		// Guide 99 marks the payment as successful without the plugin. Any other value does
		// nothing.
		if(nextstepguide.equals(Constant.NEXTSTEPGUIDE_00)){
			String tn = financeorderid;//TN号
			/*************************************************
			 * 通过银联工具类启动支付插件，启动方式为00
			 ************************************************/
			try {
			    startUnionPayPlugin(this, tn, Constant.start_mode_00);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	// The mask is removed only if MaskingFragment has flagged itself as shown, since
		    	// hideTheAssert removes maskingFragment.
		    	if (showAssert) {
		    		hideTheAssert();
		    	}
		    	this.btn_goto_pay.setEnabled(true);
		    	Toast.makeText(this, "支付插件启动失败，请稍后重试！", Toast.LENGTH_LONG).show();
		    }
		}else if(nextstepguide.equals(Constant.NEXTSTEPGUIDE_99)){
	    	String msg = "支付成功！";
	    	//开启定时线程，延时进行订单信息同步
			paymentstatus=Constant.PAY_STATUS_3;
			startDelayLanuch(1000, "syncOrderStatus");			
	    	//显示支付结果  
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	    	builder.setTitle("支付结果");  
	    	builder.setMessage(msg);  
	    	builder.setInverseBackgroundForced(true);  
	    	// Closes the dialog only; leaving the page happens when the sync result reaches the
	    	// handler.
	    	builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				} 
			});
	    	AlertDialog alert = builder.create();  
	    	alert.show();
		}
	}
	
	
	 /*
     * onActivityResult 获得支付结果
     */
    @Override    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no result data, no status sync is scheduled and the page stays as it is.
        if (data == null) {
            return;
        }
		//存储最终支付结果
    	String msg = "";
    	
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String pay_result = data.getExtras().getString("pay_result");

        // Maps the plugin's result string to the status that sentDataRequest3 reports.
        if(pay_result.equals("success")){
        	paymentstatus=Constant.PAY_STATUS_3;
        }else if(pay_result.equals("fail")){
        	paymentstatus=Constant.PAY_STATUS_4;
        }else if(pay_result.equals("cancel")){
        	paymentstatus=Constant.PAY_STATUS_5;
        }
        
        // A success that carries signed data is checked with verify; a bad signature turns the
        // status back to PAY_STATUS_4. If the JSON cannot be parsed, msg stays empty and the
        // status stays PAY_STATUS_3.
        if(pay_result.equalsIgnoreCase("success")){
            //对结果数据验签
            if(data.hasExtra("result_data")){
                String result = data.getExtras().getString("result_data");
                try {
                    JSONObject resultJson=new JSONObject(result);
                    String sign=resultJson.getString("sign");
                    String dataOrg=resultJson.getString("data");
                    boolean ret = verify(dataOrg, sign, Constant.start_mode_00);
                    if(ret){
                        msg = "支付成功！";
                    }
                    else{
                        paymentstatus=Constant.PAY_STATUS_4;
                        msg = "支付失败！";
                    }
                } catch (JSONException e) {
                }
                         
            }else{
                //未收到签名信息  
            	msg = "支付成功！";
            }
        }else if(pay_result.equalsIgnoreCase("fail")){
            msg = "支付失败！";
        }else if(pay_result.equalsIgnoreCase("cancel")){
            msg = "您取消了本次支付！";
        }
		//开启定时线程，延时进行订单信息同步
		startDelayLanuch(1000, "syncOrderStatus");
		
        
    	//显示支付结果
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);  
    	// The dialog appears while the sync is still pending; the handler leaves the page once the
    	// sync replies.
    	builder.setTitle("支付结果");  
    	builder.setMessage(msg);  
    	builder.setInverseBackgroundForced(true);  
    	builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			} 
		});
    	AlertDialog alert = builder.create();  
    	alert.show();

    }
    
    /**
     * 功能描述：弹出校验错误提示框
     * @param msg 提示语
     */
    public void showCheckErrorDialog(String msg) {
    	// getParent() returns the activity that embeds this one, and the dialog is built on that
    	// activity's context.
    	AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent()); 
    	builer.setTitle("提示信息"); 
    	builer.setMessage(msg); 
    	// The empty listener still closes the dialog, because dialog buttons close it by default.
    	builer.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
    		@Override
    		public void onClick(DialogInterface dialog, int which) { 
    		}
    		 
    	}); 
    	builer.create().show();
    }
	
	
    /**
     * 自定义Adapter,实现gridview显示图片.
     */
    public class ImageAdapter extends BaseAdapter{
    	/**
    	 * Used only to create the ImageViews.
    	 */
    	private Context mContext;
    	List<? extends Map<String, ?>> mData;
    	
    	public ImageAdapter(Context context, List<? extends Map<String, ?>> data,
    			int resource, String[] from, int[] to) {
    		mContext = context;
    		mData = data;
    	}
    	@Override
    	public int getCount() {
    		return mData.size();
    	}
    	@Override
    	public Object getItem(int position) {
    		return mData.get(position);
    	}
    	@Override
    	public long getItemId(int position) {
    		// The row position is used as the id.
    		return position;
    	}
    	@Override
    	// 创建一个ImageView
    	public View getView(int position, View convertView, ViewGroup parent) {
    		// A fresh ImageView is built on every call and convertView is ignored. When the grid
    		// rebuilds a view, it shows the unselected image again, even for the chosen channel.
    		ImageView imageView = new ImageView(mContext);
    		for(int i = 0;i < mData.size(); i++) {
    			if(i == position) {
    				int itemUnSelectedImageId = (Integer)((HashMap<String, Object>)mData.get(i)).get("itemUnSelectedImage");
    				imageView.setImageResource(itemUnSelectedImageId);
    				imageView.setAdjustViewBounds(true);
    			}
    		}
	 		return imageView;
    	}
    }
    
    /**
     * 点击选择缴费方式
     */
    private class PayTypeOnItemClickListener implements
	AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,int position, long arg3) {
			
			int itemSelectedImageId; 
			int itemUnSelectedImageId;
			
			// The adapter returns the shared map from payType_list, so the keys written by
			// sentDataRequest are present here.
			HashMap<String, Object> item = (HashMap<String, Object>) adapterView.getItemAtPosition(position);
			payType_id = (String)item.get("paymenttypeid");//记录按钮被选中的元素的id
			payType_code = (String)item.get("paymenttypecode");
			payType_name = (String)item.get("paymenttypename");
			payType_tips = (String)item.get("paymenttypetips");
			itemSelectedImageId = (Integer)item.get("itemSelectedImage");
			// The clicked view is the ImageView built by getView, which makes this cast hold.
			ImageView selectedImageView = (ImageView)view;			
			selectedImageView.setImageResource(itemSelectedImageId);
			
			textView_show.setText(payType_tips);
			textView_show.setVisibility(View.VISIBLE);
			//设置其余按钮显示未选中图片
	        for (int i = 0; i < payType_list.size(); i++) {
	        	HashMap<String, Object> payTypeMap = payTypeDataList.get(i);
				String paymenttypecode = (String)payTypeMap.get("paymenttypecode");
	        	// Every entry whose code differs from the clicked one has its visible child at the
	        	// same index reset to the unselected image.
	        	if(!payType_code.equals(paymenttypecode)) {
	        	    item = (HashMap<String, Object>) adapterView.getItemAtPosition(i);					
			        itemUnSelectedImageId = (Integer)item.get("itemUnSelectedImage");
			        ImageView unSelectedImageView = (ImageView)adapterView.getChildAt(i);
			        unSelectedImageView.setImageResource(itemUnSelectedImageId);
		        }                
	        }
		}
	}  
    /**
     * 自定义遮罩Fragment
     */
    // static, as the platform's FragmentManager requires of every fragment it adds; it reaches its
    // JmybPayCommit through getActivity().
    @SuppressLint("ValidFragment")
	public static class MaskingFragment extends Fragment {

		/**
		 * Builds the overlay: loads the font from assets, shows maskingText, and sizes the overlay
		 * to the host's root view.
		 */
		@TargetApi(11)
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			// 加载遮罩布局
			View view = inflater.inflate(
					R.layout.lv_xnb_pay_commit_masking, null);
			TextView description = (TextView) view.findViewById(R.id.description);
			// The fragment must be added to a JmybPayCommit, because it reads that activity's
			// fields directly.
			final JmybPayCommit page = (JmybPayCommit) getActivity();
			Typeface type = Typeface.createFromAsset(page.getAssets(),
					"font/fzjljt.TTF");// 生成字体
			description.setTypeface(type);// 设定提示信息字体
			description.setText(page.maskingText);

			// 设置与根布局同样大小的布局参数
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					page.rootView.getWidth(), page.rootView.getHeight());
			// Copies the root view's measured size, which is why onClickEvent waits until that
			// width is above zero before adding the mask.
			view.setLayoutParams(params);

			// 给遮罩layer添加一个点击监听，点击后会隐藏该layer
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap on the mask removes it, but the pay button stays disabled.
					page.hideTheAssert();
				}
			});

			// 设定layer已显示的标志
			page.showAssert = true;
			return view;
		}

	}
    /**
     * 功能描述：隐藏遮罩层
     */
    private void hideTheAssert() {
		// Requires maskingFragment to have been created by onClickEvent; showAssert is cleared
		// after the remove is committed.
		getFragmentManager().beginTransaction().remove(maskingFragment)
				.commit();
		showAssert = false;
	}


	
}
