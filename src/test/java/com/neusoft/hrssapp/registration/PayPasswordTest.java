/*
 * Tests resetting the card-less payment password and its effect on paying. The first test walks
 * the reset form's checks in order, using a table of steps. It uses the SMS code the server
 * recorded for the phone, then checks the stored password hash. The second test resets the
 * password, books an appointment and tries to pay with the old password 123123. That payment is
 * refused, and giving up the payment with the back key marks both the pay order and the
 * appointment as cancelled.
 */
package com.neusoft.hrssapp.registration;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.MobilizeHospitalizeMain;

import framework.utilBase.MD5Util;

import org.junit.Test;

/** Reset the card-less payment password with an SMS code; afterwards the old password pays no more. */
public class PayPasswordTest extends MedicalTest {

	@Test
	public void eachCheckThenTheSmsCodeSetsTheNewPassword() {
		ResetPayWithoutCardPwd reset = openReset();
		assertEquals("我-张三", text(reset, R.id.TextView_visitPeople));
		assertEquals("YL5****2001", text(reset, R.id.TextView_miNumber));
		// Each step names a field (or "sms" to request a code, "code" to type the received code),
		// a value, and the alert expected on 重置.
		String[][] steps = { { "", "", "请输入医保脱卡支付服务手机号！" },
				{ "EditText_phone", "1380000", "您输入的医保脱卡支付服务手机号有误，请重新输入！" },
				{ "EditText_phone", "13800000001", "请先获取短信验证码并输入！" }, { "sms", "", "请获取短信验证码并输入！" },
				{ "code", "", "请输入新密码(6位数字)！" }, { "EditText_newPwd", "2468", "您输入的密码不足6位，请重新输入！" },
				{ "EditText_newPwd", "246810", "请再次输入新密码(6位数字)！" },
				{ "EditText_newPwdAgain", "24681", "您输入的密码不足6位，请重新输入！" },
				{ "EditText_newPwdAgain", "135790", "您两次输入的密码不一致，请重新输入！" } };
		for (String[] step : steps) {
			if (step[0].equals("sms")) {
				click(reset, R.id.Btn_getShortMessageVerifyNum);
				// The code button turns disabled once the code has been sent, so waiting for that
				// state means the server has stored the code.
				waitUntil(() -> !reset.findViewById(R.id.Btn_getShortMessageVerifyNum).isEnabled());
			} else if (step[0].equals("code")) {
				type(reset, R.id.EditText_shortMessageVerifyNum, server.lastSmsCode("13800000001"));
			} else if (!step[0].isEmpty()) {
				type(reset, reset.getResources().getIdentifier(step[0], "id", reset.getPackageName()), step[1]);
			}
			click(reset, R.id.Btn_reset);
			alert(step[2]);
		}
		resetTo(reset, "246810");
		// The server stores the new password as an uppercase MD5 hex string under account
		// YL530102001.
		assertEquals(MD5Util.getMD5String("246810").toUpperCase(), store().payAccounts.get("YL530102001").get("paypwd"));
	}

	@Test
	public void afterAResetTheOldPasswordIsRefusedAsWrong() {
		ResetPayWithoutCardPwd reset = openReset();
		type(reset, R.id.EditText_phone, "13800000001");
		click(reset, R.id.Btn_getShortMessageVerifyNum);
		waitUntil(() -> server.lastSmsCode("13800000001") != null);
		type(reset, R.id.EditText_shortMessageVerifyNum, server.lastSmsCode("13800000001"));
		resetTo(reset, "246810");

		ReservationList form = book("昆明市儿童医院", "E 儿内科", "周敏", "上午");
		tap(form.findViewById(R.id.GridView_payType), 0);
		click(form, R.id.Btn_pay);
		ReservationListPayWithoutSMSVerify pay = waitForScreen(ReservationListPayWithoutSMSVerify.class);
		waitUntil(() -> text(pay, R.id.TextView_orderFee).equals("15元"));
		click(pay, R.id.Btn_confirmPay);
		// 123123 was the password before the reset, so the server now rejects it as wrong.
		typePassword(pay, "123123");
		alert("支付密码错误，请重新输入");
		// After the refusal the password boxes are cleared, and the pay order stays at status "0".
		assertEquals("", text(pay, R.id.tv_pass1));
		assertEquals("0", payOrder().get("status"));
		nav.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// cancel() closes the give-up dialog without giving up, so the second back press is needed
		// to reach the alert again.
		alert("您确定放弃本次支付吗？").cancel();
		idle();
		nav.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The negative button confirms giving up. Only then does the pay order turn to "2".
		alert("您确定放弃本次支付吗？").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> "2".equals(payOrder().get("status")));
		assertEquals("您取消了本次支付！", toast());
		assertEquals("2", order().get("orderstatus"));
	}

	/** 移动化就医 → 脱卡支付密码, once the insured person is shown. */
	private ResetPayWithoutCardPwd openReset() {
		click(openMobileMedical(), R.id.Btn_resetPayWithoutCardPwd);
		ResetPayWithoutCardPwd reset = waitForScreen(ResetPayWithoutCardPwd.class);
		waitUntil(() -> text(reset, R.id.TextView_miNumber).length() > 0);
		return reset;
	}

	/** Types the new password twice and resets; back on 移动化就医. */
	private void resetTo(ResetPayWithoutCardPwd reset, String password) {
		type(reset, R.id.EditText_newPwd, password);
		type(reset, R.id.EditText_newPwdAgain, password);
		click(reset, R.id.Btn_reset);
		waitForScreen(MobilizeHospitalizeMain.class);
		assertEquals("重置密码成功!", toast());
	}
}
