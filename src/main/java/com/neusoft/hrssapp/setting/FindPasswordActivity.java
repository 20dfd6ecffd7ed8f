/*
 * Runs a two-step password reset screen: the user asks for a verification code for an ID number
 * and phone number, then submits that code with a new password. Both steps fill an
 * HttpPacketsObject with the same header settings and send it through HttpRequestService. Each
 * step treats statuscode 900000 in the psppilot block as success and shows statusmessage
 * otherwise. A successful code request keeps the returned desmsgid in a field and in
 * Constant.tempRegisterUser, and starts a countdown on the resend button. The submit step sends
 * that desmsgid back with the code, and on success saves the encoded password and pops the screen.
 */
package com.neusoft.hrssapp.setting;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.hrssapp.util.Md5PwdEncoder;

import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("NewApi") 
public class FindPasswordActivity extends BaseActivity {

    private LinearLayout find_verify_Layout,new_passLayout,new_confirmpwdLayout;
    private Button bt_submit_fpwd,verify_change;
    /**
     * Shared between the request methods: filled by a successful code request and sent by the
     * resend and submit requests. It starts empty, so a submit made before any successful code
     * request sends an empty desmsgid.
     */
    private String desmsgid="";
    /**
     * Created in initView and started after a successful code request. sendChangeVerifyCode
     * replaces it with a fresh instance, so cancel in the submit path and in onDestroy acts on the
     * latest one.
     */
    private MyCount count=null;
    private EditText find_verify_text,personID_text;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_find_pwd);
            createTitle("找回密码");
            initView();
    }

    /**
     * Only assigns the inherited activityId field.
     */
    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void initView() {
        Button verify_btn = (Button)findViewById(R.id.verify_btn);
        verify_btn.setOnClickListener(onClickListener);
        bt_submit_fpwd = (Button)findViewById(R.id.bt_submit_fpwd);
        bt_submit_fpwd.setOnClickListener(onClickListener);
        find_verify_Layout = (LinearLayout)findViewById(R.id.linearLayout4);
        new_passLayout = (LinearLayout)findViewById(R.id.linearLayout5);
        new_confirmpwdLayout = (LinearLayout)findViewById(R.id.linearLayout6);
        find_verify_text = (EditText)findViewById(R.id.find_verify);
        personID_text = (EditText)findViewById(R.id.identifyID);
        // All four text fields get the same editTextCallback, so text selection behaves the same
        // in each of them.
        find_verify_text.setCustomSelectionActionModeCallback(editTextCallback);
        personID_text.setCustomSelectionActionModeCallback(editTextCallback);
        EditText et = (EditText)findViewById(R.id.new_psd_text);
        et.setCustomSelectionActionModeCallback(editTextCallback);
        EditText et2 = (EditText)findViewById(R.id.new_confirm_text);
        et2.setCustomSelectionActionModeCallback(editTextCallback);
        verify_change = (Button)findViewById(R.id.verify_change);
        verify_change.setOnClickListener(onClickListener);
        // Built with 60000 ms and 1000 ms, matching the 60-second label that onTick counts down.
        count = new MyCount(60000, 1000);
        // Prefills the ID number from the shared map left by an earlier successful code request. A
        // successful submit clears that map, so the field then stays empty.
        if((null != Constant.tempRegisterUser) && (Constant.tempRegisterUser.size() > 0)){
	       	String personID = Constant.tempRegisterUser.get("personID") == null ?
	    					 "":(Constant.tempRegisterUser.get("personID").toString());
	    	personID_text.setText(personID);
       }
    }

    /**
     * Drives the resend button's label while the countdown runs and makes the button usable again
     * when it ends.
     */
    class MyCount extends MyCountTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
           	 verify_change.setText("重新获取");
           	 verify_change.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished, int percent) {
       	 		// Integer division after subtracting one second. With 59,500 ms left, (59500 -
       	 		// 1000) / 1000 gives 58, so the label reads 58 followed by the seconds suffix.
       	 		verify_change.setText(String.valueOf((millisUntilFinished -1000)/1000)+"秒");
       }
    }
    
    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
        // Code request: the ID number is trimmed and must not be empty. The phone number is read
        // at click time and is not checked here.
        case R.id.verify_change:
        	String personID = personID_text.getText() == null ? "" : personID_text.getText().toString().trim();
        if("".equals(personID)){
    		showMessageBox(false, "身份证号不能为空，请输入!");
       		break;
       	} 
        EditText et = (EditText)findViewById(R.id.phoneNum);
       sendJudgeVerifyHttpRequest(personID,et.getText() == null?"":et.getText().toString().trim());
       break;
        case R.id.bt_submit_fpwd:
        	// Unlike the ID number, the code and both passwords are not trimmed, so leading or
        	// trailing spaces count. Each check stops at the first failure and shows its own
        	// message.
        	String VerifyPass = find_verify_text.getText() == null ? "" : find_verify_text.getText().toString();
        	if("".equals(VerifyPass)){
        		showMessageBox(false, "验证码不能为空!");
        		break;
        	}
        	EditText ep = (EditText)findViewById(R.id.new_psd_text);
        	String new_psd = ep.getText() == null?"":ep.getText().toString();
            if("".equals(new_psd)){
            	showToast("密码不能为空!");
          		break;
            }
            EditText ep1 = (EditText)findViewById(R.id.new_confirm_text);
            String confirm_pwd = ep1.getText() == null?"":ep1.getText().toString();
            if("".equals(confirm_pwd)){
            	showToast("确认密码不能为空!");
          		break;
            }
            // Compares the raw strings before any encoding, so the two entries must match
            // character for character.
            if(!new_psd.equals(confirm_pwd)){
            	showToast("两次密码输入不一致！!");
          		break;
            }
        	// Only the output of Md5PwdEncoder is passed on. The same encoded value is later
        	// written to preferences on success.
        	sendJudgeSubmitHttpRequest(VerifyPass,Md5PwdEncoder.encodePassword(new_psd));
        		break;
        default:
            break;
        }
    }

    /**
     * Sends the ID number as userid and the phone number in the body. It runs on the caller's
     * thread, and its result is only acted on when statuscode is 900000.
     */
    public void sendJudgeVerifyHttpRequest(String personID,String phoneNum){
        SharedPreferences preferences_lock = getSharedPreferences("lock", MODE_PRIVATE);
        HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
        httpPacketsObject.setUserid(personID);
        httpPacketsObject.setServiceid("9004020003");

        // url加密标识
        httpPacketsObject.setEncryptkeymode("2");

        // body加密标识
        httpPacketsObject.setBodyencryptedflag("1");

        // header加密标识
        httpPacketsObject.setHeaderencryptedflag("1");
        // 请求系统认证类型
        httpPacketsObject.setSrcsysauthtype("1");

        // 请求系统认证标识
        httpPacketsObject.setSrcsystoken("1233333321");
        // 请求用户认证类型
        httpPacketsObject.setUserauthtype("1");

        // Comes from the lock preferences and defaults to an empty string if no key id has been
        // stored.
        String secretkeyid = preferences_lock.getString("secretkeyid", "");
        httpPacketsObject.setSecretkeyid(secretkeyid);

        // 请求用户认证标识
        httpPacketsObject.setUsertoken("x");

        httpPacketsObject.setBatchno("x");
        httpPacketsObject.setSrcmsgid("x");
        httpPacketsObject.setDesmsgid("x");

        // 请求体数据
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("mphonenum", phoneNum);
        // 得到返回的JSON对象
        JSONObject mainJson = HttpRequestService.sendHttpRequest(this,
                httpPacketsObject, hashMap);
        // A null response shows nothing. A missing pspenv, psppilot or pspheader key makes
        // getJSONObject throw, and the catch below only prints the stack trace.
        if (mainJson != null) {
            try {
                JSONObject pspenv_JSON = mainJson.getJSONObject("pspenv");
                if (pspenv_JSON != null) {
                    JSONObject psppilot = pspenv_JSON
                            .getJSONObject("psppilot");
                    JSONObject pspheader = pspenv_JSON
                            .getJSONObject("pspheader");
                    String statuscode = psppilot.optString("statuscode");
                    if ("900000".equals(statuscode)) {
                        // 解密返回的header
                        HashMap<String, Object> header = HttpRequestService
                                .decryptHeaderData(this, psppilot, pspheader);
                        // The header is decrypted with the psppilot and pspheader blocks. A header
                        // without desmsgid leaves the field as an empty string, and that empty
                        // value is also stored in the shared map.
                        desmsgid = (header.get("desmsgid") == null ? "" : header
                                .get("desmsgid").toString());
                        Constant.tempRegisterUser.put("personID", personID);
                        Constant.tempRegisterUser.put("desmsgid", desmsgid);
                        // The countdown starts and the button is disabled only after success, so a
                        // failed request leaves the button enabled for another try.
                        count.start();
                        verify_change.setEnabled(false);
                    } else {
                        // 错误
                        showMessageBox(false, psppilot.optString("statusmessage") == null ? "":
                            psppilot.optString("statusmessage"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
}
    
    /**
     * Resend step: sends the stored desmsgid instead of an ID number. On success it builds a new
     * MyCount before starting it, rather than restarting the one from initView.
     */
    public void sendChangeVerifyCode(){
        SharedPreferences preferences_lock = getSharedPreferences("lock", MODE_PRIVATE);
        HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
        httpPacketsObject.setUserid("x");
        httpPacketsObject.setServiceid("9004010009");

        // url加密标识
        httpPacketsObject.setEncryptkeymode("2");

        // body加密标识
        httpPacketsObject.setBodyencryptedflag("1");

        // header加密标识
        httpPacketsObject.setHeaderencryptedflag("1");
        // 请求系统认证类型
        httpPacketsObject.setSrcsysauthtype("1");

        // 请求系统认证标识
        httpPacketsObject.setSrcsystoken("1233333321");
        // 请求用户认证类型
        httpPacketsObject.setUserauthtype("1");

        String secretkeyid = preferences_lock.getString("secretkeyid", "");
        httpPacketsObject.setSecretkeyid(secretkeyid);

        // 请求用户认证标识
        httpPacketsObject.setUsertoken("x");

        httpPacketsObject.setBatchno("x");
        httpPacketsObject.setSrcmsgid("x");
        httpPacketsObject.setDesmsgid("x");

        // 请求体数据
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("desmsgid", desmsgid);
        // 得到返回的JSON对象
        JSONObject mainJson = HttpRequestService.sendHttpRequest(this,
                httpPacketsObject, hashMap);
        if (mainJson != null) {
            try {
                JSONObject pspenv_JSON = mainJson.getJSONObject("pspenv");
                if (pspenv_JSON != null) {
                    JSONObject psppilot = pspenv_JSON
                            .getJSONObject("psppilot");
                    // This call reads only psppilot and never decrypts a header, so desmsgid keeps
                    // the value from the first request.
                    String statuscode = psppilot.optString("statuscode");
                    if ("900000".equals(statuscode)) {
                         // 成功
                  	     count = new MyCount(60000, 1000);
                  	     count.start();
                  	     verify_change.setEnabled(false);
                  	
                    } else {
                        // 错误
                        showMessageBox(false, psppilot.optString("statusmessage") == null ? "":
                            psppilot.optString("statusmessage"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
}

    /**
     * userid is read from the field again at submit time without trimming, so it can differ from
     * the trimmed value sent with the code request.
     */
    public void sendJudgeSubmitHttpRequest(String yzmNum,String new_psd) {
    	 SharedPreferences preferences_lock = getSharedPreferences("lock", MODE_PRIVATE);
        HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
        httpPacketsObject.setUserid(personID_text.getText() == null?"":personID_text.getText().toString());
        httpPacketsObject.setServiceid("9004020004");

        // url加密标识
        httpPacketsObject.setEncryptkeymode("2");

        // body加密标识
        httpPacketsObject.setBodyencryptedflag("1");

        // header加密标识
        httpPacketsObject.setHeaderencryptedflag("1");
        // 请求系统认证类型
        httpPacketsObject.setSrcsysauthtype("1");

        // 请求系统认证标识
        httpPacketsObject.setSrcsystoken("1233333321");
        // 请求用户认证类型
        httpPacketsObject.setUserauthtype("1");

        String secretkeyid = preferences_lock.getString("secretkeyid", "");
        httpPacketsObject.setSecretkeyid(secretkeyid);

        // 请求用户认证标识
        httpPacketsObject.setUsertoken("x");

        httpPacketsObject.setBatchno("x");
        httpPacketsObject.setSrcmsgid("x");
        httpPacketsObject.setDesmsgid("x");

        // 请求体数据
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Sends desmsgid from the code request, plus the typed code and the encoded new password
        // as newtoken.
        hashMap.put("desmsgid", desmsgid);
        hashMap.put("verifycode", yzmNum);
        hashMap.put("newtoken", new_psd);
        // 得到返回的JSON对象
        JSONObject mainJson = HttpRequestService.sendHttpRequest(this,
                httpPacketsObject, hashMap);
        if (mainJson != null) {
            try {
                JSONObject pspenv_JSON = mainJson.getJSONObject("pspenv");
                if (pspenv_JSON != null) {
                    JSONObject psppilot = pspenv_JSON
                            .getJSONObject("psppilot");
                    String statuscode = psppilot.optString("statuscode");
                    if ("900000".equals(statuscode)) {
                         // 成功
                        SharedPreferences.Editor editor_lock = getSharedPreferences("lock", MODE_PRIVATE).edit();
                        editor_lock.putString("usertoken",new_psd);
                        editor_lock.commit();
                		showToast("密码重置成功!");
                		// Stops the countdown and empties the shared map before leaving, so a
                		// later visit does not prefill the old ID number.
                		count.cancel();
                		Constant.tempRegisterUser.clear();
                		pop();
                  	
                    } else {
                        // 错误
                        showMessageBox(false, psppilot.optString("statusmessage") == null ? "":
                            psppilot.optString("statusmessage"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
}
    
    /**
     * Passes the dialog result straight to the base class and adds no handling of its own.
     */
    public void dialogResult(int resultCode, int tag) {
    	super.dialogResult(resultCode, tag);
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		// 离开页面时隐藏软键盘
		InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the ID field's window token, which serves the whole window, so the keyboard closes
		// whichever field had focus.
		input.hideSoftInputFromWindow(personID_text.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		// The null check guards the case where initView never ran. Cancelling stops the countdown
		// callbacks that write to verify_change.
		if (count != null) {
			count.cancel();
		}
		super.onDestroy();
	}
}
