/*
 * Checks the app start against the test server. The stored session key must match the server's
 * copy, and the main activity group must host its four pages. A newer server version must stop the
 * splash with an update dialog. Both exit paths are tested: the exit button, and back at the root
 * with its confirm dialog. The exit test installs a SecurityManager whose checkExit throws,
 * turning System.exit into an exception that carries the status, and then restores the previous
 * manager.
 */
package com.neusoft.hrssapp.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.hrssapp.AppTest;
import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.InfoActivity1;
import com.neusoft.hrssapp.mainpage.LocalActivity1;
import com.neusoft.hrssapp.mainpage.MainPageActivity;
import com.neusoft.hrssapp.mainpage.MainPageActivityGroup;
import com.neusoft.hrssapp.mainpage.MineActivity1;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start, session key and version check; exit. */
public class StartTest extends AppTest {

	@Test
	public void startExchangesSessionKeyAndShowsTheFourPages() {
		startApp();
		MainPageActivityGroup group = (MainPageActivityGroup) top();
		SharedPreferences lock = app().getSharedPreferences("lock", 0);
		String id = lock.getString("secretkeyid", "");
		assertFalse(id.isEmpty());
		// The key is stored as Base64 without line wraps and must decode to the same bytes the
		// server holds for this key id.
		assertArrayEquals(Base64.decode(lock.getString("secretkey", ""), Base64.NO_WRAP), server.state().sessionKey(id));
		assertTrue(group.getLocalActivityManager().getActivity("mainpageActivity") instanceof MainPageActivity);
		assertTrue(group.getLocalActivityManager().getActivity("mineActivity1") instanceof MineActivity1);
		assertTrue(group.getLocalActivityManager().getActivity("infoActivity1") instanceof InfoActivity1);
		assertTrue(group.getLocalActivityManager().getActivity("localActivity1") instanceof LocalActivity1);
		// The server reports the same version here, so no dialog appears; the next test raises the
		// server version to get one.
		assertNull("no update offered for the same version", ShadowAlertDialog.getLatestAlertDialog());

		// a home cell that the grid recycles for another tile shows that tile's icon
		GridView grid = (GridView) group.getLocalActivityManager().getActivity("mainpageActivity").findViewById(R.id.gridView1);
		// Passing the first child as convertView forces the recycling path; position 11 is
		// expected to show the icon created from R.drawable.sbjf.
		View cell = grid.getAdapter().getView(11, grid.getChildAt(0), grid);
		ImageView icon = (ImageView) cell.findViewById(R.id.iv_app_center_item_image);
		assertEquals(R.drawable.sbjf, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void newerServerVersionOffersTheUpdate() {
		server.state().setVersion("1.1.0");
		Activity splash = launch(Robolectric.buildActivity(SplashScreenActivity.class));
		// The version check answers asynchronously, so the dialog is awaited; a null next activity
		// shows that the splash did not go on to another screen.
		AlertDialog dialog = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void backAtTheRootAsksBeforeLeavingAndTheDrawersExitEndsTheApp() {
		startApp();
		// the first-run guide comes up half a second after the start
		Activity home = ((MainPageActivityGroup) top()).getLocalActivityManager().getActivity("mainpageActivity");
		waitUntil(() -> home.findViewById(R.id.description) != null);
		SecurityManager before = System.getSecurityManager();
		// checkPermission is left empty so that only exit is blocked; every other check passes,
		// including the one made when the old manager is restored in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			top().findViewById(R.id.exit_btn).performClick();
			// Reached only if the click returned without calling System.exit.
			fail("退出 did not end the app");
		} catch (SecurityException e) {
			// The exception message carries the exit status, here 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restoring the earlier manager lets later code in the same JVM exit normally.
			System.setSecurityManager(before);
		}
		// The back key goes through nav's key handler; the idle lets the confirm dialog and the
		// vibration happen before they are checked.
		nav.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		TextView message = (TextView) dialog().findViewById(com.alleria.R.id.tv_simple_modaless_dialog_detail);
		assertEquals("是否确认要退出系统?", message.getText().toString());
		// The shadow records the last vibration length, which must be 150 ms.
		assertEquals(150, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		dialog().findViewById(com.alleria.R.id.bt_simple_modal_dialog_ok).performClick();
		idle();
		// Confirming the dialog is expected to finish nav.
		assertTrue(nav.isFinishing());

	}
}
