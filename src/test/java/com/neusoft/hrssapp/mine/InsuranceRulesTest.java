/*
 * Tests the rules shared by the 我的 insurance screens. These are the medical-insurance password
 * prompt with its empty, wrong and saved-password cases, and the contribution query's period
 * filter and paging. The route to BindingActivity is tested both when a user has no binding and
 * when the server has dropped one. Each test logs in through mine from InsuranceScreens and then
 * drives dialogs and screens with its helpers.
 */
package com.neusoft.hrssapp.mine;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.MainPageActivityGroup;
import com.neusoft.hrssapp.mainpage.MineActivity1;
import com.neusoft.hrssapp.mine.home.MineActivityYlbx;
import com.neusoft.hrssapp.mine.home.MineActivityZgylbx;
import com.neusoft.hrssapp.mine.ylbx.MineActivityZgylGrxx;
import com.neusoft.hrssapp.mine.ylbx.MineActivityZgylbxJfmz;
import com.neusoft.hrssapp.setting.BindingActivity;

import hrssstub.Bindings;

import org.junit.Test;

/** The rules the insurance records rest on: the medical password gate, the period filter, and the way to the binding screen. */
public class InsuranceRulesTest extends InsuranceScreens {

	@Test
	public void medicalPasswordGate() {
		MineActivity1 mine = mine("zhangsan");
		click(mine, R.id.btn4);
		// An empty password is refused on the spot with a toast; the next click raises the prompt
		// again.
		answerPasswordPrompt("");
		assertEquals("医保密码不能为空！", toast());
		click(mine, R.id.btn4);
		AlertDialog first = (AlertDialog) dialog();
		answerPasswordPrompt("000000");
		assertEquals("您输入的医保密码可能有误，请检查后重新尝试!", toast());
		// A wrong password closes that prompt and opens a new one, so the dialog on top is a
		// different object.
		assertNotSame(first, dialog());
		answerPasswordPrompt("135790");
		waitForScreen(MineActivityYlbx.class);
		// the saved password is checked again on the next visit, without a prompt
		back(MainPageActivityGroup.class);
		// The dialog on top is remembered before the click; if it is still the same afterwards, no
		// new prompt was shown and the saved password was used.
		AlertDialog prompt = (AlertDialog) dialog();
		click(mine, R.id.btn4);
		assertSame(prompt, dialog());
		waitForScreen(MineActivityYlbx.class);
	}

	@Test
	public void onlyTheChosenPeriodNewestFirstTenAPage() {
		click(mine("zhangsan"), R.id.btn1);
		MineActivityZgylbxJfmz paid = open(waitForScreen(MineActivityZgylbx.class), "个人缴费信息", MineActivityZgylbxJfmz.class);
		pickMonth(paid, R.id.starttime, 2024, 1);
		pickMonth(paid, R.id.endtime, 2024, 12);
		click(paid, R.id.seachPress);
		// The loading text appears right after the search tap, and its disappearance marks the end
		// of the query.
		assertTrue(texts(nav.getWindow().getDecorView()).contains("数据加载中..."));
		waitUntil(() -> !texts(nav.getWindow().getDecorView()).contains("数据加载中..."));
		// A period with no records leaves the list without an adapter.
		assertNull(((ListView) paid.findViewById(R.id.return_list)).getAdapter());

		pickMonth(paid, R.id.starttime, 2025, 1);
		pickMonth(paid, R.id.endtime, 2026, 12);
		click(paid, R.id.seachPress);
		// The first page holds ten months, newest first.
		assertEquals(asList("202611", "202610", "202609", "202608", "202607", "202606", "202605", "202604", "202603", "202602"),
				column(paid, R.id.return_list, "所属期："));

		pickMonth(paid, R.id.starttime, 2024, 1);
		pickMonth(paid, R.id.endtime, 2024, 12);
		click(paid, R.id.seachPress);
		waitUntil(() -> !texts(nav.getWindow().getDecorView()).contains("数据加载中..."));
		ListView list = (ListView) paid.findViewById(R.id.return_list);
		// Searching an empty period after a full one keeps an adapter that holds only its header
		// and footer views, so no rows from the earlier search remain.
		assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getAdapter().getCount());
	}

	@Test
	public void notBoundAsksToBindFirst() {
		click(mine("lisi"), R.id.btn1);
		AlertDialog ask = (AlertDialog) dialog();
		assertShowing(ask, "该业务需先绑定，是否前往？");
		// On this prompt the negative button is the one that leads to the binding screen.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		BindingActivity binding = waitForScreen(BindingActivity.class);
		withText(binding, "* 您可向单位人力资源部门咨询自己的养老保险个人编号信息");
	}

	@Test
	public void aBindingGoneOnTheServerOpensTheBindingScreen() {
		MineActivity1 mine = mine("zhangsan");
		// The binding is removed on the server after login, so the menu still opens and only the
		// detail query finds it missing.
		Bindings.unbind(server, "zhangsan", "01");
		click(mine, R.id.btn1);
		open(waitForScreen(MineActivityZgylbx.class), "个人基本信息", MineActivityZgylGrxx.class);
		BindingActivity binding = waitForScreen(BindingActivity.class);
		assertEquals("您尚未绑定职工养老保险，请先绑定", toast());
		withText(binding, "* 您可向单位人力资源部门咨询自己的养老保险个人编号信息");
	}
}
