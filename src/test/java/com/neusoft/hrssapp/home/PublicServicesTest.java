/*
 * Drives the home screen's employment-portal and public-query tiles against the test server. It
 * checks the page each tile loads, the toasts that close a screen when there is no network or the
 * server is down, and the query menu's fallback to a cached copy. The @Before step sets the shadow
 * connectivity service before every test. The last two tests build up state over their own steps,
 * such as the stored login and the swapped query URL.
 */
package com.neusoft.hrssapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.MainPageActivityGroup;
import com.neusoft.hrssapp.util.Constant;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** Employment portal, public queries; the menu falls back to its cached copy. */
public class PublicServicesTest extends InfoAppTest {

	/** A device since Android 4.0 always reports background data as allowed. */
	@Before
	public void backgroundDataAllowed() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
	}

	@Test
	public void employmentPortalLoadsItsPage() throws Exception {
		openTile(PORTAL);
		EmployeeAndEnterpriseActivity portal = waitForScreen(EmployeeAndEnterpriseActivity.class);
		// Polls until the WebView reports a loaded URL; the page body is then fetched separately,
		// so the check below reads the server's HTML rather than the rendered view.
		String url = waitFor(() -> loadedUrl(portal, R.id.webView));
		assertEquals(server.baseUrl() + "/jycy.html", url);
		assertTrue(fetch(url).contains("<li>Java开发工程师 - 昆明云岭科技有限公司 (6000-9000元)</li>"));
	}

	@Test
	public void withoutANetworkThePortalSaysSoAndCloses() {
		// A null active network means no connection, so the portal is expected to show its toast
		// and finish, leaving the activity group on top.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		openTile(PORTAL);
		waitUntil(() -> "很抱歉,请求被取消,可能原因是超时或网络错误,请检查网络连接~".equals(toast()));
		assertTrue("the screen closed", top() instanceof MainPageActivityGroup);
	}

	@Test
	public void publicQueriesListTheMenuAndAnEntryPageLearnsTheUser() throws Exception {
		// Stores a logged-in flag and a user id in the lock preferences before the menu opens; the
		// bridge's JSON at the end echoes these two values as userId and state.
		app().getSharedPreferences("lock", 0).edit().putString("loginSuccess", "1").putString("userid", "U2001").commit();
		openTile(QUERIES);
		CommonQueryListActivity menu = waitForScreen(CommonQueryListActivity.class);
		ListView list = (ListView) menu.findViewById(R.id.queryView);
		// The menu arrives asynchronously, so the rows are awaited before the titles are compared
		// in server order.
		waitUntil(() -> rows(list) == 3);
		assertEquals(Arrays.asList("社保卡状态查询", "职业资格证书查询", "劳动合同备案查询"), titles(list));
		clickRow(list, 0);
		CommonQueryActivity query = waitForScreen(CommonQueryActivity.class);
		// The title is looked up anywhere in the hosting window's view tree rather than only in
		// the query activity's views.
		assertTrue(texts(nav.getWindow().getDecorView()).contains("社保卡状态查询"));
		String url = loadedUrl(query, R.id.webView);
		assertTrue(fetch(url).contains("androidObject.queryInfo('{}')"));
		// The entry page calls androidObject.queryInfo, so calling the registered interface
		// directly checks that it answers with the stored user id and login flag.
		Object bridge = shadowOf((WebView) query.findViewById(R.id.webView)).getJavascriptInterface("androidObject");
		assertEquals("{\"userId\":\"U2001\",\"state\":\"1\"}", ((CommonQueryActivity.JSObject) bridge).queryInfo("{}"));
	}

	@Test
	public void withTheServerDownTheMenuComesFromItsCacheOrTheScreenCloses() {
		// Constant.commonQURL is a shared static, so the real URL is saved here and restored in
		// finally even when an assertion fails; otherwise it would leak into later tests.
		String url = Constant.commonQURL;
		try {
			// Port 1 on the loopback address refuses connections, so this first open has no cache
			// yet and must fail with the toast and close.
			Constant.commonQURL = "http://127.0.0.1:1/commonquery";
			openTile(QUERIES);
			waitUntil(() -> "亲 您的网络不给力哦,可能原因是超时或网络错误,请检查网络~".equals(toast()));
			assertTrue("the screen closed", top() instanceof MainPageActivityGroup);

			// One successful load with the real URL fills the cache that the third round reads
			// from.
			Constant.commonQURL = url;
			openTile(QUERIES);
			waitUntil(() -> rows((ListView) waitForScreen(CommonQueryListActivity.class).findViewById(R.id.queryView)) == 3);

			Constant.commonQURL = "http://127.0.0.1:1/commonquery";
			openTile(QUERIES);
			ListView list = (ListView) waitForScreen(CommonQueryListActivity.class).findViewById(R.id.queryView);
			waitUntil(() -> rows(list) == 3);
			// The third row of the menu loaded while the server is unreachable still matches the
			// server's order.
			assertEquals("劳动合同备案查询", row(list, 2).get(0));
		} finally {
			Constant.commonQURL = url;
		}
	}
}
