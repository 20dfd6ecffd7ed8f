/*
 * Runs the three password flows end to end against the stub server: registering with an SMS code,
 * resetting a forgotten password by SMS, and changing the password while logged in. Each flow
 * checks the server account's fields and then proves the new password by logging in with it. The
 * reset flow also shows that the old password is refused.
 */
package com.neusoft.hrssapp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.MainPageActivityGroup;
import com.neusoft.hrssapp.util.Md5PwdEncoder;

import hrssstub.AccountServices;

import java.time.Duration;

import org.junit.Test;

/** Register, find password, change password. */
public class PasswordTest extends AccountTestBase {

	@Test
	public void registerWithTheSmsCodeThenLogIn() {
		startApp();
		RegisterActivity reg = open(R.id.regist_btn, RegisterActivity.class);
		select((Spinner) reg.findViewById(R.id.spn_aab034), "玉溪");
		type(reg, R.id.reg_aac003, "赵六");
		type(reg, R.id.reg_aac002, "530402197507074567");
		type(reg, R.id.reg_phone, "13800000004");
		click(reg, R.id.bt_register);
		Button submit = (Button) reg.findViewById(R.id.bt_register);
		// The first press of bt_register asks for a code; afterwards the button reads 提交 and the
		// code section linearLayout3 appears.
		waitUntil(() -> "提交".equals(submit.getText().toString()) && shown(reg, R.id.linearLayout3));
		// after the 60 s countdown, 获取验证码 sends a new code for the same application
		Button resend = (Button) reg.findViewById(R.id.verify_change);
		// Moving the main looper's clock on by 61 s runs out the 60 s countdown, after which the
		// button reads 重新获取.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新获取", resend.getText().toString());
		click(reg, R.id.verify_change);
		assertFalse(resend.isEnabled());
		// lastSmsCode gives the latest code sent to this phone, so this is the resent code, not
		// the first one.
		type(reg, R.id.reg_verify, server.lastSmsCode("13800000004"));
		type(reg, R.id.reg_password, "abc123");
		type(reg, R.id.reg_confirmPwd, "abc123");
		click(reg, R.id.bt_register);
		waitForToast("注册成功!");
		waitForScreen(MainPageActivityGroup.class);
		AccountServices.Account a = account("530402197507074567");
		assertEquals("赵六", a.fields.get("aac003"));
		assertEquals("5304", a.fields.get("areano"));
		assertEquals(a.fields.get("userid"), lock().getString("userid", ""));
		// The ID number works as a login id. The phone given at registration shows up as binding
		// 99 after this login.
		logIn("530402197507074567", "abc123");
		assertEquals("赵六", lock().getString("aac003", ""));
		assertEquals("99", lock().getString("bindState9", ""));
	}

	@Test
	public void findPasswordBySmsCode() {
		startApp();
		LoginActivity login = open(R.id.login_btn, LoginActivity.class);
		click(login, R.id.to_findPwd);
		FindPasswordActivity find = waitForScreen(FindPasswordActivity.class);
		type(find, R.id.identifyID, LISI);
		type(find, R.id.phoneNum, "13800000002");
		click(find, R.id.verify_change);
		// The lambda yields null until the server has recorded a code for this phone.
		String code = waitFor(() -> server.lastSmsCode("13800000002"));
		type(find, R.id.find_verify, code);
		type(find, R.id.new_psd_text, "654321");
		type(find, R.id.new_confirm_text, "654321");
		click(find, R.id.bt_submit_fpwd);
		waitForToast("密码重置成功!");
		assertEquals(Md5PwdEncoder.encodePassword("654321"), account(LISI).fields.get("usertoken"));
		// The test keeps typing into the login screen it opened first.
		waitForScreen(LoginActivity.class);
		type(login, R.id.login_id, "lisi");
		type(login, R.id.login_pwd, "123456");
		click(login, R.id.bt_login);
		// The old password is now refused with the message box, and loginSuccess stays empty.
		waitForMessage("用户名或密码错误");
		assertEquals("", lock().getString("loginSuccess", ""));
		type(login, R.id.login_pwd, "654321");
		click(login, R.id.bt_login);
		waitForToast("登录成功!");
		assertEquals("李四", lock().getString("aac003", ""));
	}

	@Test
	public void changePasswordThenTheNewOneLogsIn() {
		startAndLogIn("lisi", "123456");
		AccountManagActivity manage = open(R.id.account_btn, AccountManagActivity.class);
		click(manage, R.id.password_btn);
		AccountPwdActivity pwd = waitForScreen(AccountPwdActivity.class);
		type(pwd, R.id.modify_old, "123456");
		type(pwd, R.id.modify_new, "abc456");
		type(pwd, R.id.modify_confirm, "abc456");
		click(pwd, R.id.bt_submit_pwd);
		// The server's token changes at once, even though the toast says the new password applies
		// from the next login.
		waitForToast("密码修改成功,下次登录生效!");
		waitForScreen(AccountManagActivity.class);
		assertEquals(Md5PwdEncoder.encodePassword("abc456"), account("lisi").fields.get("usertoken"));
		back(MainPageActivityGroup.class);
		click(top(), R.id.exit_account_btn);
		alert("是否退出当前账号？").getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse("1".equals(lock().getString("loginSuccess", "")));
		logIn("lisi", "abc456");
		assertEquals("李四", lock().getString("aac003", ""));
	}
}
