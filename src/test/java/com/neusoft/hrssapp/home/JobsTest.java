/*
 * Tests the two tabs of RecruitmentActivity, reached from the 求职用工 home tile. The postings tab
 * covers paging, keyword search and a detail screen with an expandable employer block; the seekers
 * tab covers a sex toggle, keyword search and a résumé screen. Rows are read through InfoAppTest
 * helpers that bind adapter views, and each test ends with a keyword that matches nothing.
 */
package com.neusoft.hrssapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.neusoft.hrssapp.R;

import java.util.Arrays;

import org.junit.Test;

/** Job postings and job seekers, from the home tile 求职用工. */
public class JobsTest extends InfoAppTest {

	/**
	 * Reads from any view, such as a decor view, where AppTest.text needs an Activity.
	 */
	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void postingsPageOnNarrowByKeywordAndShowTheEmployerAndPost() {
		openTile(JOBS);
		View tab = waitForScreen(RecruitmentActivity.class).findViewById(R.id.tab1);
		// The tab's list is inflated after the screen opens, so waitFor polls until findViewById
		// returns it.
		ListView list = waitFor(() -> (ListView) tab.findViewById(R.id.listView1));
		assertEquals(10, rows(list));
		// Position 0 is the XListView header, so row 1 is the first posting.
		assertEquals(Arrays.asList("Java开发工程师", "昆明云岭科技有限公司", "待遇:", "6000-9000元", "学历:", "本科", "年龄:", "22-35"), row(list, 1));
		// The first page holds 10 rows and the next adds 2. Twelve is fewer than a further full
		// page, so the footer is expected to hide.
		loadMore(list).performClick();
		assertEquals(12, rows(list));
		assertNull("the last page was short", loadMore(list));

		((TextView) tab.findViewById(R.id.et_query)).setText("工程师");
		tab.findViewById(R.id.bt_search).performClick();
		assertEquals(Arrays.asList("Java开发工程师", "测试工程师"), titles(list));
		// After the search the list holds the header and two rows, so position 2 is 测试工程师.
		clickRow(list, 2);
		RecruitmentDetailActivity detail = waitForScreen(RecruitmentDetailActivity.class);
		// The detail fields are filled when the response arrives, so the test waits for a
		// non-empty unit name before reading the rest.
		waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.dw_mc_value).length() > 0);
		View screen = detail.getWindow().getDecorView();
		assertEquals("昆明云岭科技有限公司", text(screen, R.id.dw_mc_value));
		assertEquals("测试工程师", text(screen, R.id.dw_gwmc_value));
		assertEquals("3", text(screen, R.id.gwmc_zprs_value));
		assertEquals("5000-7000元", text(screen, R.id.gwmc_dy_value));
		// Tapping the unit-name row reveals dw_detail with the contact person and phone.
		click(detail, R.id.relative_dw_mc);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.dw_detail).getVisibility());
		assertEquals("张经理", text(screen, R.id.dw_lxr_value));
		assertEquals("0871-65550001", text(screen, R.id.dw_lxdh_value));

		((TextView) tab.findViewById(R.id.et_query)).setText("航天");
		tab.findViewById(R.id.bt_search).performClick();
		assertEquals("查询无数据!", toast());
		assertEquals(0, rows(list));
	}

	@Test
	public void seekersToggleBySexNarrowByKeywordAndShowTheResume() {
		openTile(JOBS);
		RecruitmentActivity recruit = waitForScreen(RecruitmentActivity.class);
		// Robolectric's TabHost keeps its tabs without indicator views: select the tab 求职信息 as its strip would.
		((TabHost) recruit.findViewById(R.id.tabhost)).setCurrentTab(1);
		idle();
		View tab = recruit.findViewById(R.id.tab2);
		ListView list = waitFor(() -> (ListView) tab.findViewById(R.id.xlistView));
		assertEquals(7, rows(list));
		assertEquals(Arrays.asList("Java开发", "刘强", "学历:", "本科", "期望薪资:", "8000元"), row(list, 1));

		// The toggle switches the list to the other sex; its five titles include 会计 twice, which
		// the keyword then narrows to.
		tab.findViewById(R.id.mTogBtn).performClick();
		assertEquals(Arrays.asList("护士", "会计", "前台接待", "收费员", "会计"), titles(list));
		((TextView) tab.findViewById(R.id.et_query)).setText("会计");
		tab.findViewById(R.id.bt_search).performClick();
		assertEquals(2, rows(list));
		assertEquals(Arrays.asList("会计", "李娜", "学历:", "本科", "期望薪资:", "6000元"), row(list, 1));

		// Row 1 after the 会计 search is 李娜, so this opens her résumé.
		clickRow(list, 1);
		ResumeDetailActivity resume = waitForScreen(ResumeDetailActivity.class);
		View screen = resume.getWindow().getDecorView();
		// The résumé is filled asynchronously, so the wait keys on the name before the other
		// fields are read.
		waitUntil(() -> text(screen, R.id.resume_xm_value).equals("李娜"));
		assertEquals("女", text(screen, R.id.resume_xb_value));
		assertEquals("云南财经大学", text(screen, R.id.resume_byxx_value));
		assertEquals("初级会计师", text(screen, R.id.resume_zczg_value));

		((TextView) tab.findViewById(R.id.et_query)).setText("航天");
		tab.findViewById(R.id.bt_search).performClick();
		assertEquals("查询无数据!", toast());
		assertEquals(0, rows(list));
	}
}
