/*
 * Shows the signed-in user's name, masked ID number and user class from the private "lock"
 * preferences, and sends each insurance button to its detail page. A click first checks the
 * "loginSuccess" flag, then a per-business bind flag. When that flag is missing, it calls
 * sendBindInforHttpRequest, which queries the server synchronously, commits the bind flags and
 * posts MESSAGE_USER_EXIT, and then the flag is read again. For area "5301" the medical page also
 * needs a password, which CheckPwd verifies and which is asked for through showEnterYBpwd and
 * dialogResult. Bus messages registered in intView refresh the header views.
 */
package com.neusoft.hrssapp.mainpage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mine.home.MineActivityCzjmylbx;
import com.neusoft.hrssapp.mine.home.MineActivityOfficeYL;
import com.neusoft.hrssapp.mine.home.MineActivitySybx;
import com.neusoft.hrssapp.mine.home.MineActivityYlbx;
import com.neusoft.hrssapp.mine.home.MineActivityZgylbx;
import com.neusoft.hrssapp.setting.Bind_medical_queryActivity;
import com.neusoft.hrssapp.setting.BindingActivity;
import com.neusoft.hrssapp.setting.Bing_officeYL_Activity;
import com.neusoft.hrssapp.setting.LoginActivity;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Every preference read and write in this class uses the same "lock" file that the bind query
 * fills, so the flags tested in onClickEvent reflect the last successful query.
 */
@SuppressLint({ "ShowToast", "NewApi" })
public class MineActivity1 extends BaseActivity {

	// 用户退出的的消息处理
	public static String MESSAGE_USER_EXIT = "MESSAGE_USER_EXIT" + MineActivity1.class.toString();
	// 绑定医保的消息处理
	public static String BIND_MEDICAL = "BIND_MEDICAL" + Bind_medical_queryActivity.class.toString();
	// 绑定手机号的消息处理
	public static String BIND_PHONE = "BIND_PHONE" + MineActivity1.class.toString();

	// Header views are filled in onCreate and refreshed by UIMessageHandler; the name goes into
	// the view whose id is yue.
	private TextView tv_name;
	private TextView tv_sfz;
	private TextView tv_userclass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);

		tv_name = (TextView) findViewById(R.id.yue);
		tv_sfz = (TextView) findViewById(R.id.Main_shenfz);
		tv_userclass = (TextView) findViewById(R.id.userclass_text);

		// Missing keys read as empty strings, so a signed-out user sees three blank fields.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		String aac003 = read.getString("aac003", "");
		String aac002 = read.getString("aac002", "");
		String userclass = read.getString("userclass", "");
		String s;
		// 有身份证号时隐藏中间部分
		if (aac002.equals("")) {
			s = aac002;
		} else {
			// Keeps the first six characters and everything from index 14 on: an 18-character
			// number prints as its first 6 characters, 8 asterisks and its last 4.
			s = aac002.substring(0, 6) + "********" + aac002.substring(14);
		}
		tv_name.setText(aac003);
		tv_sfz.setText(s);
		tv_userclass.setText(userclass);

		// intView must run after setContentView because it looks up the buttons in the inflated
		// layout.
		intView();

	}

	@Override
	public void UIMessageHandler(Message msg) {
		super.UIMessageHandler(msg);
		// Each bus message carries its name under "name"; the two checks below are independent, so
		// one message can match only the branch with its own name.
		String messageName = msg.getData().getString("name");
		// sendBindInforHttpRequest also posts this name after a successful bind query, so this
		// branch reloads all three header fields whether the user signed out or has just been
		// bound.
		if (messageName.equals(MESSAGE_USER_EXIT)) {
			SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
			tv_name.setText(read.getString("aac003", ""));
			String aac002 = read.getString("aac002", "");

			String s;
			if ("".equals(aac002)) {
				s = aac002;
			} else {
				// Same masking as onCreate: the first 6 characters, then 8 asterisks, then the
				// rest from index 14.
				s = aac002.substring(0, 6) + "********" + aac002.substring(14);
			}
			tv_sfz.setText(s);
			tv_userclass.setText(read.getString("userclass", ""));

		}
		// 绑定成功之后刷新用户身份
		if (messageName.equals(BIND_PHONE)) {
			// A phone bind changes only the user class, so only that view is reloaded.
			SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
			String userclass = read.getString("userclass", "");
			tv_userclass.setText(userclass);
		}

	}

	// Attaches the inherited onClickListener to each entry button; the clicks are then dispatched
	// by view id in onClickEvent.
	public void intView() {
		// 医疗保险
		Button zgylButton = (Button) findViewById(R.id.btn4);
		zgylButton.setOnClickListener(onClickListener);
		// 失业保险
		Button btn6 = (Button) findViewById(R.id.btn6);
		btn6.setOnClickListener(onClickListener);
		// 城镇居民医疗保险
		Button btn5 = (Button) findViewById(R.id.btn5);
		btn5.setOnClickListener(onClickListener);
		Button btn1 = (Button) findViewById(R.id.btn1);
		btn1.setOnClickListener(onClickListener);
		// 移动化就医
		Button btn61 = (Button) findViewById(R.id.btn61);
		btn61.setOnClickListener(onClickListener);

		// Registers both names so that UIMessageHandler receives them.
		addMessage(BIND_PHONE);
		addMessage(MESSAGE_USER_EXIT);

		Button btToSetting = (Button) findViewById(R.id.btn_toSetting);
		btToSetting.setOnClickListener(onClickListener);
		// 机构养老
		Button office_yl = (Button) findViewById(R.id.office_yl);
		office_yl.setOnClickListener(onClickListener);
	}

////////////////////////////////////// 点击事件
	@Override
	protected void onClickEvent(View view) {

		// 获取登录信息
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		// Only the string "1" counts as logged in; each button case tests it first and otherwise
		// offers the login dialog.
		String loginSuccess = read.getString("loginSuccess", "");
		switch (view.getId()) {
		// 医疗保险事件
		case R.id.btn4:
			// Two-step check: the cached bind flag comes first; if it is absent, the server is
			// queried and the flag is read again, and if it is still absent the bind dialog opens.
			if ("1".equals(loginSuccess)) {
				// 医保绑定状态码为1时表示已绑定医疗信息，否则重新查询绑定信息
				if ("1".equals(read.getString("bindState1", ""))) {
					// 该地区医保单独判断是不是要输入密码
					if (read.getString("areano", "").equals("5301")) {
						// For area "5301" the saved password is checked with the server again on
						// each click; an empty or rejected one opens the password prompt, whose
						// dialogResult launches the page only after it is accepted.
						String yibaoPWD = read.getString("yibaoPWD", "");
						if (!"".equals(yibaoPWD) && CheckPwd(yibaoPWD)) {
							SimpleActivityLaunchManager.getInstance().lanunch(MineActivityYlbx.class, null);
						} else {
							showEnterYBpwd();
						}
					} else {
						SimpleActivityLaunchManager.getInstance().lanunch(MineActivityYlbx.class, null);
					}
				} else {
					// The request is synchronous and commits the flags before it returns, which is
					// why the next line can read bindState1 straight away.
					sendBindInforHttpRequest(read.getString("userid", ""), read.getString("usertoken", ""));
					if ("1".equals(read.getString("bindState1", ""))) {
						// 该地区医保单独判断是不是要输入密码
						if (read.getString("areano", "").equals("5301")) {
							String yibaoPWD = read.getString("yibaoPWD", "");
							if (!"".equals(yibaoPWD) && CheckPwd(yibaoPWD)) {
								SimpleActivityLaunchManager.getInstance().lanunch(MineActivityYlbx.class, null);
							} else {
								showEnterYBpwd();
							}
						} else {
							SimpleActivityLaunchManager.getInstance().lanunch(MineActivityYlbx.class, null);
						}
					} else {
						showdialogBind(R.id.btn4);
					}
				}
			} else {
				showdialog();
			}
			break;
		case R.id.btn6:// 职工失业保险事件
			if ("1".equals(loginSuccess)) {
				// bindState3 must hold "3", the value the query writes for busitype "02".
				if ("3".equals(read.getString("bindState3", ""))) {
					SimpleActivityLaunchManager.getInstance().lanunch(MineActivitySybx.class, null);
				}
				else{
					sendBindInforHttpRequest(read.getString("userid", ""), read.getString("usertoken", ""));
					if ("3".equals(read.getString("bindState3", ""))) {
						SimpleActivityLaunchManager.getInstance().lanunch(MineActivitySybx.class, null);
					}
					else {
						showdialogBind(R.id.btn6);
					}
				}				

			} else {
				showdialog();
			}
			break;
		case R.id.btn5:// 城镇居名社会医保事件
			if ("1".equals(loginSuccess)) {
				// This page needs only a login, with no bind check.
				SimpleActivityLaunchManager.getInstance().lanunch(MineActivityCzjmylbx.class, null);
			} else {
				showdialog();
			}
			break;

		case R.id.btn1:
			if ("1".equals(loginSuccess)) {
				// bindState2 holds "2" only after the query has seen busitype "01".
				if ("2".equals(read.getString("bindState2", ""))) {
					SimpleActivityLaunchManager.getInstance().lanunch(MineActivityZgylbx.class, null);
				}
				else{
					sendBindInforHttpRequest(read.getString("userid", ""), read.getString("usertoken", ""));
					if ("2".equals(read.getString("bindState2", ""))) {
						SimpleActivityLaunchManager.getInstance().lanunch(MineActivityZgylbx.class, null);
					}
					else {
						showdialogBind(R.id.btn1);
					}
				}					
			} else {
				showdialog();
			}
			break;

		case R.id.office_yl:// 机构养老事件
			if ("1".equals(loginSuccess)) {
				// bindState4 holds "4" after busitype "04"; this button's bind dialog opens a
				// different bind page from the others.
				if ("4".equals(read.getString("bindState4", ""))) {
					SimpleActivityLaunchManager.getInstance().lanunch(MineActivityOfficeYL.class, null);
				} else {
					sendBindInforHttpRequest(read.getString("userid", ""), read.getString("usertoken", ""));
					if("4".equals(read.getString("bindState4", ""))){
						SimpleActivityLaunchManager.getInstance().lanunch(MineActivityOfficeYL.class, null);
					}else{
						showdialogBind(R.id.office_yl);
					}
				}
			} else {
				showdialog();
			}
			break;

		case R.id.btn61: 
			if ("1".equals(loginSuccess)) {
				// 需先绑定医疗信息
				if ("1".equals(read.getString("bindState1", ""))) {
					SimpleActivityLaunchManager.getInstance().lanunch(MobilizeHospitalizeMain.class,null);
				} 
				else {
					sendBindInforHttpRequest(read.getString("userid", ""), read.getString("usertoken", ""));
					if ("1".equals(read.getString("bindState1", ""))) {
						SimpleActivityLaunchManager.getInstance().lanunch(MobilizeHospitalizeMain.class,null);
					}
					else {
						showdialogBind(R.id.btn4);
					}
				}				

			} else {
				showdialog();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检测医保密码是否正确
	 */
	private boolean CheckPwd(String psw) {
		// Returns true only when the server answers with status code "900000". A null response
		// gives false silently, while a different status or any parse exception gives false with a
		// toast.
		boolean flag = false;

		// 获取内存参数
		HttpPacketsObject httpPackets = new HttpPacketsObject();
		// The header fields match those built in sendBindInforHttpRequest and differ only in the
		// service id and in carrying a body map.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		String userId = read.getString("userid", "");
		// 1.用户ID
		httpPackets.setUserid(userId);
		// 2.服务ID
		httpPackets.setServiceid("8005030001");

		httpPackets.setEncryptkeymode("2");
		// 5.包体是否加密标识
		httpPackets.setBodyencryptedflag("1");
		// 6.报文头是否加密标识
		httpPackets.setHeaderencryptedflag("1");
		// 7.报文源系统认证类型 1:渠道编码
		httpPackets.setSrcsysauthtype("1");
		// 8.报文源系统认证Token
		httpPackets.setSrcsystoken("SRC_SYS_TOKEN_PLACEHOLDER");
		// 9.用户认证类型 1:Token
		httpPackets.setUserauthtype("1");

		// 10.对称加密密钥标识
		String secretkeyid = read.getString("secretkeyid", "");
		httpPackets.setSecretkeyid(secretkeyid);
		// 11.用户Token
		String token = read.getString("usertoken", "");
		httpPackets.setUsertoken(token);
		// 12.批次号
		httpPackets.setBatchno("x");
		// 13.源消息ID 报文源消息ID
		httpPackets.setSrcmsgid("x");
		// 14.目的消息ID
		httpPackets.setDesmsgid("x");

		HashMap<String, String> mPackets = new HashMap<String, String>();
		String yibaoPWD = "x";
		// The typed password is sent as busipass only when the stored area is "5301"; for any
		// other area the literal "x" is sent.
		if (read.getString("areano", "").equals("5301")) {
			yibaoPWD = psw;
		}
		mPackets.put("busipass", yibaoPWD);
		// 发送服务和请求包体，向服务器请求数据
		JSONObject mJsonObject = HttpRequestService.sendHttpRequest(this, httpPackets, mPackets);

		if (null == mJsonObject) {
			flag = false;
		}
		else{
			try {
				
				// 取报文环境节点
				JSONObject mPspEnvJObject = mJsonObject.getJSONObject("pspenv");
				if (null == mPspEnvJObject) {
					flag = false;
				} else {
					// 取报文信息头节点
					JSONObject mPspPilotJObject = mPspEnvJObject.getJSONObject("psppilot");

					// 判断结果代码是否为900000成功状态
					String statuscode;
					if (mPspPilotJObject.get("statuscode") == null) {
						statuscode = "";
					} else {
						statuscode = mPspPilotJObject.get("statuscode").toString();
					}
					// Any status other than "900000", an empty one included, is treated as a wrong
					// password.
					if ("900000".equals(statuscode)) {
						flag = true;
					} else {
						String message = "您输入的医保密码可能有误，请检查后重新尝试!";
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
						flag = false;
					}
				}
			} catch (Exception e) {
				// A missing pspenv or psppilot node throws here, so flag stays false and a generic
				// toast is shown.
				e.printStackTrace();
				Toast.makeText(this, "医保密码校验失败，请稍后重新尝试!", Toast.LENGTH_LONG).show();
			}
		}
		return flag;
	}

//////////////////// 事件获取的弹出框
	// 弹出框 确认是否登陆
	public void showdialog() {
		// builder是AlertDialog.Builder
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		// The dialog is built on getParent(), so it uses the hosting activity's window. The
		// positive button is labelled as cancel and does nothing, while the negative button
		// confirms and opens LoginActivity.
		builer.setTitle("该业务需先登录，是否前往？");
		builer.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builer.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 前往登陆
				SimpleActivityLaunchManager.getInstance().lanunch(LoginActivity.class, null);
			}
		});

		// 显示
		builer.create().show();
	}

	// 弹出框 确认用户是否绑定
	public void showdialogBind(final int btnid) {
		// builder是AlertDialog.Builder
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		// Uses the same button layout as showdialog; confirming chooses the bind page from the
		// button that asked for it.
		builer.setTitle("该业务需先绑定，是否前往？");
		builer.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builer.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 前往绑定
				// 机构养老前往的绑定页面不同
				if (btnid == R.id.office_yl) {
					SimpleActivityLaunchManager.getInstance().lanunch(Bing_officeYL_Activity.class, null);
				} else {
					Bundle bundle = new Bundle();
					// 传递参数进入下个页面判断是哪个按钮进入绑定的 从而进行绑定输入框的初始化
					if (btnid == R.id.btn4) {
						// btnType tells BindingActivity which bind input to set up; btn61 also
						// arrives here as btn4.
						bundle.putInt("btnType", R.id.bind_medical_btn);
					}
					if (btnid == R.id.btn1) {
						bundle.putInt("btnType", R.id.bind_staff_btn);
					}
					if (btnid == R.id.btn6) {
						bundle.putInt("btnType", R.id.bind_unemploy_btn);
					}
					SimpleActivityLaunchManager.getInstance().lanunch(BindingActivity.class, bundle);
				}
			}
		});

		// 显示
		builer.create().show();
	}

	/**
	 * 输入密码的方法
	 */
	public void showEnterYBpwd() {
		// A password-type field built on the parent activity, with the inherited editTextCallback
		// set as its selection action-mode callback.
		final EditText et_ybPWD = new EditText(this.getParent());
		et_ybPWD.setCustomSelectionActionModeCallback(editTextCallback);
		et_ybPWD.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		AlertDialog dialog = new AlertDialog.Builder(this.getParent()).setTitle("请输入医保密码").setView(et_ybPWD)
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String input = et_ybPWD.getText().toString();
						// Empty input only shows a toast and lets the dialog close; non-empty
						// input goes to dialogResult with fixed codes -1 and 0, which that method
						// does not read.
						if (input.equals("")) {
							Toast.makeText(getApplicationContext(), "医保密码不能为空！" + input, Toast.LENGTH_LONG).show();
						} else {
							dialogResult(-1, 0, input);
						}
					}
				})// 设置button
				.create();
		dialog.show();
	}

	/**
	 * 对密码的处理结果的处理
	 */
	@Override
	public void dialogResult(int resultCode, int requestCode, String result) {
		// The password is saved only after CheckPwd accepts it; a rejection reopens the prompt, so
		// the user loops until a correct entry or a cancel.
		SharedPreferences.Editor editor = getSharedPreferences("lock", MODE_PRIVATE).edit();
		if (CheckPwd(result)) {
			// 验证成功将密码保存
			editor.putString("yibaoPWD", result);
			editor.commit();
			Toast.makeText(this, "密码正确请继续查询~", Toast.LENGTH_LONG).show();
			SimpleActivityLaunchManager.getInstance().lanunch(MineActivityYlbx.class, null);
		} else {
			showEnterYBpwd();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so this activity does no key handling of its own
		// and reports every key as unhandled.
		return false;
		
	}
	
	// 封装绑定的信息请求
	private void sendBindInforHttpRequest(String userid, String usertoken) {
		// 获取需要自定义的数据包
		HttpPacketsObject packetsObject = new HttpPacketsObject();
		// 1.用户ID
		packetsObject.setUserid(userid);
		// 2.服务ID
		packetsObject.setServiceid("9004040099");

		// Builds the header for service "9004040099" with no body map; a successful reply is
		// cached below as bind flags in preferences.
		packetsObject.setEncryptkeymode("2");
		// 5.包体是否加密标识
		packetsObject.setBodyencryptedflag("1");
		// 6.报文头是否加密标识
		packetsObject.setHeaderencryptedflag("1");
		// 7.报文源系统认证类型 1:渠道编码
		packetsObject.setSrcsysauthtype("1");
		// 8.报文源系统认证Token
		packetsObject.setSrcsystoken("SRC_SYS_TOKEN_PLACEHOLDER");
		// 9.用户认证类型 1:Token
		packetsObject.setUserauthtype("1");

		// 10.对称加密密钥标识
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		// The token comes from the caller, while the key id is read from preferences.
		String secretkeyid = read.getString("secretkeyid", "");
		packetsObject.setSecretkeyid(secretkeyid);

		// 11.用户Token
		packetsObject.setUsertoken(usertoken);
		// 12.批次号
		packetsObject.setBatchno("x");
		// 13.源消息ID 报文源消息ID
		packetsObject.setSrcmsgid("x");
		// 14.目的消息ID
		packetsObject.setDesmsgid("x");

		// 向服务器请求数据
		JSONObject returnJson = HttpRequestService.sendHttpRequest(this, packetsObject, null);

		// 判断请求是否有返回
		if (returnJson != null) {
			// A missing pspenv, psppilot or pspbody node throws, ends in the catch and shows a
			// failure box; a null response shows nothing.
			try {
				// 取报文环境节点
				JSONObject mPspEnvJObject = returnJson.getJSONObject("pspenv");
				if (null != mPspEnvJObject) {
					// 获取报文返回消息头节点
					JSONObject mPillotJObject = mPspEnvJObject.getJSONObject("psppilot");// 报文头参数
					// 获取报文返回Body节点
					JSONObject mPspBodyJObject = mPspEnvJObject.getJSONObject("pspbody"); // 数据body

					// 获取状态码和和数据
					String pilot_result = mPillotJObject.optString("statuscode");

					// 获取返回的json 包体信息同时将解密的数据放置其中
					ArrayList<HashMap<String, Object>> mLists = HttpRequestService.decryptBodyData(this, mPillotJObject,
							mPspBodyJObject);
					// 判断请求是否执行成功
					if ("900000".equals(pilot_result)) {
						// 如果绑定信息集合不为0 说明已经绑定过了 不为0时 对其他几种绑定状态分别进行判断
						if (mLists.size() > 0) {
							// An empty list writes nothing, so the flags stay as they were and the
							// caller falls through to the bind dialog.
							SharedPreferences.Editor editor = getSharedPreferences("lock", MODE_PRIVATE).edit();
							// 循环遍历绑定的类型
							for (HashMap<String, Object> bindMap : mLists) {
								// A missing busitype or bac001 becomes an empty string; an unknown
								// or empty busitype matches none of the branches below, so that
								// entry is skipped.
								String busitype = "";
								if (bindMap.get("busitype") == null) {
									busitype = "";
								} else {
									busitype = bindMap.get("busitype").toString();
								}
								// 获得绑定的绑定流水号
								String bac001;
								if (bindMap.get("bac001") == null) {
									bac001 = "";
								} else {
									bac001 = bindMap.get("bac001").toString();
								}
								// Each busitype writes the flag that onClickEvent tests: "01" sets
								// bindState2 to "2", "02" sets bindState3 to "3", "03" sets
								// bindState1 to "1" with areano, "04" sets bindState4 to "4", and
								// "09" stores the phone number with bindState9.
								if (busitype.equals("01")) {
									editor.putString("bindState2", "2");
									// 保存绑定流水号
									editor.putString("bac001_zg", bac001);
								}
								// 判断绑定状态 是失业业务
								if (busitype.equals("02")) {
									editor.putString("bindState3", "3");
									// 保存绑定流水号
									editor.putString("bac001_sy", bac001);
								}
								// 判断绑定状态 是医疗业务
								if (busitype.equals("03")) {
									// 保存绑定的地区编码
									String areano;
									if (bindMap.get("areano") == null) {
										areano = "";
									} else {
										areano = bindMap.get("areano").toString();
									}
									// This is the areano that onClickEvent and CheckPwd compare
									// with "5301".
									editor.putString("areano", areano);
									editor.putString("bindState1", "1");
									// 保存绑定流水号
									editor.putString("bac001_yl", bac001);
									editor.putString("akc300", bindMap.get("akc300") == null ? "" : bindMap.get("akc300").toString());

								}
								// 保存绑定的手机号码
								if (busitype.equals("09")) {
									editor.putString("mphonenum", bindMap.get("mphonenum") == null ? "" : bindMap.get("mphonenum").toString());
									editor.putString("bindState9", "99");

								}
								// 判断绑定状态 是机构养老
								if (busitype.equals("04")) {
									// 判断保存的地区编码信息
									editor.putString("areano_jgyl", bindMap.get("areano") == null ? "" : bindMap.get("areano").toString());
									editor.putString("bindState4", "4");
									// 保存绑定流水号
									editor.putString("bac001_jgyl", bac001);
								}
							}
							// commit writes synchronously, so the rereads in onClickEvent right
							// after this call see the new flags.
							editor.commit();
							// 向其它页面发送用户绑定了信息的消息
							MessageBundle mBundle = new MessageBundle();
							// The message is posted under MESSAGE_USER_EXIT, which makes
							// UIMessageHandler here reload the name, ID number and user class.
							mBundle.name = MESSAGE_USER_EXIT;
							InternalMessageBus.getInstance().postMessage(mBundle);

						}
					} else {
						// 查询失败
						showMessageBox(false, mPillotJObject.optString("statusmessage") == null ? "" : mPillotJObject.optString("statusmessage"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showMessageBox(false, "查询绑定信息失败，请稍后重新尝试!");
			}
		}
	}
}
