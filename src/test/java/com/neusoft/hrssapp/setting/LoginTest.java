/*
 * Checks what a login leaves in the app's "lock" preferences and on screen, and that logging out
 * through the exit button and its confirmation wipes every login and binding key. The logout test
 * then logs lisi in and taps the home grid's type-99 tile, so it also covers the phone-binding
 * gate for an account with no bound phone.
 */
package com.neusoft.hrssapp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.GridView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.MainPageActivityGroup;
import com.neusoft.hrssapp.util.Md5PwdEncoder;

import java.util.Map;

import org.junit.Test;

/** Log in, log out. */
public class LoginTest extends AccountTestBase {

	@Test
	public void rightPasswordLogsInWithTheBindings() {
		startAndLogIn("zhangsan", "123456");
		assertEquals("登录成功!", toast());
		SharedPreferences lock = app().getSharedPreferences("lock", 0);
		assertEquals("zhangsan", lock.getString("userid", ""));
		assertEquals("530102198001011234", lock.getString("aac002", ""));
		assertEquals("张三", lock.getString("aac003", ""));
		// The stored token is the Md5PwdEncoder encoding of the typed password, so encodings are
		// compared rather than plain text.
		assertEquals(Md5PwdEncoder.encodePassword("123456"), lock.getString("usertoken", ""));
		// Each bindState key holds its own service's marker once bound: zhangsan's five bindings
		// give 1, 2, 3, 4 and 99.
		assertEquals("1", lock.getString("bindState1", ""));
		assertEquals("YL530102001", lock.getString("bac001_yl", ""));
		assertEquals("2", lock.getString("bindState2", ""));
		assertEquals("3", lock.getString("bindState3", ""));
		assertEquals("4", lock.getString("bindState4", ""));
		assertEquals("99", lock.getString("bindState9", ""));
		assertEquals("13800000001", lock.getString("mphonenum", ""));
		assertEquals("张三", text(mine(), R.id.yue));
	}

	@Test
	public void logOutClearsTheLoginAndEveryBinding() {
		startAndLogIn("zhangsan", "123456");
		// Login does not fill yibaoPWD, so the test sets it by hand; the loop below can then show
		// that logout clears it too.
		lock().edit().putString("yibaoPWD", "123456").commit();
		click(top(), R.id.exit_account_btn);
		// On this dialog the negative button is the one that leaves the account.
		alert("是否退出当前账号？").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		for (String key : new String[] { "loginSuccess", "userid", "aac002", "aac003", "usertoken", "mphonenum", "yibaoPWD",
				"bindState1", "bindState2", "bindState3", "bindState4", "bindState9", "bac001_yl", "bac001_jgyl" }) {
			assertEquals(key, "", lock().getString(key, ""));
		}
		assertEquals("", text(mine(), R.id.yue));
		assertTrue(shown(top(), R.id.RelativeLayout01));
		// a user without a bound phone, logging in next, meets the 劳动维权 phone gate
		logIn("lisi", "123456");
		Activity home = ((MainPageActivityGroup) top()).getLocalActivityManager().getActivity("mainpageActivity");
		GridView grid = (GridView) home.findViewById(R.id.gridView1); // the tile of type 99, 劳动维权
		int i = 0;
		while (!Integer.valueOf(99).equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("itemType"))) {
			i++;
		}
		// The tile's view is built from the adapter rather than taken from the grid's children, so
		// the click works whether or not the tile is laid out.
		grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_app_center_item_image).performClick();
		alert("该业务需先绑定手机号，是否前往？");
	}

	private Activity mine() {
		return ((MainPageActivityGroup) top()).getLocalActivityManager().getActivity("mineActivity1");
	}
}
