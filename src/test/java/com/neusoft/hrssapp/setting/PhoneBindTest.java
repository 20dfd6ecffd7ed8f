/*
 * Binds a phone for lisi, who starts without one, through the SMS code form, then reopens the same
 * screen to unbind it. Each step is checked in the lock preferences and in the server account's
 * "09" binding.
 */
package com.neusoft.hrssapp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.neusoft.hrssapp.R;

import org.junit.Test;

/** Bind and unbind the mobile phone (账号 → 手机绑定). */
public class PhoneBindTest extends AccountTestBase {

	@Test
	public void bindThePhoneWithTheCodeThenUnbindIt() {
		startAndLogIn("lisi", "123456");
		AccountManagActivity manage = open(R.id.account_btn, AccountManagActivity.class);
		click(manage, R.id.bind_phone_btn_query);
		Phone_Activity bind = waitForScreen(Phone_Activity.class);
		// Typing waits until the screen's sstate field reaches 1.
		waitUntil(() -> bind.sstate == 1);
		type(bind, R.id.b_phone_num, "13900000002");
		click(bind, R.id.getcode);
		type(bind, R.id.SMS_code, waitFor(() -> server.lastSmsCode("13900000002")));
		click(bind, R.id.bing);
		waitForToast("绑定成功");
		waitForScreen(AccountManagActivity.class);
		assertEquals("99", lock().getString("bindState9", ""));
		assertEquals("13900000002", lock().getString("mphonenum", ""));
		assertEquals("13900000002", account("lisi").bindings.get("09").get("mphonenum"));

		click(manage, R.id.bind_phone_btn_query);
		Phone_Activity unbind = waitForScreen(Phone_Activity.class);
		waitUntil(() -> "解绑".equals(text(unbind, R.id.bing)));
		// A bound number is shown masked, keeping its first three and last four digits:
		// 13900000002 becomes 139****0002.
		assertEquals("139****0002", text(unbind, R.id.b_phone_num));
		click(unbind, R.id.getcode);
		// The code is read only after getcode has turned disabled following the request.
		waitUntil(() -> !unbind.getcode.isEnabled());
		type(unbind, R.id.SMS_code, server.lastSmsCode("13900000002"));
		click(unbind, R.id.bing);
		waitForToast("解绑成功");
		assertEquals("", lock().getString("bindState9", ""));
		assertEquals("", lock().getString("mphonenum", ""));
		assertNull(account("lisi").bindings.get("09"));
	}
}
