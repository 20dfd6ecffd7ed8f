/*
 * Checks the version screen against the stub server's version. A newer server version shows the
 * download button, while an older one gives a 不需要更新 toast and no button. The about screen shows
 * the app name and the current version 1.0.0.
 */
package com.neusoft.hrssapp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.MainPageActivityGroup;

import org.junit.Test;

/** Version check, about. */
public class VersionAboutTest extends AccountTestBase {

	@Test
	public void onlyANewerServerVersionOffersTheDownload() {
		startApp();
		// This is set before the screen opens, so the screen sees 1.1.0, which is newer than the
		// app's 1.0.0.
		server.state().setVersion("1.1.0");
		VersionUpdateActivity newer = open(R.id.version_btn, VersionUpdateActivity.class);
		waitUntil(() -> shown(newer, R.id.bt_ljxz));
		assertEquals("1.0.0", text(newer, R.id.currVersion));
		assertEquals("1.1.0", text(newer, R.id.newVersion));
		back(MainPageActivityGroup.class);

		server.state().setVersion("0.9.0");
		VersionUpdateActivity older = open(R.id.version_btn, VersionUpdateActivity.class);
		waitForToast("不需要更新");
		assertEquals("0.9.0", text(older, R.id.newVersion));
		assertFalse(shown(older, R.id.bt_ljxz));
	}

	@Test
	public void aboutShowsTheAppNameAndVersion() {
		startApp();
		AboutUsActivity about = open(R.id.about_btn, AboutUsActivity.class);
		assertTrue(texts(about.getWindow().getDecorView()).contains(app().getString(R.string.app_name)));
		assertEquals("版本号：1.0.0", text(about, R.id.currVersion));
	}
}
