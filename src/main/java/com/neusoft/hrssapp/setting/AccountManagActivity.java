/*
 * Account management menu whose three buttons each open another settings screen through
 * SimpleActivityLaunchManager: password change, password reset and phone binding. Each button gets
 * the base class's onClickListener, and onClickEvent picks the screen by view id; no arguments are
 * passed to the screens it opens.
 */
package com.neusoft.hrssapp.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.neusoft.hrssapp.R;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

/**
 * 
 * 类说明：账号管理界面
 */
public class AccountManagActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_account_manag);
		createTitle("账号管理");
		initView();
	}

	/**
	 * Stores the given id in the inherited activityId field.
	 */
	@Override
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	/**
	 * 方法说明：初始化视图
	 */
	public void initView() {

		Button password_reset = (Button) this.findViewById(R.id.password_reset);
		password_reset.setOnClickListener(onClickListener);

		Button password_btn = (Button) this.findViewById(R.id.password_btn);
		password_btn.setOnClickListener(onClickListener);

		Button bind_phone_btn_query = (Button) this
				.findViewById(R.id.bind_phone_btn_query);
		bind_phone_btn_query.setOnClickListener(onClickListener);

	}

	/**
	 * 方法说明：按钮监听事件
	 */
	protected void onClickEvent(View view) {
		switch (view.getId()) {

		case R.id.password_btn:
			SimpleActivityLaunchManager.getInstance().lanunch(
					AccountPwdActivity.class, null);
			break;
		case R.id.password_reset:
			SimpleActivityLaunchManager.getInstance().lanunch(
					FindPasswordActivity.class, null);
			break;
		case R.id.bind_phone_btn_query:
			SimpleActivityLaunchManager.getInstance().lanunch(
					Phone_Activity.class, null);
			break;
		// Any other id is ignored.
		default:
			break;
		}
	}

	/**
	 * Only delegates to the base implementation.
	 */
	public void dialogResult(int dialogId, int buttonId) {
		super.dialogResult(dialogId, buttonId);

	}

}
