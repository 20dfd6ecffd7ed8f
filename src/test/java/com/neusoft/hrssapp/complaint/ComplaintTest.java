/*
 * Exercises the labour-rights complaint screens end to end. Each test starts the app through
 * AppTest and reaches the screens by tapping the 劳动维权 cell of the home grid, then drives the real
 * form, type dialog and district tree. Filing is checked both by the toast on screen and by the
 * record the server keeps in its state. Querying seeds records straight into that state and reads
 * the rendered rows back. openForm builds on openManager, which builds on tapLabourRights, so each
 * needs the main group on top of the navigation stack.
 */
package com.neusoft.hrssapp.complaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.hrssapp.AppTest;
import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.MainPageActivityGroup;
import com.neusoft.hrssapp.setting.LoginActivity;
import com.neusoft.hrssapp.setting.Phone_Activity;

import hrssstub.AgencyComplaintServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** File a complaint, query my complaints (home 劳动维权). */
public class ComplaintTest extends AppTest {

	@Test
	public void fileAComplaint() {
		// Logging in as zhangsan matters here: no field typed below supplies the user_phone
		// 13800000001 that the stored record is later checked for.
		startAndLogIn("zhangsan", "123456");
		ComplaintActivity form = openForm();
		// withText finds the visible label 投诉 and clicks it directly. The query test shows that
		// type "1" is listed as 投诉 and type "2" as 举报.
		withText(form, "投诉").performClick();
		type(form, R.id.dwmc_text, "春城餐饮有限公司");
		pickDistrict(form, "五华区");
		click(form, R.id.complaint_type);
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		ListView typeList = (ListView) types.findViewById(R.id.listView1);
		// The dialog offers 11 item types. Positions 1 and 10 are checked; the field then shows
		// their labels joined by a comma, while the server receives their codes 10002,99999.
		assertEquals(11, typeList.getAdapter().getCount());
		typeList.setItemChecked(1, true);
		typeList.setItemChecked(10, true);
		// Only the positive button copies the checked items into the field, and idle lets its
		// handler run before the field is read.
		types.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("用人单位与劳动者订立劳动合同情况,其他", text(form, R.id.complaint_type));
		type(form, R.id.dwdz_text, "昆明市五华区人民中路1号");
		type(form, R.id.tsjbc_text, "拖欠三个月工资");
		click(form, R.id.btn_complaint);

		// A successful submit replaces the form with ComplaintManagerActivity, so waiting for that
		// screen comes before reading the toast.
		waitForScreen(ComplaintManagerActivity.class);
		assertEquals("投诉举报登记成功!", toast());
		// The list is the server's own store, so this checks what was actually sent. A size of
		// exactly 1 also shows that the form submitted once.
		List<Map<String, String>> kept = AgencyComplaintServices.complaints(server.state()).list;
		assertEquals(1, kept.size());
		Map<String, String> c = kept.get(0);
		// 530102 is the code sent for 五华区 as picked in the tree. distict_code is the key as the
		// server spells it.
		assertEquals(Arrays.asList("1", "春城餐饮有限公司", "530102", "10002,99999", "昆明市五华区人民中路1号", "拖欠三个月工资",
				"13800000001"), Arrays.asList(c.get("complaint_type"), c.get("unit_name"), c.get("distict_code"),
				c.get("item_type"), c.get("unit_addr"), c.get("complaint_msg"), c.get("user_phone")));
	}

	@Test
	public void queryMyComplaints() {
		startAndLogIn("zhangsan", "123456");
		ComplaintManagerActivity manager = openManager();
		// With nothing stored, the query screen opens, shows 查询无数据 and closes again, so the
		// manager must be back on top before seeding.
		click(manager, R.id.complaint_query_btn);
		waitForScreen(ComplaintQueryActivity.class);
		waitUntil(() -> "查询无数据".equals(toast()) && top() == manager);

		// Two records are seeded with different phones, and only the 13800000001 one is expected
		// to be listed. The item codes carry a space after the comma, yet they still come out as
		// both labels.
		addComplaint("2", "530103", "10006, 10007", "13800000001");
		addComplaint("1", "530111", "10001", "13800000002");
		click(manager, R.id.complaint_query_btn);
		ComplaintQueryActivity query = waitForScreen(ComplaintQueryActivity.class);
		ListView list = (ListView) query.findViewById(R.id.complaint_list);
		// The adapter is set only once the response arrives, so waitFor polls until it is non-null
		// and then reads every row.
		List<List<String>> rows = waitFor(() -> list.getAdapter() == null ? null : rows(list));
		assertEquals(1, rows.size());
		// containsAll leaves the order of texts within the row free. It expects type "2" as 举报,
		// 530103 as 盘龙区 and the seeded date as stored.
		assertTrue(rows.get(0).toString(), rows.get(0).containsAll(Arrays.asList("举报", "盘龙区",
				"用人单位参加各项社会保险和缴纳社会保险费情况,用人单位支付劳动者工资和执行最低工资标准情况", "2024-05-06")));
	}

	@Test
	public void theGateAsksForLoginThenForABoundPhone() {
		// The app is started without logging in, so the first tap meets the login gate.
		startApp();
		tapLabourRights();
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该业务需先登录，是否前往？", shadowTitle(login));
		// In this dialog the negative button is the answer that goes on: it opens LoginActivity.
		login.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		LoginActivity loginScreen = waitForScreen(LoginActivity.class);
		// lisi is expected to log in without a bound phone, so the second tap stops at the phone
		// gate instead of opening the manager.
		type(loginScreen, R.id.login_id, "lisi");
		type(loginScreen, R.id.login_pwd, "123456");
		click(loginScreen, R.id.bt_login);
		waitForScreen(MainPageActivityGroup.class);

		tapLabourRights();
		AlertDialog bind = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该业务需先绑定手机号，是否前往？", shadowTitle(bind));
		// the phone-binding screen opens (its own status query may close it again at once)
		List<Class<?>> opened = new ArrayList<Class<?>>();
		((Application) app()).registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				opened.add(a.getClass());
			}
			public void onActivityStarted(Activity a) {
			}
			public void onActivityResumed(Activity a) {
			}
			public void onActivityPaused(Activity a) {
			}
			public void onActivityStopped(Activity a) {
			}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}
			public void onActivityDestroyed(Activity a) {
			}
		});
		// The callback is registered before the click, so Phone_Activity's creation is recorded
		// even if that screen finishes before the next poll.
		bind.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> opened.contains(Phone_Activity.class));
	}

	@Test
	public void eachMissingFieldStopsTheSubmitWithItsMessage() {
		startAndLogIn("zhangsan", "123456");
		ComplaintActivity form = openForm();
		// Fields are filled one at a time, so each submit fails on the next check and shows that
		// check's message.
		submitShows(form, "请选择投诉或举报!");
		withText(form, "举报").performClick();
		submitShows(form, "单位名称不能为空!");
		type(form, R.id.dwmc_text, "春城餐饮有限公司");
		submitShows(form, "单位所在地不能为空!");
		pickDistrict(form, "呈贡区");
		submitShows(form, "单位地址不能为空!");
		type(form, R.id.dwdz_text, "昆明市呈贡区");
		submitShows(form, "投诉举报内容不能为空!");
		// After five rejected submits the server still holds no complaint.
		assertEquals(0, AgencyComplaintServices.complaints(server.state()).list.size());
	}

	private void tapLabourRights() {
		// The cast holds only while the main group is on top of the navigation stack.
		MainPageActivityGroup group = (MainPageActivityGroup) top();
		Activity home = group.getLocalActivityManager().getActivity("mainpageActivity");
		GridView grid = (GridView) home.findViewById(R.id.gridView1);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// the cells show icons only; the item's description names it
			if ("劳动维权".equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("itemDes"))) {
				// getView with no convertView builds a new cell for position i. The click relies
				// on that cell's image carrying the handler the adapter sets, even though the cell
				// is not in the grid.
				grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_app_center_item_image).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no 劳动维权 on the home grid");
	}

	private ComplaintManagerActivity openManager() {
		tapLabourRights();
		return waitForScreen(ComplaintManagerActivity.class);
	}

	private ComplaintActivity openForm() {
		click(openManager(), R.id.complaint_reg_btn);
		return waitForScreen(ComplaintActivity.class);
	}

	/** 单位所在地 opens the district tree; tapping the district brings its name back to the form. */
	private void pickDistrict(ComplaintActivity form, String name) {
		click(form, R.id.ssqh_text);
		TreeOrgActivity tree = waitForScreen(TreeOrgActivity.class);
		ListView orgs = (ListView) tree.findViewById(R.id.org_tree);
		List<String> names = new ArrayList<String>();
		for (List<String> row : rows(orgs)) {
			names.add(row.get(0));
		}
		// The tree lists the city first and then five districts, so indexOf gives the position to
		// click. 五华区, for example, is at position 1.
		assertEquals(Arrays.asList("昆明市", "五华区", "盘龙区", "官渡区", "西山区", "呈贡区"), names);
		orgs.performItemClick(null, names.indexOf(name), 0);
		// Picking a district closes the tree, so the wait needs both the form back on top and the
		// name shown in its field.
		waitUntil(() -> top() == form && name.equals(text(form, R.id.ssqh_text)));
	}

	private void submitShows(ComplaintActivity form, String message) {
		click(form, R.id.btn_complaint);
		// dialog() is the latest dialog shown anywhere, so a submit that opened no new dialog
		// would read the previous one's message.
		assertEquals(message, ((TextView) dialog().findViewById(R.id.tv_simple_modaless_message_box_detail)).getText()
				.toString());
	}

	private static void addComplaint(String type, String district, String items, String phone) {
		// The record goes straight into the server's list, bypassing the app. The fixed
		// complaint_date is what lets the query test assert the row's date.
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("complaint_type", type);
		c.put("unit_name", "春城餐饮有限公司");
		c.put("distict_code", district);
		c.put("item_type", items);
		c.put("unit_addr", "昆明市");
		c.put("complaint_msg", "拖欠工资");
		c.put("user_phone", phone);
		c.put("complaint_date", "2024-05-06");
		AgencyComplaintServices.complaints(server.state()).list.add(c);
	}

	private static List<List<String>> rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		List<List<String>> rows = new ArrayList<List<String>>();
		// Header and footer positions are skipped, so rows holds data rows only; each row is bound
		// fresh by getView and read through texts.
		for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++) {
			rows.add(texts(a.getView(i, null, lv)));
		}
		return rows;
	}

	private static String shadowTitle(AlertDialog d) {
		// AlertDialog has no public title getter, so the title is read from the one Robolectric's
		// shadow records.
		return org.robolectric.Shadows.shadowOf(d).getTitle().toString();
	}

}
