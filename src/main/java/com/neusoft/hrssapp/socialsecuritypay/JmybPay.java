/*
 * Drives the urban-rural resident medical insurance payment entry screen: on open it runs three
 * chained server requests, fills the insured-place and payment-year spinners, and on "next" checks
 * the form and launches JmybPayCommit with the chosen values. The requests run in a fixed order
 * through delayed tasks: each success schedules the next tag one second later, handled by
 * delayRunAction. The area and year lists returned by the server are kept in fields so the click
 * handler can map the selected spinner text back to the server codes. A failed step closes the
 * screen through pop().
 */
package com.neusoft.hrssapp.socialsecuritypay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * 城乡居民医保(新农合)缴费 
 * 
 *
 */
public class JmybPay extends BaseActivity {
	/**
	 * Message key registered in onCreate through addMessage so this screen is part of the base
	 * class's message listener set.
	 */
	public static String MESSAGE_JMYBPAY = "MESSAGE_JMYBPAY";
	
	private Button btn_goto_next;
	
	private String check_error_msg;	//检查错误信息
	
	
	/**
	 * Rows returned by the insured-place request; each row supplies areaname for display and
	 * areacode, placestatus and placemsg read on "next".
	 */
	private ArrayList<HashMap<String, Object>> areaArrayList;
	/**
	 * Spinner labels: index 0 is the "please select" placeholder and index i+1 is the areaname of
	 * areaArrayList row i.
	 */
	private ArrayList<String> areaNameList;
	private Spinner aaf017Spinner;
	private String aaf017_value;
	/**
	 * Copied from the matched area row on "next"; the value "2" blocks going on and shows
	 * place_msg instead.
	 */
	private String place_status;
	private String place_msg;
	
	/**
	 * Rows returned by the payment-year request; the aae001 value is both the label and the value
	 * passed on.
	 */
	private ArrayList<HashMap<String, Object>> yearArrayList;
	private ArrayList<String> yearNameList;
	private Spinner aae001Spinner;
	private String aae001_value;
	
	private EditText aac003EditText;	//姓名
	private EditText aac002EditText;	//身份证号
	/**
	 * Each of the three packet objects belongs to one of the three requests, so headers set for
	 * one request do not leak into another.
	 */
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();// 发送请求信息
	private HttpPacketsObject httpPacketsObject2 = new HttpPacketsObject();// 发送请求信息
	private HttpPacketsObject httpPacketsObject3 = new HttpPacketsObject();// 发送请求信息	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_jmyb_pay);
		
		createTitle("城乡居民医疗保险缴费");
		
		initView();

		// The progress indicator stays up across the whole request chain and is dismissed only on
		// an error path or once the year request succeeds.
		showProgressIndicator(TAG, "数据加载中...");
		// Starts the chain: getExceptionOrdersData, then getPayAreasData, then getPayYears, each
		// scheduled one second after the previous one succeeds.
		startDelayLanuch(1000, "getExceptionOrdersData");
		
		// 加入消息接听集合
		addMessage(MESSAGE_JMYBPAY);
	}
	
	
	/**
	 * Only looks up views and wires the button; the spinners stay empty until the area and year
	 * requests fill them.
	 */
	private void initView() {
		
		aaf017Spinner = (Spinner) findViewById(R.id.spn_aaf017);
		
		aae001Spinner = (Spinner) findViewById(R.id.spn_aae001);
		
		aac003EditText = (EditText) findViewById(R.id.pay_aac003);
		aac002EditText = (EditText) findViewById(R.id.pay_aac002);
		
		btn_goto_next = (Button)findViewById(R.id.btn_goto_next);
		btn_goto_next.setOnClickListener(onClickListener);
	}
	
	/**
	 * 按标签执行延迟任务，依次请求各项数据
	 */
	@Override
	protected void delayRunAction(String tag) {
		// Unknown tags are ignored, so only these three names advance the loading chain.
		if(tag.equals("getExceptionOrdersData")){
			sentDataRequest();
			
			
		}else if (tag.equals("getPayAreasData")) {
			sentDataRequest2();
			
			
		}else if (tag.equals("getPayYears")) {
            
			sentDataRequest3();
			
		}
	}
	
	/**
	 * 请求异常订单数据，成功后继续请求参保地数据
	 */
	private void sentDataRequest() {
		// User id, key id and token come from the "lock" preferences and fall back to an empty
		// string when absent; all three request methods read them the same way.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		String userId = read.getString("userid", "");
		httpPacketsObject.setUserid(userId);
		httpPacketsObject.setServiceid("8007010001");
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("1233333321");
		httpPacketsObject.setUserauthtype("1");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);
		String token = read.getString("usertoken", "");
		httpPacketsObject.setUsertoken(token);
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		
		HashMap<String, String> input = new HashMap<String, String>();
		// The same insurance type code is sent in the body of all three requests.
		input.put("AAE140", Constant.INSURANCE_JMYB);
		
		try {
			JSONObject json = HttpRequestService.sendHttpRequest(JmybPay.this, httpPacketsObject, input);
			// A null response closes the screen without dismissing the progress indicator or
			// showing a message.
			if(json == null){
				pop();
			}else{
				// org.json getJSONObject and get throw JSONException when a key is missing rather
				// than returning null, so a malformed envelope ends in the catch block with the
				// network-error toast.
				JSONObject packetsJson = json.getJSONObject("pspenv");
			if(packetsJson != null){
			JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
			JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
			
			
			String statuscode = "";
			if(pilotJson.get("statuscode") == null){
				statuscode = "";
			}else{
				statuscode =  pilotJson.get("statuscode").toString();
			}
			// The decrypted body is not used here; only the status code decides whether the chain
			// goes on.
			HttpRequestService.decryptBodyData(JmybPay.this, pilotJson, bodyJsonObject);
			
			// The code treats "900000" as success; any other code shows the server's statusmessage
			// (optString gives "" when it is missing) and closes the screen.
			if ("900000".equals(statuscode)) {
				startDelayLanuch(1000, "getPayAreasData");
			}else {
				dismissProgressIndicator(TAG);
				showErrorDialog(pilotJson.optString("statusmessage")==null?"":pilotJson.optString("statusmessage"));
				pop();
			}
			}}} catch (Exception e) {
			dismissProgressIndicator(TAG);
			String statusmessage = "网络异常，请稍后重试！";
			Toast.makeText(JmybPay.this, statusmessage, Toast.LENGTH_LONG).show();
			pop();
		}
	}
	
	/**
	 * 请求参保地数据，成功后继续请求缴费年度数据
	 */
	private void sentDataRequest2() {
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		String userId = read.getString("userid", "");
		httpPacketsObject2.setUserid(userId);
		httpPacketsObject2.setServiceid("8007010012");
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
		httpPacketsObject2.setSrcmsgid("x");
		httpPacketsObject2.setBatchno("x");
		httpPacketsObject2.setDesmsgid("x");
		httpPacketsObject2.setDistrictid("");
		
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("AAE140", Constant.INSURANCE_JMYB);
		
		try {
			JSONObject json = HttpRequestService.sendHttpRequest(JmybPay.this, httpPacketsObject2, input);
			if(json == null){
				pop();
			}else{
				JSONObject packetsJson = json.getJSONObject("pspenv");
			if(packetsJson != null){
			JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
			JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
			
			
			String statuscode = "";
			if(pilotJson.get("statuscode") == null){
				statuscode = "";
			}else{
				statuscode =  pilotJson.get("statuscode").toString();
			}
			String statusmessage = "";
			if(pilotJson.get("statusmessage") == null){
				statusmessage = "";
			}else{
				statusmessage =  pilotJson.get("statusmessage").toString();
			}
			// The decrypted body is the list of insured places used to build the spinner.
			ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyData(JmybPay.this, pilotJson, bodyJsonObject);
			
			if ("900000".equals(statuscode)) {
                areaArrayList = returnData;
                // An empty list is handled like a failed status: the chain stops and the screen
                // closes.
                if (areaArrayList.size() > 0) {
                    areaNameList = new ArrayList<String>();
                    // The placeholder shifts every area down by one. For example, three areas give
                    // four spinner entries, and picking position 2 shows the second area's name.
                    areaNameList.add("请选择");
                    for (int i = 0; i < areaArrayList.size(); i++) {
                        HashMap<String, Object> areaHashMap = areaArrayList.get(i);
                        areaNameList.add((String)areaHashMap.get("areaname"));
                    }
                    
                    ArrayAdapter<String> Area_adapter = new ArrayAdapter<String>(this, R.drawable.simple_spinner_item, areaNameList);
    				Area_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    				aaf017Spinner.setAdapter(Area_adapter);
                   
                    // The year request is only scheduled once the area spinner has data, so both
                    // spinners are filled before the user can go on.
                    startDelayLanuch(1000, "getPayYears");
                }else {
    				dismissProgressIndicator(TAG);
    				statusmessage = "服务异常，请稍后重试！";
    				Toast.makeText(JmybPay.this, statusmessage, Toast.LENGTH_LONG).show();
    				pop();
    			}
			}else {
                dismissProgressIndicator(TAG);
                statusmessage = "服务异常，请稍后重试！";
				Toast.makeText(JmybPay.this, statusmessage, Toast.LENGTH_LONG).show();
                pop();
            }
			}}} catch (Exception e) {
				dismissProgressIndicator(TAG);
				e.printStackTrace();
				String statusmessage = "网络异常，请稍后重试！";
				Toast.makeText(JmybPay.this, statusmessage, Toast.LENGTH_LONG).show();
				pop();
		}
	}
	
	/**
	 * 请求缴费年度数据
	 */
	private void sentDataRequest3() {
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		String userId = read.getString("userid", "");
		httpPacketsObject3.setUserid(userId);
		httpPacketsObject3.setServiceid("8007020008");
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
		httpPacketsObject3.setDistrictid("");
		
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("AAE140", Constant.INSURANCE_JMYB);
		
		try {
			JSONObject json = HttpRequestService.sendHttpRequest(JmybPay.this, httpPacketsObject3, input);
			if(json == null){
				pop();
			}else{
				JSONObject packetsJson = json.getJSONObject("pspenv");
			if(packetsJson != null){
			JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
			JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
			
			
			String statuscode = "";
			if(pilotJson.get("statuscode") == null){
				statuscode = "";
			}else{
				statuscode =  pilotJson.get("statuscode").toString();
			}
			String statusmessage = "";
			if(pilotJson.get("statusmessage") == null){
				statusmessage = "";
			}else{
				statusmessage =  pilotJson.get("statusmessage").toString();
			}
			ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyData(JmybPay.this, pilotJson, bodyJsonObject);
			
			if ("900000".equals(statuscode)) {
                // The indicator is dismissed as soon as the status is success, before the size
                // check, so the empty-list branch below does not dismiss it again.
                dismissProgressIndicator(TAG);
                yearArrayList = returnData;
                if (yearArrayList.size() > 0) {
                    yearNameList = new ArrayList<String>();
                    yearNameList.add("请选择");
                    for (int i = 0; i < yearArrayList.size(); i++) {
                        HashMap<String, Object> areaHashMap = yearArrayList.get(i);
                        // Rows are looked up by aae001, so each year row must carry it as a string
                        // for the cast and the later lookup in onClickEvent.
                        yearNameList.add((String)areaHashMap.get("aae001"));
                    }
                    
                    ArrayAdapter<String> Area_adapter = new ArrayAdapter<String>(this, R.drawable.simple_spinner_item, yearNameList);
    				Area_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    				aae001Spinner.setAdapter(Area_adapter);
                   
                }else {
    				statusmessage = "服务异常，请稍后重试！";
    				Toast.makeText(JmybPay.this, statusmessage, Toast.LENGTH_LONG).show();
    				pop();
    			}
			}else {
                dismissProgressIndicator(TAG);
                statusmessage = "服务异常，请稍后重试！";
				Toast.makeText(JmybPay.this, statusmessage, Toast.LENGTH_LONG).show();
                pop();
            }
			}}} catch (Exception e) {
			dismissProgressIndicator(TAG);
			e.printStackTrace();
			String statusmessage = "网络异常，请稍后重试！";
			Toast.makeText(JmybPay.this, statusmessage, Toast.LENGTH_LONG).show();
			pop();
		}
	}

	/**
	 * 模版 - onClickEvent
	 * 
	 * 事件监听器回调方法
	 */
	@Override
	protected void onClickEvent(View v) {
		super.onClickEvent(v);

		// Checks run in this order and the first one that fails shows its dialog and leaves the
		// switch: area chosen, area status, year chosen, name, ID number, then the ID length.
		switch (v.getId()) {
		
		// 下一步
		case R.id.btn_goto_next:
		
			//参保地不能为空
			if (aaf017Spinner.getSelectedItemPosition() == 0) {
				check_error_msg = "请选择城乡居民医保参保地！";
				showCheckErrorDialog(check_error_msg);
				break;
			}
			// Maps the selected label back to its row by name; with duplicate names the first
			// matching row wins. The inner break only leaves the for loop, not the switch.
			for (int i = 0; i < areaArrayList.size(); i++) {  
                HashMap<String, Object> areaHashMap = areaArrayList.get(i);  
                if (aaf017Spinner.getSelectedItem().toString().equals(areaHashMap.get("areaname"))) {
                    aaf017_value = (String)areaHashMap.get("areacode");
                    place_status = (String)areaHashMap.get("placestatus");
                    place_msg = (String)areaHashMap.get("placemsg");
                    break;
                }
            }
			
			// 参保地状态为 2 时提示服务端返回的信息
			if (place_status.equals("2")) {
				showErrorDialog(place_msg);
				break;
			}
			
			//缴费年度不能为空
			if (aae001Spinner.getSelectedItemPosition() == 0) {
				check_error_msg = "请选择城乡居民医保缴费年度！";
				showCheckErrorDialog(check_error_msg);
				break;
			}
			
			// The year label is the aae001 value itself, so this lookup copies the same string
			// into aae001_value.
			for (int i = 0; i < yearArrayList.size(); i++) {  
                HashMap<String, Object> areaHashMap = yearArrayList.get(i);  
                if (aae001Spinner.getSelectedItem().toString().equals(areaHashMap.get("aae001"))) {
                    aae001_value = (String)areaHashMap.get("aae001");
                    break;
                }
            }
			
			
			//姓名不能为空
			if (aac003EditText.getText().toString() == null || aac003EditText.getText().toString().equals("") || aac003EditText.getText().toString() == aac003EditText.getHint()) {
				check_error_msg = "请填写城乡居民医保参保人的姓名！";
				showCheckErrorDialog(check_error_msg);
				break;
			}
			//身份证号码不能为空
			if (aac002EditText.getText().toString() == null || aac002EditText.getText().toString().equals("") || aac002EditText.getText().toString() == aac002EditText.getHint()) {
				check_error_msg = "请填写城乡居民医保参保人的身份证号！";
				showCheckErrorDialog(check_error_msg);
				break;
			}
			// Only the length is checked: exactly 18 characters, with no check on digits or the
			// final character.
			if(aac002EditText.getText().toString().length() != 18){
				check_error_msg = "请输入正确的身份证号！";
				showCheckErrorDialog(check_error_msg);
				break;
			}
			// The Bundle keys aaf017, aae001, aac003 and aac002 carry the area code, year, name
			// and ID number to JmybPayCommit.
			Bundle bundle = new Bundle();
			bundle.putString("aaf017", aaf017_value);
			bundle.putString("aae001", aae001_value);
			bundle.putString("aac003", aac003EditText.getText().toString());
			bundle.putString("aac002", aac002EditText.getText().toString());
			SimpleActivityLaunchManager.getInstance().lanunch(JmybPayCommit.class, bundle);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 输入校验错误提示对话框 - 单按钮
	 * @param msg 错误信息
	 */
	public void showCheckErrorDialog(String msg) {
		
		// The builder uses the activity returned by getParent(), so the dialog attaches to the
		// activity that embeds this screen rather than to this activity itself.
		AlertDialog.Builder builer = new AlertDialog.Builder(JmybPay.this.getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		// The empty listener only closes the dialog; the user stays on the form to correct the
		// input.
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog dialog = builer.create();
		dialog.show();
	}
	
	/**
	 * 错误提示对话框 - 单按钮
	 * @param msg 错误信息
	 */
	public void showErrorDialog(String msg) {
		
		// Same layout as showCheckErrorDialog; it is used for server-supplied messages, namely the
		// first request's statusmessage and the area's placemsg.
		AlertDialog.Builder builer = new AlertDialog.Builder(JmybPay.this.getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog dialog = builer.create();
		dialog.show();
	}

}
