package com.neusoft.hrssapp.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.hrssapp.AppTest;
import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.MainPageActivityGroup;
import com.neusoft.hrssapp.mainpage.MineActivity1;

import java.util.ArrayList;
import java.util.List;

/** What the 我的 insurance tests share: the 我的 page, the date pickers, the values shown after a label. */
abstract class InsuranceScreens extends AppTest {

	/** Logs in (password 123456) and turns to the 我的 page of the main screen. */
	protected MineActivity1 mine(String user) {
		startAndLogIn(user, "123456");
		MainPageActivityGroup group = (MainPageActivityGroup) top();
		click(group, R.id.bt_mp_mine);
		return (MineActivity1) group.getLocalActivityManager().getActivity("mineActivity1");
	}

	/** Taps the view showing this text and waits for the screen it opens. */
	protected <T extends Activity> T open(Activity a, String text, Class<T> screen) {
		withText(a, text).performClick();
		return waitForScreen(screen);
	}

	/** The back key, then the screen below. */
	protected <T extends Activity> T back(Class<T> screen) {
		nav.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return waitForScreen(screen);
	}

	/** Types into the 请输入医保密码 prompt and taps its 确定. */
	protected static void answerPasswordPrompt(String password) {
		AlertDialog d = (AlertDialog) dialog();
		assertShowing(d, "请输入医保密码");
		((EditText) shadowOf(d).getView()).setText(password);
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	protected static void assertShowing(AlertDialog d, String title) {
		assertTrue(d.isShowing());
		assertEquals(title, shadowOf(d).getTitle().toString());
	}

	/** The text of the framework's message box on top. */
	protected static String messageBox() {
		return ((TextView) dialog().findViewById(com.alleria.R.id.tv_simple_modaless_message_box_detail)).getText().toString();
	}

	/** Picks a month in a yyyy-MM field's date picker. */
	protected static void pickMonth(Activity a, int field, int year, int month) {
		click(a, field);
		DatePickerDialog d = (DatePickerDialog) dialog();
		d.updateDate(year, month - 1, 1);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Picks a day in a yyyy-MM-dd field's date dialog. */
	protected static void pickDay(Activity a, int field, int year, int month, int day) {
		click(a, field);
		AlertDialog d = (AlertDialog) dialog();
		((DatePicker) d.findViewById(R.id.datepicker)).updateDate(year, month - 1, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The value shown after a label on a screen, once the screen has loaded it. */
	protected static String shown(Activity a, String label) {
		return waitFor(() -> {
			String v = after(texts(a.getWindow().getDecorView()), label);
			return v == null || v.endsWith("：") ? null : v;
		});
	}

	/** For each row of the list (once it has rows), the value shown after the label. */
	protected static List<String> column(Activity a, int list, String label) {
		ListView lv = (ListView) a.findViewById(list);
		int extra = lv.getHeaderViewsCount() + lv.getFooterViewsCount();
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > extra);
		List<String> values = new ArrayList<String>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			values.add(after(texts(lv.getAdapter().getView(i, null, lv)), label));
		}
		return values;
	}

	private static String after(List<String> texts, String label) {
		int i = texts.indexOf(label);
		return i < 0 || i + 1 >= texts.size() ? null : texts.get(i + 1);
	}
}
