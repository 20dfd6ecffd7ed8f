/*
 * Tests family-member upkeep from 移动化就医 → 家庭成员 against the server store. One test adds a member
 * through SelectRelationship and FamilyMemberAdd, moves the default-visitor mark to that member
 * and back, then deletes the member. The other test walks the add form's checks one at a time. The
 * add and update screens start outside the navigation stack, so they are built with started().
 * ChoiceCity's result goes straight to the add form through receiveResult, not through
 * returnResult. The list's default mark is read by marked, which looks at whether the mark view in
 * the rendered row has a background.
 */
package com.neusoft.hrssapp.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.neusoft.hrssapp.R;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/** Family members — add through SelectRelationship, make one the default visitor, delete one. */
public class FamilyMemberTest extends MedicalTest {

	@Test
	public void aMemberIsAddedMadeTheDefaultAndDeleted() {
		FamilyMemberMaintain maintain = openFamily();
		AdapterView<?> list = maintain.findViewById(R.id.family_list);
		waitUntil(() -> rows(list).size() == 1);
		// Phone and identity numbers appear masked in the list, and the default visitor 张三 is the
		// only row at first.
		assertEquals("张三 本人 138****0001 530102********1234", rows(list).get(0));
		tap(list, 0);
		// Tapping the default visitor opens no editor and only shows a toast.
		assertEquals("不允许修改默认就诊人的信息!", toast());

		FamilyMemberAdd add = addForm(maintain, "妈妈");
		fill(add, "李秀英", "13900000011", "530102195503031228", "5301000011", "123456");
		click(add, R.id.add_btn);
		waitUntil(() -> rows(list).size() == 2);
		assertEquals("家庭成员添加成功", toast());
		// The new member appears first in the list and is also the first entry of store().members.
		assertEquals("李秀英 妈妈 139****0011 530102********1228", rows(list).get(0));
		Map<String, String> mother = store().members.get(0);
		// The server fills in fields derived from the form. Birthday comes from ID digits 7 to 14,
		// so 530102195503031228 gives 19550303. Sextype 0 matches the even 17th digit, 2. Areano
		// 5301 comes from choosing 昆明, and defaultflag starts at "0".
		assertEquals(Arrays.asList("02", "19550303", "0", "5301", "123456", "0"), Arrays.asList(mother.get("membertype"),
				mother.get("birthday"), mother.get("sextype"), mother.get("areano"), mother.get("mi_pwd"), mother.get("defaultflag")));

		tap(list, 0);
		FamilyMemberUpdate update = started(FamilyMemberUpdate.class);
		assertEquals("妈妈", text(update, R.id.shipView));
		((CheckBox) update.findViewById(R.id.defaultcheck)).setChecked(true);
		click(update, R.id.save_btn);
		waitUntil(update::isFinishing);
		assertEquals("家庭成员修改成功", toast());
		assertEquals("1", mother.get("defaultflag"));
		// Making the mother the default clears the flag on 张三's own record, so only one person
		// stays marked.
		assertEquals("0", store().people.get("530102198001011234").get("defaultflag"));
		waitUntil(() -> marked(list, 0) && !marked(list, 1));
		tap(list, 0);
		assertEquals("不允许修改默认就诊人的信息!", toast());

		tap(list, 1);
		FamilyMemberUpdate self = started(FamilyMemberUpdate.class);
		// The person's own record cannot be deleted, so its delete button is disabled.
		assertTrue(!self.findViewById(R.id.delete_btn).isEnabled());
		((CheckBox) self.findViewById(R.id.defaultcheck)).setChecked(true);
		click(self, R.id.save_btn);
		waitUntil(() -> !marked(list, 0) && marked(list, 1));
		tap(list, 0);
		FamilyMemberUpdate delete = started(FamilyMemberUpdate.class);
		click(delete, R.id.delete_btn);
		// In this confirmation dialog, the negative button is the one that goes ahead with the
		// deletion.
		alert("你确定要删除该家庭成员吗？").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> rows(list).size() == 1);
		assertEquals("家庭成员删除成功", toast());
		assertTrue(store().members.isEmpty());
	}

	@Test
	public void theFormChecksEachFieldInTurnAndAskForTheCardPasswordOnlyInKunming() {
		FamilyMemberAdd add = addForm(openFamily(), "儿子");
		// Each step names a field by its id ("" for none, "city" for the picker), the value to
		// enter, and the toast expected on the next click. Fields are checked in order and the
		// first failing one is reported.
		String[][] steps = { { "", "", "请选择参保地！" }, { "city", "昆明", "请输入姓名或点击图标添加电话联系人！" },
				{ "personnameView", "张小明", "请输入手机号码！" }, { "phoneView", "1390000", "您输入的手机号码有误，请填写正确的手机号码！" },
				{ "phoneView", "13900000012", "请输入身份证号！" }, { "noView", "5301022010", "您输入的身份证号有误，请填写正确的身份证号！" },
				{ "noView", "530102201001011215", "请输入医保编号！" }, { "sipersonnoView", "53010", "您输入的医保编号有误，请填写正确的医保编号！" },
				{ "sipersonnoView", "5301000012", "请输入医保卡密码！" }, { "mi_pwdView", "123", "您输入的医保卡密码有误，请填写正确的医保卡密码！" } };
		for (String[] step : steps) {
			if (step[0].equals("city")) {
				chooseCity(add, step[1]);
			} else if (!step[0].isEmpty()) {
				// The id name is turned into an R.id value at run time, so each step can name its
				// field as a string.
				type(add, add.getResources().getIdentifier(step[0], "id", add.getPackageName()), step[1]);
			}
			click(add, R.id.add_btn);
			assertEquals(step[2], toast());
		}
		// No step in the table gets past validation, so nothing has reached the server.
		assertTrue(store().members.isEmpty());
		// The password "123" was refused under 昆明. Switching the city to 曲靖 lets the same form
		// save, so the password check applies only in 昆明.
		chooseCity(add, "曲靖");
		click(add, R.id.add_btn);
		waitUntil(() -> store().members.size() == 1);
		// For 曲靖 the stored areano is 5303 and mi_pwd is 100101, not the typed value. Sextype 1
		// matches the odd 17th digit, 1, of 530102201001011215.
		assertEquals(Arrays.asList("5303", "100101", "1"), Arrays.asList(store().members.get(0).get("areano"),
				store().members.get(0).get("mi_pwd"), store().members.get(0).get("sextype")));
	}

	/** Whether the row shows the default visitor's mark. */
	private static boolean marked(AdapterView<?> list, int row) {
		return list.getAdapter().getView(row, null, list).findViewById(R.id.falg_imgView).getBackground() != null;
	}

	/** 移动化就医 → 家庭成员. */
	private FamilyMemberMaintain openFamily() {
		click(openMobileMedical(), R.id.Btn_familyMember_maintain);
		return started(FamilyMemberMaintain.class);
	}

	/** 添加 → SelectRelationship → the relation → FamilyMemberAdd. */
	private FamilyMemberAdd addForm(FamilyMemberMaintain maintain, String relation) {
		click(maintain, R.id.add_btn);
		SelectRelationship ships = started(SelectRelationship.class);
		tapRow(ships.findViewById(R.id.gridview), relation);
		FamilyMemberAdd add = started(FamilyMemberAdd.class);
		assertEquals(relation, text(add, R.id.shipView));
		return add;
	}

	/** Chooses the insured city through ChoiceCity. */
	private void chooseCity(FamilyMemberAdd add, String name) {
		add.findViewById(R.id.areaimg).performClick();
		ChoiceCity city = started(ChoiceCity.class);
		pickCity(city, name);
		// FamilyMemberAdd is not on the navigation stack, so ChoiceCity's result code and intent
		// are delivered to it directly.
		shadowOf(add).receiveResult(city.getIntent(), shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
	}

	/** Chooses 昆明 and types the rest of the form. */
	private void fill(FamilyMemberAdd add, String name, String phone, String id, String miNumber, String miPwd) {
		chooseCity(add, "昆明");
		type(add, R.id.personnameView, name);
		type(add, R.id.phoneView, phone);
		type(add, R.id.noView, id);
		type(add, R.id.sipersonnoView, miNumber);
		type(add, R.id.mi_pwdView, miPwd);
	}
}
