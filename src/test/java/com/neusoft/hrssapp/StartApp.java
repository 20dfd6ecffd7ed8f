package com.neusoft.hrssapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.hrssapp.login.SplashScreenActivity;

import framework.utilBase.uiBase.BaseNavigationController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app (README): runs the launcher SplashScreenActivity under Robolectric against the server named by
 * -Dhrss.server and prints the screen it reaches. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowChildActivity.class, ShadowChildActivityGroup.class})
public class StartApp {
	@Test
	public void start() {
		AppTest.allowLocalActivities();
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent next = AppTest.waitFor(() -> shadowOf(splash).getNextStartedActivity());
		BaseNavigationController nav = Robolectric.buildActivity(BaseNavigationController.class, next).setup().get();
		AppTest.idle();
		Activity top = (Activity) nav.peekActivity();
		System.out.println("Screen: " + top.getClass().getName());
		for (String text : AppTest.texts(nav.getWindow().getDecorView())) System.out.println("  " + text);
	}
}
