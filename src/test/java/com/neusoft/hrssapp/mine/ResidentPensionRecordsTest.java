/*
 * Opens the resident pension menu, which needs only the login, and checks the name shown there,
 * the basic info page and the yearly contributions. The contribution columns are read row by row,
 * so the three lists line up by year, newest first.
 */
package com.neusoft.hrssapp.mine;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mine.home.MineActivityCzjmylbx;
import com.neusoft.hrssapp.mine.ylbx.MineActivityJmylbxGrxx;
import com.neusoft.hrssapp.mine.ylbx.MineActivityJmyljfmx;

import org.junit.Test;

/** 我的 → 城乡居民养老保险 (login only, no binding: the person's own record). */
public class ResidentPensionRecordsTest extends InsuranceScreens {

	@Test
	public void basicInfoAndTheYearlyContributions() {
		click(mine("zhangsan"), R.id.btn5);
		MineActivityCzjmylbx menu = waitForScreen(MineActivityCzjmylbx.class);
		// The menu itself shows the name once its query answers.
		assertEquals("张三", shown(menu, "姓名："));

		MineActivityJmylbxGrxx info = open(menu, "个人基本信息", MineActivityJmylbxGrxx.class);
		assertEquals("张三", shown(info, "姓名："));
		assertEquals("530102********1234", shown(info, "身份证号："));
		assertEquals("2011-07-01", shown(info, "参保时间："));
		assertEquals("暂停缴费人员", shown(info, "领取记账利息的人员类别："));

		MineActivityJmyljfmx paid = open(back(MineActivityCzjmylbx.class), "个人缴费信息", MineActivityJmyljfmx.class);
		// Rows are per year rather than per month and load without a period search.
		assertEquals(asList("2013", "2012", "2011"), column(paid, R.id.return_list, "缴费年度："));
		assertEquals(asList("500.00", "300.00", "100.00"), column(paid, R.id.return_list, "个人缴费："));
		assertEquals(asList("30.00", "30.00", "30.00"), column(paid, R.id.return_list, "政府补贴："));
	}
}
