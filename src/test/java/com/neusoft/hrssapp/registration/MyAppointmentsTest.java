/*
 * Covers the appointment list reached from 移动化就医 after a booking made through MedicalTest.book.
 * One test pays an unpaid appointment from its detail screen. It sets payWithoutCardPays to true
 * just before confirming, so the server completes the payment; MedicalTest's @After resets the
 * flag. The other test fills a slot, checks that a second hold on it is refused, then cancels the
 * appointment and sees the place come back.
 */
package com.neusoft.hrssapp.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.AdapterView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.MainPageActivityGroup;
import com.neusoft.hrssapp.mainpage.MobilizeHospitalizeMain;

import hrssstub.MedicalServices;

import org.junit.Test;

/** My appointments; 缴费 pays the unpaid one (billing set to paid by the test), 取消 frees the place. */
public class MyAppointmentsTest extends MedicalTest {

	@Test
	public void anUnpaidAppointmentIsPaidFromItsDetail() {
		openMobileMedical();
		book("昆明市儿童医院", "E 儿内科", "周敏", "上午");
		click(backTo(MobilizeHospitalizeMain.class), R.id.Btn_reservationLists_query);
		AdapterView<?> list = waitForScreen(RegisterHistoryListsShow.class).findViewById(R.id.return_list);
		waitUntil(() -> rows(list).size() == 3);
		// The pattern's .* covers the appointment date, which varies between runs, while the name,
		// state, department, doctor, period and fee are fixed.
		assertTrue(rows(list).get(1), rows(list).get(1).matches("张三 未缴费 儿内科 周敏 .* 上午 ¥ 15元"));
		tap(list, 1);
		RegisterHistoryPeopleInfo detail = waitForScreen(RegisterHistoryPeopleInfo.class);
		assertEquals("昆明市儿童医院", text(detail, R.id.hospnameView));
		assertTrue(detail.findViewById(R.id.pay_btn).isShown());
		click(detail, R.id.pay_btn);

		ReservationList form = waitForScreen(ReservationList.class);
		tap(form.findViewById(R.id.GridView_payType), 0);
		click(form, R.id.Btn_pay);
		ReservationListPayWithoutSMSVerify pay = waitForScreen(ReservationListPayWithoutSMSVerify.class);
		waitUntil(() -> text(pay, R.id.TextView_orderFee).equals("15元"));
		// Setting the flag only here means the booking itself ran with the server's default unpaid
		// behaviour.
		MedicalServices.payWithoutCardPays = true;
		click(pay, R.id.Btn_confirmPay);
		typePassword(pay, "123123");
		alert("支付成功！").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForScreen(MainPageActivityGroup.class);
		assertEquals("1", payOrder().get("status"));
		// A successful payment moves the order to status "7" with registration state 已预约, and the
		// pay order to status "1".
		assertEquals("7", order().get("orderstatus"));
		assertEquals("已预约", order().get("regstatus"));
	}

	@Test
	public void aFullSlotIsRefusedAndCancellingFreesItsPlace() {
		openMobileMedical();
		book("云南省第一人民医院", "G 骨科", "刘洋", "上午");
		// Slot S200101 had a single place: the booking takes it, leaving 0, and the order is
		// already "7" because this hospital needs no payment step.
		assertEquals("0", slot("S200101").get("rmngnum"));
		assertEquals("7", order().get("orderstatus"));
		// A second hold on the now-full slot raises the 号源已满 alert and creates no order, so the
		// count stays 1.
		reserve(backTo(PointInfo.class).findViewById(R.id.doclist), "上午");
		alert("该时段号源已满，请选择其他时段");
		assertEquals(1, store().orders.size());

		click(backTo(MobilizeHospitalizeMain.class), R.id.Btn_reservationLists_query);
		AdapterView<?> list = waitForScreen(RegisterHistoryListsShow.class).findViewById(R.id.return_list);
		waitUntil(() -> rows(list).size() == 3);
		tap(list, 1);
		RegisterHistoryPeopleInfo detail = waitForScreen(RegisterHistoryPeopleInfo.class);
		assertEquals("已预约", text(detail, R.id.orderstatusView));
		click(detail, R.id.cancel_btn);
		waitUntil(() -> text(detail, R.id.orderstatusView).equals("已取消"));
		assertEquals("已取消", toast());
		assertEquals("3", order().get("orderstatus"));
		// Cancelling sets the order to "3" and gives the place back, so the slot's count goes from
		// 0 to 1.
		assertEquals("1", slot("S200101").get("rmngnum"));
	}
}
