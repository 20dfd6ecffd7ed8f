/*
 * Opens the office pension menu from the 我的 page and checks the masked number and id shown there.
 * It then checks the basic info page and the contribution list, which loads newest first with no
 * period to pick. The back helper returns the menu between the two sub-screens.
 */
package com.neusoft.hrssapp.mine;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mine.home.MineActivityOfficeYL;
import com.neusoft.hrssapp.mine.jgyl.OfficeYlBaseInfoActivity;
import com.neusoft.hrssapp.mine.jgyl.OfficeYlPayListActivity;

import org.junit.Test;

/** 我的 → 机关事业单位养老保险: one query, then its basic info and its contributions. */
public class OfficePensionRecordsTest extends InsuranceScreens {

	@Test
	public void basicInfoAndContributions() {
		click(mine("zhangsan"), R.id.office_yl);
		MineActivityOfficeYL menu = waitForScreen(MineActivityOfficeYL.class);
		// Both numbers are masked with stars; shown waits until each label carries a value.
		assertEquals("5301****000123", shown(menu, "个人编号："));
		assertEquals("530102********1234", shown(menu, "身份证号："));

		OfficeYlBaseInfoActivity info = open(menu, "基本信息", OfficeYlBaseInfoActivity.class);
		assertEquals("张三", shown(info, "姓名："));
		assertEquals("昆明市五华区市政设施管理所", shown(info, "单位名称："));
		assertEquals("6275.52", shown(info, "账户余额："));

		OfficeYlPayListActivity paid = open(back(MineActivityOfficeYL.class), "缴费记录", OfficeYlPayListActivity.class);
		// Unlike the staff and medical lists, this one loads without a date search.
		assertEquals(asList("201412", "201411", "201410"), column(paid, R.id.return_list, "所属期："));
		assertEquals(asList("348.80", "348.80", "348.80"), column(paid, R.id.return_list, "养老缴费："));
	}
}
