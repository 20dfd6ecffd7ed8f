package com.neusoft.hrssapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.hrssapp.login.SplashScreenActivity;

import framework.utilBase.uiBase.BaseNavigationController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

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
		AppTest.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		if (next == null) {
			System.out.println("Screen: " + splash.getClass().getName() + ", dialog "
					+ shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + ": "
					+ shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			return;
		}
		BaseNavigationController nav = Robolectric.buildActivity(BaseNavigationController.class, next).setup().get();
		AppTest.idle();
		System.out.println("Screen: " + nav.peekActivity().getClass().getName());
		print(nav.getWindow().getDecorView());
	}

	/** Prints the texts that are on the screen (a pager's other pages lie beside it). */
	private static void print(View v) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
