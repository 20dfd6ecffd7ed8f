/*
 * Drives a contribution payment flow: it loads the payable year, contribution levels and payment
 * channels from the server, lets the user pick a level and a channel, builds an order, starts the
 * payment plugin and then reports the payment status back. Each of the three server calls is
 * scheduled by tag through startDelayLanuch and dispatched in delayRunAction, and each has its own
 * HttpPacketsObject with the same header setup. The first call fills the views directly, while the
 * order and status calls report through the handler field. Fields set by one step feed the next:
 * the query fills the returned values, the spinner and grid clicks fill the level and channel,
 * buildOrderSuccess stores the two order ids, and onActivityResult or the no-plugin branch sets
 * paymentstatus before the status sync.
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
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
 * 为城乡居民缴纳养老保险费
 */
public class XnbPayCommit extends UnionPayBaseActivity{

	/**
	 * Message key registered with addMessage in onCreate.
	 */
	public static String MESSAGE_XNBPAYCOMMIT = "MESSAGE_XNBPAYCOMMIT";

	/**
	 * One packet object per request: this one for the channel query, httpPacketsObject2 for order
	 * building and httpPacketsObject3 for the status sync; each is filled again on every send.
	 */
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	private HttpPacketsObject httpPacketsObject2 = new HttpPacketsObject();
	private HttpPacketsObject httpPacketsObject3 = new HttpPacketsObject();
    private Spinner payLevel_spinner;//缴费档次选择框
    private GridView payType_gridView;//支付渠道选择框
    private TextView textView_insurance,textView_payMoney,textView_year,textView_show;
    private Button btn_goto_pay;
    /**
     * Values returned by the channel query, except AAF017, AAC002 and AAC003, which come from the
     * launching bundle; sentDataRequest2 sends them back when it builds the order.
     */
    private String
        year_value,
        AAE140_value,AAE175_value,AAC001_value,AAE010_value,AAB301_value,AAE001_value,AAC066_value,
        AAF017_value,AAC002_value,AAC003_value;
    /**
     * Selection state: the level fields are set by the spinner listener and onClickEvent, the
     * payType fields by PayTypeOnItemClickListener; onClickEvent checks payLevel_name and
     * payType_name before any order is built.
     */
    private String payLevel_name,payLevel_code,payMoney_value,payLevel_money,payType_code,payType_id,payType_name,payType_tips;
    /**
     * Replaced by the lists from the query reply; each level map is looked up by its AAA044
     * display name to read AAA041 and AAZ289.
     */
    ArrayList<HashMap<String, Object>> payLevelDataList = new ArrayList<HashMap<String, Object>>();
    ArrayList<HashMap<String, Object>> payTypeDataList = new ArrayList<HashMap<String, Object>>();
    /**
     * Holds the same map objects as payTypeDataList, each extended with two image resource ids, in
     * the order the grid shows them.
     */
    private List<Map<String, Object>> payType_list;//图片列表
    private String check_error_msg;//页面提交时校验错误内容
    /**
     * Set by buildOrderSuccess and sent back by sentDataRequest3; financeorderid is also the
     * transaction number handed to the payment plugin.
     */
    private String busiorderid,financeorderid;//订单生成后，返回的两个订单流水号

    /**
     * Starts as PAY_STATUS_4 and keeps that value if the plugin result is none of success, fail or
     * cancel.
     */
    private String paymentstatus = Constant.PAY_STATUS_4;//交易状态
	private Fragment maskingFragment;//遮罩Fragment
	private View rootView;//根视图
	/**
	 * Set true in MaskingFragment.onCreateView and false in hideTheAssert, so buildOrderSuccess
	 * removes the mask only while it is showing.
	 */
	private boolean showAssert = false;//遮罩Fragment显示标识
	/**
	 * Chosen in onClickEvent before the mask is added; MaskingFragment reads it when it builds its
	 * view.
	 */
	private String maskingText = "";//维持界面文字

    // Handler消息类型
    private final int WHAT_BUILDORDER_SUCCESS = 1;
    /**
     * Positive values mark success and negative ones errors; handleMessage switches on them.
     */
    private final int WHAT_BUILDORDER_ERROR = -1;
    private final int WHAT_SYNC_ORDERSTATUS_SUCCESS = 2;
    private final int WHAT_SYNC_ORDERSTATUS_ERROR = -2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xnb_pay_commit);
		createTitle("城乡居民养老保险缴费");

        // The launch intent must carry "parameterBundle"; without it bundle is null and getString
        // throws. The "aab034" value becomes the district id used in every request header and
        // body.
        Bundle bundle = this.getIntent().getBundleExtra("parameterBundle");
        AAF017_value = bundle.getString("aab034");
        AAC002_value = bundle.getString("aac002");
        AAC003_value = bundle.getString("aac003");

        // 允许在主线程中发起http请求
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // permitAll lifts StrictMode's network-on-main-thread check for this thread, because the
        // request methods call sendHttpRequest and wait for its JSONObject before updating views.
        StrictMode.setThreadPolicy(policy);

		// The indicator stays up until sentDataRequest dismisses it after a status code arrives.
		showProgressIndicator(TAG, "数据加载中...");
		// The tag passed here must match one of the strings tested in delayRunAction.
		startDelayLanuch(1000, "getPayChannelData");//启动http请求（缴费渠道查询）

		initView();
		
		addMessage(MESSAGE_XNBPAYCOMMIT);
	}

	/**
	 * 初始化视图
	 */
	private void initView(){
		textView_show = (TextView) findViewById(R.id.textView_show);
		// Stays hidden until a channel is clicked and its tips are shown.
		textView_show.setVisibility(View.INVISIBLE);
		payLevel_spinner = (Spinner) findViewById(R.id.payLevel_spinner);
		textView_payMoney = (TextView) findViewById(R.id.textView_payMoney);
		textView_insurance = (TextView) findViewById(R.id.textView_insurance);
		textView_year = (TextView) findViewById(R.id.textView_year);
        payType_gridView = (GridView) findViewById(R.id.payType_gridView);
        // A transparent selector hides the grid's default highlight; selection is shown by
        // swapping each item's image instead.
        payType_gridView.setSelector(new ColorDrawable(0));
		btn_goto_pay = (Button) findViewById(R.id.btn_goto_pay);
        btn_goto_pay.setOnClickListener(onClickListener);

		//设置遮罩相关
		rootView = findViewById(R.id.root);
	}

    @Override
    protected void delayRunAction(String tag) {
        // Each tag maps to one request method; an unknown tag does nothing.
        if (tag.equals("getPayChannelData")) {//数据请求（缴费信息查询）
            sentDataRequest();

        } else if (tag.equals("buildOrder")) {//数据请求（订单生成）
            sentDataRequest2();

        } else if (tag.equals("syncOrderStatus")) {//数据请求（修正订单状态）
            sentDataRequest3();
        }
    }

    /**
	 * 由服务端获取缴纳城乡居民养老保险费的缴费信息（缴费档次与支付渠道）
	 * 请求步骤：1.组装报文 2.发送请求 3.解析返回数据
	 */
	private void sentDataRequest() {
		// 获取程序锁屏相关信息
		SharedPreferences read = getSharedPreferences("lock", 0);

        // Missing preferences fall back to empty strings, which are sent as they are.
        String userId = read.getString("userid", "");

		// 设置userid
		httpPacketsObject.setUserid(userId);

		// 设置服务编号
		httpPacketsObject.setServiceid("8007010002");

		// Fixed header settings, identical in all three request methods; only the service id and
		// the body differ between them.
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("1233333321");
		httpPacketsObject.setUserauthtype("1");
        // 密钥ID
        String secretkeyid = read.getString("secretkeyid", "");
        httpPacketsObject.setSecretkeyid(secretkeyid);
		// 用户token
		String token = read.getString("usertoken", "");
		httpPacketsObject.setUsertoken(token);
        // 批次号
		httpPacketsObject.setBatchno("x");

        //消息流水号
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
        //设置区域编号
		httpPacketsObject.setDistrictid(AAF017_value);

		// 设置用户输入内容
		HashMap<String, String> input = new HashMap<String, String>();
		// The query body carries only the three values from the launching bundle.
		input.put("AAF017",AAF017_value);
		input.put("AAC002",AAC002_value);
		input.put("AAC003", AAC003_value);

		// 与服务器交互，获取相应内容
		try {
			// Returns the parsed reply; a null reply or any exception below ends the screen
			// through pop().
			JSONObject json = HttpRequestService.sendHttpRequest(this,httpPacketsObject, input);// 向服务器发送报文，与其交互信息

            // A null reply goes straight to pop() with no message shown.
            if (json == null) {//服务端未返回json值
				pop();
			} else {
				// 获取pspenv
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson != null) {
					// 获取后台返回的消息头与消息体
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					// psppilot carries the status and pspbody the encrypted body; getJSONObject
					// throws JSONException if either is missing, which the catch below handles.
					JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
					// 获取返回状态码
                    String statuscode;
					// The status is kept as text so it can be compared with "900000" through
					// equals, without a number parse.
					if (pilotJson.get("statuscode") == null) {
						statuscode = "";
					} else {
						statuscode = pilotJson.get("statuscode").toString();
					}

					// 消息体解密解析
					HashMap<String, Object> returnData = HttpRequestService.decryptBodyDataForXnbPayChannelQuery(this, pilotJson, bodyJsonObject);

					// "900000" is the only status this class treats as success, here and in the
					// order and sync requests.
					if ("900000".equals(statuscode)) {// 返回信息通过验证
						// An empty decrypted map leaves the spinner and grid unbound, though the
						// indicator is still dismissed.
						if(returnData.size()>0){

                            AAE140_value = (String) returnData.get("AAE140");
                            AAE175_value = (String) returnData.get("AAE175");
                            AAC001_value = (String) returnData.get("AAC001");
                            AAE010_value = (String) returnData.get("AAE010");
                            AAB301_value = (String) returnData.get("AAB301");
                            AAE001_value = (String) returnData.get("AAE001");
                            AAC066_value = (String) returnData.get("AAC066");

                            // These casts expect the decrypted map to hold ArrayLists under these
                            // keys; any other type throws ClassCastException, which the catch
                            // reports as a network error.
                            payLevelDataList = (ArrayList<HashMap<String, Object>>) returnData.get("payLevelList");
                            payTypeDataList = (ArrayList<HashMap<String, Object>>) returnData.get("payTypeList");
                            //组织缴费档次列表数据源
                            ArrayList<String> payLevelList = new ArrayList<String>();
                            // The placeholder sits at position 0, so spinner position i+1 shows
                            // payLevelDataList entry i; with two levels the spinner has three
                            // rows.
                            payLevelList.add("请选择");
                            for(int i=0;i<payLevelDataList.size();i++){
                                HashMap<String, Object> payLevelHashMap = payLevelDataList.get(i);
                                String _payLevelHashMap_AAA044 = (String) payLevelHashMap.get("AAA044");
                                payLevelList.add(_payLevelHashMap_AAA044);
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.drawable.simple_spinner_item, payLevelList);
                            //设置下拉列表的风格
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            //将adapter 添加到spinner中
                            payLevel_spinner.setAdapter(adapter);
                            //添加事件Spinner事件监听
                            payLevel_spinner.setOnItemSelectedListener(
                                new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(
                                        AdapterView<?> parent, View view,
                                        int position, long id) {
                                    // The chosen text is matched against the AAA044 names; for the
                                    // placeholder "请选择" nothing matches, so payMoney_value stays
                                    // "" and the amount view is cleared. A level whose AAA041 is
                                    // "100" shows "100元".
                                    payLevel_name = payLevel_spinner.getSelectedItem().toString();
                                    payMoney_value = "";
                                    for (int i = 0; i < payLevelDataList.size(); i++) {
                                        HashMap<String, Object> payLevelHashMap = payLevelDataList.get(i);
                                        String _payLevelHashMap_AAA044 = (String) payLevelHashMap.get("AAA044");
                                        if (_payLevelHashMap_AAA044.equals(payLevel_name)) {
                                            payMoney_value = (String) payLevelHashMap.get("AAA041");
                                            payMoney_value = payMoney_value + "元";
                                            // The first match wins here, while onClickEvent keeps
                                            // the last match when names repeat.
                                            break;
                                        }
                                    }
                                    textView_payMoney.setText(payMoney_value);
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                    showToast("Spinner1: unselected");
                                }
                            });

                            textView_insurance.setText(AAE175_value);
                            // The year label is the AAE001 value with 年 appended.
                            year_value = AAE001_value+"年";
                            textView_year.setText(year_value);

                            // from and to are handed to ImageAdapter, which keeps only the context
                            // and the data and builds each view from the map entries itself.
                            payType_list = new ArrayList<Map<String, Object>>();
                            String[] from = {"itemUnSelectedImage"};
                            int[] to = {R.id.paytype_item_image};

                            for(int i=0; i< payTypeDataList.size(); i++){
                                HashMap<String, Object> payTypeHashMap = payTypeDataList.get(i);
                                String paymenttypecode = (String) payTypeHashMap.get("paymenttypecode");

                                //为每个支付渠道绑定对应的界面图片资源
                                if(paymenttypecode.equals(Constant.PAYTYPECODE_UNIONPAY)){
                                    payTypeHashMap.put("itemUnSelectedImage", R.drawable.unionpay1);
                                    payTypeHashMap.put("itemSelectedImage", R.drawable.unionpay2);
                                }else if(paymenttypecode.equals(Constant.PAYTYPECODE_CBCPAY)){
                                    payTypeHashMap.put("itemUnSelectedImage", R.drawable.unionpay2);
                                    payTypeHashMap.put("itemSelectedImage", R.drawable.unionpay1);
                                }
                                // The same map object goes into payType_list, so payTypeDataList
                                // and payType_list share entries and order.
                                payType_list.add(payTypeHashMap);
                            }
                            //绑定grideView
                            payType_gridView.setAdapter(new ImageAdapter(XnbPayCommit.this, payType_list, R.layout.activity_xnb_paytype_item, from, to));
                            // A click records the channel and swaps the item images.
                            payType_gridView.setOnItemClickListener(new PayTypeOnItemClickListener());
                        }
                        dismissProgressIndicator(TAG);

                    } else {//返回信息验证未通过
                        dismissProgressIndicator(TAG);
                        // A rejected query shows the server's statusmessage and closes the screen.
                        String message = pilotJson.optString("statusmessage") == null ? "" : pilotJson.optString("statusmessage");
                        Toast.makeText(XnbPayCommit.this, message, Toast.LENGTH_LONG).show();
                        pop();
                    }
				}
			}
		} catch (Exception e) {
			// Any failure in sending, parsing or casting lands here and is reported as a network
			// error.
			e.printStackTrace();
			String message = "网络异常，请稍后重试！";
            Toast.makeText(XnbPayCommit.this, message, Toast.LENGTH_LONG).show();
			pop();
		}
	}

    /**
     * 向服务端提交缴纳城乡居民养老保险费的订单生成请求
     * 请求步骤：1.组装报文 2.发送请求 3.通过Handler传递结果
     */
    private void sentDataRequest2() {
        // Built like sentDataRequest but with its own packet object and service id; it reports
        // through handler instead of touching views.
        SharedPreferences read = getSharedPreferences("lock", 0);
        String userId = read.getString("userid", "");
        httpPacketsObject2.setUserid(userId);
        httpPacketsObject2.setServiceid("8007010004");
        httpPacketsObject2.setEncryptkeymode("2");
        httpPacketsObject2.setBodyencryptedflag("1");
        httpPacketsObject2.setHeaderencryptedflag("1");
        httpPacketsObject2.setSrcsysauthtype("1");
        httpPacketsObject2.setSrcsystoken("1233333321");
        httpPacketsObject2.setUserauthtype("1");

        String secretkeyid = read.getString("secretkeyid", "");
        httpPacketsObject2.setSecretkeyid(secretkeyid);

        String token = read.getString("usertoken", "");
        httpPacketsObject2.setUsertoken(token);

        httpPacketsObject2.setBatchno("x");
        httpPacketsObject2.setSrcmsgid("x");
        httpPacketsObject2.setDesmsgid("x");
        httpPacketsObject2.setDistrictid(AAF017_value);

        HashMap<String, String> input = new HashMap<String, String>();
        // The body echoes the query results plus the user's choices; payLevel_code and
        // payLevel_money are set in onClickEvent and payType_id in PayTypeOnItemClickListener, so
        // both selections must be made before this runs.
        input.put("AAE140", AAE140_value);
        input.put("AAC001", AAC001_value);
        input.put("AAC002", AAC002_value);
        input.put("AAC003", AAC003_value);
        input.put("AAB301", AAB301_value);
        input.put("AAF017", AAF017_value);
        input.put("AAE001", AAE001_value);
        //缴费档次
        input.put("AAZ289", payLevel_code);
        input.put("AAA044",payLevel_name);
        input.put("AAA041", payLevel_money);

        //支付渠道
        input.put("paymenttypeid", payType_id);

        // The reply path and the catch path fill this one message.
        Message message = new Message();
        Bundle bundle = new Bundle();
        try {
            JSONObject json = HttpRequestService.sendHttpRequest(this,httpPacketsObject2, input);

            if (json == null) {
                // A null reply closes the screen without sending a message to handler.
                pop();
            } else {
                JSONObject packetsJson = json.getJSONObject("pspenv");
                if (packetsJson != null) {
                    JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
                    JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
                    String statuscode,statusmessage;
                    if (pilotJson.get("statuscode") == null) {
                        statuscode = "";
                    } else {
                        statuscode = pilotJson.get("statuscode").toString();
                    }
                    if (pilotJson.get("statusmessage") == null) {
                        statusmessage = "";
                    } else {
                        statusmessage = pilotJson.get("statusmessage").toString();
                    }

                    // Decrypts the body into a list; handleMessage passes it to buildOrderSuccess,
                    // which reads only its first element.
                    ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyDataForXnbBuildOrder(this, pilotJson, bodyJsonObject);
                    //用message传值
                    if ("900000".equals(statuscode)) {
                        // ArrayList is Serializable, which lets the list travel in the Bundle.
                        bundle.putSerializable("returnData", returnData);
                        message.what = WHAT_BUILDORDER_SUCCESS;
                    } else {
                        bundle.putString("statusmessage", statusmessage);
                        message.what = WHAT_BUILDORDER_ERROR;
                    }
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bundle.putString("statusmessage", "网络异常，请稍后重试！");
            // An exception becomes an error message, so handleMessage shows the toast and closes
            // the screen.
            message.what = WHAT_BUILDORDER_ERROR;
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Reports the final paymentstatus for the order named by busiorderid and financeorderid; it
     * runs after buildOrderSuccess has stored both ids and after onActivityResult or the
     * NEXTSTEPGUIDE_99 branch has set paymentstatus.
     */
    private void sentDataRequest3() {
        SharedPreferences read = getSharedPreferences("lock", 0);
        String userId = read.getString("userid", "");
        httpPacketsObject3.setUserid(userId);
        httpPacketsObject3.setServiceid("8007010006");
        httpPacketsObject3.setEncryptkeymode("2");
        httpPacketsObject3.setBodyencryptedflag("1");
        httpPacketsObject3.setHeaderencryptedflag("1");
        httpPacketsObject3.setSrcsysauthtype("1");
        httpPacketsObject3.setSrcsystoken("1233333321");
        httpPacketsObject3.setUserauthtype("1");

        String secretkeyid = read.getString("secretkeyid", "");
        httpPacketsObject3.setSecretkeyid(secretkeyid);

        String token = read.getString("usertoken", "");
        httpPacketsObject3.setUsertoken(token);

        httpPacketsObject3.setBatchno("x");
        httpPacketsObject3.setSrcmsgid("x");
        httpPacketsObject3.setDesmsgid("x");
        httpPacketsObject3.setDistrictid(AAF017_value);

        HashMap<String, String> input = new HashMap<String, String>();
        input.put("busiorderid", busiorderid);
        input.put("financeorderid", financeorderid);
        input.put("paymentstatus", paymentstatus);

        Message message = new Message();
        Bundle bundle = new Bundle();
        try {
            JSONObject json = HttpRequestService.sendHttpRequest(this,httpPacketsObject3, input);

            // A null reply sends no message, so the screen stays in place.
            if (json != null) {
                JSONObject packetsJson = json.getJSONObject("pspenv");
                if (packetsJson != null) {
                    JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
                    // The result is discarded, but getJSONObject still throws JSONException when
                    // pspbody is absent, which sends the error message from the catch.
                    packetsJson.getJSONObject("pspbody");
                    String statuscode,statusmessage;
                    if (pilotJson.get("statuscode") == null) {
                        statuscode = "";
                    } else {
                        statuscode = pilotJson.get("statuscode").toString();
                    }
                    if (pilotJson.get("statusmessage") == null) {
                        statusmessage = "";
                    } else {
                        statusmessage = pilotJson.get("statusmessage").toString();
                    }
                    //用message传值
                    if ("900000".equals(statuscode)) {
                        // handleMessage does not read this bundle for either sync outcome; both
                        // outcomes only close screens and relaunch the list.
                        bundle.putSerializable("statusmessage", statusmessage);
                        message.what = WHAT_SYNC_ORDERSTATUS_SUCCESS;
                    } else {
                        bundle.putString("statusmessage", statusmessage);
                        message.what = WHAT_SYNC_ORDERSTATUS_ERROR;
                    }
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bundle.putString("errormessage", "网络异常，请稍后重试！");
            message.what = WHAT_SYNC_ORDERSTATUS_ERROR;
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

	/**
	 * 不同View点击执行的动作
	 */
	@Override
    protected void onClickEvent(View v) {
        super.onClickEvent(v);
        switch (v.getId()) {
            case R.id.btn_goto_pay://立即缴费
                // The level is checked before the channel, so with neither chosen only the level
                // message appears; the placeholder text counts as no level.
                if(payLevel_name==null || payLevel_name.equals("") || payLevel_name=="请选择"){
                    check_error_msg = "请选择缴费档次！";
                    showCheckErrorDialog(check_error_msg);
                }else if(payType_name==null || payType_name.equals("")){
                    check_error_msg = "请选择缴费方式！";
                    showCheckErrorDialog(check_error_msg);
                }else{
                    // There is no break, so if two levels share a display name the last one's code
                    // and amount are kept.
                    for (int i = 0; i < payLevelDataList.size(); i++) {
                        HashMap<String, Object> payLevelHashMap = payLevelDataList.get(i);
                        String _payLevelHashMap_AAA044 = (String) payLevelHashMap.get("AAA044");
                        if (_payLevelHashMap_AAA044.equals(payLevel_name)) {
                            payLevel_code = (String) payLevelHashMap.get("AAZ289");
                            payLevel_money = (String) payLevelHashMap.get("AAA041");
                        }
                    }
                    // Only the PAYTYPECODE_UNIONPAY channel goes on to build an order; any other
                    // code passes validation without further action.
                    if(payType_code.equals(Constant.PAYTYPECODE_UNIONPAY)){
                        // It is enabled again only in buildOrderSuccess, when the plugin fails to
                        // start.
                        btn_goto_pay.setEnabled(false);//避免用户连击
                        //means need to goto UnionPay
                        if(Float.parseFloat(payLevel_money)>0){
                            maskingText = "正在打开支付界面,请耐心等待一下下！";

                        }else{
                            maskingText = "正在处理中,请耐心等待一下下！";
                        }

                        // After the first 500 ms the runnable retries every 100 ms until rootView
                        // has a width, because MaskingFragment copies rootView's width and height
                        // into its layout params.
                        final Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @SuppressLint("NewApi")
                            @Override
                            public void run() {
                                if(rootView.getWidth()>0){
                                    maskingFragment = new MaskingFragment();
                                    getFragmentManager().beginTransaction().add(R.id.root, maskingFragment).commit();
                                }else{
                                    mHandler.postDelayed(this, 100);
                                }
                            }
                        }, 500);

                        // The order request is scheduled apart from the mask, so it can finish
                        // before or after the mask appears.
                        startDelayLanuch(1000, "buildOrder");
                    }


                }
                break;
            default:
                break;
        }
    }

	/**
	 * 接收请求线程发送到Handler中的消息，并且进行处理
	 */
	@SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 根据消息类型判断下一步执行的处理方式 
			switch (msg.what) {
			case WHAT_BUILDORDER_SUCCESS:
                // The list is the decrypted order reply that sentDataRequest2 put into the bundle.
                ArrayList<HashMap<String, Object>> orderReturn = (ArrayList<HashMap<String, Object>>) msg.getData().getSerializable("returnData");
                buildOrderSuccess(orderReturn);
				break;
			case WHAT_BUILDORDER_ERROR:
                String statusmessage = msg.getData().getString("statusmessage");
                Toast.makeText(XnbPayCommit.this, statusmessage, Toast.LENGTH_LONG).show();
                pop();
                break;
            case WHAT_SYNC_ORDERSTATUS_SUCCESS:
                // Sync success and failure are handled alike: three pop() calls, then
                // SocialSecurityPayMain is launched with listType 1004 and the title set here.
                pop();
                pop();
                pop();
                Bundle bundle = new Bundle();
                bundle.putInt("listType", 1004);
                bundle.putString("listTitle","社保缴费");
                SimpleActivityLaunchManager.getInstance().lanunch(
                        SocialSecurityPayMain.class, bundle);
                break;
            case WHAT_SYNC_ORDERSTATUS_ERROR:
                pop();
                pop();
                pop();
                Bundle bundle2 = new Bundle();
                bundle2.putInt("listType", 1004);
                bundle2.putString("listTitle","社保缴费");
                SimpleActivityLaunchManager.getInstance().lanunch(
                        SocialSecurityPayMain.class, bundle2);
                break;
			default:
				break;
			}
		}
	};

    //订单生成成功后，依据nextstepguide的值进行界面跳转
    private void buildOrderSuccess(ArrayList<HashMap<String, Object>> orderReturn){
        // Only the first order entry is used; an empty list throws IndexOutOfBoundsException, and
        // a missing feature map or nextstepguide throws NullPointerException.
        HashMap<String, Object> orderHashMap = orderReturn.get(0);
        String nextstepguide = (String) orderHashMap.get("nextstepguide");
        HashMap<String, Object> featureHashMap = (HashMap<String, Object>) orderHashMap.get("feature");
        busiorderid = (String) featureHashMap.get("busiorderid");
        financeorderid = (String) featureHashMap.get("financeorderid");
        // NEXTSTEPGUIDE_00 sends the order to the plugin; NEXTSTEPGUIDE_99 skips the plugin and
        // syncs the status at once; any other value does nothing, and the button stays disabled.
        if(nextstepguide.equals(Constant.NEXTSTEPGUIDE_00)){
            // The finance order id is the transaction number given to the plugin.
            String tn = financeorderid;
            try {
                //先检查手機是否安装银联支付app
                boolean bl=isInstalledUnionPayPlugin();
                // The install check is only printed; the plugin start is attempted either way.
                System.out.println("检查是否安装了支付的接口"+bl);
                //打开手机中安装的支付app
                startUnionPayPlugin(this, tn, Constant.start_mode_00);
            } catch (Exception e) {
                e.printStackTrace();
                // Undoes the mask and the disabled button set in onClickEvent so the user can try
                // again.
                if (showAssert) {
                    hideTheAssert();
                }
                btn_goto_pay.setEnabled(true);
                Toast.makeText(this, "支付插件启动失败，请稍后重试！", Toast.LENGTH_LONG).show();
            }
        }else if(nextstepguide.equals(Constant.NEXTSTEPGUIDE_99)){
            // 无需调起支付插件，直接同步订单状态为支付成功
            paymentstatus = Constant.PAY_STATUS_3;
            // The sync runs with PAY_STATUS_3 while the dialog is showing; its handler result then
            // closes this screen.
            startDelayLanuch(1000, "syncOrderStatus");
            String msg = "支付成功！";
            AlertDialog.Builder alert = new AlertDialog.Builder(XnbPayCommit.this);
            alert.setTitle("支付结果");
            alert.setMessage(msg);
            alert.setInverseBackgroundForced(true);
            alert.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.create().show();
        }
    }


    /**
     * 处理银联支付插件返回的支付结果
     * 返回的result_data中包含sign与data两部分，用于验签
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without result data nothing is synced and the screen stays as it is.
        if (data != null) {
            String msg = "";

			/*
             * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
			 * 从data中取出该结果并同步到服务端
			 */
            String pay_result = data.getExtras().getString("pay_result");
            // The plugin result sets the status: success gives PAY_STATUS_3, fail gives
            // PAY_STATUS_4 and cancel gives PAY_STATUS_5; any other string keeps the current
            // value.
            if(pay_result.equals("success")){
                paymentstatus = Constant.PAY_STATUS_3;
            }else if(pay_result.equals("fail")){
                paymentstatus = Constant.PAY_STATUS_4;
            }else if(pay_result.equals("cancel")){
                paymentstatus = Constant.PAY_STATUS_5;
            }

            if (pay_result.equalsIgnoreCase("success")) {
                // With result_data, sign and data are checked through verify, and a failed check
                // or malformed JSON sets the status to PAY_STATUS_4; without result_data the
                // reported success is accepted.
                if (data.hasExtra("result_data")) {
                    String result = data.getExtras().getString("result_data");
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        String sign = resultJson.getString("sign");
                        String dataOrg = resultJson.getString("data");
                        boolean ret = verify(dataOrg, sign,Constant.start_mode_00);
                        if (ret) {
                            // 验证通过后，显示支付结果
                            msg = "支付成功！";
                        } else {
                            // 验证不通过后的处理
                            paymentstatus = Constant.PAY_STATUS_4;
                            msg = "支付失败！";
                        }
                    } catch (JSONException e) {
                        paymentstatus = Constant.PAY_STATUS_4;
                    }
                } else {
                    // 未收到签名信息
                    msg = "支付成功！";
                }
            } else if (pay_result.equalsIgnoreCase("fail")) {
                msg = "支付失败！";
            } else if (pay_result.equalsIgnoreCase("cancel")) {
                msg = "您取消了本次支付！";
            }

            // Every outcome, including fail and cancel, is synced to the server; the dialog is
            // shown while the sync is pending.
            startDelayLanuch(1000, "syncOrderStatus");

            AlertDialog.Builder alert = new AlertDialog.Builder(XnbPayCommit.this);
            alert.setTitle("支付结果");
            alert.setMessage(msg);
            alert.setInverseBackgroundForced(true);
            alert.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.create().show();

        }
    }

    //显示默认的检查错误信息弹窗
    public void showCheckErrorDialog(String msg){
        // The dialog is built on getParent() rather than on this activity.
        AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
        builer.setTitle("提示信息");
        builer.setMessage(msg);
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            // The button only closes the dialog.
            @Override
            public void onClick(DialogInterface dialog,int which) {

            }

        });
        builer.create().show();

    }

    /**
     * Records the clicked channel and redraws the grid images so the clicked channel shows its
     * selected image and the rest their unselected one; items sharing the clicked code are left
     * untouched.
     */
    private class PayTypeOnItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
            HashMap<String, Object> selectedItem = (HashMap<String, Object>) adapterView.getItemAtPosition(position);
            payType_id = (String) selectedItem.get("paymenttypeid");
            payType_code = (String) selectedItem.get("paymenttypecode");
            payType_name = (String) selectedItem.get("paymenttypename");
            payType_tips = (String) selectedItem.get("paymenttypetips");

            // Unboxes the Integer resource id stored in sentDataRequest.
            int itemSelectedImageId = (int)selectedItem.get("itemSelectedImage");
            ImageView selectedImageView = (ImageView) view;
            selectedImageView.setImageResource(itemSelectedImageId);

            // The channel's tips replace the text of the view hidden since initView.
            textView_show.setText(payType_tips);
            textView_show.setVisibility(View.VISIBLE);

            // getChildAt(i) counts visible children, so it matches list position i only while the
            // grid shows every item from the first.
            for(int i=0;i<payType_list.size();i++){
                String paymenttypecode = (String) payTypeDataList.get(i).get("paymenttypecode");
                if(payType_code.equals(paymenttypecode)){
                    continue;
                }
                HashMap<String, Object> hashMap = (HashMap<String, Object>) adapterView.getItemAtPosition(i);
                int itemUnSelectedImageId = (int)hashMap.get("itemUnSelectedImage");
                ImageView unSelectedImageView = (ImageView)adapterView.getChildAt(i);
                unSelectedImageView.setImageResource(itemUnSelectedImageId);
            }

        }

    }

    /**
     * 支付渠道图片列表适配器
     */
    public class ImageAdapter extends BaseAdapter {
        List<? extends Map<String, ?>> mData;
        private Context mContext;
        public ImageAdapter(Context c, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            mContext = c;
            mData = data;
        }
        public int getCount() {
            return mData.size();
        }

        public Object getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView on every call; convertView is not reused, and each view starts with
            // its unselected image.
            ImageView imageView = new ImageView(mContext);
            // The loop acts only on the entry at position, the same as reading
            // mData.get(position).
            for(int i=0;i<mData.size();i++){
                if(i==position){
                    //让所有的支付方式都显示未选中状态
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) mData.get(i);
                    int itemUnSelectedImageId = (int)hashMap.get("itemUnSelectedImage");
                    imageView.setImageResource(itemUnSelectedImageId);
                    imageView.setAdjustViewBounds(true);
                }
            }
            return imageView;
        }

    }

    /**
     * 遮罩Fragment定义
     */
    // static, as the platform's FragmentManager requires of every fragment it adds; it reaches its
    // XnbPayCommit through getActivity().
    @SuppressLint("ValidFragment")
    public static class MaskingFragment extends Fragment{
        /**
         * Builds a mask over the whole page: its text comes from maskingText, its size from
         * rootView, and a tap removes it through hideTheAssert.
         */
        @TargetApi(11)
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(
                    R.layout.lv_xnb_pay_commit_masking, null);
            TextView description = (TextView) view.findViewById(R.id.description);
            final XnbPayCommit page = (XnbPayCommit) getActivity();
            // The font file must exist in the app's assets; createFromAsset fails otherwise.
            Typeface type = Typeface.createFromAsset(page.getAssets(),
                    "font/fzjljt.TTF");
            description.setTypeface(type);
            description.setText(page.maskingText);

            // rootView must already be measured; onClickEvent waits for a non-zero width before
            // adding this fragment.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    page.rootView.getWidth(), page.rootView.getHeight());
            view.setLayoutParams(params);

            //遮罩层设置监听
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    page.hideTheAssert();
                }
            });

            // Marks the mask as shown so buildOrderSuccess knows to remove it.
            page.showAssert = true;
            return view;

        }
    }

    //隐藏遮罩Fragment
    private void hideTheAssert() {
        // Removes the most recently added mask; like any FragmentTransaction commit, the removal
        // is carried out asynchronously.
        getFragmentManager().beginTransaction().remove(maskingFragment).commit();
        showAssert = false;
    }

}
