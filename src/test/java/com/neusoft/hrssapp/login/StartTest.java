package com.neusoft.hrssapp.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.util.Base64;

import com.neusoft.hrssapp.AppTest;
import com.neusoft.hrssapp.mainpage.MainPageActivityGroup;

import org.junit.Test;

/** J1: the app starts, exchanges its session key and reaches the main screen. */
public class StartTest extends AppTest {

	@Test
	public void startExchangesSessionKeyAndShowsMainScreen() {
		startApp();
		assertTrue(top() instanceof MainPageActivityGroup);
		SharedPreferences lock = app().getSharedPreferences("lock", 0);
		String id = lock.getString("secretkeyid", "");
		assertFalse(id.isEmpty());
		assertArrayEquals(Base64.decode(lock.getString("secretkey", ""), Base64.NO_WRAP), server.state().sessionKey(id));
		System.out.println(texts(nav.getWindow().getDecorView()));
	}
}
