/*
 * Walks the medical-insurance records behind the password prompt for two bindings. The employee
 * binding goes through basic info, monthly contributions, account payments for one outpatient
 * category, disease registrations, and the resident-only page, which is refused. The resident
 * binding's menu lacks the contribution entry and shows the chosen outpatient point. Each
 * sub-screen is opened from the menu and left with back, which returns the menu for the next step.
 */
package com.neusoft.hrssapp.mine;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.MineActivity1;
import com.neusoft.hrssapp.mine.home.MineActivityYlbx;
import com.neusoft.hrssapp.mine.ylbx.MineActivityYlbxGrbzdjxx;
import com.neusoft.hrssapp.mine.ylbx.MineActivityYlbxGrjxxx;
import com.neusoft.hrssapp.mine.ylbx.MineActivityYlbxGrxx;
import com.neusoft.hrssapp.mine.ylbx.MineActivityYlbxGrzhzf;
import com.neusoft.hrssapp.mine.ylbx.MineActivityYlbxJmyljgxd;
import com.neusoft.hrssapp.mine.ylbx.Ylbx_Pay_Activity;

import hrssstub.Bindings;

import org.junit.Test;

/** 我的 → 医疗保险, behind the medical password of 昆明 (5301). */
public class MedicalRecordsTest extends InsuranceScreens {

	@Test
	public void employeeSeesInfoContributionsPaymentsAndDiseases() {
		MineActivity1 mine = mine("zhangsan");
		click(mine, R.id.btn4);
		answerPasswordPrompt("135790");
		assertEquals("密码正确请继续查询~", toast());
		MineActivityYlbx menu = waitForScreen(MineActivityYlbx.class);
		// The number comes back masked; shown waits until the label carries a value.
		assertEquals("YL5****2001", shown(menu, "医保编号："));

		MineActivityYlbxGrxx info = open(menu, "个人基本信息", MineActivityYlbxGrxx.class);
		assertEquals("张三", shown(info, "姓名："));
		assertEquals("19****01", shown(info, "出生日期："));
		assertEquals("昆明滇池建设工程有限公司", shown(info, "单位名称："));
		assertEquals("城镇职工", shown(info, "人群类别："));
		assertEquals("4126.38", shown(info, "账户余额："));

		MineActivityYlbxGrjxxx paid = open(back(MineActivityYlbx.class), "个人缴费信息", MineActivityYlbxGrjxxx.class);
		pickMonth(paid, R.id.starttime, 2025, 12);
		pickMonth(paid, R.id.endtime, 2026, 2);
		click(paid, R.id.seachPress);
		// Months come newest first, and the amounts below follow the same row order.
		assertEquals(asList("202602", "202601", "202512"), column(paid, R.id.return_list, "所属期："));
		assertEquals(asList("182.40", "182.40", "173.00"), column(paid, R.id.return_list, "个人实缴："));

		MineActivityYlbxGrzhzf categories = open(back(MineActivityYlbx.class), "个人账户支付信息", MineActivityYlbxGrzhzf.class);
		Ylbx_Pay_Activity pay = open(categories, "普通门诊", Ylbx_Pay_Activity.class);
		// The day range covers all of 2026, and the two visits in it are listed newest first.
		pickDay(pay, R.id.aae030, 2026, 1, 1);
		pickDay(pay, R.id.aae031, 2026, 12, 31);
		click(pay, R.id.seach);
		assertEquals(asList("2026-08-05", "2026-03-12"), column(pay, R.id.listview, "就诊日期："));
		assertEquals(asList("普通门诊", "普通门诊"), column(pay, R.id.listview, "医疗类别："));
		assertEquals(asList("142.00", "356.80"), column(pay, R.id.listview, "个人账户支付："));
		// an empty date: its toast, and no query
		type(pay, R.id.aae030, "");
		click(pay, R.id.seach);
		assertEquals("开始期号或结束期号不能为空", toast());
		assertFalse(texts(nav.getWindow().getDecorView()).contains("数据加载中..."));

		// The payment screen sits above the category list, so two backs are needed to reach the
		// menu.
		back(MineActivityYlbxGrzhzf.class);
		MineActivityYlbxGrbzdjxx diseases = open(back(MineActivityYlbx.class), "病种登记信息", MineActivityYlbxGrbzdjxx.class);
		assertEquals(asList("高血压病"), column(diseases, R.id.return_list, "病种名称："));
		assertEquals(asList("城镇职工"), column(diseases, R.id.return_list, "人群类别："));

		menu = back(MineActivityYlbx.class);
		withText(menu, "居民医保门诊选点信息").performClick();
		idle();
		// The employee binding is refused with a message box, and the menu stays on top with no
		// new screen.
		assertEquals("您所绑定的医疗保险类别不是居民医保，无法查询相关信息哦!", messageBox());
		assertSame(menu, top());
	}

	@Test
	public void residentsBindingShowsItsOutpatientPoint() {
		// Binds lisi on the server before login, so the menu reflects a resident binding.
		Bindings.bind(server, "lisi", "03", "YL530103002", "5301", "2");
		MineActivity1 mine = mine("lisi");
		click(mine, R.id.btn4);
		answerPasswordPrompt("246810");
		MineActivityYlbx menu = waitForScreen(MineActivityYlbx.class);
		// The resident menu leaves out the monthly contribution entry.
		assertFalse(texts(menu.getWindow().getDecorView()).contains("个人缴费信息"));
		MineActivityYlbxJmyljgxd points = open(menu, "居民医保门诊选点信息", MineActivityYlbxJmyljgxd.class);
		assertEquals(asList("昆明市盘龙区拓东街道社区卫生服务中心"), column(points, R.id.return_list, "医疗机构："));
		assertEquals(asList("城乡居民"), column(points, R.id.return_list, "人群类别："));
	}
}
