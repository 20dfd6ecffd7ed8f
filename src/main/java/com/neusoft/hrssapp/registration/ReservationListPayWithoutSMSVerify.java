/*
 * Loads one payment order from the server, shows its details, takes a payment password and submits
 * the payment with no SMS step, then reports the outcome to the opening screen over the internal
 * message bus. onCreate prepares a symmetric key and a public key in static fields that both
 * requests use. It then schedules "queryPayOrder", which runs sentDataRequest1 to fill the views.
 * The confirm button shows the password panel, and finishing input schedules "commitPayOrder",
 * which runs sentDataRequest2. finalPayStatus and callPayCommitFlag record how far the flow got,
 * and the back key, the result dialogs and goBackCallActivity read them to choose the status
 * posted under PAYWITHOUTCARDRESULTBACK before pop().
 */
package com.neusoft.hrssapp.registration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.hrssapp.util.RSAUtils;
import com.neusoft.hrssapp.util.SigEncUtil;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.utilBase.MD5Util;
import framework.utilBase.uiBase.BaseActivity;

import java.security.PublicKey;
import java.util.HashMap;

import org.json.JSONObject;

public class ReservationListPayWithoutSMSVerify extends BaseActivity {
	/**
	 * Message name registered with addMessage in onCreate.
	 */
	public static String MESSAGE_RESERVATIONLISTPAY = "ReservationListPayWithoutSMSVerify";
	/**
	 * Read from the certificate in onCreate and passed to every sendHttpRequest call.
	 */
	public static PublicKey publickey = null;
	/**
	 * Base64 (NO_WRAP) form of a DES key made in onCreate; the same value goes to sendHttpRequest
	 * and decryptData, so each response is decrypted with the key its request carried.
	 */
	public static String symmetricKey = null;
	
	//--------------------------------------------
	public static String PAYWITHOUTCARDRESULTBACK = "PAYWITHOUTCARDRESULTBACK";
	//--------------------------------------------
	
	private TextView TextView_orderFee;
	private TextView TextView_merchantName;
	private TextView TextView_orderDescription;
	private TextView TextView_orderTime;
	private TextView TextView_orderNumber;
	private TextView TextView_miNumber;
	private Button Btn_confirmPay;
	
	private String orderid;
	private String ordervalidcode;
	private String totalfee;
	private String sino;
	private String sino_show;
	/**
	 * Filled from the query response and sent back unchanged in the payment request.
	 */
	private String busicycleno = "";
	private String hospname = "";
	private String createtime = "";
	private String orderdesc = "";
	
	private String check_error_msg;
	private PasswordView pwdView;
	/**
	 * Raw digits from the password view; only the upper-case MD5 hex in paypwdmd5 is sent.
	 */
	private String paypwd = "";
	private String paypwdmd5 = "";
	
	/**
	 * Container of the password panel: hidden at start, shown by the confirm button, hidden again
	 * after input, cancel or a retryable failure.
	 */
	private RelativeLayout RelativeLayout3;
	
	//------------------------------------------------
	private String finalPayStatus;
	/**
	 * Becomes true when a payment request is built and returns to false only on a PAYSTATUS_1
	 * result; backKeyDownEvent uses it to choose NOTSURE over CANCEL.
	 */
	private Boolean callPayCommitFlag = false;
	/**
	 * Decrypted response of a successful payment, attached to the result bundle only when the
	 * status is SUCCESS.
	 */
	private HashMap<String, Object> payResultHashMap;
	//------------------------------------------------
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_reservationlistpaywithoutsmsverify);

		createTitle("医保脱卡支付");
		//将标题栏返回按钮失效---------------------------------------
		super.backButtonEnable = false;
		//--------------------------------------------------------
		Bundle bundle = this.getIntent().getBundleExtra("parameterBundle");
		// The launching intent must carry a "parameterBundle" extra with orderid and
		// ordervalidcode; both are sent with each request.
		orderid = bundle.getString("orderid");
		ordervalidcode = bundle.getString("ordervalidcode");
		
		symmetricKey = Base64.encodeToString(SigEncUtil.getDESKey(),
				Base64.NO_WRAP);
		//从证书中读取公钥，赋值到publickey
		publickey = RSAUtils.getPubKeyFromCrt(ReservationListPayWithoutSMSVerify.this, RSAUtils.paywithoutcard_certificate_path);
		//允许在主线程中进行网络请求
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder() .permitAll().build(); StrictMode.setThreadPolicy(policy);
		// The query runs 1000 ms later through delayRunAction, and sentDataRequest1 dismisses this
		// indicator on every path.
		showProgressIndicator(TAG, "数据加载中...");
		startDelayLanuch(1000, "queryPayOrder");
		
		//注册消息
		addMessage(ReservationListPayWithoutSMSVerify.MESSAGE_RESERVATIONLISTPAY);
		
		// The delayed query writes into the TextViews bound here, so they must be found before
		// that action runs.
		initView();
	}
	
	private void initView(){
		TextView_orderFee = (TextView) findViewById(R.id.TextView_orderFee);
		TextView_merchantName = (TextView) findViewById(R.id.TextView_merchantName);
		TextView_orderDescription = (TextView) findViewById(R.id.TextView_orderDescription);
		TextView_orderTime = (TextView) findViewById(R.id.TextView_orderTime);
		TextView_orderNumber = (TextView) findViewById(R.id.TextView_orderNumber);
		TextView_miNumber = (TextView) findViewById(R.id.TextView_miNumber);
		Btn_confirmPay = (Button) findViewById(R.id.Btn_confirmPay);
		Btn_confirmPay.setOnClickListener(onClickListener);
		
		
		RelativeLayout3 = (RelativeLayout)findViewById(R.id.RelativeLayout3);
		CalculateUseableHeight calculateUseableHeight = new CalculateUseableHeight();
		calculateUseableHeight.getVirtuakeyHight(RelativeLayout3.getContext());
		// Kept hidden until the confirm button is pressed.
		RelativeLayout3.setVisibility(View.INVISIBLE);
		
		pwdView = (PasswordView)findViewById(R.id.pwd_view);
		pwdView.setOnFinishInput(new OnPasswordInputFinish() {
			
			// Runs when the password view reports complete input. The button stays disabled until
			// a PAYSTATUS_1 result re-enables it, so one entry leads to at most one payment
			// request.
			@Override
			public void inputFinish() {
				//输入完成后禁用按钮，防止重复点击
				Btn_confirmPay.setEnabled(false);
				//设为不可用后将按钮改为灰色
				Btn_confirmPay.setBackgroundColor(getResources().getColor(R.color.gray_bfbfbf));
				
				RelativeLayout3.setVisibility(View.INVISIBLE);
				paypwd = pwdView.getStrPassword();
		        // Upper-case hex MD5 of the digits; this is the value sent as "paypwd".
		        paypwdmd5 = MD5Util.getMD5String(paypwd).toUpperCase();
				//实时调用支付受理接口，不调用验证短信而直接执行支付交易
				commitPayOrder();
			}
		});
		// Cancel clears the entry and hides the panel; the button was never disabled on this path,
		// so the user can open the panel again.
		pwdView.getCancelImageView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwdView.resetAfterCancel();
				paypwd = "";
				RelativeLayout3.setVisibility(View.INVISIBLE);
			}
		});
		
		
	}
	
	@Override
	protected void onClickEvent(View v) {
		super.onClickEvent(v);
		// Only the confirm button has a case; showing the panel lets the password view collect
		// input.
		switch (v.getId()) {
		case R.id.Btn_confirmPay:
			//弹出窗口输入密码及显示键盘
			RelativeLayout3.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void delayRunAction(String requestCode) {
		// Codes must match the strings passed to startDelayLanuch in onCreate, commitPayOrder and
		// reQueryPayOrder; any other code does nothing.
		if (requestCode.equals("queryPayOrder")) {
			sentDataRequest1();
		} else if (requestCode.equals("commitPayOrder")) {
			sentDataRequest2();
		}
	}
	
	/**
	 * Shows the indicator, then runs sentDataRequest2 after 1000 ms; sentDataRequest2 dismisses
	 * it.
	 */
	private void commitPayOrder(){
		showProgressIndicator(TAG, "处理中...");
		startDelayLanuch(1000, "commitPayOrder");
	}
	
	/**
	 * Returning true consumes the back key. With no status and no commit sent, the status becomes
	 * CANCEL and showDialog asks for confirmation; after a commit with no result it becomes
	 * NOTSURE. SUCCESS or FAIL returns at once. A CANCEL or NOTSURE left while the dialog is open
	 * makes a further back press do nothing.
	 */
	@Override
	public boolean backKeyDownEvent() {
		//---------------------------统一根据返回结果确定返回的逻辑---------------------
		//传入支付结果
        if (finalPayStatus == null || finalPayStatus.equals("")) {
        	if (callPayCommitFlag) {
        		finalPayStatus = Constant.FINALPAYSTATUS_NOTSURE;
        	} else {
        		finalPayStatus = Constant.FINALPAYSTATUS_CANCEL;
        	}
    		showDialog();
		} else if (finalPayStatus.equals(Constant.FINALPAYSTATUS_SUCCESS) || finalPayStatus.equals(Constant.FINALPAYSTATUS_FAIL)) {
			goBackCallActivity();
		}
		//-----------------------------------------------------------------------------
		return true;
	}
	
	/**
	 * errorFlag starts true and is cleared only when the result code equals PAYSTATUS_0, so a null
	 * response, a missing field or any exception ends in showDialog2.
	 */
	private void sentDataRequest1() {
		// 与服务器交互
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("transtype", "queryOrder");
		input.put("orderid", orderid);
		input.put("ordervalidcode", ordervalidcode);
		// 调用方法并取到返回的码值
		JSONObject json = null;
		boolean errorFlag = true;
		try {
			json = HttpRequestService.sendHttpRequest(
					ReservationListPayWithoutSMSVerify.this, input,
					symmetricKey, ReservationListPayWithoutSMSVerify.publickey);
			if (json == null) {
				errorFlag = true;
			} else {
				String encrpteddata = json.getString("encrpteddata");
				if(encrpteddata == null){
					errorFlag = true;
				} else{
					String resultcode,resultmsg;
					// 根据密文获取解密后的结果
					HashMap<String, Object> returnData = HttpRequestService
							.decryptData(
									ReservationListPayWithoutSMSVerify.this,
									encrpteddata,
									ReservationListPayWithoutSMSVerify.symmetricKey);
					if(returnData.get("resultcode") == null){
						resultcode = "";
					}else{
						resultcode = returnData.get("resultcode").toString();
					}
					if(returnData.get("resultmsg")== null){
						resultmsg = "";
					}else{
						resultmsg = (String)returnData.get("resultmsg");
					}
					if(resultcode.equals(Constant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_0)){
						totalfee = (String) returnData.get("totalfee");
						sino = (String) returnData.get("sino");
						// Masks the characters at index 3 to 6: "ABCDEFGHIJ" becomes "ABC****HIJ".
						sino_show = sino.substring(0, 3)+"****"+sino.substring(7);
						busicycleno = (String) returnData.get("busicycleno");
						hospname = (String) returnData.get("hospname");
						createtime = (String) returnData.get("createtime");
						orderdesc = (String) returnData.get("orderdesc");
						TextView_orderFee.setText(totalfee+"元");
						TextView_merchantName.setText(hospname);
						TextView_orderDescription.setText(orderdesc);
						TextView_orderTime.setText(createtime);
						TextView_orderNumber.setText(orderid);
						TextView_miNumber.setText(sino_show);
						errorFlag = false;
					} else{
						errorFlag = true;
					}
				}
			}
		} catch (Exception e) {
		}
		// Runs after the try block on every path, so the indicator never outlives the request.
		dismissProgressIndicator(TAG);
		//错误后需要弹框提示
		if(errorFlag){
			showDialog2();
		}
		//--------------------------------------------------
	}
	
	//支付请求
	private void sentDataRequest2() {
		// 与服务器交互
		callPayCommitFlag = true;
		// callPayCommitFlag was set just above, before any network work, so a back press after
		// this point reports NOTSURE unless a final result arrives. Unlike the query, errorFlag
		// starts false and marks only outcomes shown in the plain error dialog.
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("transtype", "quickOutpatientPayment");
		input.put("orderid", orderid);
		input.put("ordervalidcode", ordervalidcode);
		input.put("paypwd", paypwdmd5);
		input.put("busicycleno", busicycleno);
		// 调用方法并取到返回的码值
		JSONObject json = null;
		boolean errorFlag = false;
		String errorMessage = "";
        AlertDialog.Builder builder = null;
        String msg = "";
		try {
			json = HttpRequestService.sendHttpRequest(
					ReservationListPayWithoutSMSVerify.this, input,
					symmetricKey, ReservationListPayWithoutSMSVerify.publickey);
			if (json == null) {
				errorFlag = true;
				errorMessage = "服务异常，请稍后重试！";
			} else {
				String encrpteddata = json.getString("encrpteddata");
				if(encrpteddata == null){
					errorFlag = true;
					errorMessage = "服务异常，请稍后重试！";
				} else{
					String resultcode,resultmsg;
					// 根据密文获取解密后的结果
					HashMap<String, Object> returnData = HttpRequestService
							.decryptData(
									ReservationListPayWithoutSMSVerify.this,
									encrpteddata,
									ReservationListPayWithoutSMSVerify.symmetricKey);
					if(returnData.get("resultcode") == null){
						resultcode = "";
					}else{
						resultcode = returnData.get("resultcode").toString();
					}
					if(returnData.get("resultmsg")== null){
						resultmsg = "";
					}else{
						resultmsg = (String)returnData.get("resultmsg");
					}
					// Success stores the status and the full response, then shows a result dialog
					// whose button calls goBackCallActivity; all dialogs here use getParent() as
					// their context.
					if(resultcode.equals(Constant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_0)){
						errorFlag = false;
						//返回的参数数据
						finalPayStatus = Constant.FINALPAYSTATUS_SUCCESS;
						payResultHashMap = returnData;
						msg = "支付成功！";
				        builder = new AlertDialog.Builder(this.getParent());
				        builder.setTitle("支付结果");
				        builder.setMessage(msg);
				        builder.setInverseBackgroundForced(true);
				        builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				                dialog.dismiss();
				                goBackCallActivity();
				            }
				        });
				        builder.create().show();
					} else if (resultcode.equals(Constant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_1)) {
						errorFlag = true;
						errorMessage = resultmsg;
						//将页面重新初始化(包括密码输入框置空及回复按钮状态)
						callPayCommitFlag = false;
						pwdView.resetAfterCancel();
						paypwd = "";
						RelativeLayout3.setVisibility(View.INVISIBLE);
						Btn_confirmPay.setEnabled(true);
						Btn_confirmPay.setBackgroundColor(getResources().getColor(R.color.bk_colorbtn));
					} else {
						errorFlag = false;
						errorMessage = resultmsg;
						//返回的参数数据
						finalPayStatus = Constant.FINALPAYSTATUS_FAIL;
						msg = "支付失败！失败原因：" + resultmsg;
				        builder = new AlertDialog.Builder(this.getParent());
				        builder.setTitle("支付结果");
				        builder.setMessage(msg);
				        builder.setInverseBackgroundForced(true);
				        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				                dialog.dismiss();
				                goBackCallActivity();
				            }
				        });
				        builder.create().show();
					}
				}
			}
		} catch (Exception e) {
			//网络异常时提示
			errorFlag = true;
			// Any exception ends here, JSON errors included; finalPayStatus stays unset, so a
			// later back press reports NOTSURE because callPayCommitFlag is true.
			errorMessage = "网络异常，请稍后重试！";
		}
		dismissProgressIndicator(TAG);
		//错误后需要弹框提示
		if(errorFlag){
			showErrorDialog(errorMessage);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On touch down outside the focused EditText the keyboard is hidden; the event is passed
		// on in every case.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			View view = getCurrentFocus();
			if(isHideInput(view, ev)){
				hideSoftInput(view);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Compares the touch point with the view's window rectangle using strict bounds. For an
	 * EditText at (100, 200) sized 300×80, a touch at (50, 220) is outside and returns true, and a
	 * touch exactly on an edge also counts as outside. Non-EditText or null views return false.
	 */
	private boolean isHideInput(View v, MotionEvent ev){
		boolean result = false;
		if(v!=null&&v instanceof EditText){
			int[] l = {0,0};
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left+v.getWidth();
			if(!(ev.getX()>left && ev.getX()<right
					&& ev.getY()>top && ev.getY()<bottom)){
				result = true;
			}
		}
		return result;
		
	}
	
	private void hideSoftInput(View view){
		InputMethodManager manager = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The service lookup is null-checked, so a missing manager leaves the keyboard as it is.
		if(manager!=null){
			manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	//按下返回键后弹出警告框
	public void showDialog() {
		// "取消" and dismissing the dialog reset the status to "", so the next back press works it
		// out again. "确定" posts the current CANCEL or NOTSURE status, with no payment data, and
		// closes the page.
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		builer.setTitle("您确定放弃本次支付吗？");
		builer.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finalPayStatus = "";
			}
		});
		builer.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finalPayStatus = "";
			}
		});
		builer.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle bundle = new Bundle();
				bundle.putString("finalPayStatus", finalPayStatus);
				// 关闭当前页面
				MessageBundle msgBundle = new MessageBundle();
				msgBundle.name = PAYWITHOUTCARDRESULTBACK;
				msgBundle.bundle = bundle;
				InternalMessageBus.getInstance().postMessage(msgBundle);
				// 如果栈中没有activity,不执行操作
				pop();
			}
		});
		builer.create().show();
	}
	
	/**
	 * finalPayStatus must be non-null here because equals is called on it; the callers set SUCCESS
	 * or FAIL first. Only SUCCESS adds payResultHashMap.
	 */
	public void goBackCallActivity(){
		Bundle bundle = new Bundle();
		bundle.putString("finalPayStatus", finalPayStatus);
		if (finalPayStatus.equals(Constant.FINALPAYSTATUS_SUCCESS)) {
			bundle.putSerializable("payResultHashMap", payResultHashMap);
		}
		// 关闭当前页面
		MessageBundle msgBundle = new MessageBundle();
		msgBundle.name = PAYWITHOUTCARDRESULTBACK;
		msgBundle.bundle = bundle;
		InternalMessageBus.getInstance().postMessage(msgBundle);
		// 如果栈中没有activity,不执行操作
		pop();
	}
	
	//参数错误弹出的提示框
	public void showCheckErrorDialog(String msg) {
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		builer.create().show();
	}
	
	//错误弹出提示框
	public void showErrorDialog(String msg) {
		// The button only dismisses, leaving the page as it is so the user can try again.
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		builer.create().show();
	}
	
	//提供放弃支付及重新获取该订单的两种选择
	public void showDialog2() {
		// "放弃支付" posts CANCEL and closes the page. "重新获取" schedules the same delayed query that
		// onCreate starts, which can lead back to this dialog if it fails again.
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		builer.setTitle("获取支付订单异常！");
		builer.setPositiveButton("放弃支付", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle bundle = new Bundle();
				finalPayStatus = Constant.FINALPAYSTATUS_CANCEL;
				bundle.putString("finalPayStatus", finalPayStatus);
				// 关闭当前页面
				MessageBundle msgBundle = new MessageBundle();
				msgBundle.name = PAYWITHOUTCARDRESULTBACK;
				msgBundle.bundle = bundle;
				InternalMessageBus.getInstance().postMessage(msgBundle);
				// 如果栈中没有activity,不执行操作
				pop();
			}
		});
		builer.setNegativeButton("重新获取", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reQueryPayOrder();
			}
		});
		builer.create().show();
	}
	
	//重新加载
	private void reQueryPayOrder() {
		// Same 1000 ms delayed query as onCreate; sentDataRequest1 dismisses the indicator.
		showProgressIndicator(TAG, "数据加载中...");
		startDelayLanuch(1000, "queryPayOrder");
	}

}
