package com.neusoft.hrssapp.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.neusoft.hrssapp.AppTest;
import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.Constant;

import hrssstub.AccountServices;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers for the account jobs: the drawer, the message box, the server's accounts. */
public abstract class AccountTestBase extends AppTest {
	static final String ZHANGSAN = "530102198001011234";
	static final String LISI = "530103198505052345";
	static final String WANGWU = "530302199002023456";

	/** The app keeps registration and password-reset scratch data in a static map; a new run starts without it. */
	@Before
	public void clearScratch() {
		Constant.tempRegisterUser.clear();
	}

	static SharedPreferences lock() {
		return app().getSharedPreferences("lock", 0);
	}

	static AccountServices.Account account(String loginId) {
		return AccountServices.find(server.state(), loginId);
	}

	/** Opens a screen from the main screen's drawer. */
	<T extends Activity> T open(int drawerButton, Class<T> screen) {
		click(top(), drawerButton);
		return waitForScreen(screen);
	}

	/** Logs in on the running app through the drawer's 登录; back on the main screen. */
	void logIn(String loginId, String password) {
		LoginActivity login = open(R.id.login_btn, LoginActivity.class);
		type(login, R.id.login_id, loginId);
		type(login, R.id.login_pwd, password);
		click(login, R.id.bt_login);
		waitUntil(() -> "1".equals(lock().getString("loginSuccess", "")) && !(top() instanceof LoginActivity));
	}

	/** Presses back and waits for the screen below. */
	<T extends Activity> T back(Class<T> screen) {
		nav.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return waitForScreen(screen);
	}

	/** Waits for the app's message box (server messages and input checks) to show this text. */
	static void waitForMessage(String text) {
		waitUntil(() -> {
			Dialog d = dialog();
			TextView t = d == null ? null : (TextView) d.findViewById(com.alleria.R.id.tv_simple_modaless_message_box_detail);
			return t != null && d.isShowing() && text.equals(t.getText().toString());
		});
	}

	static void waitForToast(String text) {
		waitUntil(() -> text.equals(toast()));
	}

	/** The showing alert dialog with this title. */
	static AlertDialog alert(String title) {
		return waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
		});
	}

	/** Waits until a spinner holds items, then selects the one showing this text. */
	static void select(Spinner spinner, String item) {
		waitUntil(() -> spinner.getCount() > 0);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (item.equals(spinner.getItemAtPosition(i).toString())) {
				spinner.setSelection(i, true);
				return;
			}
		}
		throw new AssertionError("no " + item + " in the spinner");
	}


	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
