/*
 * Walks the app's nearby-agency screens and checks them against the server's fixed agency data:
 * the list for a type or a typed word, the detail with its map marker, and the route screen. Each
 * test starts the app and opens the local tab through localTab, then reads rows through rowsOf,
 * which renders each adapter row and joins its texts with spaces. The result reads like "name
 * distance公里". names and assertAscending take that string apart at the first space and at "公里", so
 * they rely on agency names that contain no space. One test sets the location system property and
 * clears it in a finally block, so the other tests keep the default fix.
 */
package com.neusoft.hrssapp.nearAgency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.neusoft.hrssapp.AppTest;
import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.LocalActivity1;
import com.neusoft.hrssapp.mainpage.MainPageActivityGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Agencies near the Baidu stand-in's fix, their detail and the route to one. */
public class NearAgencyTest extends AppTest {

	@Test
	public void hospitalsNearestFirstOpenTheDetailAndTheRoute() {
		startApp();
		click(localTab(), R.id.queryHosptial);
		LocalAgencyListActivity list = waitForScreen(LocalAgencyListActivity.class);
		List<String> rows = rowsOf(list);
		// Ten rows make the first page for hospitals, sorted by distance from the default fix,
		// from 0.82 up to 20.94 km.
		assertEquals(10, rows.size());
		assertEquals("昆明市中医医院 0.82公里", rows.get(0));
		assertEquals("呈贡区人民医院 20.94公里", rows.get(9));

		ListView lv = (ListView) list.findViewById(R.id.listView1);
		// Position 1 opens the agency that rows.get(0) reads, because rowsOf skips the header view
		// that comes before the data rows.
		lv.performItemClick(null, 1, 0);
		LocalAgencyDetailActivity detail = waitForScreen(LocalAgencyDetailActivity.class);
		// The detail fills in after it opens, so the name is polled rather than read at once.
		waitUntil(() -> "昆明市中医医院".equals(text(detail, R.id.textView1)));
		assertEquals("昆明市五华区光华街120号", text(detail, R.id.textView19));
		assertEquals("0871-63100204", text(detail, R.id.textView17));
		BaiduMap map = ((MapView) detail.findViewById(R.id.bmapView)).getMap();
		waitUntil(() -> map.getMarkers().size() == 1);
		LatLng marker = map.getMarkers().get(0).getPosition();
		// A tolerance of 1e-4 degrees lets the marker's coordinates differ slightly from the
		// rounded values in the data.
		assertEquals(25.042, marker.latitude, 1e-4);
		assertEquals(102.708, marker.longitude, 1e-4);

		click(detail, R.id.button1);
		DaoHangActivity route = waitForScreen(DaoHangActivity.class);
		// The start of the route shows the default fix's coordinates, and the end shows the chosen
		// agency with the same distance as its list row.
		assertEquals("我的位置（纬度：25.046593 经度：102.714335）", text(route, R.id.start));
		assertEquals("昆明市中医医院（0.82公里）", text(route, R.id.end));
	}

	@Test
	public void theOrderFollowsTheLastFixForEveryType() {
		// The value lists latitude, longitude, city and address, separated by commas. It places
		// the fix in 呈贡区 before the app starts and reads its location.
		System.setProperty(LocationClient.LOCATION_PROPERTY, "24.8870,102.8220,昆明市,云南省昆明市呈贡区");
		try {
			startApp();
			LocalActivity1 local = localTab();
			click(local, R.id.queryDrug);
			LocalAgencyListActivity drugs = waitForScreen(LocalAgencyListActivity.class);
			List<String> rows = rowsOf(drugs);
			assertEquals("春城大药房（呈贡店） 0.39公里", rows.get(0));
			assertAscending(rows);
			// pop() leaves the list, and waiting for the main group makes sure the local tab is
			// back before it is clicked again.
			drugs.pop();
			waitForScreen(MainPageActivityGroup.class);

			// 人社机构 does not locate: the fix saved by the pharmacy search is used
			click(local, R.id.queryorg);
			List<String> offices = rowsOf(waitForScreen(LocalAgencyListActivity.class));
			assertEquals(4, offices.size());
			// The row is passed as the failure message, so a wrong first office shows what it was.
			assertTrue(offices.get(0), offices.get(0).startsWith("官渡区人力资源和社会保障局"));
			assertAscending(offices);
		} finally {
			System.clearProperty(LocationClient.LOCATION_PROPERTY);
		}
	}

	@Test
	public void theTypedWordAndTheListsOwnSearchFilterByName() {
		startApp();
		LocalActivity1 local = localTab();
		type(local, R.id.et_query, "医院");
		click(local, R.id.bt_search);
		LocalAgencyListActivity list = waitForScreen(LocalAgencyListActivity.class);
		// The word typed on the local tab carries over into the list screen's own search field.
		assertEquals("医院", text(list, R.id.et_query));
		assertEquals(10, rowsOf(list).size());

		type(list, R.id.et_query, "人民医院");
		click(list, R.id.bt_search);
		List<String> rows = rowsOf(list);
		// Seven of the ten hospitals have 人民医院 in their name.
		assertEquals(7, rows.size());
		for (String row : rows) {
			assertTrue(row, row.contains("人民医院"));
		}

		// the typed search covers every type
		type(list, R.id.et_query, "盘龙");
		click(list, R.id.bt_search);
		// The search for 盘龙 returns rows of two types, one office and one hospital, so the word is
		// matched across all types.
		assertEquals(Arrays.asList("盘龙区人力资源和社会保障局", "盘龙区人民医院"), names(rowsOf(list)));
	}

	@Test
	public void loadMoreAddsTheNextPageAndAnEmptyPageKeepsTheRows() {
		startApp();
		LocalActivity1 local = localTab();
		type(local, R.id.et_query, "定点");
		click(local, R.id.bt_search);
		LocalAgencyListActivity list = waitForScreen(LocalAgencyListActivity.class);
		// 定点 matches exactly one full page of 20 rows. The next page is empty, so the rows stay
		// and the 查无数据! toast shows.
		assertEquals(20, rowsOf(list).size());
		click(list, R.id.xlistview_footer_content);
		waitUntil(() -> "查无数据!".equals(toast()));
		assertEquals(20, rowsOf(list).size());

		// An empty word searches everything. That gives a full first page, and the next page adds
		// 4 more rows, 24 in all.
		type(list, R.id.et_query, "");
		click(list, R.id.bt_search);
		assertEquals(20, rowsOf(list).size());
		click(list, R.id.xlistview_footer_content);
		waitUntil(() -> rowsOf(list).size() == 24);
	}

	/**
	 * Clicks the group's bt_mp_message button, then takes the embedded activity registered under
	 * "localActivity1" from the group's LocalActivityManager.
	 */
	private LocalActivity1 localTab() {
		MainPageActivityGroup group = (MainPageActivityGroup) top();
		click(group, R.id.bt_mp_message);
		return (LocalActivity1) group.getLocalActivityManager().getActivity("localActivity1");
	}

	/** The rows the list shows, each as its texts joined by a space; waits for a first row. */
	private static List<String> rowsOf(Activity list) {
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		return waitFor(() -> {
			ListAdapter a = lv.getAdapter();
			List<String> rows = new ArrayList<String>();
			// The bounds leave out header and footer views. For example, with 1 header, 1 footer
			// and a count of 12, the loop reads positions 1 to 10.
			for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++) {
				rows.add(String.join(" ", texts(a.getView(i, null, lv))));
			}
			return rows.isEmpty() ? null : rows;
		});
	}

	private static List<String> names(List<String> rows) {
		List<String> names = new ArrayList<String>();
		for (String row : rows) {
			// The name is everything before the first space, so "昆明市中医医院 0.82公里" gives "昆明市中医医院".
			names.add(row.substring(0, row.indexOf(' ')));
		}
		return names;
	}

	private static void assertAscending(List<String> rows) {
		double last = 0;
		for (String row : rows) {
			// The distance is the text between the first space and 公里, so "昆明市中医医院 0.82公里" gives
			// 0.82. Because last starts at 0, equal neighbours pass and only a decrease fails.
			double km = Double.parseDouble(row.substring(row.indexOf(' ') + 1, row.indexOf("公里")));
			assertTrue(rows.toString(), km >= last);
			last = km;
		}
	}

}
