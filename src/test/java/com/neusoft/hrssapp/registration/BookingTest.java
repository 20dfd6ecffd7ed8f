/*
 * Runs one full booking as 张三 through MedicalTest's helpers and checks the screens and the server
 * store at each step. It starts at the hospital list: switching cities, filtering by a word, then
 * the department, the doctor and the slot. Then it fills the reservation form, choosing a visitor
 * and binding a treatment card, each returned to the form with its own request code. Last, it pays
 * without a card. MedicalTest's @After leaves payWithoutCardPays false, so the server does not
 * complete the payment and the order keeps status "2". Partway through, the test removes one
 * doctor's slots from the store to reach the error path.
 */
package com.neusoft.hrssapp.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.MainPageActivityGroup;

import java.util.Arrays;

import org.junit.Test;

/** Book a hospital appointment from the located city, then pay it without a card. */
public class BookingTest extends MedicalTest {

	@Test
	public void bookingTakesAPlaceAndAnUnpaidPaymentLeavesTheOrderUnpaid() {
		click(openMobileMedical(), R.id.Btn_register);
		HospitalRegister hospitals = waitForScreen(HospitalRegister.class);
		AdapterView<?> list = hospitals.findViewById(R.id.hoslist);
		// The hospital list fills after a request, so the test waits for its five rows before
		// reading them.
		waitUntil(() -> rows(list).size() == 5);
		assertEquals("昆明市", text(hospitals, R.id.nowcity));
		assertTrue(rows(list).get(1).startsWith("云南省第一人民医院(省一院) 2.0km 三级甲等"));
		assertTrue(rows(list).get(3).startsWith("昆明医科大学第一附属医院(昆医附一院) 2.8km"));
		switchCity(hospitals, "切换城市", "玉溪");
		// 玉溪 has no hospitals in the data, so the app shows a toast and hides the list instead of
		// showing it empty.
		waitUntil(() -> "查询无数据".equals(toast()) && !list.isShown());
		switchCity(hospitals, "玉溪", "曲靖");
		waitUntil(() -> rows(list).size() == 3 && rows(list).get(1).startsWith("曲靖市第一人民医院(曲靖一院)"));
		switchCity(hospitals, "曲靖", "昆明");
		waitUntil(() -> rows(list).size() == 5);
		type(hospitals, R.id.filter_edit, "医科");
		click(hospitals, R.id.queryhos);
		// After filtering by 医科, row 1 is the hospital that tap(list, 1) then opens.
		waitUntil(() -> rows(list).size() == 3 && rows(list).get(1).startsWith("昆明医科大学第一附属医院"));
		tap(list, 1);
		AdapterView<?> departments = waitForScreen(ChoiceDepartment.class).findViewById(R.id.country_lvcountry);
		waitUntil(() -> departments.getAdapter() != null);
		assertEquals(Arrays.asList("E 儿科", "S 神经内科", "X 心血管内科"), rows(departments));
		tap(departments, 1);
		DoctorList doctorList = waitForScreen(DoctorList.class);
		AdapterView<?> doctors = doctorList.findViewById(R.id.doclist);
		waitUntil(() -> doctors.getAdapter() != null);
		assertEquals(Arrays.asList("李明 预约 >", "王芳 预约 >"), rows(doctors));
		// Removing every schedule row of doctor D1002 before tapping the second doctor makes
		// PointInfo fail. The app is expected to show 网络异常 and return to the doctor list.
		store().schedules.removeIf(slot -> slot.get("drid").equals("D1002"));
		tap(doctors, 1);
		waitForScreen(PointInfo.class);
		waitUntil(() -> "网络异常".equals(toast()) && top() == doctorList);
		tap(doctors, 0);
		PointInfo pointInfo = waitForScreen(PointInfo.class);
		AdapterView<?> slots = pointInfo.findViewById(R.id.doclist);
		waitUntil(() -> slots.getAdapter() != null);
		assertEquals(Arrays.asList("上午 15元 预约 >", "下午 15元 预约 >"), rows(slots));
		click(pointInfo, R.id.infoheader);
		// DoctorInfo starts outside the navigation stack, so started() takes its intent and builds
		// the activity.
		DoctorInfo info = started(DoctorInfo.class);
		assertEquals("神经内科", text(info, R.id.keshi));
		assertEquals("主任医师，擅长脑血管病的诊治。", text(info, R.id.ysjj));
		tap(slots, 0);

		ReservationList form = waitForScreen(ReservationList.class);
		click(form, R.id.Btn_holdNum);
		// Holding a number before a visitor is chosen is refused with an alert.
		assertEquals("请选择就诊人！", shadowOf(alert("请选择就诊人！")).getMessage());
		waitUntil(() -> form.findViewById(R.id.RelativeLayout1_1).isEnabled());
		click(form, R.id.RelativeLayout1_1);
		SelectVisitPeople visitors = started(SelectVisitPeople.class);
		AdapterView<?> people = visitors.findViewById(R.id.GridView_selectVisitPeople);
		assertEquals(Arrays.asList("我-张三"), rows(people));
		tap(people, 0);
		// Request code 1 carries the chosen visitor back to the form, and code 2 below carries the
		// bound card back.
		returnResult(visitors, form, 1);
		click(form, R.id.Btn_holdNum);
		BindingTreatmentCard card = started(BindingTreatmentCard.class);
		type(card, R.id.outpatientIdView, "MZ1000088");
		click(card, R.id.bingdingView);
		returnResult(card, form, 2);
		waitUntil(() -> form.findViewById(R.id.Btn_pay).isShown());
		assertEquals("MZ1000088", text(form, R.id.TextView_visitPeopleID));
		// After the hold, slot S100101 shows 4 places left and the newest order has status "2".
		// The pay button then appears.
		assertEquals("4", slot("S100101").get("rmngnum"));
		assertEquals("2", order().get("orderstatus"));

		tap(form.findViewById(R.id.GridView_payType), 0);
		click(form, R.id.Btn_pay);
		ReservationListPayWithoutSMSVerify pay = waitForScreen(ReservationListPayWithoutSMSVerify.class);
		waitUntil(() -> text(pay, R.id.TextView_orderFee).length() > 0);
		assertEquals("15元", text(pay, R.id.TextView_orderFee));
		// The medical insurance number is shown masked on the pay screen.
		assertEquals("YL5****2001", text(pay, R.id.TextView_miNumber));
		assertEquals(payOrder().get("sipayorderid"), text(pay, R.id.TextView_orderNumber));
		click(pay, R.id.Btn_confirmPay);
		typePassword(pay, "123123");
		// The failure alert is closed with its negative button. That leads back to the main group
		// with a toast.
		alert("支付失败！失败原因：医保账户未完成扣款，订单未支付").getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForScreen(MainPageActivityGroup.class);
		assertEquals("支付失败！", toast());
		assertEquals("2", order().get("orderstatus"));
	}
}
