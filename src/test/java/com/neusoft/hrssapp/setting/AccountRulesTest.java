/*
 * Checks the refusals behind registration, login, password change, phone binding and service
 * binding. Each wrong or missing input must end in the expected message or toast and leave both
 * the server account and the saved local values unchanged. The steps use AccountTestBase's helpers
 * to open screens, pick spinner entries, wait for messages and step back. lock() and account()
 * then show what was or was not saved. The tests depend on this order: open a screen from the main
 * group, act on it, then go back to the screen that opened it.
 */
package com.neusoft.hrssapp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.Button;
import android.widget.Spinner;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.MainPageActivityGroup;
import com.neusoft.hrssapp.util.Md5PwdEncoder;

import org.junit.Test;

/** The rules the account jobs rest on: SMS codes, passwords, the person's own numbers, required fields. */
public class AccountRulesTest extends AccountTestBase {
	/**
	 * The ID number of the 赵六 registration, also used to look up whether that account was created.
	 */
	private static final String ZHAOLIU = "530402197507074567";

	@Test
	public void aWrongSmsCodeIsRefused() {
		startApp();
		RegisterActivity reg = open(R.id.regist_btn, RegisterActivity.class);
		select((Spinner) reg.findViewById(R.id.spn_aab034), "玉溪");
		type(reg, R.id.reg_aac003, "赵六");
		type(reg, R.id.reg_aac002, ZHAOLIU);
		type(reg, R.id.reg_phone, "13800000004");
		click(reg, R.id.bt_register);
		// The first click sends the SMS code. The button's label becomes 提交 once the code has been
		// sent, and the second click submits the form.
		waitUntil(() -> "提交".equals(((Button) reg.findViewById(R.id.bt_register)).getText().toString()));
		type(reg, R.id.reg_verify, wrong(server.lastSmsCode("13800000004")));
		type(reg, R.id.reg_password, "abc123");
		type(reg, R.id.reg_confirmPwd, "abc123");
		click(reg, R.id.bt_register);
		waitForMessage("验证码错误，请重新输入");
		// A refused code creates no account for this ID number.
		assertNull(account(ZHAOLIU));
		back(MainPageActivityGroup.class);

		logIn("lisi", "123456");
		AccountManagActivity manage = open(R.id.account_btn, AccountManagActivity.class);
		click(manage, R.id.bind_phone_btn_query);
		Phone_Activity bind = waitForScreen(Phone_Activity.class);
		// The test waits until the screen's sstate field is 1 before entering the number.
		waitUntil(() -> bind.sstate == 1);
		type(bind, R.id.b_phone_num, "13900000002");
		click(bind, R.id.getcode);
		type(bind, R.id.SMS_code, wrong(waitFor(() -> server.lastSmsCode("13900000002"))));
		click(bind, R.id.bing);
		waitForMessage("验证码错误，请重新输入");
		// The refused binding leaves bindState9 unset locally and adds no binding "09" on the
		// server.
		assertEquals("", lock().getString("bindState9", ""));
		assertNull(account("lisi").bindings.get("09"));
	}

	@Test
	public void aWrongPasswordIsRefused() {
		startApp();
		LoginActivity login = open(R.id.login_btn, LoginActivity.class);
		type(login, R.id.login_id, "lisi");
		type(login, R.id.login_pwd, "12345");
		click(login, R.id.bt_login);
		waitForMessage("用户名或密码错误");
		assertEquals("", lock().getString("loginSuccess", ""));
		type(login, R.id.login_pwd, "123456");
		click(login, R.id.bt_login);
		waitForScreen(MainPageActivityGroup.class);

		AccountManagActivity manage = open(R.id.account_btn, AccountManagActivity.class);
		click(manage, R.id.password_btn);
		AccountPwdActivity pwd = waitForScreen(AccountPwdActivity.class);
		type(pwd, R.id.modify_old, "111111");
		type(pwd, R.id.modify_new, "abc456");
		type(pwd, R.id.modify_confirm, "abc456");
		click(pwd, R.id.bt_submit_pwd);
		waitForMessage("原密码错误");
		// The failed change leaves usertoken as the encoded form of the old password 123456.
		assertEquals(Md5PwdEncoder.encodePassword("123456"), account("lisi").fields.get("usertoken"));
		back(AccountManagActivity.class);
		back(MainPageActivityGroup.class);

		// 昆明 asks for the medical password instead of the birth date
		ServiceBoundActivity hub = open(R.id.service_btn, ServiceBoundActivity.class);
		click(hub, R.id.bind_medical_btn);
		BindingActivity medical = waitForScreen(BindingActivity.class);
		select((Spinner) medical.findViewById(R.id.areano), "昆明");
		// Choosing 昆明 relabels the birth-date field as the medical password field, and the same
		// field then takes the password.
		waitUntil(() -> "医保密码：".equals(text(medical, R.id.grcsrq)));
		type(medical, R.id.b_medical_num, "YL530103001");
		type(medical, R.id.b_medical_birth, "850505");
		click(medical, R.id.bt_login);
		waitForMessage("医保密码错误");
		assertEquals("", lock().getString("bindState1", ""));
		type(medical, R.id.b_medical_birth, "654321");
		click(medical, R.id.bt_login);
		waitForToast("操作成功");
		// After the successful binding, the password is saved locally as yibaoPWD and akc300 is
		// saved as "2".
		assertEquals("654321", lock().getString("yibaoPWD", ""));
		assertEquals("2", lock().getString("akc300", ""));
	}

	@Test
	public void onlyThePersonsOwnNumbersBind() {
		startAndLogIn("lisi", "123456");
		ServiceBoundActivity hub = open(R.id.service_btn, ServiceBoundActivity.class);
		click(hub, R.id.bind_staff_btn);
		BindingActivity staff = waitForScreen(BindingActivity.class);
		type(staff, R.id.b_staff_num, "ZG530102001");
		click(staff, R.id.bt_login);
		// Two separate refusals: ZG530102001 exists but belongs to someone else, and ZG539999999
		// does not exist at all.
		waitForMessage("职工养老编号与当前用户身份不符");
		type(staff, R.id.b_staff_num, "ZG539999999");
		click(staff, R.id.bt_login);
		waitForMessage("职工养老编号不存在");
		assertEquals("", lock().getString("bindState2", ""));
		back(ServiceBoundActivity.class);

		click(hub, R.id.bind_medical_btn);
		BindingActivity medical = waitForScreen(BindingActivity.class);
		select((Spinner) medical.findViewById(R.id.areano), "曲靖");
		type(medical, R.id.b_medical_num, "YL530302001");
		type(medical, R.id.b_medical_birth, "900202");
		click(medical, R.id.bt_login);
		waitForMessage("医保个人编号与当前用户身份不符");
		back(ServiceBoundActivity.class);

		click(hub, R.id.bind_office_btn);
		Bing_officeYL_Activity office = waitForScreen(Bing_officeYL_Activity.class);
		select((Spinner) office.findViewById(R.id.areano), "昆明");
		type(office, R.id.b_yl_num, "JG530102001");
		click(office, R.id.bt_bing);
		waitForMessage("机关养老编号与当前用户身份不符");
		assertEquals("", lock().getString("bindState4", ""));
		// None of the refused attempts added a binding to lisi's account.
		assertEquals(0, account("lisi").bindings.size());
	}

	@Test
	public void emptyFieldsAreCheckedBeforeSending() {
		startApp();
		RegisterActivity reg = open(R.id.regist_btn, RegisterActivity.class);
		select((Spinner) reg.findViewById(R.id.spn_aab034), "玉溪");
		click(reg, R.id.bt_register);
		waitForToast("姓名不能为空!");
		type(reg, R.id.reg_aac003, "赵六");
		click(reg, R.id.bt_register);
		waitForToast("身份证号不能为空!");
		type(reg, R.id.reg_aac002, ZHAOLIU);
		click(reg, R.id.bt_register);
		waitForToast("手机号不能为空!");
		back(MainPageActivityGroup.class);

		LoginActivity login = open(R.id.login_btn, LoginActivity.class);
		click(login, R.id.to_findPwd);
		FindPasswordActivity find = waitForScreen(FindPasswordActivity.class);
		click(find, R.id.verify_change);
		waitForMessage("身份证号不能为空，请输入!");
		click(find, R.id.bt_submit_fpwd);
		waitForMessage("验证码不能为空!");
		type(find, R.id.find_verify, "123456");
		type(find, R.id.new_psd_text, "abc123");
		type(find, R.id.new_confirm_text, "abc124");
		click(find, R.id.bt_submit_fpwd);
		waitForToast("两次密码输入不一致！!");
		back(LoginActivity.class);
		type(login, R.id.login_id, "lisi");
		type(login, R.id.login_pwd, "123456");
		click(login, R.id.bt_login);
		waitForScreen(MainPageActivityGroup.class);

		AccountManagActivity manage = open(R.id.account_btn, AccountManagActivity.class);
		click(manage, R.id.password_btn);
		AccountPwdActivity pwd = waitForScreen(AccountPwdActivity.class);
		click(pwd, R.id.bt_submit_pwd);
		waitForMessage("原密码不能为空！");
		type(pwd, R.id.modify_old, "123456");
		type(pwd, R.id.modify_new, "abc456");
		type(pwd, R.id.modify_confirm, "abc457");
		click(pwd, R.id.bt_submit_pwd);
		waitForMessage("新密码与确认密码输入不一致！");
		back(AccountManagActivity.class);
		click(manage, R.id.bind_phone_btn_query);
		Phone_Activity phone = waitForScreen(Phone_Activity.class);
		waitUntil(() -> phone.sstate == 1);
		click(phone, R.id.getcode);
		waitForMessage("手机号码不能为空");
		type(phone, R.id.b_phone_num, "13900000002");
		click(phone, R.id.bing);
		waitForToast("验证码不能为空");
		back(AccountManagActivity.class);
		back(MainPageActivityGroup.class);

		ServiceBoundActivity hub = open(R.id.service_btn, ServiceBoundActivity.class);
		// Each pair is a hub button and the index of its expected message in checks. All three
		// buttons open BindingActivity, which checks the field for that kind of binding.
		int[][] forms = { { R.id.bind_medical_btn, 0 }, { R.id.bind_staff_btn, 1 }, { R.id.bind_unemploy_btn, 2 } };
		String[] checks = { "医保编号不能为空", "职工养老编号不能为空", "用户失业保险账号不能为空" };
		for (int[] form : forms) {
			click(hub, form[0]);
			BindingActivity binding = waitForScreen(BindingActivity.class);
			click(binding, R.id.bt_login);
			waitForToast(checks[form[1]]);
			back(ServiceBoundActivity.class);
		}
		click(hub, R.id.bind_office_btn);
		Bing_officeYL_Activity office = waitForScreen(Bing_officeYL_Activity.class);
		click(office, R.id.bt_bing);
		// The office binding has its own screen and its own wording for the empty-number check.
		waitForToast("请填入机关养老编号");
		assertEquals(0, account("lisi").bindings.size());
	}

	/** Another code of the same length. */
	private static String wrong(String code) {
		// Changes only the first digit, from 1 to 2 or from anything else to 1, so "654321"
		// becomes "154321". The result has the same length but can never match.
		return (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
	}
}
