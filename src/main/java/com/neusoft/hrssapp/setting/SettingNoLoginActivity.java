/*
 * Shows the personal center settings screen, switching between a logged-out panel and a logged-in
 * panel with the masked name, ID number and phone number read from the "lock" SharedPreferences.
 * The flag "loginSuccess" equal to "1" drives both the panel choice in initView and the access
 * checks in onClickEvent. Button clicks start other screens through SimpleActivityLaunchManager,
 * ask the user to log in first where needed, or clear the stored account data and post an exit
 * message on the internal bus. A phone-binding message received later rewrites the phone text from
 * the same preferences.
 */
package com.neusoft.hrssapp.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.MainPageActivity;
import com.neusoft.hrssapp.mainpage.MainPageActivityGroup;
import com.neusoft.hrssapp.mainpage.MineActivity1;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

/**
 * 设置界面(未登录)
 * 
 */
public class SettingNoLoginActivity extends BaseActivity {
	
	/**
	 * The layout and title are set before initView because initView looks up views from this
	 * layout; the two subscriptions afterwards let UIMessageHandler receive the phone-binding and
	 * root-animation messages.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_setting_nologin);
		this.createTitle("个人中心");
		this.initView();
		// 注册消息
		this.addMessage(MineActivity1.BIND_PHONE);
	    //设置根界面动画
	    this.addMessage(MainPageActivity.MESSAGE_CHANGE_ROOT_ANIMATION_SETTING);
	}
	
	@Override
	public void UIMessageHandler(Message message) {
		super.UIMessageHandler(message);
		// The message name comes from the "name" entry of the message data; only the phone-binding
		// name is handled here, and anything else is left to the base class.
		String messageName = message.getData().getString("name");
		if(messageName.equals(MineActivity1.BIND_PHONE)){
			SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
			TextView setting_phone_text  = (TextView) this.findViewById(R.id.setting_phone_text);
			// The number is shown in full as stored, not in the masked form that initView uses.
			setting_phone_text.setText(read.getString("mphonenum", ""));
		}
	}

	/** 初始化界面 **/
	private void initView() {
		
		// Every button shares the inherited onClickListener, so all clicks arrive in onClickEvent
		// keyed by view id.
		Button login_btn = (Button) this.findViewById(R.id.login_btn);
		login_btn.setOnClickListener(onClickListener);
		Button regist_btn = (Button) this.findViewById(R.id.regist_btn);
		regist_btn.setOnClickListener(onClickListener);
		Button service_btn = (Button) this.findViewById(R.id.service_btn);
		service_btn.setOnClickListener(onClickListener);
		Button account_btn = (Button) this.findViewById(R.id.account_btn);
		account_btn.setOnClickListener(onClickListener);
		Button version_btn = (Button) this.findViewById(R.id.version_btn);
		version_btn.setOnClickListener(onClickListener);
		Button about_btn = (Button) this.findViewById(R.id.about_btn);
		about_btn.setOnClickListener(onClickListener);
		Button exit_btn = (Button) this.findViewById(R.id.exit_btn);
		exit_btn.setOnClickListener(onClickListener);
		Button exit_account_btn = (Button) this.findViewById(R.id.exit_account_btn);
		exit_account_btn.setOnClickListener(onClickListener);
		
		// RelativeLayout01 holds the logged-out controls and RelativeLayout04 the logged-in ones;
		// exactly one of them is made visible below.
		RelativeLayout  loginRelative = (RelativeLayout) this
				.findViewById(R.id.RelativeLayout01);
        RelativeLayout  existLoginRelative = (RelativeLayout) this.findViewById(R.id.RelativeLayout04);
		
		TextView setting_name_text  = (TextView) this.findViewById(R.id.setting_name_text);
		TextView setting_id_text  = (TextView) this.findViewById(R.id.setting_id_text);
		TextView setting_phone_text  = (TextView) this.findViewById(R.id.setting_phone_text);
		
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		//判断当前的登录状态 
		String loginSuccess = read.getString("loginSuccess", "");
		// Only the exact string "1" counts as logged in; a missing key reads as "" and falls to
		// the logged-out branch.
		if("1".equals(loginSuccess)){
			String aac003 = read.getString("aac003", "");
			String aac002 = read.getString("aac002", "");
			String mphonenum = read.getString("mphonenum", "");
			// 姓名
			setting_name_text.setText(aac003);
			// 身份证
			String show_aac002 = aac002;
			if ("".equals(aac002)){
				show_aac002 = aac002;
			}else {
				// Keeps the first six characters and those from index 14 on, with eight stars
				// between, so an 18-character ID shows 6 + 8 stars + 4. The value needs at least
				// 14 characters or substring throws.
				show_aac002 =  aac002.substring(0, 6) +"********"+ aac002.substring(14);
			}
			setting_id_text.setText(show_aac002);
			// 手机号码
			String show_mphonenum = mphonenum;
			if ("".equals(mphonenum)){
				show_mphonenum = mphonenum;
			}else {
				// Keeps the first three digits and those from index 7 on, with four stars between,
				// so an 11-digit number shows 3 + 4 stars + 4. The value needs at least 7
				// characters.
				show_mphonenum = mphonenum.substring(0, 3) +"****" + mphonenum.substring(7);
			}
			setting_phone_text.setText(show_mphonenum);
			
			loginRelative.setVisibility(View.GONE);
			existLoginRelative.setVisibility(View.VISIBLE);
		}else {
			// 姓名
			setting_name_text.setText("");;
			// 身份证
			setting_id_text.setText("");
			// 手机号码
			setting_phone_text.setText("");
			
			loginRelative.setVisibility(View.VISIBLE);
			existLoginRelative.setVisibility(View.GONE);
		}

	}
	
	@Override
	protected void onClickEvent(View v) {
		
		// Login state is read once per click, before dispatch, so the service and account checks
		// see the value stored at that moment.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		//判断当前的登录状态 
		String loginSuccess = read.getString("loginSuccess", "");
		switch (v.getId()) {
		case 1:
			SimpleActivityLaunchManager.getInstance().lanunch(MainPageActivityGroup.class, null);
			break;
		case R.id.login_btn:
			SimpleActivityLaunchManager.getInstance().lanunch(LoginActivity.class, null);
			break;
		case R.id.regist_btn:
			SimpleActivityLaunchManager.getInstance().lanunch(RegisterActivity.class, null);
			break;
		case R.id.service_btn:
			//判断当前的登录状态 
			if("1".equals(loginSuccess)){
				SimpleActivityLaunchManager.getInstance().lanunch(ServiceBoundActivity.class, null);
			}else {
				AlertDialog.Builder builer = new AlertDialog.Builder(this);
				builer.setTitle("服务绑定需先登录，是否前往？");
				builer.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builer.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SimpleActivityLaunchManager.getInstance().lanunch(LoginActivity.class, null);
					}
				});
				AlertDialog dialog = builer.create();
				dialog.show();
			}
			break;
		case R.id.account_btn:
			// Uses the same login gate and the same dialog, title text included, as the service
			// button.
			if ("1".equals(loginSuccess)) {
				SimpleActivityLaunchManager.getInstance().lanunch(AccountManagActivity.class, null);
			} else {
				AlertDialog.Builder builer = new AlertDialog.Builder(this);
				builer.setTitle("服务绑定需先登录，是否前往？");
				builer.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builer.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SimpleActivityLaunchManager.getInstance().lanunch(LoginActivity.class, null);
					}
				});
				AlertDialog dialog = builer.create();
				dialog.show();
			}
			break;
		case R.id.version_btn:
			SimpleActivityLaunchManager.getInstance().lanunch(VersionUpdateActivity.class, null);
			break;
		case R.id.about_btn:
			SimpleActivityLaunchManager.getInstance().lanunch(AboutUsActivity.class, null);
			break;
		case R.id.exit_account_btn:
			AlertDialog.Builder builer = new AlertDialog.Builder(this);
			builer.setTitle("是否退出当前账号？");
			// Confirm is again the negative button; cancel only closes the dialog.
			builer.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 清空登录及绑定信息
					SharedPreferences.Editor editor = getSharedPreferences("lock",MODE_PRIVATE).edit();
					// Keys are overwritten with "" rather than removed, so later reads with a ""
					// default see the logged-out value.
					editor.putString("loginSuccess","");
					editor.putString("userid", "");
					editor.putString("areano", "");
					editor.putString("aac002", "");
					editor.putString("aac003", "");
					editor.putString("mphonenum", "");
					editor.putString("userclass", "");
					editor.putString("usertoken", "");
					editor.putString("yibaoPWD", "");
					editor.putString("bindState1", "");
					editor.putString("bac001_yl", "");
					editor.putString("bindState2", "");
					editor.putString("bac001_zg", "");
					editor.putString("bindState3", "");
					editor.putString("bac001_sy", "");
					editor.putString("areano", "");
					editor.putString("akc300", "");
					editor.putString("bindState9", "");
					editor.putString("areano_jgyl", "");
					editor.putString("bindState4", "");
					editor.putString("bac001_jgyl", "");
					// commit writes synchronously, so the initView call below already reads the
					// cleared values and shows the logged-out panel.
					editor.commit();
					// 刷新“我的”界面
					MessageBundle msgBundle = new MessageBundle();
					msgBundle.name = MineActivity1.MESSAGE_USER_EXIT;
					// Screens subscribed to the user-exit name can refresh themselves from the
					// cleared preferences.
					InternalMessageBus.getInstance().postMessage(msgBundle);
					initView();
				}
			});
			builer.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			AlertDialog login_Dialog = builer.create();
			login_Dialog.show();
			break;
		case R.id.exit_btn:
			// Ends the whole process, not just this screen.
			System.exit(0);
			break;
		default:
			break;
		}
		
	}

	/**
	 * showToast and dialogResult only delegate to BaseActivity.
	 */
	@Override
	public void showToast(String message) {

		super.showToast(message);
	}

	@Override
	public void dialogResult(int result, int tag) {
		super.dialogResult(result, tag);
	}
}
