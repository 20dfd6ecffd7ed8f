package com.neusoft.hrssapp.registration;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ComponentCaller;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AdapterView;

import com.neusoft.hrssapp.AppTest;
import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.MainPageActivityGroup;
import com.neusoft.hrssapp.mainpage.MobilizeHospitalizeMain;

import hrssstub.MedicalServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Helpers for the mobile medical jobs: from the app's start to 移动化就医, lists, results of plain screens. */
public abstract class MedicalTest extends AppTest {
	private final List<Intent> startedIntents = new ArrayList<Intent>();

	@After
	public void unpaid() {
		MedicalServices.payWithoutCardPays = false;
	}

	/** Starts the app, logs in as 张三 (medical insurance bound in 5301) and opens 我的 → 移动化就医. */
	protected MobilizeHospitalizeMain openMobileMedical() {
		startAndLogIn("zhangsan", "123456");
		MainPageActivityGroup group = (MainPageActivityGroup) top();
		click(group, R.id.bt_mp_mine);
		click(group.getLocalActivityManager().getActivity("mineActivity1"), R.id.btn61);
		return waitForScreen(MobilizeHospitalizeMain.class);
	}

	/**
	 * Books through the screens from 移动化就医: the hospital, department, doctor and slot rows that start
	 * with these texts; without a card at the hospital it applies for one. Returns the form with the place taken.
	 */
	protected ReservationList book(String hospital, String department, String doctor, String slotRow) {
		click(waitForScreen(MobilizeHospitalizeMain.class), R.id.Btn_register);
		tapRow(waitForScreen(HospitalRegister.class).findViewById(R.id.hoslist), hospital);
		tapRow(waitForScreen(ChoiceDepartment.class).findViewById(R.id.country_lvcountry), department);
		tapRow(waitForScreen(DoctorList.class).findViewById(R.id.doclist), doctor);
		ReservationList form = reserve(waitForScreen(PointInfo.class).findViewById(R.id.doclist), slotRow);
		waitUntil(() -> form.findViewById(R.id.RelativeLayout6).isShown());
		return form;
	}

	/** Taps a slot of PointInfo and 占号 once the visitor is loaded; applies for a card when asked. */
	protected ReservationList reserve(AdapterView<?> slots, String slotRow) {
		tapRow(slots, slotRow);
		ReservationList form = waitForScreen(ReservationList.class);
		waitUntil(() -> form.findViewById(R.id.RelativeLayout1_1).isEnabled());
		Dialog before = dialog();
		click(form, R.id.Btn_holdNum);
		waitUntil(() -> form.findViewById(R.id.RelativeLayout6).isShown() || dialog() != before || next(BindingTreatmentCard.class, false) != null);
		Intent cardRequest = next(BindingTreatmentCard.class, true);
		if (cardRequest != null) {
			BindingTreatmentCard card = launch(Robolectric.buildActivity(BindingTreatmentCard.class, cardRequest));
			click(card, R.id.applyView);
			returnResult(card, form, 2);
		}
		return form;
	}

	/** Presses back until a screen of this class is on top. */
	protected <T extends Activity> T backTo(Class<T> type) {
		while (!type.isInstance(top())) {
			nav.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			idle();
		}
		return waitForScreen(type);
	}

	/** Taps a city in ChoiceCity's list (rows read "K 昆明", or just the name under the same letter). */
	protected static void pickCity(ChoiceCity city, String name) {
		AdapterView<?> cities = city.findViewById(R.id.country_lvcountry);
		List<String> rows = rows(cities);
		for (int i = 0; i < rows.size(); i++) {
			if ((" " + rows.get(i)).endsWith(" " + name)) {
				tap(cities, i);
				return;
			}
		}
	}

	/** On a hospital list, taps the view showing this text, picks the city in ChoiceCity and hands it back. */
	protected void switchCity(Activity hospitals, String tap, String name) {
		withText(hospitals, tap).performClick();
		ChoiceCity city = started(ChoiceCity.class);
		pickCity(city, name);
		returnResult(city, hospitals, 10);
	}

	/** Waits for a row starting with this text and taps it. */
	protected static void tapRow(AdapterView<?> list, String start) {
		int i = waitFor(() -> {
			if (list.getAdapter() == null) return null;
			List<String> rows = rows(list);
			for (int n = 0; n < rows.size(); n++) {
				if (rows.get(n).startsWith(start)) return n;
			}
			return null;
		});
		tap(list, i);
	}

	/** The server's state of the medical services. */
	protected static MedicalServices.Store store() {
		return MedicalServices.store(server.state());
	}

	/** The schedule slot of this id on the server. */
	protected static Map<String, String> slot(String scheduleid) {
		return MedicalServices.row(store().schedules, "scheduleid", scheduleid);
	}

	/** The newest reservation on the server. */
	protected static Map<String, String> order() {
		return store().orders.get(store().orders.size() - 1);
	}

	/** The newest card-less pay order on the server. */
	protected static Map<String, String> payOrder() {
		return store().payOrders.get(store().payOrders.size() - 1);
	}


	/** Waits for the next activity started outside the navigation stack and creates it. */
	protected <T extends Activity> T started(Class<T> type) {
		return launch(Robolectric.buildActivity(type, waitFor(() -> next(type, true))));
	}

	/** The first intent not yet taken that started an activity of this class outside the stack, or null. */
	private Intent next(Class<?> type, boolean take) {
		for (Intent i = navShadow().getNextStartedActivity(); i != null; i = navShadow().getNextStartedActivity()) {
			startedIntents.add(i);
		}
		for (Intent i : startedIntents) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
				if (take) startedIntents.remove(i);
				return i;
			}
		}
		return null;
	}

	private ShadowActivity navShadow() {
		return Shadow.extract(nav);
	}

	/**
	 * Hands a finished plain screen's result to the screen on the navigation stack that asked for it,
	 * as the platform does for a screen inside an ActivityGroup (by the child's embedded id).
	 */
	protected void returnResult(Activity from, Activity to, int requestCode) {
		waitUntil(from::isFinishing);
		ReflectionHelpers.callInstanceMethod(Activity.class, nav, "dispatchActivityResult",
				ClassParameter.from(String.class, ReflectionHelpers.getField(to, "mEmbeddedID")),
				ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, shadowOf(from).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(from).getResultIntent()),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
		idle();
	}

	/** The texts each row of a list or grid shows, one string per row. */
	protected static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
		}
		return out;
	}

	/** Taps the list or grid row at this adapter position (list positions count the header). */
	protected static void tap(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** Types a 6-digit payment password on the pay screen's own keyboard. */
	protected static void typePassword(Activity payScreen, String digits) {
		AdapterView<?> keys = payScreen.findViewById(R.id.gv_keybord);
		for (char c : digits.toCharArray()) {
			tap(keys, c == '0' ? 10 : c - '1');
		}
	}

	/** Waits for an alert dialog with this message or title and returns it. */
	protected static AlertDialog alert(String text) {
		return waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d == null || !d.isShowing()) return null;
			String m = String.valueOf(shadowOf(d).getMessage()) + String.valueOf(shadowOf(d).getTitle());
			return m.contains(text) ? d : null;
		});
	}
}
