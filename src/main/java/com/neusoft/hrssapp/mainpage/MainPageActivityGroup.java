/*
 * Hosts four child activities as page views inside an IndexViewPager and switches between them
 * with four bottom tab buttons, with a left DrawerLayout holding the account and settings buttons.
 * onCreate registers the bus message names this group handles, then ctrlInit builds the pages,
 * initView wires the drawer and fills its login panel, and initButton wires the tabs and selects
 * the first one. Login state is shared through the "lock" SharedPreferences, where loginSuccess
 * equal to "1" means logged in. Clicks from this layout and from two child layouts all reach
 * onClickEvent. Bus messages arrive in UIMessageHandler, which refreshes the drawer or changes the
 * tab.
 */
package com.neusoft.hrssapp.mainpage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.setting.AboutUsActivity;
import com.neusoft.hrssapp.setting.AccountManagActivity;
import com.neusoft.hrssapp.setting.LoginActivity;
import com.neusoft.hrssapp.setting.RegisterActivity;
import com.neusoft.hrssapp.setting.ServiceBoundActivity;
import com.neusoft.hrssapp.setting.VersionUpdateActivity;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;
import framework.utilBase.uiBase.BaseActivityGroup;

import java.util.ArrayList;
import java.util.List;

public class MainPageActivityGroup extends
		BaseActivityGroup {

	/**
	 * Value is "BIND_PHONE" followed by the class's toString(), which is "class " plus the fully
	 * qualified name, so it never equals a bare "BIND_PHONE" name.
	 */
	public static final String MESSAGE_LOGIN = "BIND_PHONE"
			+ MainPageActivityGroup.class.toString();
	/**
	 * Not final. onCreate registers it and UIMessageHandler matches against it, so reassigning it
	 * after onCreate would make the two disagree.
	 */
	public static String MESSAGE_CHANGE_MINE = "messageChangeMine"
			+ MainPageActivityGroup.class.toString();

	/**
	 * Static copy of activityId, written only by setActivityId, so other code can read the id
	 * without holding this instance.
	 */
	public static String activity_id = null;

	/**
	 * Page order is fixed by ctrlInit: 0 main page, 1 MineActivity1, 2 InfoActivity1, 3
	 * LocalActivity1. The bt_mp_local tab selects page 2 and bt_mp_message selects page 3.
	 */
	private List<View> subViewArray = new ArrayList<View>();

	private IndexViewPager viewPager = null;

	/**
	 * Every button handled by onClickEvent becomes the selected one here, drawer buttons included,
	 * not only the four tabs.
	 */
	private Button bt_last_presse = null;// 选中标志

	private DrawerLayout drawerLayout;
	private RelativeLayout existLoginRelative;
	private RelativeLayout loginRelative;
	private TextView setting_name_text;
	private TextView setting_id_text;
	private TextView setting_phone_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_main_page);
		drawerLayout = (DrawerLayout) this.findViewById(R.id.drawerlayout);
		addMessage(MineActivity1.MESSAGE_USER_EXIT);
		addMessage(MineActivity1.BIND_PHONE);
		// ctrlInit must run before initButton, because initButton clicks the first tab and that
		// click uses viewPager.
		ctrlInit();
		initView();
		initButton();
		// activityId is set to the same string that is registered as a message name on the next
		// line.
		activityId=MainPageActivity.MESSAGE_CHANGE_ROOT_ANIMATION_SETTING;
		addMessage(MainPageActivity.MESSAGE_CHANGE_ROOT_ANIMATION_SETTING);
		addMessage(MESSAGE_CHANGE_MINE);
	}

	private void initView() {
		Button login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(onClickListener);
		Button regist_btn = (Button) findViewById(R.id.regist_btn);
		regist_btn.setOnClickListener(onClickListener);
		Button service_btn = (Button) findViewById(R.id.service_btn);
		service_btn.setOnClickListener(onClickListener);
		Button account_btn = (Button) findViewById(R.id.account_btn);
		account_btn.setOnClickListener(onClickListener);
		Button version_btn = (Button) findViewById(R.id.version_btn);
		version_btn.setOnClickListener(onClickListener);
		Button about_btn = (Button) findViewById(R.id.about_btn);
		about_btn.setOnClickListener(onClickListener);
		Button exit_btn = (Button) findViewById(R.id.exit_btn);
		exit_btn.setOnClickListener(onClickListener);
		Button exit_account_btn = (Button) findViewById(R.id.exit_account_btn);
		exit_account_btn.setOnClickListener(onClickListener);

		loginRelative = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		existLoginRelative = (RelativeLayout) findViewById(R.id.RelativeLayout04);

		setting_name_text = (TextView) findViewById(R.id.setting_name_text);
		setting_id_text = (TextView) findViewById(R.id.setting_id_text);
		setting_phone_text = (TextView) findViewById(R.id.setting_phone_text);

		// Reads the same "lock" preferences that the logout dialog clears and that
		// UIMessageHandler re-reads.
		SharedPreferences s_pre = getSharedPreferences("lock", MODE_PRIVATE);
		String loginSuccess = s_pre.getString("loginSuccess", "");
		if ("1".equals(loginSuccess)) {
			String aac003 = s_pre.getString("aac003", "");
			String aac002 = s_pre.getString("aac002", "");
			String mphonenum = s_pre.getString("mphonenum", "");
			setting_name_text.setText(aac003);
			// Masking keeps the first 6 characters and the text from index 14 on. For example
			// "123456789012345678" becomes "123456********5678". A non-empty value shorter than 14
			// characters makes substring throw.
			if (!"".equals(aac002)) {
				aac002 = aac002.substring(0, 6) + "********"
						+ aac002.substring(14);
			}
			setting_id_text.setText(aac002);
			// Keeps 3 leading characters and everything from index 7. For example "12345678901"
			// becomes "123****8901". A non-empty value needs at least 7 characters.
			if (!"".equals(mphonenum)) {
				mphonenum = mphonenum.substring(0, 3) + "****"
						+ mphonenum.substring(7);
			}
			setting_phone_text.setText(mphonenum);
			loginRelative.setVisibility(View.GONE);
			existLoginRelative.setVisibility(View.VISIBLE);
		} else {
			setting_name_text.setText("");
			setting_id_text.setText("");
			setting_phone_text.setText("");
			loginRelative.setVisibility(View.VISIBLE);
			existLoginRelative.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps the inherited instance id and the static activity_id in step.
	 */
	@Override
	public void setActivityId(String id) {
		activityId = id;
		activity_id = id;
	}

	@Override
	public void comeToForeground(boolean bClickBackUp) {
		// 前进或后退
		if (!bClickBackUp) {
			popInAnimationId = R.anim.my_slide_in_left;
			popOutAnimationId = R.anim.my_slide_out_right;
		}
	}

	/**
	 * Hides the navigation bar and turns off the back button while the pages are built. initButton
	 * turns the back button on again afterwards.
	 */
	private void ctrlInit() {

		navBarVisibility = View.GONE;
		backButtonEnable = false;

		viewPager = (IndexViewPager) findViewById(R.id.vp_mainpage_container);

		// Each child is started through LocalActivityManager under a string id, and its decor view
		// becomes a page. The getActivity lookups below use the same ids, so the strings must
		// match.
		subViewArray.add(getLocalActivityManager()
				.startActivity("mainpageActivity",
						new Intent(getParent(), MainPageActivity.class))
				.getDecorView());
		subViewArray
				.add(getLocalActivityManager()
						.startActivity("mineActivity1",
								new Intent(getParent(), MineActivity1.class))
						.getDecorView());
		subViewArray
				.add(getLocalActivityManager()
						.startActivity("infoActivity1",
								new Intent(getParent(), InfoActivity1.class))
						.getDecorView());
		subViewArray
				.add(getLocalActivityManager()
						.startActivity("localActivity1",
								new Intent(getParent(), LocalActivity1.class))
						.getDecorView());

		// The cast needs each child class to extend BaseActivity, or it throws ClassCastException.
		// All four children share this group's navigationController.
		BaseActivity mainpageActivity = (BaseActivity) getLocalActivityManager()
				.getActivity("mainpageActivity");
		mainpageActivity.setNavigationController(navigationController);
		// button1 belongs to the main page's layout. It is fetched here so that onClickEvent can
		// open the drawer when it is clicked.
		Button bun = (Button) mainpageActivity.findViewById(R.id.button1);

		BaseActivity mineActivity1 = (BaseActivity) getLocalActivityManager()
				.getActivity("mineActivity1");
		mineActivity1.setNavigationController(navigationController);
		// btn_toSetting belongs to MineActivity1's layout and is likewise routed to this group's
		// onClickEvent.
		Button bunmine = (Button) mineActivity1.findViewById(R.id.btn_toSetting);

		BaseActivity infoActivity1 = (BaseActivity) getLocalActivityManager()
				.getActivity("infoActivity1");
		infoActivity1.setNavigationController(navigationController);

		BaseActivity localActivity1 = (BaseActivity) getLocalActivityManager()
				.getActivity("localActivity1");
		localActivity1.setNavigationController(navigationController);

		MyPageAdapter pageAdapter = new MyPageAdapter(subViewArray);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		// IndexViewPager's own setting, passed false here. Page changes in this class come from
		// setCurrentItem calls.
		viewPager.setScanScroll(false);
		viewPager.setCurrentItem(0);
	 
		bun.setOnClickListener(onClickListener);
		
		bunmine.setOnClickListener(onClickListener);
	}

	private void initButton() {

		backButtonEnable = true;
		Button btMpPublic = (Button) findViewById(R.id.bt_mp_public);
		btMpPublic.setOnClickListener(onClickListener);
		// The programmatic click runs the bt_mp_public case, so at startup page 0 is shown, the
		// public tab is selected and all four tab backgrounds are set.
		btMpPublic.performClick();

		Button btMpMine = (Button) findViewById(R.id.bt_mp_mine);
		btMpMine.setOnClickListener(onClickListener);

		Button btMpLocal = (Button) findViewById(R.id.bt_mp_local);
		btMpLocal.setOnClickListener(onClickListener);

		Button btMpMessage = (Button) findViewById(R.id.bt_mp_message);
		btMpMessage.setOnClickListener(onClickListener);
	}

	/**
	 * Central handler for every registered button. It first moves the selected state from the
	 * previous button to this one, so v must be a Button or the cast throws.
	 */
	@Override
	protected void onClickEvent(View v) {
		super.onClickEvent(v);

		Button button = (Button) v;
		if (bt_last_presse != null) {
			bt_last_presse.setSelected(false);
		}

		button.setSelected(true);
		bt_last_presse = button;

		Button btMpPublic = (Button) findViewById(R.id.bt_mp_public);
		Button btMpMine = (Button) findViewById(R.id.bt_mp_mine);
		Button btMpLocal = (Button) findViewById(R.id.bt_mp_local);
		Button btMpMessage = (Button) findViewById(R.id.bt_mp_message);

		SharedPreferences s_pre = getSharedPreferences("lock", MODE_PRIVATE);
		String loginSuccess = s_pre.getString("loginSuccess", "");

		switch (v.getId()) {
		case R.id.exit_btn:
			// System.exit ends the process and never returns, so the missing break never lets
			// control fall into the public tab case.
			System.exit(0);
		// Each tab case sets the page and all four backgrounds. The active public, mine and local
		// tabs use their "1" drawable and inactive ones the "2" drawable. The message tab is the
		// reverse: dd2 only when selected, dd1 otherwise.
		case R.id.bt_mp_public:
			viewPager.setCurrentItem(0);
			btMpPublic.setBackgroundResource(R.drawable.sy1);
			btMpMessage.setBackgroundResource(R.drawable.dd1);
			btMpLocal.setBackgroundResource(R.drawable.xx2);
			btMpMine.setBackgroundResource(R.drawable.wd2);
			break;
		case R.id.bt_mp_mine:
			viewPager.setCurrentItem(1);
			btMpPublic.setBackgroundResource(R.drawable.sy2);
			btMpMessage.setBackgroundResource(R.drawable.dd1);
			btMpLocal.setBackgroundResource(R.drawable.xx2);
			btMpMine.setBackgroundResource(R.drawable.wd1);
			break;
		case R.id.bt_mp_local:
			viewPager.setCurrentItem(2);
			btMpPublic.setBackgroundResource(R.drawable.sy2);
			btMpMessage.setBackgroundResource(R.drawable.dd1);
			btMpLocal.setBackgroundResource(R.drawable.xx1);
			btMpMine.setBackgroundResource(R.drawable.wd2);
			break;
		case R.id.bt_mp_message:
			viewPager.setCurrentItem(3);
			btMpPublic.setBackgroundResource(R.drawable.sy2);
			btMpMessage.setBackgroundResource(R.drawable.dd2);
			btMpLocal.setBackgroundResource(R.drawable.xx2);
			btMpMine.setBackgroundResource(R.drawable.wd2);
			break;
		case R.id.login_btn:
			SimpleActivityLaunchManager.getInstance().lanunch(
					LoginActivity.class, null);
			break;
		case R.id.regist_btn:
			SimpleActivityLaunchManager.getInstance().lanunch(
					RegisterActivity.class, null);
			break;
		case R.id.service_btn:
			// Login gate. When logged out the positive slot holds the cancel label and does
			// nothing, and the negative slot holds the confirm label and opens the login screen.
			if ("1".equals(loginSuccess)) {
				SimpleActivityLaunchManager.getInstance().lanunch(
						ServiceBoundActivity.class, null);
			} else {
				AlertDialog.Builder builer = new AlertDialog.Builder(this);
				builer.setTitle("服务绑定需先登录，是否前往？");
				builer.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builer.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SimpleActivityLaunchManager.getInstance()
										.lanunch(LoginActivity.class, null);
							}
						});
				builer.create().show();
			}
			break;
		case R.id.account_btn:
			// Same login gate and button layout as the service case, leading to account
			// management.
			if ("1".equals(loginSuccess)) {
				SimpleActivityLaunchManager.getInstance().lanunch(
						AccountManagActivity.class, null);
			} else {
				AlertDialog.Builder builer = new AlertDialog.Builder(this);
				builer.setTitle("账号需先登录，是否前往？");
				builer.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builer.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SimpleActivityLaunchManager.getInstance()
										.lanunch(LoginActivity.class, null);
							}
						});
				builer.create().show();
			}
			break;
		case R.id.version_btn:
			SimpleActivityLaunchManager.getInstance().lanunch(
					VersionUpdateActivity.class, null);
			break;
		case R.id.about_btn:
			SimpleActivityLaunchManager.getInstance().lanunch(
					AboutUsActivity.class, null);
			break;
		case R.id.exit_account_btn:
			// The confirm action sits in the negative slot and the cancel action in the positive
			// slot, matching the other dialogs.
			AlertDialog.Builder builer = new AlertDialog.Builder(this);
			builer.setTitle("是否退出当前账号？");
			builer.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Logout overwrites each stored key with an empty string rather than
							// removing it. Writing "areano" twice leaves it empty. commit is
							// synchronous, so the values are cleared before the exit message is
							// posted.
							SharedPreferences.Editor s_editor = getSharedPreferences(
									"lock", MODE_PRIVATE).edit();
							s_editor.putString("loginSuccess", "");// 登录成功
							s_editor.putString("userid", "");// 用户ID
							s_editor.putString("areano", "");// 区县编号
							s_editor.putString("aac002", "");// 身份证
																// 号码
							s_editor.putString("aac003", "");// 姓名
							s_editor.putString("mphonenum", "");// 手机号
							s_editor.putString("userclass", "");// 用户人群
							s_editor.putString("usertoken", "");// usertoken
							s_editor.putString("yibaoPWD", "");// 医保个人账户密码

							s_editor.putString("bindState1", "");// 养老绑定状态
							s_editor.putString("bac001_yl", "");// 养老绑定养老卡群组
							s_editor.putString("bindState2", "");// 职工绑定状态
							s_editor.putString("bac001_zg", "");// 职工绑定职工卡群组
							s_editor.putString("bindState3", "");// 失业绑定状态
							s_editor.putString("bac001_sy", "");// 失业绑定职工卡群组

							s_editor.putString("areano", "");// 区县编号
							s_editor.putString("akc300", "");// 市本级时的专户号
							s_editor.putString("bindState9", "");// 个人账户绑定状态

							s_editor.putString("areano_jgyl", "");// 机关绑定 机关养老绑定养老卡区县编码
							s_editor.putString("bindState4", "");// 机关绑定 机关养老绑定状态
							s_editor.putString("bac001_jgyl", ""); // 机关绑定
																	// 机关养老绑定养老卡群组

							s_editor.commit();

							// Posting MESSAGE_USER_EXIT lets registered activities react to the
							// logout. initView then re-reads the now-empty preferences and shows
							// the logged-out panel again.
							MessageBundle msgBundle = new MessageBundle();
							msgBundle.name = MineActivity1.MESSAGE_USER_EXIT;
							InternalMessageBus.getInstance().postMessage(
									msgBundle);
							initView();

						}
					});

			builer.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builer.create().show();
			break;
		// button1 and btn_toSetting live in child page layouts. Both open the same left drawer in
		// this group.
		case R.id.button1:
			drawerLayout.openDrawer(Gravity.LEFT);
			break;
		case R.id.btn_toSetting:
			//跳转设置
			drawerLayout.openDrawer(Gravity.LEFT);
			break;
		}
	}
	
	/**
	 * Serves the prebuilt page views. instantiateItem returns the view itself as the page key, so
	 * isViewFromObject can compare by identity. The View-container overloads of instantiateItem
	 * and destroyItem are used here.
	 */
	private class MyPageAdapter extends PagerAdapter {
		List<View> m_list;

		public MyPageAdapter(List<View> list) {
			m_list = list;
		}

		@Override
		public int getCount() {
			return m_list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(m_list.get(position));
		}

		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(m_list.get(position));
			return m_list.get(position);
		}

		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		};
	}

	/**
	 * A swipe or setCurrentItem to a different page reaches onPageSelected, which clicks the
	 * matching tab. That click calls setCurrentItem on the page that is already current, which
	 * fires no second selection, so the two do not loop.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {
			changePageButtonState(index);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Indexes outside 0 to 3 do nothing.
	 */
	private void changePageButtonState(int index) {

		switch (index) {
		case 0:
			((Button) findViewById(R.id.bt_mp_public)).performClick();
			break;

		case 1:
			((Button) findViewById(R.id.bt_mp_mine)).performClick();
			break;

		case 2:
			((Button) findViewById(R.id.bt_mp_local)).performClick();
			break;

		case 3:
			((Button) findViewById(R.id.bt_mp_message)).performClick();
			break;

		}
	}

	/**
	 * Returns false for every key, back included, and never calls super, so the superclass key
	 * handling does not run here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * The "name" string in the message data picks the action. The checks are independent ifs, and
	 * a message with no name throws NullPointerException at the first equals.
	 */
	@Override
	public void UIMessageHandler(Message msg) {
		super.UIMessageHandler(msg);
		Bundle bundle;
		String messageName;

		bundle = msg.getData();
		messageName = bundle.getString("name");
		// Switches to the right-to-left slide pair and posts MESSAGE_USER_ACCOUNT_CHANGED with an
		// empty Bundle.
		if (messageName.equals(MainPageActivity.MESSAGE_CHANGE_ROOT_ANIMATION_SETTING)) {
			this.popInAnimationId = R.anim.my_slide_in_right;
			this.popOutAnimationId = R.anim.my_slide_out_left;

			MessageBundle msgBundle = new MessageBundle();
			msgBundle.name = MainPageActivity.MESSAGE_USER_ACCOUNT_CHANGED;
			Bundle bundle2 = new Bundle();
			msgBundle.bundle = bundle2;

			InternalMessageBus.getInstance().postMessage(msgBundle);
		}

		// Repeats initView's panel refresh and masking rules without wiring the buttons again.
		if (messageName.equals(MineActivity1.MESSAGE_USER_EXIT)) {

			SharedPreferences s_pre = getSharedPreferences("lock",
					MODE_PRIVATE);
			String loginSuccess = s_pre.getString("loginSuccess", "");
			if ("1".equals(loginSuccess)) {
				String aac003 = s_pre.getString("aac003", "");
				String aac002 = s_pre.getString("aac002", "");
				String mphonenum = s_pre.getString("mphonenum", "");
				setting_name_text.setText(aac003);
				if (!"".equals(aac002)) {
					aac002 = aac002.substring(0, 6) + "********"
							+ aac002.substring(14);
				}
				setting_id_text.setText(aac002);
				if (!"".equals(mphonenum)) {
					mphonenum = mphonenum.substring(0, 3) + "****"
							+ mphonenum.substring(7);
				}
				setting_phone_text.setText(mphonenum);
				loginRelative.setVisibility(View.GONE);
				existLoginRelative.setVisibility(View.VISIBLE);
			} else {
				setting_name_text.setText("");
				setting_id_text.setText("");
				setting_phone_text.setText("");
				loginRelative.setVisibility(View.VISIBLE);
				existLoginRelative.setVisibility(View.GONE);
			}
		}
		// Refreshes only the phone line, using the same 3-and-from-7 mask.
		if (messageName.equals(MineActivity1.BIND_PHONE)) {
			SharedPreferences s_pre = getSharedPreferences("lock",
					MODE_PRIVATE);
			String mphonenum = s_pre.getString("mphonenum", "");
			if (!"".equals(mphonenum)) {
				mphonenum = mphonenum.substring(0, 3) + "****"
						+ mphonenum.substring(7);
			}
			setting_phone_text.setText(mphonenum);
		}
		// Sets the mine-tab backgrounds directly instead of going through onClickEvent. If the
		// page actually changes, pageChangeListener also clicks the mine tab, which updates
		// bt_last_presse.
		if (messageName.equals(MESSAGE_CHANGE_MINE)) {
			viewPager.setCurrentItem(1);
			Button btMpPublic = (Button) findViewById(R.id.bt_mp_public);
			Button btMpMine = (Button) findViewById(R.id.bt_mp_mine);
			Button btMpLocal = (Button) findViewById(R.id.bt_mp_local);
			Button btMpMessage = (Button) findViewById(R.id.bt_mp_message);
			btMpPublic.setBackgroundResource(R.drawable.sy2);
			btMpMessage.setBackgroundResource(R.drawable.dd1);
			btMpLocal.setBackgroundResource(R.drawable.xx2);
			btMpMine.setBackgroundResource(R.drawable.wd1);
		}
	}

	/**
	 * Calls exitSys whatever btnIndex is, and does so before the superclass handling runs.
	 */
	@Override
	public void dialogResult(int btnIndex) {

		SimpleActivityLaunchManager.getInstance().exitSys();
		super.dialogResult(btnIndex);
	}
}
