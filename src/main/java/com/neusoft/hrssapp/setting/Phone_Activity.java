/*
 * Lets the user bind or unbind a mobile number by SMS verification code. After a 100 ms delay, the
 * screen queries with service 9004010015. An empty number in the reply sets sstate to 1 (bind); a
 * stored number is shown masked and sets sstate to 2 (unbind). The get-code button then sends
 * 9004010010 or 9004010013, and a successful reply stores the header's desmsgid for the confirm
 * call and starts a 60-second countdown. The bind button confirms with 9004010011 or 9004010014;
 * on success it updates the "lock" preferences, posts on InternalMessageBus and closes the screen.
 */
package com.neusoft.hrssapp.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.MineActivity1;
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Phone_Activity extends BaseActivity {
	/**
	 * 定义控件
	 */
	EditText b_phone_num, smscode;
	Button bing, getcode;
	/**
	 * 定义手机账号变量
	 */
	String phone_bd = "";
	/**
	 * 定义timer对象
	 */
	MyCount count = null;
	/**
	 * 定义状态 1为绑定 2为解绑
	 */
	int sstate = 0;
	/**
	 * 请求参数集合
	 */
	HashMap<String, String> mapbdsq = new HashMap<String, String>();
	/**
	 * Body for the bind confirmation (9004010011): desmsgid is filled from the 9004010010 reply
	 * and verifycode from the SMS field, so the code request must succeed first.
	 */
	HashMap<String, String> mapbd = new HashMap<String, String>();
	/**
	 * Body for the unbind confirmation (9004010014), filled the same way from the 9004010013
	 * reply.
	 */
	HashMap<String, String> mapjb = new HashMap<String, String>();
	HashMap<String, String> mapjbsq = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_);
		createTitle("手机绑定");
		init();
		// The tag is ignored by delayRunAction, so this only schedules the initial binding query.
		startDelayLanuch(100, "getData");// 延迟启动
	}

	@Override
	protected void delayRunAction(String tag) {
		// Sent with no body; its reply is what moves sstate away from 0, and until then the bind
		// button does nothing.
		sendRequest("9004010015", null);
	}

	/**
	 * 初始化 控件
	 */
	private void init() {
		bing = (Button) findViewById(R.id.bing);
		getcode = (Button) findViewById(R.id.getcode);
		getcode.setOnClickListener(onClickListener);
		bing.setOnClickListener(onClickListener);
		smscode = (EditText) findViewById(R.id.SMS_code);
		// Turns off the long-press menu on the code field, so a code cannot be pasted in through
		// it.
		smscode.setLongClickable(false);
		smscode.setLinksClickable(false);
		bing.setOnClickListener(onClickListener);
		b_phone_num = (EditText) findViewById(R.id.b_phone_num);
		// Created here as well as on each get-code click so that onDestroy always has a timer to
		// cancel.
		count = new MyCount(60000, 1000);
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.getcode:
			// 获取验证码
			count = new MyCount(60000, 1000);
			// Only warns and does not stop; each branch below checks for an empty field again
			// before sending.
			if (b_phone_num.getText().toString().equals("")) {
				showMessageBox(false, "手机号码不能为空");
			}
			// sstate==1时进行服务调用
			if (sstate == 1) {
				if (!b_phone_num.getText().toString().equals("")) {

					mapbdsq.put("mphonenum", b_phone_num.getText().toString());
					sendRequest("9004010010", mapbdsq);
				}

			}
			// sstate==2是进行服务调用
			else if (sstate == 2) {
				if (!b_phone_num.getText().toString().equals("")) {

					// Sends the stored full number rather than the field text, because in unbind
					// mode the field holds the masked form.
					mapjbsq.put("mphonenum", phone_bd);
					sendRequest("9004010013", mapjbsq);
				}
			}
			break;
		case R.id.bing:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(smscode.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(b_phone_num.getWindowToken(), 0);
			// sstate==1时发送服务
			if (sstate == 1) {
				if (b_phone_num.getText().toString().equals("")) {
					showToast("手机号不能为空");
				} else if (smscode.getText().toString().equals("")) {
					showToast("验证码不能为空");
				} else {
					mapbd.put("verifycode", smscode.getText().toString());
					sendRequest("9004010011", mapbd);
				}

			}
			// sstate==2时发送服务
			else if (sstate == 2) {

				// phone_bd is only filled when the initial query returns a number, so empty here
				// means that query gave none.
				if (phone_bd.equals("")) {
					showToast("查询数据失败");
				} else if (smscode.getText().toString().equals("")) {
					showToast("验证码不能为空");
				} else {
					mapjb.put("verifycode", smscode.getText().toString());
					sendRequest("9004010014", mapjb);
				}
			}
			break;

		}

	}

	/**
	 * Fills the packet header from fixed values plus usertoken, secretkeyid and userid read from
	 * the "lock" preferences. The reply is then unpacked from pspenv into psppilot, pspheader and
	 * pspbody, the header and body are decrypted, and the result is handled by branching on the
	 * service ID that was sent.
	 */
	public void sendRequest(String serviceid, HashMap<String, String> bodymap) {
		/**
		 * 填充报文头和报文尾
		 */
		HttpPacketsObject packetsObject = new HttpPacketsObject();

		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("1233333321");
		packetsObject.setUserauthtype("1");
		SharedPreferences read = getSharedPreferences("lock", 0);
		String usertoken = read.getString("usertoken", "");
		packetsObject.setUsertoken(usertoken);
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");
		String secretkeyid = read.getString("secretkeyid", "");
		packetsObject.setSecretkeyid(secretkeyid);
		String userid = read.getString("userid", "");
		packetsObject.setUserid(userid);
		packetsObject.setServiceid(serviceid);
		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");
		packetsObject.setHeaderencryptedflag("1");

		// A null reply skips all handling, so the user gets no message.
		JSONObject returnJson = HttpRequestService.sendHttpRequest(this, packetsObject, bodymap);
		if (returnJson != null) {
			try {
				JSONObject packetsEntity = returnJson.getJSONObject("pspenv");
				if (packetsEntity != null) {
					JSONObject packetsPilot = packetsEntity.getJSONObject("psppilot");
					JSONObject packetsHeader = packetsEntity.getJSONObject("pspheader");
					HashMap<String, Object> headerdate = HttpRequestService.decryptHeaderData(this, packetsPilot, packetsHeader);
					JSONObject packetsbody = packetsEntity.getJSONObject("pspbody");
					String statuscode = "";

					if (packetsPilot.get("statuscode") == null) {
						statuscode = "";
					} else {
						statuscode = packetsPilot.get("statuscode").toString();
					}
					ArrayList<HashMap<String, Object>> powerlist = HttpRequestService.decryptBodyData(this, packetsPilot, packetsbody);
					// On the success code every branch reads the first decrypted body row; any
					// other code falls through to the status-message handling below.
					if ("900000".equals(statuscode)) {
						HashMap<String, Object> mmp = powerlist.get(0);
						SharedPreferences prefs = getSharedPreferences("lock", 0);
						SharedPreferences.Editor editorx = prefs.edit();
						SharedPreferences read2 = getSharedPreferences("lock", 0);
						if (packetsObject.getServiceid().equals("9004010015")) {

							mmp.get("mphonenum");
							if (mmp.get("mphonenum").toString().equals("")) {
								sstate = 1;
								b_phone_num.setText("");
							} else {
								bing.setText("解绑");
								b_phone_num.setEnabled(false);
								phone_bd = powerlist.get(0).get("mphonenum").toString();
								// Keeps the first three and the last characters from index 7, for
								// example 13812345678 becomes 138****5678.
								String mphonenum = new StringBuilder(String.valueOf(phone_bd.substring(0, 3))).append("****")
										.append(phone_bd.substring(7)).toString();
								b_phone_num.setText(mphonenum);
								sstate = 2;
							}
							if (read2.getString("state", "").equals("0")) {

							}
						}
						if (packetsObject.getServiceid().equals("9004010010")) {
							mapbd.put("desmsgid", headerdate.get("desmsgid").toString());
							// Starts the countdown; getcode stays disabled until MyCount.onFinish
							// enables it again.
							count.start();
							// "state" is set to "0" while a code is pending and reset to "1" in
							// onDestroy.
							editorx.putString("state", "0");
							editorx.commit();
							getcode.setEnabled(false);
						}
						if (packetsObject.getServiceid().equals("9004010011")) {
							// Records the bound number, the user class and bindState9 = "99" for
							// other screens that read the "lock" preferences.
							editorx.putString("userclass", mmp.get("userclass").toString());
							editorx.putString("bindState9", "99");
							editorx.putString("mphonenum", mmp.get("mphonenum").toString());
							editorx.commit();
							showToast("绑定成功");
							/**
							 * 发送消息
							 */
							MessageBundle msgBundle = new MessageBundle();
							msgBundle.name = MineActivity1.BIND_PHONE;
							InternalMessageBus.getInstance().postMessage(msgBundle);
							pop();
						}
						if (packetsObject.getServiceid().equals("9004010013")) {
							mapjb.put("desmsgid", headerdate.get("desmsgid").toString());
							sstate = 2;
							count.start();
							editorx.putString("state", "0");
							editorx.commit();
							getcode.setEnabled(false);
						}
						/**
						 * 判断是否与当前服务ID相等之后在处理数据
						 */
						if (packetsObject.getServiceid().equals("9004010014")) {
							b_phone_num.setText("");
							smscode.setText("");
							bing.setText("绑定");
							editorx.putString("state", "0");
							editorx.putString("userclass", mmp.get("userclass").toString());
							editorx.putString("mphonenum", "");
							editorx.putString("bindState9", "");
							editorx.commit();
							showToast("解绑成功");
							/**
							 * 发送消息
							 */
							MessageBundle msgBundle = new MessageBundle();
							msgBundle.name = MineActivity1.BIND_PHONE;
							InternalMessageBus.getInstance().postMessage(msgBundle);
							/**
							 * 发送消息
							 */
							MessageBundle msgBundle1 = new MessageBundle();
							// Unbinding also posts MESSAGE_USER_EXIT after BIND_PHONE.
							msgBundle1.name = MineActivity1.MESSAGE_USER_EXIT;
							InternalMessageBus.getInstance().postMessage(msgBundle1);
							pop();
						}
					} else {
						String txtStatusmessage = "";
						// optString falls back to an empty string when statusmessage is absent.
						if (packetsPilot.optString("statusmessage") == null) {
							txtStatusmessage = "";
						} else {
							txtStatusmessage = packetsPilot.optString("statusmessage");
						}
						// A failed initial query leaves no usable state, so it shows a toast and
						// closes the screen; other failures keep the screen open and show a
						// message box.
						if (packetsObject.getServiceid().equals("9004010015")) {
							Toast.makeText(this, txtStatusmessage, Toast.LENGTH_LONG).show();
							pop();
						} else {
							showMessageBox(false, txtStatusmessage);
						}

					}
				}

			} catch (Exception e) {
				// Parsing or decryption errors are only logged; the screen stays as it was.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {// 虚拟键盘关闭
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(smscode.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(b_phone_num.getWindowToken(), 0);

		SharedPreferences prefs = getSharedPreferences("lock", 0);
		SharedPreferences.Editor editorx = prefs.edit();
		// Marks that no verification flow is in progress once the screen closes.
		editorx.putString("state", "1");
		editorx.commit();
		if (count != null) {
			count.cancel();
		}
		super.onDestroy();
	}

	class MyCount extends MyCountTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Runs when the 60 s run ends and lets the user request a new code.
			getcode.setText("重新获取");
			getcode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished, int percent) {
			// Shows one second less than what remains, for example 59000 ms gives (59000 - 1000) /
			// 1000 = 58, displayed as "58秒"; the same figure in ms is stored under remain_time in
			// Constant.tempRegisterUser.
			getcode.setText(new StringBuilder(String.valueOf(String.valueOf((millisUntilFinished - 1000) / 1000))).append("秒").toString());
			Constant.tempRegisterUser.put("remain_time", millisUntilFinished - 1000);
		}
	}
}
