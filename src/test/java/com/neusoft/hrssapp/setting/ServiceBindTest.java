/*
 * Drives the service-binding hub for medical, staff, unemployment and institution pension. An
 * unbound service opens its bind form. A bound one opens its query screen, with a masked number
 * and an unbind button, and after unbinding the hub button leads back to the form. Each bind or
 * unbind is checked in the lock preferences and in the server account's bindings: "03" for
 * medical, "02" for unemployment and "04" for institution pension. One test follows a 昆明 medical
 * binding through to the personal record under the mine tab.
 */
package com.neusoft.hrssapp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Spinner;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.MainPageActivityGroup;
import com.neusoft.hrssapp.mine.home.MineActivityYlbx;
import com.neusoft.hrssapp.mine.ylbx.MineActivityYlbxGrxx;

import org.junit.Test;

/** The binding hub, bind forms, query and unbind screens, institution pension. */
public class ServiceBindTest extends AccountTestBase {

	@Test
	public void hubOpensTheFormOfWhatIsNotBound() {
		startAndLogIn("lisi", "123456");
		ServiceBoundActivity hub = open(R.id.service_btn, ServiceBoundActivity.class);
		// Each pair is a hub button and the BindingActivity section that button should show. The
		// shared linearLayout0 section stays hidden for all three.
		int[][] forms = { { R.id.bind_medical_btn, R.id.linearLayout11 }, { R.id.bind_staff_btn, R.id.linearLayout2 },
				{ R.id.bind_unemploy_btn, R.id.linearLayout4 } };
		for (int[] form : forms) {
			click(hub, form[0]);
			BindingActivity binding = waitForScreen(BindingActivity.class);
			assertTrue(shown(binding, form[1]));
			assertFalse(shown(binding, R.id.linearLayout0));
			// Going back returns to the hub, so the next button is pressed from the same screen.
			back(ServiceBoundActivity.class);
		}
		click(hub, R.id.bind_office_btn);
		Bing_officeYL_Activity office = waitForScreen(Bing_officeYL_Activity.class);
		assertEquals("绑定", text(office, R.id.bt_bing));
		// While unbound, the institution pension screen offers 绑定 and an area field.
		assertTrue(shown(office, R.id.areano));
	}

	@Test
	public void bindSeededNumbersThenTheHubShowsThem() {
		startAndLogIn("wangwu", "123456");
		ServiceBoundActivity hub = open(R.id.service_btn, ServiceBoundActivity.class);
		click(hub, R.id.bind_medical_btn);
		BindingActivity medical = waitForScreen(BindingActivity.class);
		select((Spinner) medical.findViewById(R.id.areano), "曲靖");
		// For 曲靖 the second field is labelled 出生日期, so 900202 goes in as a birth date.
		assertEquals("出生日期：", text(medical, R.id.grcsrq));
		type(medical, R.id.b_medical_num, "YL530302001");
		type(medical, R.id.b_medical_birth, "900202");
		click(medical, R.id.bt_login);
		waitForToast("操作成功");
		waitForScreen(ServiceBoundActivity.class);
		assertEquals("1", lock().getString("bindState1", ""));
		// Besides bindState1, a medical binding sets akc300 to 1 and keeps the number in
		// bac001_yl.
		assertEquals("1", lock().getString("akc300", ""));
		assertEquals("YL530302001", lock().getString("bac001_yl", ""));
		// The server records area code 5303 for the 曲靖 choice.
		assertEquals("5303", account("wangwu").bindings.get("03").get("areano"));

		click(hub, R.id.bind_staff_btn);
		BindingActivity staff = waitForScreen(BindingActivity.class);
		type(staff, R.id.b_staff_num, "ZG530302001");
		click(staff, R.id.bt_login);
		waitForToast("操作成功");
		waitForScreen(ServiceBoundActivity.class);
		assertEquals("2", lock().getString("bindState2", ""));

		click(hub, R.id.bind_unemploy_btn);
		BindingActivity unemploy = waitForScreen(BindingActivity.class);
		type(unemploy, R.id.b_unemploy_num, "SY530302000001");
		click(unemploy, R.id.bt_login);
		waitForToast("操作成功");
		waitForScreen(ServiceBoundActivity.class);
		assertEquals("3", lock().getString("bindState3", ""));
		assertEquals("SY530302000001", account("wangwu").bindings.get("02").get("bac001"));

		click(hub, R.id.bind_medical_btn);
		Bind_medical_queryActivity query = waitForScreen(Bind_medical_queryActivity.class);
		// Once the service is bound, the same hub button opens the query screen. It keeps the
		// number's first three and last four characters, so YL530302001 shows as YL5****2001.
		assertEquals("YL5****2001", text(query, R.id.bac001));
		// The area name fills in after the number, hence the wait.
		waitUntil(() -> "曲靖".equals(text(query, R.id.areano)));
	}

	@Test
	public void theAgreementShowsAndAKunmingMedicalBindingOpensItsRecordsWithTheBoundPassword() {
		startAndLogIn("lisi", "123456");
		click(open(R.id.service_btn, ServiceBoundActivity.class), R.id.bind_medical_btn);
		BindingActivity medical = waitForScreen(BindingActivity.class);
		click(medical, R.id.b_protocol);
		BindProtoActivity agreement = waitForScreen(BindProtoActivity.class);
		assertTrue(texts(nav.getWindow().getDecorView()).contains("注册协议"));
		// The agreement screen loads its text as data into a WebView, so the shadow's last loaded
		// data is checked.
		assertTrue(shadowOf((WebView) agreement.findViewById(R.id.protocolView)).getLastLoadData().data.startsWith("用户绑定需知以下协议"));
		back(BindingActivity.class);
		select((Spinner) medical.findViewById(R.id.areano), "昆明");
		type(medical, R.id.b_medical_num, "YL530103002");
		type(medical, R.id.b_medical_birth, "246810");
		click(medical, R.id.bt_login);
		waitForToast("操作成功");
		waitForScreen(ServiceBoundActivity.class);
		MainPageActivityGroup group = back(MainPageActivityGroup.class);
		click(group, R.id.bt_mp_mine);
		click(group.getLocalActivityManager().getActivity("mineActivity1"), R.id.btn4);
		withText(waitForScreen(MineActivityYlbx.class), "个人基本信息").performClick();
		MineActivityYlbxGrxx info = waitForScreen(MineActivityYlbxGrxx.class);
		// With the 昆明 medical binding in place, the 个人基本信息 entry under the mine tab's btn4 screen
		// can show 李四's personal record.
		waitUntil(() -> texts(info.getWindow().getDecorView()).contains("李四"));
	}

	@Test
	public void queryScreensShowTheMaskedNumberAndUnbind() {
		startAndLogIn("zhangsan", "123456");
		ServiceBoundActivity hub = open(R.id.service_btn, ServiceBoundActivity.class);
		click(hub, R.id.bind_medical_btn);
		Bind_medical_queryActivity medical = waitForScreen(Bind_medical_queryActivity.class);
		// zhangsan starts bound to all three services, so each button opens a query screen.
		assertEquals("YL5****2001", text(medical, R.id.bac001));
		waitUntil(() -> "昆明".equals(text(medical, R.id.areano)));
		click(medical, R.id.unbundling);
		waitUntil(() -> shown(medical, R.id.linearLayout3));
		assertEquals("", lock().getString("bindState1", ""));
		// Unbinding shows linearLayout3 and clears both the local bindState1 and the server's "03"
		// binding.
		assertNull(account("zhangsan").bindings.get("03"));
		back(ServiceBoundActivity.class);

		click(hub, R.id.bind_staff_btn);
		Bind_staff_queryActivity staff = waitForScreen(Bind_staff_queryActivity.class);
		// The null check keeps the text lookup from running before the staff query screen's bac001
		// view exists.
		waitUntil(() -> staff.findViewById(R.id.bac001) != null && "ZG5****2001".equals(text(staff, R.id.bac001)));
		click(staff, R.id.unbundling);
		waitUntil(() -> shown(staff, R.id.linearLayout3));
		assertEquals("", lock().getString("bindState2", ""));
		back(ServiceBoundActivity.class);

		click(hub, R.id.bind_unemploy_btn);
		Bing_unemploy_queryActivity unemploy = waitForScreen(Bing_unemploy_queryActivity.class);
		// The unemployment query shows six leading characters followed by stars.
		waitUntil(() -> "SY5301******".equals(text(unemploy, R.id.bac001)));
		click(unemploy, R.id.unbundling);
		waitUntil(() -> shown(unemploy, R.id.linearLayout3));
		assertEquals("", lock().getString("bindState3", ""));
		assertNull(account("zhangsan").bindings.get("02"));
		back(ServiceBoundActivity.class);

		click(hub, R.id.bind_medical_btn);
		// With medical unbound, the same button opens the bind form again.
		waitForScreen(BindingActivity.class);
	}

	@Test
	public void bindAndUnbindTheInstitutionPension() {
		startAndLogIn("lisi", "123456");
		ServiceBoundActivity hub = open(R.id.service_btn, ServiceBoundActivity.class);
		click(hub, R.id.bind_office_btn);
		Bing_officeYL_Activity bind = waitForScreen(Bing_officeYL_Activity.class);
		Spinner areas = (Spinner) bind.findViewById(R.id.areano);
		select(areas, "昆明");
		// This screen's area spinner holds four entries.
		assertEquals(4, areas.getCount());
		type(bind, R.id.b_yl_num, "JG530103001");
		click(bind, R.id.bt_bing);
		waitForToast("绑定成功");
		waitForScreen(ServiceBoundActivity.class);
		assertEquals("4", lock().getString("bindState4", ""));
		// An institution pension binding keeps its area code separately from the medical one,
		// under areano_jgyl.
		assertEquals("5301", lock().getString("areano_jgyl", ""));
		assertEquals("JG530103001", account("lisi").bindings.get("04").get("bac001"));

		click(hub, R.id.bind_office_btn);
		Bing_officeYL_Activity unbind = waitForScreen(Bing_officeYL_Activity.class);
		assertEquals("解绑", text(unbind, R.id.bt_bing));
		// The unbind screen shows the number in full, not masked, and shows the area as text in
		// areanotext.
		assertEquals("JG530103001", text(unbind, R.id.b_yl_num));
		waitUntil(() -> "昆明".equals(text(unbind, R.id.areanotext)));
		click(unbind, R.id.bt_bing);
		waitForToast("解绑成功");
		waitForScreen(ServiceBoundActivity.class);
		assertEquals("", lock().getString("bindState4", ""));
		assertNull(account("lisi").bindings.get("04"));
	}
}
