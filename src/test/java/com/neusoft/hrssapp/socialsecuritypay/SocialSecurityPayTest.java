/*
 * Tests the 社保缴费 section through the UnionPay channel: paying residents' pension (XnbPay, then
 * XnbPayCommit) and residents' medical insurance (JmybPay, then JmybPayCommit). It also covers the
 * input checks that come before an order and the per-person payment queries with their paging and
 * details. Orders live in the stub server's SocialPayServices list; tests seed it with order()
 * before opening screens and read it back after paying. The payment outcome follows the static
 * UPPayAssistEx.testResult. Every test logs in as zhangsan through payMain().
 */
package com.neusoft.hrssapp.socialsecuritypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.neusoft.hrssapp.AppTest;
import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.MainPageActivity;
import com.neusoft.hrssapp.mainpage.MainPageActivityGroup;
import com.neusoft.hrssapp.mainpage.SocialSecurityPayMain;
import com.unionpay.UPPayAssistEx;

import framework.uiComponent.XListView;
import hrssstub.SocialPayServices;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** Residents' pension and residents' medical insurance payment, and their payment queries. */
public class SocialSecurityPayTest extends AppTest {
	private static final String ZHANGSAN = "530102198001011234";
	private static final String LISI = "530103198505052345";
	private static final String WANGWU = "530302199002023456";

	@After
	public void unpaidAgain() {
		// testResult is static, so a "success" set by one test would otherwise carry into the
		// tests after it.
		UPPayAssistEx.testResult = "cancel";
	}

	/** Logs in and opens 社保缴费 from the home grid. */
	private SocialSecurityPayMain payMain() {
		startAndLogIn("zhangsan", "123456");
		MainPageActivity home = (MainPageActivity) ((MainPageActivityGroup) top()).getLocalActivityManager().getActivity("mainpageActivity");
		// The lambda returns null until the grid's adapter is set, so the grid is used only once
		// it has tiles.
		GridView grid = waitFor(() -> {
			GridView g = (GridView) home.findViewById(R.id.gridView1);
			return g.getAdapter() != null ? g : null;
		});
		int p = 0;
		while (!"社保缴费".equals(((Map<?, ?>) grid.getAdapter().getItem(p)).get("itemDes"))) p++;
		// The laid-out cell is used when position p is on screen; otherwise one is built from the
		// adapter. Either way, its image gets the click.
		View cell = grid.getChildAt(p - grid.getFirstVisiblePosition());
		(cell != null ? cell : grid.getAdapter().getView(p, null, grid)).findViewById(R.id.iv_app_center_item_image).performClick();
		return waitForScreen(SocialSecurityPayMain.class);
	}

	private static List<Map<String, String>> orders() {
		return SocialPayServices.orders(server.state()).list;
	}

	/** An order the account placed earlier, as the server keeps it. */
	private static void order(String userid, String aae140, String aac002, String aac003, String year, String amount, String status) {
		Map<String, String> o = new LinkedHashMap<String, String>();
		// The area is the ID number's first four digits, and the person number is the area plus
		// the ID's last six digits. For example, 530102198001011234 gives 5301 and 5301011234, as
		// j26 expects.
		String area = aac002.substring(0, 4);
		// Order ids count the orders already stored, so the first seeded order is SO0/TN0. The
		// area name is 昆明 for 5301 and 曲靖 for any other code.
		String[] kv = {"busiorderid", "SO" + orders().size(), "financeorderid", "TN" + orders().size(), "userid", userid,
				"AAE140", aae140, "AAC001", area + aac002.substring(12), "AAC002", aac002, "AAC003", aac003, "AAF017", area,
				"AAB301NAME", area.equals("5301") ? "昆明" : "曲靖", "AAE001", year, "AAA041", amount,
				"paymenttypeid", "1", "paymenttypename", "银联在线支付", "paymentstatus", status};
		// kv alternates key and value, and the LinkedHashMap keeps them in that order.
		for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
		orders().add(o);
	}

	private static String items(Spinner s) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < s.getCount(); i++) out.add(s.getItemAtPosition(i).toString());
		return String.join(",", out);
	}

	/** The message of the latest alert dialog ("" if the latest dialog is none). */
	private static String message() {
		// Returns "" whenever dialog() is not an AlertDialog, including when it is null.
		return dialog() instanceof AlertDialog ? shadowOf((AlertDialog) dialog()).getMessage().toString() : "";
	}

	private static List<String> screen(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The texts of each data row of a list, as its adapter shows them. */
	private static List<List<String>> rows(XListView list) {
		// The list's adapter wraps the data adapter with header and footer, so unwrapping keeps
		// only data rows. With no adapter yet, the result is an empty list.
		ListAdapter adapter = list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) rows.add(texts(adapter.getView(i, null, list)));
		return rows;
	}

	private static void tapRow(XListView list, int row) {
		// The wrapping adapter puts one header first, so data row n sits at position n + 1.
		list.performItemClick(list.getAdapter().getView(row + 1, null, list), row + 1, row + 1);
		idle();
	}

	private void back() {
		nav.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** On XnbPay: chooses the area, types name and ID number, and goes on to XnbPayCommit with its levels loaded. */
	private XnbPayCommit xnbCommit(XnbPay pay, int area, String name, String id) {
		Spinner areas = (Spinner) pay.findViewById(R.id.spn_aab034);
		// The first entry is the 请选择 placeholder, so a count above one means the areas have
		// loaded; index 1 is then 昆明.
		waitUntil(() -> areas.getCount() > 1);
		areas.setSelection(area);
		type(pay, R.id.pay_aac003, name);
		type(pay, R.id.pay_aac002, id);
		click(pay, R.id.btn_goto_next);
		XnbPayCommit commit = waitForScreen(XnbPayCommit.class);
		// The level spinner likewise counts as loaded once it holds more than its placeholder.
		waitUntil(() -> ((Spinner) commit.findViewById(R.id.payLevel_spinner)).getCount() > 1);
		return commit;
	}

	/** Taps the only channel (UnionPay) and 立即缴费; waits for the payment result and the way back to 社保缴费. */
	private String payByUnionPay(Activity commit) {
		GridView channels = (GridView) commit.findViewById(R.id.payType_gridView);
		// Position 0 is the only channel. Choosing it shows the UnionPay hint that is checked
		// next.
		channels.performItemClick(channels.getChildAt(0), 0, 0);
		assertTrue(screen(commit).contains("使用银联卡在线支付，支付结果以银联返回为准"));
		click(commit, R.id.btn_goto_pay);
		// After the payment result the app returns to 社保缴费, and the result is read from the alert
		// left showing.
		waitUntil(() -> top() instanceof SocialSecurityPayMain);
		return message();
	}

	@Test
	public void j25PaysResidentsPensionAndAnUnpaidOrderIsCancelled() {
		click(payMain(), R.id.btn_xnb_pay);
		XnbPay pay = waitForScreen(XnbPay.class);
		Spinner areas = (Spinner) pay.findViewById(R.id.spn_aab034);
		waitUntil(() -> areas.getCount() > 1);
		assertEquals("请选择,昆明,曲靖,玉溪", items(areas));
		XnbPayCommit commit = xnbCommit(pay, 1, "张三", ZHANGSAN);
		assertTrue(screen(commit).containsAll(List.of("城乡居民基本养老保险", "2026年")));
		Spinner levels = (Spinner) commit.findViewById(R.id.payLevel_spinner);
		assertEquals("请选择,第一档 100元,第二档 200元,第五档 500元,第十档 1000元", items(levels));
		// Index 2 picks 第二档 200元, which the commit screen shows as 200元 in textView_payMoney.
		levels.setSelection(2);
		idle();
		assertEquals("200元", ((TextView) commit.findViewById(R.id.textView_payMoney)).getText().toString());

		// With testResult at "cancel", the payment ends with the cancel message, and the order
		// below keeps paymentstatus 5.
		assertEquals("您取消了本次支付！", payByUnionPay(commit));
		Map<String, String> o = orders().get(0);
		// The pension order carries AAE140 170; the medical order in j27 carries 31.
		assertEquals(List.of("zhangsan", "170", "5301", ZHANGSAN, "张三", "2026", "200", "5"),
				List.of(o.get("userid"), o.get("AAE140"), o.get("AAF017"), o.get("AAC002"), o.get("AAC003"), o.get("AAE001"),
						o.get("AAA041"), o.get("paymentstatus")));
	}

	@Test
	public void j26ListsThePensionPaymentsAndOnePersonsDetail() {
		// zhangsan placed the first three orders, two for 张三 and one for 李四. The fourth belongs to
		// lisi and does not show for zhangsan.
		order("zhangsan", "170", ZHANGSAN, "张三", "2025", "100", "3");
		order("zhangsan", "170", LISI, "李四", "2026", "200", "3");
		order("zhangsan", "170", ZHANGSAN, "张三", "2026", "500", "3");
		order("lisi", "170", WANGWU, "王五", "2026", "100", "3");
		click(payMain(), R.id.btn_xnb_pay_query);
		XnbPayQuery query = waitForScreen(XnbPayQuery.class);
		XListView list = (XListView) query.findViewById(R.id.return_list);
		waitUntil(() -> rows(list).size() > 0);
		// The list has one row per person paid for, giving person number, name and ID.
		assertEquals(List.of(List.of("个人编号", "5301011234", "姓名", "张三", "身份证号", ZHANGSAN),
				List.of("个人编号", "5301052345", "姓名", "李四", "身份证号", LISI)), rows(list));

		tapRow(list, 0);
		XnbPayQueryDetail detail = waitForScreen(XnbPayQueryDetail.class);
		XListView items = (XListView) detail.findViewById(R.id.return_list);
		waitUntil(() -> rows(items).size() > 0);
		// 张三's two orders total 100 + 500 = 600元.
		assertTrue(screen(detail).containsAll(List.of("5301011234", "600元")));
		assertEquals(List.of(List.of("参保地", "昆明", "缴费年度", "2025", "缴费金额", "100", "缴费方式", "银联在线支付"),
				List.of("参保地", "昆明", "缴费年度", "2026", "缴费金额", "500", "缴费方式", "银联在线支付")), rows(items));
	}

	@Test
	public void j27PaysResidentsMedicalInsuranceForTheChosenYear() {
		click(payMain(), R.id.btn_jmyb_pay);
		JmybPay pay = waitForScreen(JmybPay.class);
		Spinner areas = (Spinner) pay.findViewById(R.id.spn_aaf017);
		Spinner years = (Spinner) pay.findViewById(R.id.spn_aae001);
		waitUntil(() -> years.getCount() > 1);
		assertEquals("请选择,昆明,曲靖,玉溪", items(areas));
		assertEquals("请选择,2026,2025", items(years));
		// Index 2 picks 曲靖 in the areas and 2025 in the years, whose entries are 请选择, 2026 and
		// 2025.
		areas.setSelection(2);
		years.setSelection(2);
		type(pay, R.id.pay_aac003, "王五");
		type(pay, R.id.pay_aac002, WANGWU);
		click(pay, R.id.btn_goto_next);
		JmybPayCommit commit = waitForScreen(JmybPayCommit.class);
		// The commit screen fills in the 380元 amount after it opens, hence the wait.
		waitUntil(() -> screen(commit).contains("380元"));
		assertTrue(screen(commit).containsAll(List.of("城乡居民基本医疗保险", "2025年")));

		assertEquals("您取消了本次支付！", payByUnionPay(commit));
		Map<String, String> o = orders().get(0);
		// The medical order records area 5303 from 曲靖, year 2025 and amount 380, with status 5
		// after the cancel.
		assertEquals(List.of("31", "5303", WANGWU, "王五", "2025", "380", "5"), List.of(o.get("AAE140"), o.get("AAF017"),
				o.get("AAC002"), o.get("AAC003"), o.get("AAE001"), o.get("AAA041"), o.get("paymentstatus")));
	}

	@Test
	public void j28ListsTheMedicalPaymentsAndOnePersonsTotalOrNone() {
		order("zhangsan", "31", ZHANGSAN, "张三", "2025", "380", "3");
		// 王五's only order has paymentstatus 5, not the 3 the others carry.
		order("zhangsan", "31", WANGWU, "王五", "2026", "400", "5");
		order("zhangsan", "31", ZHANGSAN, "张三", "2026", "400", "3");
		click(payMain(), R.id.btn_jmyb_pay_query);
		JmybPayQuery query = waitForScreen(JmybPayQuery.class);
		XListView list = (XListView) query.findViewById(R.id.return_list);
		waitUntil(() -> rows(list).size() > 0);
		assertEquals(List.of(List.of("个人编号", "5301011234", "姓名", "张三", "身份证号", ZHANGSAN),
				List.of("个人编号", "5303023456", "姓名", "王五", "身份证号", WANGWU)), rows(list));

		tapRow(list, 0);
		JmybPayQueryDetail detail = waitForScreen(JmybPayQueryDetail.class);
		XListView items = (XListView) detail.findViewById(R.id.return_list);
		waitUntil(() -> rows(items).size() > 0);
		// 张三's two paid orders total 380 + 400 = 780元.
		assertTrue(screen(detail).containsAll(List.of("5301011234", "780元")));
		assertEquals(List.of(List.of("参保地", "昆明", "缴费年度", "2025", "缴费金额", "380", "缴费方式", "银联在线支付"),
				List.of("参保地", "昆明", "缴费年度", "2026", "缴费金额", "400", "缴费方式", "银联在线支付")), rows(items));

		back();
		tapRow(list, 1);
		// 王五 appears in the list, but his detail finds no paid order, so a toast reports none.
		waitUntil(() -> "当前缴费人员无缴费信息!".equals(toast()));
	}

	@Test
	public void inputsAreCheckedBeforeTheOrder() {
		SocialSecurityPayMain main = payMain();
		click(main, R.id.btn_xnb_pay);
		XnbPay pay = waitForScreen(XnbPay.class);
		Spinner areas = (Spinner) pay.findViewById(R.id.spn_aab034);
		waitUntil(() -> areas.getCount() > 1);
		// Each press of btn_goto_next stops at the first bad input. The messages therefore come in
		// this order: area missing, area closed to online payment, name, ID, ID format.
		click(pay, R.id.btn_goto_next);
		assertEquals("请选择新农保参保地！", message());
		// Index 3 is 玉溪, which the screen refuses for online payment.
		areas.setSelection(3);
		click(pay, R.id.btn_goto_next);
		assertEquals("玉溪市城乡居民养老保险暂未开通网上缴费，请到当地经办机构缴费", message());
		areas.setSelection(1);
		click(pay, R.id.btn_goto_next);
		assertEquals("请填写新农保参保人的姓名！", message());
		type(pay, R.id.pay_aac003, "张三");
		click(pay, R.id.btn_goto_next);
		assertEquals("请填写新农保参保人的身份证号！", message());
		// These seventeen digits are one short of an 18-digit ID, so the format check fails.
		type(pay, R.id.pay_aac002, "53010219800101123");
		click(pay, R.id.btn_goto_next);
		assertEquals("请输入正确的身份证号！", message());
		// a person the area does not insure: the server refuses and the screen closes
		type(pay, R.id.pay_aac002, WANGWU);
		click(pay, R.id.btn_goto_next);
		waitUntil(() -> "该参保地未查询到此参保人，请核对姓名和身份证号".equals(toast()));
		// After the refusal the app comes back to XnbPay, which is reused for the valid attempt
		// below.
		waitUntil(() -> top() == pay);

		XnbPayCommit commit = xnbCommit(pay, 1, "张三", ZHANGSAN);
		// The payment level and then the channel are checked before anything is paid.
		click(commit, R.id.btn_goto_pay);
		assertEquals("请选择缴费档次！", message());
		((Spinner) commit.findViewById(R.id.payLevel_spinner)).setSelection(1);
		idle();
		click(commit, R.id.btn_goto_pay);
		assertEquals("请选择缴费方式！", message());
		// The two backs leave XnbPayCommit and XnbPay, returning to 社保缴费.
		back();
		back();

		click(main, R.id.btn_jmyb_pay);
		JmybPay jmyb = waitForScreen(JmybPay.class);
		Spinner years = (Spinner) jmyb.findViewById(R.id.spn_aae001);
		waitUntil(() -> years.getCount() > 1);
		((Spinner) jmyb.findViewById(R.id.spn_aaf017)).setSelection(1);
		click(jmyb, R.id.btn_goto_next);
		assertEquals("请选择城乡居民医保缴费年度！", message());
		years.setSelection(1);
		click(jmyb, R.id.btn_goto_next);
		assertEquals("请填写城乡居民医保参保人的姓名！", message());
		// None of the rejected inputs placed an order.
		assertTrue(orders().isEmpty());
	}

	@Test
	public void paymentQueriesLoadEveryPage() {
		// Seeds 45 pension orders for distinct IDs ending 00 to 44, and 21 medical orders for the
		// first 21 of those IDs.
		for (int i = 0; i < 45; i++) order("zhangsan", "170", String.format("5301022000010100%02d", i), "居民" + i, "2026", "100", "3");
		for (int i = 0; i < 21; i++) order("zhangsan", "31", String.format("5301022000010100%02d", i), "居民" + i, "2026", "400", "3");
		SocialSecurityPayMain main = payMain();
		click(main, R.id.btn_xnb_pay_query);
		XListView list = (XListView) waitForScreen(XnbPayQuery.class).findViewById(R.id.return_list);
		View more = list.findViewById(R.id.xlistview_footer_content);
		// Pages load 20 rows at a time: 20, 40, then the last 5 for 45. Column 3 of a row is the
		// name, so the last row shown is 居民 followed by shown − 1.
		for (int shown : new int[] {20, 40, 45}) {
			waitUntil(() -> rows(list).size() == shown);
			assertEquals("居民" + (shown - 1), rows(list).get(shown - 1).get(3));
			// Tapping the footer loads the next page; after the last page the footer is gone.
			if (shown < 45) more.performClick();
		}
		assertEquals(View.GONE, more.getVisibility());
		back();

		click(main, R.id.btn_jmyb_pay_query);
		XListView jmyb = (XListView) waitForScreen(JmybPayQuery.class).findViewById(R.id.return_list);
		waitUntil(() -> rows(jmyb).size() == 20);
		jmyb.findViewById(R.id.xlistview_footer_content).performClick();
		// 21 medical rows need one page beyond the first 20.
		waitUntil(() -> rows(jmyb).size() == 21);
		assertEquals("居民20", rows(jmyb).get(20).get(3));
	}

	@Test
	public void onlyAPaidOrderCountsAndAnUnfinishedOneBlocksTheNext() {
		// With a status-1 order on record, opening pension payment is refused with a message
		// naming SO0, and the app stays on 社保缴费.
		order("zhangsan", "170", LISI, "李四", "2026", "1000", "1");
		SocialSecurityPayMain main = payMain();
		click(main, R.id.btn_xnb_pay);
		waitUntil(() -> message().startsWith("您有未完成的缴费订单(SO0)"));
		waitUntil(() -> top() == main);

		// Setting the old order to 5 lifts the block, and testResult "success" makes the next
		// payment succeed.
		orders().get(0).put("paymentstatus", "5");
		UPPayAssistEx.testResult = "success";
		click(main, R.id.btn_xnb_pay);
		XnbPayCommit commit = xnbCommit(waitForScreen(XnbPay.class), 1, "李四", LISI);
		((Spinner) commit.findViewById(R.id.payLevel_spinner)).setSelection(1);
		idle();
		assertEquals("支付成功！", payByUnionPay(commit));
		// The new order is stored as paid with status 3, while the old one stays at 5.
		assertEquals(List.of("5", "3"), List.of(orders().get(0).get("paymentstatus"), orders().get(1).get("paymentstatus")));

		click((Activity) top(), R.id.btn_xnb_pay_query);
		XListView list = (XListView) waitForScreen(XnbPayQuery.class).findViewById(R.id.return_list);
		// Both orders are for 李四, so the list has one row.
		waitUntil(() -> rows(list).size() == 1);
		tapRow(list, 0);
		XnbPayQueryDetail detail = waitForScreen(XnbPayQueryDetail.class);
		waitUntil(() -> screen(detail).contains("100元"));
		// Only the paid 100元 order appears in the detail; the 1000 order with status 5 does not.
		assertEquals(1, rows((XListView) detail.findViewById(R.id.return_list)).size());
	}
}
