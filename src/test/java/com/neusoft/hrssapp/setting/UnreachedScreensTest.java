/*
 * Starts screens directly through SimpleActivityLaunchManager, the way the app starts screens, and
 * checks each one works on zhangsan's seeded account. The all-bindings list unbinds the
 * institution pension, and the phone query screen unbinds the phone with an SMS code. The account
 * info and settings screens show the user, and settings logs out.
 */
package com.neusoft.hrssapp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.neusoft.hrssapp.R;

import framework.utilBase.SimpleActivityLaunchManager;

import org.junit.Test;

/** Screens nothing in the app starts, opened as the app opens screens: they run. */
public class UnreachedScreensTest extends AccountTestBase {

	@Test
	public void allBindingsListUnbindsTheInstitutionPension() {
		startAndLogIn("zhangsan", "123456");
		SimpleActivityLaunchManager.getInstance().lanunch(Bing_all_queryActivity.class, null);
		Bing_all_queryActivity all = waitForScreen(Bing_all_queryActivity.class);
		ListView list = (ListView) all.findViewById(R.id.listView1);
		waitUntil(() -> list.getAdapter().getCount() == 7); // header, 01, 02, 03, 04, 09, footer
		// Selecting position 4 scrolls the list so that the institution pension row is laid out
		// and its number can be found by its text.
		list.setSelection(4);
		idle();
		// The row's unbind button sits in the view two levels above the number's view.
		View number = withText(all, "JG530102001");
		((View) number.getParent().getParent()).findViewById(R.id.cleanBtn1).performClick();
		waitForToast("解绑成功");
		assertNull(account("zhangsan").bindings.get("04"));
		// Only the chosen binding goes; the staff binding "01" is still there.
		assertEquals("ZG530102001", account("zhangsan").bindings.get("01").get("bac001"));
	}

	@Test
	public void phoneQueryUnbindsAndForgetsTheNumber() {
		startAndLogIn("zhangsan", "123456");
		SimpleActivityLaunchManager.getInstance().lanunch(Bing_phone_queryActivity.class, null);
		Bing_phone_queryActivity phone = waitForScreen(Bing_phone_queryActivity.class);
		waitUntil(() -> "138****0001".equals(text(phone, R.id.bac001)));
		click(phone, R.id.unbundling);
		// The first press of unbundling only opens the SMS section. The second press, with the
		// code typed, unbinds.
		waitUntil(() -> shown(phone, R.id.sms));
		type(phone, R.id.SMS_code, server.lastSmsCode("13800000001"));
		click(phone, R.id.unbundling);
		waitUntil(() -> shown(phone, R.id.linearLayout3));
		assertEquals("", lock().getString("bindState9", ""));
		assertEquals("", lock().getString("mphonenum", ""));
		assertNull(account("zhangsan").bindings.get("09"));
	}

	@Test
	public void accountInfoAndSettingsScreensRun() {
		startAndLogIn("zhangsan", "123456");
		SimpleActivityLaunchManager.getInstance().lanunch(AccountInfoActivity.class, null);
		AccountInfoActivity info = waitForScreen(AccountInfoActivity.class);
		assertEquals("张三", text(info, R.id.modify_aac003));
		assertEquals(ZHANGSAN, text(info, R.id.modify_aac002));

		// yibaoPWD is set so the logout can be seen clearing it.
		lock().edit().putString("yibaoPWD", "123456").commit();
		SimpleActivityLaunchManager.getInstance().lanunch(SettingNoLoginActivity.class, null);
		SettingNoLoginActivity settings = waitForScreen(SettingNoLoginActivity.class);
		assertEquals("张三", text(settings, R.id.setting_name_text));
		click(settings, R.id.exit_account_btn);
		alert("是否退出当前账号？").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("", lock().getString("loginSuccess", ""));
		assertEquals("", lock().getString("yibaoPWD", ""));
		assertEquals("", lock().getString("bindState9", ""));
		// The settings screen that is already open empties its name field after logout.
		assertEquals("", text(settings, R.id.setting_name_text));
	}
}
