package com.neusoft.hrssapp.setting;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.neusoft.hrssapp.AppTest;

import org.junit.Test;

/** J13: log in. */
public class LoginTest extends AppTest {

	@Test
	public void rightPasswordLogsInWithTheBindings() {
		startAndLogIn("zhangsan", "123456");
		assertEquals("登录成功!", toast());
		SharedPreferences lock = app().getSharedPreferences("lock", 0);
		assertEquals("530102198001011234", lock.getString("aac002", ""));
		assertEquals("张三", lock.getString("aac003", ""));
		assertEquals("1", lock.getString("bindState1", ""));
		assertEquals("99", lock.getString("bindState9", ""));
	}
}
