/*
 * Opens the staff pension menu and checks the masked number and id. It then checks the basic info
 * page and a three-month contribution search, whose personal and employer columns line up by
 * month, newest first.
 */
package com.neusoft.hrssapp.mine;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mine.home.MineActivityZgylbx;
import com.neusoft.hrssapp.mine.ylbx.MineActivityZgylGrxx;
import com.neusoft.hrssapp.mine.ylbx.MineActivityZgylbxJfmz;

import org.junit.Test;

/** 我的 → 职工养老保险. */
public class StaffPensionRecordsTest extends InsuranceScreens {

	@Test
	public void basicInfoAndTheChosenMonthsContributions() {
		click(mine("zhangsan"), R.id.btn1);
		MineActivityZgylbx menu = waitForScreen(MineActivityZgylbx.class);
		assertEquals("ZG5****2001", shown(menu, "个人编号："));
		assertEquals("530102********1234", shown(menu, "身份证号："));

		MineActivityZgylGrxx info = open(menu, "个人基本信息", MineActivityZgylGrxx.class);
		assertEquals("张三", shown(info, "姓名："));
		assertEquals("男", shown(info, "性别："));
		assertEquals("9120.00", shown(info, "缴费基数："));
		assertEquals("143", shown(info, "累计缴费月数："));
		assertEquals("128463.20", shown(info, "账户余额："));

		MineActivityZgylbxJfmz paid = open(back(MineActivityZgylbx.class), "个人缴费信息", MineActivityZgylbxJfmz.class);
		// May to July 2026 gives three months back, newest first.
		pickMonth(paid, R.id.starttime, 2026, 5);
		pickMonth(paid, R.id.endtime, 2026, 7);
		click(paid, R.id.seachPress);
		assertEquals(asList("202607", "202606", "202605"), column(paid, R.id.return_list, "所属期："));
		// For each month the employer amount is twice the personal one: 729.60 × 2 = 1459.20.
		assertEquals(asList("729.60", "729.60", "729.60"), column(paid, R.id.return_list, "个人缴费："));
		assertEquals(asList("1459.20", "1459.20", "1459.20"), column(paid, R.id.return_list, "单位缴费："));
	}
}
