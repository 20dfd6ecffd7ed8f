/*
 * Callback that PasswordView fires when the sixth digit is entered.
 */
package com.neusoft.hrssapp.registration;

/**
 * 支付密码输入完成(6位)的回调
 */
public interface OnPasswordInputFinish {
	void inputFinish();
}
