/*
 * Covers the home and info tabs: the guide overlay, the banner slides, the news list with paging
 * and keyword search, the article page with its day and night switch, saved categories, and the
 * consultation screen. Articles are checked by the url the WebView was told to load and by
 * fetching that url from the server directly. Saved categories are kept in the "lock" shared
 * preferences under categoryList, so they are read back by a second startApp within the same test.
 */
package com.neusoft.hrssapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.info.AddItemActivity;
import com.neusoft.hrssapp.mainpage.GonggaoActivity;
import com.neusoft.hrssapp.mainpage.HotspotActivity;

import java.util.Arrays;

import org.junit.Test;

/** Guide overlay, banner, news lists, categories, consultation; keyword and paging rules. */
public class NewsTest extends InfoAppTest {

	@Test
	public void guideCoversTheHomePageWhileLoggedOutAndATapOrBackDismissesIt() {
		// The guide is checked twice, each time on a fresh startApp: it is dismissed first by
		// tapping the overlay and then by a Back key sent through nav.
		for (boolean tap : new boolean[] { true, false }) {
			startApp();
			Activity home = page("mainpageActivity");
			TextView guide = waitFor(() -> (TextView) home.findViewById(R.id.description));
			assertTrue(guide.getText().toString().startsWith("欢迎使用！"));
			// The guide text is expected in a typeface other than the default.
			assertNotSame(Typeface.DEFAULT, guide.getTypeface());
			if (tap) {
				((ViewGroup) guide.getParent()).performClick();
			} else {
				nav.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			idle();
			// Dismissal removes the overlay from the page, so findViewById returns null.
			assertNull(home.findViewById(R.id.description));
		}
	}

	@Test
	public void bannerShowsTheNewsOfClass647AndATapOpensItsPage() throws Exception {
		startApp();
		Activity home = page("mainpageActivity");
		ViewGroup pager = (ViewGroup) home.findViewById(R.id.viewPager);
		// One indicator dot per slide, three in all.
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.layout_viewpager_indicator)).getChildCount());
		waitUntil(() -> { // each slide shows its ThemePic, the server's 64x32 picture
			for (int i = 0; i < pager.getChildCount(); i++) {
				Drawable picture = ((ImageView) pager.getChildAt(i)).getDrawable();
				if (picture == null || picture.getIntrinsicWidth() != 64) return false;
			}
			return true;
		});
		// slide counts from 1 here: slide 1 maps to url 64701 and to the first title in the list
		// below.
		int slide = ((ViewPager) pager).getCurrentItem();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The slide shown is the child whose left edge equals the pager's scroll offset, so
			// only that slide is clicked.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
		}
		GonggaoActivity gonggao = waitForScreen(GonggaoActivity.class);
		String url = waitFor(() -> loadedUrl(gonggao, R.id.gonggao));
		assertTrue(url, url.endsWith("/news/page/6470" + slide));
		// Fetching the url checks that the server's page for that slide carries the matching
		// headline.
		assertTrue(fetch(url).contains(Arrays.asList("全省人社系统服务窗口开放日活动", "技能大赛决赛开幕", "春风行动招聘会现场").get(slide - 1)));
	}

	@Test
	public void newsListsPageOnAndOpenTheArticleFromTheHomeTileAndTheInfoTab() throws Exception {
		openTile(NEWS_362);
		PublicNormalListActivity list = waitForScreen(PublicNormalListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.listView1);
		// The first page holds 20 rows. One more page adds 2, making 22, and the short page hides
		// the footer.
		waitUntil(() -> rows(rows) == 20);
		assertTrue(texts(nav.getWindow().getDecorView()).contains("人社动态"));
		assertEquals(Arrays.asList("我省城乡居民基本养老保险待遇调整工作全面完成", "2024-06-28"), row(rows, 1));
		loadMore(rows).performClick();
		assertEquals(22, rows(rows));
		// Position 0 is the header, so position 22 is the last row.
		assertEquals("人才引进服务专窗开通", row(rows, 22).get(0));
		assertNull("the last page was short", loadMore(rows));

		clickRow(rows, 1);
		PublicNormalDetailActivity detail = waitForScreen(PublicNormalDetailActivity.class);
		String url = loadedUrl(detail, R.id.webView2);
		assertTrue(url, url.endsWith("/news/page/36201"));
		// The page defines load_night, which the night button then calls through a javascript:
		// url.
		assertTrue(fetch(url).contains("function load_night()"));
		click(detail, R.id.night);
		assertEquals("javascript:load_night()", loadedUrl(detail, R.id.webView2));
		click(detail, R.id.day);
		assertEquals("javascript:load_day()", loadedUrl(detail, R.id.webView2));

		// Two Back presses close the article and then the list, returning to the main group.
		nav.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		nav.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		// bt_mp_local switches to the info tab, and yw_btn on its page opens the 要闻 list of three
		// items.
		click(top(), R.id.bt_mp_local);
		click(page("infoActivity1"), R.id.yw_btn);
		PublicNormalListActivity news = waitForScreen(PublicNormalListActivity.class);
		ListView newsRows = (ListView) news.findViewById(R.id.listView1);
		waitUntil(() -> rows(newsRows) == 3);
		assertEquals(Arrays.asList("国务院常务会议研究稳就业举措", "全国人社工作会议召开", "个人养老金制度全面实施"), titles(newsRows));
	}

	@Test
	public void aKeywordNarrowsTheNewsAnEmptyResultAndNoFurtherPageAreSaid() {
		openTile(NEWS_362);
		PublicNormalListActivity list = waitForScreen(PublicNormalListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.listView1);
		loadMore(rows).performClick();
		// Tapping 加载更多 straight after opening is answered with 已加载全部数据, and the first page of 20
		// rows still arrives.
		assertEquals("已加载全部数据", toast());
		waitUntil(() -> rows(rows) == 20);

		type(list, R.id.et_query, "养老");
		click(list, R.id.bt_search);
		waitUntil(() -> rows(rows) == 3);
		assertEquals(Arrays.asList("我省城乡居民基本养老保险待遇调整工作全面完成", "省人社厅部署企业职工基本养老保险全国统筹工作",
				"退休人员基本养老金调整政策解读"), titles(rows));

		type(list, R.id.et_query, "航天");
		click(list, R.id.bt_search);
		// A keyword that matches nothing shows 查询无数据 and empties the list.
		waitUntil(() -> "查询无数据".equals(toast()));
		assertEquals(0, rows(rows));
	}

	@Test
	public void chosenCategoriesJoinTheInfoTabSurviveARestartAndALongPressRemovesThem() {
		startApp();
		click(top(), R.id.bt_mp_local);
		Activity tab = page("infoActivity1");
		click(tab, R.id.add_imgbtn);
		AddItemActivity add = waitForScreen(AddItemActivity.class);
		GridView tiles = (GridView) add.findViewById(R.id.gridView1);
		// All eight category tiles are laid out before one is tapped. Position 7 is 社会保险.
		waitUntil(() -> tiles.getChildCount() == 8);
		assertEquals(Arrays.asList("要闻", "招考招聘", "手机报", "办事指南", "政策文件", "图片新闻", "就业创业", "社会保险"), texts(tiles));
		tiles.performItemClick(tiles.getChildAt(7), 7, 7);
		idle();
		ListView saved = (ListView) tab.findViewById(R.id.list_item);
		waitUntil(() -> rows(saved) == 1);
		assertEquals("社会保险", row(saved, 0).get(0));

		// The second startApp reads the saved category back from the preferences.
		startApp();
		click(top(), R.id.bt_mp_local);
		Activity info = page("infoActivity1");
		ListView list = (ListView) info.findViewById(R.id.list_item);
		assertEquals("社会保险", row(list, 0).get(0));
		clickRow(list, 0);
		ListView news = (ListView) waitForScreen(PublicNormalListActivity.class).findViewById(R.id.listView1);
		waitUntil(() -> rows(news) == 2);
		assertEquals(Arrays.asList("城乡居民医保缴费开始", "工伤保险待遇标准调整"), titles(news));

		// The long press shows the row's delete button, and clicking it removes the entry.
		// categoryList then reads as empty.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		list.getChildAt(0).findViewById(R.id.imageButton1).performClick();
		idle();
		assertEquals(0, rows(list));
		assertEquals("", app().getSharedPreferences("lock", 0).getString("categoryList", ""));
	}

	@Test
	public void aSavedCategoryTappedOffInAddLeavesTheInfoTab() {
		// One saved category (社会保险, classID 367) is seeded before startApp, so the info tab opens
		// with one row.
		app().getSharedPreferences("lock", 0).edit().putString("categoryList", "[{\"image\":\"\",\"title\":\"社会保险\",\"classID\":\"367\"}]").commit();
		startApp();
		click(top(), R.id.bt_mp_local);
		Activity tab = page("infoActivity1");
		ListView saved = (ListView) tab.findViewById(R.id.list_item);
		assertEquals(1, rows(saved));
		click(tab, R.id.add_imgbtn);
		GridView tiles = (GridView) waitForScreen(AddItemActivity.class).findViewById(R.id.gridView1);
		waitUntil(() -> tiles.getChildCount() == 8);
		// The 社会保险 tile is tapped twice. Afterwards the info tab is expected to hold no rows.
		tiles.performItemClick(tiles.getChildAt(7), 7, 7);
		tiles.performItemClick(tiles.getChildAt(7), 7, 7);
		idle();
		assertEquals(0, rows(saved));
	}

	@Test
	public void consultationDialsTwelve333AndListsTheHotQuestions() {
		openTile(CONSULT);
		HotspotActivity hotspot = waitForScreen(HotspotActivity.class);
		click(hotspot, R.id.tel);
		// The dial intent is started from the application, so it is read from the application's
		// shadow rather than the screen's.
		Intent dial = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:12333", dial.getDataString());

		click(hotspot, R.id.hotspot);
		ListView rows = (ListView) waitForScreen(PublicNormalListActivity.class).findViewById(R.id.listView1);
		// The hot questions load into the shared list screen, four rows after the header. The
		// first opens article 1401.
		waitUntil(() -> rows(rows) == 4);
		assertEquals(Arrays.asList("社保卡丢失了怎么办?", "2024-06-20"), row(rows, 1));
		clickRow(rows, 1);
		String url = loadedUrl(waitForScreen(PublicNormalDetailActivity.class), R.id.webView2);
		assertTrue(url, url.endsWith("/news/page/1401"));
	}
}
