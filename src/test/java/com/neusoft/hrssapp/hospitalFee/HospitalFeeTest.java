/*
 * Walks the outpatient-fee flow from the mobile-medical screen. It covers picking a hospital and a
 * member, the order list with its unpaid and paid filters, and the fee screen's payment attempt.
 * It also covers the prescription list, binding a card, adding a family member, and switching city
 * on the hospital list. The members helper opens SelectMember for a named hospital and waits for
 * its grid, so the first two tests start from a loaded member list.
 */
package com.neusoft.hrssapp.hospitalFee;

import static org.junit.Assert.assertEquals;

import android.widget.AdapterView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.registration.BindingTreatmentCard;
import com.neusoft.hrssapp.registration.FamilyMemberAdd;
import com.neusoft.hrssapp.registration.MedicalTest;
import com.neusoft.hrssapp.registration.ReservationListPay;
import com.neusoft.hrssapp.registration.SelectRelationship;

import java.util.Arrays;

import org.junit.Test;

/** Outpatient fees — SelectMember leads to the code's own sample orders, their payment and prescription. */
public class HospitalFeeTest extends MedicalTest {

	@Test
	public void sampleOrdersOpenTheirPaymentAndTheirPrescription() {
		// At this hospital the only member already has a card, so the tap goes straight to the
		// order list with a toast instead of to the binding screen.
		AdapterView<?> grid = members("云南省第一人民医院").findViewById(R.id.select_grid_member);
		assertEquals(Arrays.asList("我-张三"), rows(grid));
		tap(grid, 0);
		PaymentOrderList orders = started(PaymentOrderList.class);
		assertEquals("已有就诊卡", toast());
		AdapterView<?> list = orders.findViewById(R.id.paymentlist);
		// Five rows cover all orders; the unpaid filter narrows the same list to three and the
		// paid filter to four, so each switch is awaited by its row count.
		waitUntil(() -> rows(list).size() == 5);
		assertEquals("昆明医学院第一附属医院 未缴费 王丽丽 神经内科 2017年1月11日", rows(list).get(1));
		click(orders, R.id.nopayment);
		waitUntil(() -> rows(list).size() == 3);
		tap(list, 1);
		PayHospitalFee fee = waitForScreen(PayHospitalFee.class);
		assertEquals("150元", text(fee, R.id.allfee));
		// The payment-type panel shows only after this button, so the wait keeps the grid tap from
		// landing on a hidden view.
		click(fee, R.id.Btn_holdNum1_1);
		waitUntil(() -> fee.findViewById(R.id.RelativeLayout6_1).isShown());
		tap(fee.findViewById(R.id.GridView_payType1), 0);
		click(fee, R.id.Btn_pay1_1);
		waitForScreen(ReservationListPay.class);
		// Payment is expected to move on to ReservationListPay and then fail with this alert; the
		// orders screen is then used again for the paid filter.
		alert("获取支付订单异常！");

		click(orders, R.id.payment);
		waitUntil(() -> rows(list).size() == 4 && rows(list).get(1).contains("已缴费"));
		tap(list, 1);
		AdapterView<?> advice = waitForScreen(DoctoraAdviceList.class).findViewById(R.id.yzlist);
		// The adapter is set only once loading ends, so it is checked for null before the rows are
		// counted.
		waitUntil(() -> advice.getAdapter() != null && rows(advice).size() == 7);
		assertEquals("阿莫西林胶囊0 2盒 ￥15", rows(advice).get(1));
	}

	@Test
	public void withoutACardSelectMemberBindsOneAndAnAddedMemberIsListedOnce() {
		SelectMember members = members("昆明医科大学第一附属医院");
		AdapterView<?> grid = members.findViewById(R.id.select_grid_member);
		// This hospital has no card for the member, so the tap opens the binding screen; applying
		// there continues to the order list.
		tap(grid, 0);
		BindingTreatmentCard card = started(BindingTreatmentCard.class);
		click(card, R.id.applyView);
		started(PaymentOrderList.class);
		// After binding, the store's third card carries the member's id number.
		assertEquals("530102198001011234", store().cards.get(2).get("idno"));

		click(members, R.id.add_member);
		tapRow(started(SelectRelationship.class).findViewById(R.id.gridview), "儿子");
		FamilyMemberAdd add = started(FamilyMemberAdd.class);
		type(add, R.id.areaView, "曲靖");
		type(add, R.id.personnameView, "张小明");
		type(add, R.id.phoneView, "13900000012");
		type(add, R.id.noView, "530102201001011215");
		type(add, R.id.sipersonnoView, "5301000012");
		click(add, R.id.add_btn);
		// The grid reloads after the add; waiting for two entries and comparing the whole list
		// shows the new member appears exactly once.
		waitUntil(() -> rows(grid).size() == 2);
		assertEquals(Arrays.asList("我-张三", "儿子-张小明"), rows(grid));
	}

	@Test
	public void aCityWithoutHospitalsThenAnotherListsThatCitysHospitals() {
		click(openMobileMedical(), R.id.Btn_hospitalfee);
		HospitalFeeRegister hospitals = waitForScreen(HospitalFeeRegister.class);
		AdapterView<?> list = hospitals.findViewById(R.id.hoslist);
		waitUntil(() -> rows(list).size() == 5);
		switchCity(hospitals, "切换城市", "玉溪");
		// A city without hospitals gives a toast and hides the list rather than leaving the old
		// hospitals on screen.
		waitUntil(() -> "查询无数据".equals(toast()) && !list.isShown());
		switchCity(hospitals, "切换城市", "曲靖");
		// Switching again must fill the same hidden list with the new city's hospitals.
		waitUntil(() -> rows(list).size() == 3 && rows(list).get(1).startsWith("曲靖市第一人民医院"));
	}

	/** 移动化就医 → 预缴金 → the hospital → SelectMember, once its grid is loaded. */
	private SelectMember members(String hospital) {
		click(openMobileMedical(), R.id.Btn_hospitalfee);
		tapRow(waitForScreen(HospitalFeeRegister.class).findViewById(R.id.hoslist), hospital);
		SelectMember members = started(SelectMember.class);
		waitUntil(() -> rows(members.findViewById(R.id.select_grid_member)).size() > 0);
		return members;
	}
}
