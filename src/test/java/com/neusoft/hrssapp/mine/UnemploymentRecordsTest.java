/*
 * Opens the unemployment insurance menu and checks its masked number, then the basic info page,
 * then a contribution search across a year boundary. The back helper returns the menu between the
 * two sub-screens.
 */
package com.neusoft.hrssapp.mine;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mine.home.MineActivitySybx;
import com.neusoft.hrssapp.mine.ylbx.MineActivitySybxGrjxxx;
import com.neusoft.hrssapp.mine.ylbx.MineActivitySybxGrxx;

import org.junit.Test;

/** 我的 → 失业保险. */
public class UnemploymentRecordsTest extends InsuranceScreens {

	@Test
	public void maskedNumberBasicInfoAndTheChosenMonthsContributions() {
		click(mine("zhangsan"), R.id.btn6);
		MineActivitySybx menu = waitForScreen(MineActivitySybx.class);
		// six stars over characters 6-11, as the binding screen shows it
		assertEquals("SY5301******", shown(menu, "个人编号："));

		MineActivitySybxGrxx info = open(menu, "个人基本信息", MineActivitySybxGrxx.class);
		assertEquals("张三", shown(info, "姓名："));
		assertEquals("2015-01-01", shown(info, "参保日期："));
		assertEquals("143", shown(info, "累计缴费月数："));
		assertEquals("否", shown(info, "是否享受待遇："));

		MineActivitySybxGrjxxx paid = open(back(MineActivitySybx.class), "个人缴费信息", MineActivitySybxGrjxxx.class);
		// The range runs from November 2025 to January 2026, yet only two months come back, so a
		// month without a record is simply absent.
		pickMonth(paid, R.id.starttime, 2025, 11);
		pickMonth(paid, R.id.endtime, 2026, 1);
		click(paid, R.id.seachPress);
		assertEquals(asList("202601", "202512"), column(paid, R.id.return_list, "所属期："));
		// The amounts differ by month and follow the same newest-first order as the periods above.
		assertEquals(asList("27.36", "25.95"), column(paid, R.id.return_list, "个人缴费："));
	}
}
