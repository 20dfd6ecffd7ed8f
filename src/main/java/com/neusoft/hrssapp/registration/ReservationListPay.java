/*
 * Runs one payment screen for the order named by orderid and ordervalidcode: it loads the order,
 * sends for an SMS code, takes a password through PasswordView and submits the payment. Each
 * server call is scheduled with startDelayLanuch under a tag, and delayRunAction sends it to one
 * of three request methods. Each of these sends an encrypted form through HttpRequestService with
 * the static symmetricKey and publickey built in onCreate, decrypts the reply and branches on
 * resultcode. The flags getShortMessageVerifyNum_flag and callPayCommitFlag, with finalPayStatus,
 * decide which actions are allowed and which status is reported back through InternalMessageBus
 * under PAYWITHOUTCARDRESULTBACK before pop().
 */
package com.neusoft.hrssapp.registration;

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
import com.neusoft.hrssapp.setting.MyCountTimer;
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

public class ReservationListPay extends BaseActivity {
	public static String MESSAGE_RESERVATIONLISTPAY = "MESSAGE_RESERVATIONLISTPAY";
	private Button Btn_confirmPay;
	private Button Btn_getShortMessageVerifyNum;
	private RelativeLayout RelativeLayout3;
	private PasswordView pwdView;

	private String orderid;
	private String ordervalidcode;
	/**
	 * Replaced with a new Base64 DES key in every onCreate and passed to both sendHttpRequest and
	 * decryptData, so one request's reply is decrypted with the same key the request was sent
	 * with.
	 */
	public static String symmetricKey = null;
	/**
	 * Public key read from the certificate in onCreate and handed to every sendHttpRequest call
	 * together with symmetricKey.
	 */
	public static PublicKey publickey = null;

	private TextView TextView_orderFee;
	private String totalfee;
	private TextView TextView_merchantName;
	private String hospname = "";
	private TextView TextView_orderDescription;
	private String orderdesc = "";
	private TextView TextView_orderTime;
	private String createtime = "";
	private TextView TextView_orderNumber;
	private TextView TextView_miNumber;
	private String sino;
	private String sino_show;
	
	private String check_error_msg;
	private String busicycleno = "";
	private EditText EditText_shortMessageVerifyNum;
	private String phonevalidcode = "";
	private String paypwd = "";
	private String paypwdmd5 = "";
	/**
	 * Shows the SMS countdown on Btn_getShortMessageVerifyNum; sentDataRequest2 replaces it with a
	 * new instance before each start, and onClickEvent and onDestroy cancel it.
	 */
	private MyTimer myTimer = null;
	/**
	 * Set to true at the start of sentDataRequest3 and set back to false only by the PAYSTATUS_1
	 * and PAYSTATUS_3 replies; backKeyDownEvent uses it to choose between NOTSURE and CANCEL.
	 */
	private Boolean callPayCommitFlag = false;// 是否真正调用了门诊缴费后台接口
	/**
	 * Null or "" means there is no result yet; showDialog sets it back to "" when the user stays
	 * on the screen, so the next back press works it out again.
	 */
	private String finalPayStatus;// 提交给上一个页面的本次支付的结果状态（成功、失败、取消、不确定）
	public static String PAYWITHOUTCARDRESULTBACK = "PAYWITHOUTCARDRESULTBACK";
	private HashMap<String, Object> payResultHashMap;// 提交给上一个页面的本次支付的成功返回值

	/**
	 * Becomes true only after a successful payApply reply and is cleared by a PAYSTATUS_3 reply;
	 * while it is false, the confirm button shows an error instead of the password panel.
	 */
	private boolean getShortMessageVerifyNum_flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_reservationlistpay);
		createTitle("医保脱卡支付");
		backButtonEnable = false;

		// The launching intent must carry a "parameterBundle" holding orderid and ordervalidcode;
		// if it does not, intentStart is null and the next line throws.
		Bundle intentStart = this.getIntent().getBundleExtra("parameterBundle");
		orderid = intentStart.getString("orderid");
		ordervalidcode = intentStart.getString("ordervalidcode");

		symmetricKey = Base64.encodeToString(SigEncUtil.getDESKey(),
				Base64.NO_WRAP);
		publickey = RSAUtils.getPubKeyFromCrt(this,
				RSAUtils.paywithoutcard_certificate_path);

		// 允许在主线程中进行网络访问
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		// The three request methods call sendHttpRequest synchronously and then update views right
		// after it, within the same call.
		StrictMode.setThreadPolicy(policy);

		showProgressIndicator(TAG, "数据加载中...");
		// Shows progress, then queries the order after 1000 ms; sentDataRequest1 dismisses the
		// indicator on every path, including failure.
		startDelayLanuch(1000, "queryPayOrder");
		// 为本业务所添加的消息
		addMessage(MESSAGE_RESERVATIONLISTPAY);
		// Runs synchronously inside onCreate, so the TextViews exist before the delayed query
		// fills them.
		initView();
	}

	private void initView() {
		TextView_orderFee = (TextView) findViewById(R.id.TextView_orderFee);

		TextView_merchantName = (TextView) findViewById(R.id.TextView_merchantName);

		TextView_orderDescription = (TextView) findViewById(R.id.TextView_orderDescription);

		TextView_orderTime = (TextView) findViewById(R.id.TextView_orderTime);

		TextView_orderNumber = (TextView) findViewById(R.id.TextView_orderNumber);

		TextView_miNumber = (TextView) findViewById(R.id.TextView_miNumber);

		EditText_shortMessageVerifyNum = (EditText) findViewById(R.id.EditText_shortMessageVerifyNum);
		
		Btn_getShortMessageVerifyNum = (Button) findViewById(R.id.Btn_getShortMessageVerifyNum);
		Btn_getShortMessageVerifyNum.setOnClickListener(onClickListener);
		
		Btn_confirmPay = (Button) findViewById(R.id.Btn_confirmPay);
		Btn_confirmPay.setOnClickListener(onClickListener);

		RelativeLayout3 = (RelativeLayout) findViewById(R.id.RelativeLayout3);

		CalculateUseableHeight cuh = new CalculateUseableHeight();
		cuh.getVirtuakeyHight(RelativeLayout3.getContext());
		// The password panel stays hidden until the confirm button passes both SMS checks in
		// onClickEvent.
		RelativeLayout3.setVisibility(View.INVISIBLE);

		// 短信验证码倒计时60秒，剩余时间显示在按钮上
		myTimer = new MyTimer(60000, 1000);

		pwdView = (PasswordView) findViewById(R.id.pwd_view);
		// When the password is complete, confirm is disabled and greyed so the payment cannot be
		// sent twice. The password is hashed to uppercase MD5 for sentDataRequest3, and the commit
		// is scheduled. Only the PAYSTATUS_1 and PAYSTATUS_3 replies enable the button again.
		pwdView.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish() {
				Btn_confirmPay.setEnabled(false);
				Btn_confirmPay.setBackgroundColor(getResources().getColor(R.color.gray_bfbfbf));
				RelativeLayout3.setVisibility(View.INVISIBLE);
				paypwd = pwdView.getStrPassword();
				paypwdmd5 = MD5Util.getMD5String(paypwd).toUpperCase();
				commitPayOrder();
			}
		});
		// The cancel icon clears the typed password and hides the panel; confirm is still enabled
		// because inputFinish never ran.
		pwdView.getCancelImageView().setOnClickListener(
				new View.OnClickListener() {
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

		switch (v.getId()) {
		// 获取短信验证码
		case R.id.Btn_getShortMessageVerifyNum:
			showProgressIndicator(TAG, "处理中...");
			startDelayLanuch(1000, "getShortMessageVerifyNum");
			break;
		// 确认支付
		case R.id.Btn_confirmPay:
			// 先对短信验证码进行前台校验
			if (getShortMessageVerifyNum_flag == false) {
				check_error_msg = "请先获取短信验证码并输入！";
				showCheckErrorDialog(check_error_msg);
			} else {
				if (EditText_shortMessageVerifyNum.getText().toString() == null || EditText_shortMessageVerifyNum.getText().toString().equals("")) {
					
					check_error_msg = "请获取短信验证码并输入！";
					showCheckErrorDialog(check_error_msg);
				} else {
					phonevalidcode = EditText_shortMessageVerifyNum.getText().toString();

					myTimer.cancel();
					View view = getCurrentFocus();
					hideSoftInput(view);
					RelativeLayout3.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;
		}
	}

	// 延迟执行的回调，按标签分发对应的请求
	@Override
	protected void delayRunAction(String widgetID) {
		// 查询支付订单
		if (widgetID.equals("queryPayOrder")) {
			sentDataRequest1();
		}
		// 获取短信验证码
		else if (widgetID.equals("getShortMessageVerifyNum")) {
			sentDataRequest2();
		}
		// 支付提交
		else if (widgetID.equals("commitPayOrder")) {
			sentDataRequest3();
		}
	}

	// 支付提交
	private void commitPayOrder() {
		showProgressIndicator(TAG, "处理中...");
		startDelayLanuch(1000, "commitPayOrder");
	}

	/**
	 * Consumes the back key every time. With no result yet, it shows the abandon dialog with
	 * NOTSURE if a commit was attempted and CANCEL otherwise. With SUCCESS or FAIL it leaves
	 * directly. Any other value, such as a status already set while the dialog is open, does
	 * nothing.
	 */
	@Override
	public boolean backKeyDownEvent() {
		if (finalPayStatus == null || finalPayStatus.equals("")) {
			if (callPayCommitFlag == true) {
				finalPayStatus = Constant.FINALPAYSTATUS_NOTSURE;
			} else {
				finalPayStatus = Constant.FINALPAYSTATUS_CANCEL;
			}
			showDialog();
		} else {
			if (finalPayStatus.equals(Constant.FINALPAYSTATUS_SUCCESS)
					|| finalPayStatus.equals(Constant.FINALPAYSTATUS_FAIL)) {
				goBackCallActivity();
			}
		}
		return true;
	}

	// 查询支付订单
	private void sentDataRequest1() {
		// Starts as true, so an exception (caught with no action), a missing reply or a
		// non-success code all lead to showDialog2.
		boolean isReturnError = true;
		String appreturn = "";

		// 参数加密
		HashMap<String, String> inForm = new HashMap<String, String>();
		// 固定参数
		inForm.put("transtype", "queryOrder");
		// 业务参数
		inForm.put("orderid", this.orderid);
		inForm.put("ordervalidcode", this.ordervalidcode);

		try {
			JSONObject encrytdata = HttpRequestService.sendHttpRequest(this,
					inForm, symmetricKey, publickey);

			if (encrytdata == null) {
				isReturnError = true;
			} else {
				String content = encrytdata.getString("encrpteddata");
				if (content == null) {
					isReturnError = true;
				} else {
					HashMap<String, Object> map = HttpRequestService.decryptData(
							ReservationListPay.this, content, symmetricKey);

					// 响应状态码
					if (map.get("resultcode") == null) {
						appreturn = "";
					} else {
						appreturn = map.get("resultcode").toString();
					}
					// 相应数据
					String rsp_data = "";
					if (map.get("resultmsg") == null) {
						rsp_data = "";
					} else {
						rsp_data = (String) map.get("resultmsg");
					}

					if (appreturn
							.equals(Constant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_0)) {
						totalfee = (String) map.get("totalfee");
						sino = (String) map.get("sino");
						// Hides characters 3 to 6 of sino; for example "123456789" becomes "123" +
						// "****" + "89" = "123****89".
						sino_show = sino.substring(0, 3) + "****"
								+ sino.substring(7);
						// Stored so it can be sent back as busicycleno in the payment commit.
						busicycleno = (String) map.get("busicycleno");
						hospname = (String) map.get("hospname");
						createtime = (String) map.get("createtime");
						orderdesc = (String) map.get("orderdesc");
						TextView_orderFee.setText(totalfee + "元");
						TextView_merchantName.setText(hospname);
						TextView_orderDescription.setText(orderdesc);
						TextView_orderTime.setText(createtime);
						// The order number shown comes from the intent, not from the reply.
						TextView_orderNumber.setText(orderid);
						TextView_miNumber.setText(sino_show);
						isReturnError = false;
					} else {
						isReturnError = true;
					}
				}
			}
		} catch (Exception e) {
		}

		// 不管是否调取成功均关闭对话框
		dismissProgressIndicator(TAG);

		if (isReturnError) {
			showDialog2();
		}
	}

	// 获取短信验证码
	private void sentDataRequest2() {
		String errorMessage = "";
		boolean isReturnError = false;
		String appreturn = "";

		// 参数加密
		HashMap<String, String> inForm = new HashMap<String, String>();
		// 固定参数
		inForm.put("transtype", "payApply");
		// 业务参数
		inForm.put("orderid", this.orderid);
		inForm.put("ordervalidcode", this.ordervalidcode);

		try {
			JSONObject encrytdata = HttpRequestService.sendHttpRequest(this,
					inForm, symmetricKey, publickey);

			if (encrytdata == null) {
				errorMessage = "服务异常，请稍后重新获取短信验证码！";
				isReturnError = true;
			} else {
				String content = encrytdata.getString("encrpteddata");
				if (content == null) {
					errorMessage = "服务异常，请稍后重新获取短信验证码！";
					isReturnError = true;
				} else {
					HashMap<String, Object> map = HttpRequestService.decryptData(
							ReservationListPay.this, content, symmetricKey);

					// 响应状态码
					if (map.get("resultcode") == null) {
						appreturn = "";
					} else {
						appreturn = map.get("resultcode").toString();
					}
					// 相应数据
					String rsp_data = "";
					if (map.get("resultmsg") == null) {
						rsp_data = "";
					} else {
						rsp_data = (String) map.get("resultmsg");
					}

					if (appreturn
							.equals(Constant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_0)) {
						// After success the flag opens the confirm path, a new 60 s timer starts,
						// and the SMS button is disabled until the timer's onFinish or a
						// PAYSTATUS_3 reply enables it again.
						getShortMessageVerifyNum_flag = true;
						myTimer = new MyTimer(60000, 1000);
						myTimer.start();
						Btn_getShortMessageVerifyNum.setEnabled(false);
						isReturnError = false;
					} else {
						isReturnError = true;
						// On a non-success code the server's resultmsg text is shown to the user
						// as it is.
						errorMessage = rsp_data;
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including a missing "encrpteddata" key, ends up here with a generic
			// network message.
			errorMessage = "网络异常，请稍后重新获取短信验证码！";
			isReturnError = true;
		}

		// 不管是否调取成功均关闭对话框
		dismissProgressIndicator(TAG);

		if (isReturnError) {
			showErrorDialog(errorMessage);
		}
	}

	// 支付提交
	private void sentDataRequest3() {
		String errorMessage = "";
		String appreturn = "";
		boolean isReturnError = false;

		// Set before the request is sent, so a back press after any outcome that gives no final
		// status, including an exception, reports NOTSURE. On the exception path confirm also
		// stays disabled.
		callPayCommitFlag = true;

		// 参数加密
		HashMap<String, String> inForm = new HashMap<String, String>();
		// 固定参数
		inForm.put("transtype", "outpatientPayment");
		// 业务参数
		inForm.put("orderid", this.orderid);
		inForm.put("ordervalidcode", this.ordervalidcode);
		inForm.put("phonevalidcode", phonevalidcode);
		// paypwdmd5 was worked out in inputFinish; the plain password itself is never sent.
		inForm.put("paypwd", paypwdmd5);// 支付密码需要MD5
		inForm.put("busicycleno", busicycleno);

		try {
			JSONObject encrytdata = HttpRequestService.sendHttpRequest(this,
					inForm, symmetricKey, publickey);

			if (encrytdata == null) {
				errorMessage = "服务异常，请稍后重试！";
				isReturnError = true;
			} else {
				String content = encrytdata.getString("encrpteddata");
				if (content == null) {
					errorMessage = "服务异常，请稍后重试！";
					isReturnError = true;
				} else {
					HashMap<String, Object> map = HttpRequestService.decryptData(
							ReservationListPay.this, content, symmetricKey);

					// 响应状态码
					if (map.get("resultcode") == null) {
						appreturn = "";
					} else {
						appreturn = map.get("resultcode").toString();
					}
					// 相应数据
					String rsp_data = "";
					if (map.get("resultmsg") == null) {
						rsp_data = "";
					} else {
						rsp_data = (String) map.get("resultmsg");
					}

					if (appreturn
							.equals(Constant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_0)) {
						// On success the whole decrypted reply map is kept so goBackCallActivity
						// can pass it back; the result dialog needs a parent activity because it
						// is built on getParent().
						isReturnError = false;
						finalPayStatus = Constant.FINALPAYSTATUS_SUCCESS;
						payResultHashMap = map;
						String msg1 = "支付成功！";
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this.getParent());
						builder.setTitle("支付结果");
						builder.setMessage(msg1);
						builder.setInverseBackgroundForced(true);
						builder.setNegativeButton("返回",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// 将成功返回值传递到上一个页面
										goBackCallActivity();
									}
								});
						builder.create().show();
					} else if (appreturn
							.equals(Constant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_1)) {
						// The payment may be tried again at once with the same SMS code: the
						// password is cleared and confirm is enabled again.
						isReturnError = true;
						errorMessage = rsp_data;
						callPayCommitFlag = false;// 可以马上再次支付
						// 清除相应控件及变量内容
						pwdView.resetAfterCancel();
						paypwd = "";
						RelativeLayout3.setVisibility(View.INVISIBLE);
						Btn_confirmPay.setEnabled(true);
						Btn_confirmPay.setBackgroundColor(getResources().getColor(R.color.bk_colorbtn));
					} else if (appreturn
							.equals(Constant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_3)) {
						// The SMS code must be fetched again: clearing the flag blocks confirm
						// until a new payApply succeeds, and the SMS button is enabled again at
						// once.
						isReturnError = true;
						errorMessage = rsp_data;
						getShortMessageVerifyNum_flag = false;
						Btn_getShortMessageVerifyNum.setText("重新获取");
						Btn_getShortMessageVerifyNum.setEnabled(true);
						callPayCommitFlag = false;
						// 清除相应控件及变量内容
						pwdView.resetAfterCancel();
						paypwd = "";
						RelativeLayout3.setVisibility(View.INVISIBLE);
						Btn_confirmPay.setEnabled(true);
						Btn_confirmPay.setBackgroundColor(getResources().getColor(R.color.bk_colorbtn));
					} else {
						// Any other code is a final failure. isReturnError stays false, so only
						// the result dialog appears, and its button returns FAIL.
						isReturnError = false;
						errorMessage = rsp_data;
						finalPayStatus = Constant.FINALPAYSTATUS_FAIL;
						String msg1 = "支付失败！失败原因：" + rsp_data;
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this.getParent());
						builder.setTitle("支付结果");
						builder.setMessage(msg1);
						builder.setInverseBackgroundForced(true);
						builder.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// 将支付结果传递到上一个页面
										goBackCallActivity();
									}
								});
						builder.create().show();
					}
				}
			}
		} catch (Exception e) {
			errorMessage = "网络异常，请稍后重试！";
			isReturnError = true;
		}

		// 不管是否调取成功均关闭对话框
		dismissProgressIndicator(TAG);

		if (isReturnError) {
			showErrorDialog(errorMessage);
		}
	}

	/**
	 * On each touch-down outside the focused EditText the keyboard is hidden; the event is always
	 * passed on to super.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, ev)) {
				hideSoftInput(v);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，
	 * 因为当用户点击EditText时则不能隐藏
	 */
	private boolean isHideInput(View v, MotionEvent ev) {
		// Uses strict bounds in window coordinates. For example, an EditText at left 100 with
		// width 200 keeps the keyboard only for x strictly between 100 and 300; a touch exactly on
		// an edge hides it.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	private void hideSoftInput(View view) {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		if (manager != null) {
			manager.hideSoftInputFromWindow(view.getWindowToken(), 2);
		}
	}

	/**
	 * "取消", or closing the dialog with back, keeps the screen and resets the status. "确定" posts
	 * the status worked out in backKeyDownEvent, with no result map, and pops the screen.
	 */
	public void showDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		// 弹出框的标题
		builer.setTitle("您确定放弃本次支付吗？");

		// 设置弹出框的取消
		builer.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 取消就是界面不变
				finalPayStatus = "";
			}
		});
		// 返回键关闭弹出框时界面同样不变
		builer.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finalPayStatus = "";
			}
		});
		// 确定按钮监听事件
		builer.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 将支付状态传递到上一个页面
				Bundle bundle = new Bundle();
				bundle.putString("finalPayStatus", finalPayStatus);
				MessageBundle m = new MessageBundle();
				m.name = PAYWITHOUTCARDRESULTBACK;
				m.bundle = bundle;
				InternalMessageBus.getInstance().postMessage(m);
				pop();
			}
		});
		// 设置弹出框的参数
		builer.create().show();
	}

	/**
	 * Expects finalPayStatus to be non-null; the result map is added only for SUCCESS, so callers
	 * get no map for FAIL.
	 */
	public void goBackCallActivity() {

		Bundle bundle = new Bundle();
		bundle.putString("finalPayStatus", finalPayStatus);
		if (finalPayStatus.equals(Constant.FINALPAYSTATUS_SUCCESS)) {
			bundle.putSerializable("payResultHashMap", payResultHashMap);
		}
		MessageBundle m = new MessageBundle();
		m.name = PAYWITHOUTCARDRESULTBACK;
		m.bundle = bundle;
		InternalMessageBus.getInstance().postMessage(m);
		pop();
	}

	/**
	 * Used for checks made on the device before any request. The button does nothing beyond the
	 * dialog's default dismissal.
	 */
	public void showCheckErrorDialog(String msg) {
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		// 弹出框的标题
		builer.setTitle("提示信息");
		builer.setMessage(msg);

		// 设置弹出框的按钮分别可以做相应处理
		builer.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 取消就是界面不变
					}
				});

		// 设置弹出框的参数
		builer.create().show();
	}

	/**
	 * Shows request errors from sentDataRequest2 and sentDataRequest3; dismissing it leaves the
	 * screen as the request method left it.
	 */
	public void showErrorDialog(String msg) {
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		// 弹出框的标题
		builer.setTitle("提示信息");
		builer.setMessage(msg);

		// 设置弹出框的按钮分别可以做相应处理
		builer.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 取消就是界面不变
					}
				});

		// 设置弹出框的参数
		builer.create().show();
	}

	/**
	 * Shown only when the order query fails. Abandoning reports CANCEL and pops; retrying
	 * schedules the same delayed query again.
	 */
	public void showDialog2() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		// 弹出框的标题
		builer.setTitle("获取支付订单异常！");

		// 放弃支付：将取消状态传递到上一个页面
		builer.setPositiveButton("放弃支付",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle bundle = new Bundle();
						finalPayStatus = Constant.FINALPAYSTATUS_CANCEL;
						bundle.putString("finalPayStatus", finalPayStatus);
						MessageBundle m = new MessageBundle();
						m.name = PAYWITHOUTCARDRESULTBACK;
						m.bundle = bundle;
						InternalMessageBus.getInstance().postMessage(m);
						pop();
					}
				});
		// 重新查询支付订单
		builer.setNegativeButton("重新获取",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reQueryPayOrder();
					}
				});
		// 设置弹出框的参数
		builer.create().show();
	}

	private void reQueryPayOrder() {
		showProgressIndicator(TAG, "数据加载中...");
		startDelayLanuch(1000, "queryPayOrder");
	}

	/**
	 * Counts down on the SMS button. onTick shows the remaining time minus one second; for example
	 * 59000 ms gives (59000 - 1000) / 1000 = 58, shown as "58秒".
	 */
	class MyTimer extends MyCountTimer {

		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Lets the user request a new code once the countdown ends.
			Btn_getShortMessageVerifyNum.setText("重新获取");
			Btn_getShortMessageVerifyNum.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished, int percent) {
			Btn_getShortMessageVerifyNum.setText(String.valueOf((millisUntilFinished - 1000) / 1000) + "秒");
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so that no tick or finish call updates the button after the activity
		// is destroyed.
		if (myTimer != null) {
			myTimer.cancel();
		}
		super.onDestroy();
	}
}
