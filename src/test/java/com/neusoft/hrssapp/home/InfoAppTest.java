package com.neusoft.hrssapp.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.neusoft.hrssapp.AppTest;
import com.neusoft.hrssapp.R;


import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Config;

/** Helpers for the information and jobs screens; a tall screen so that every home tile is laid out. */
@Config(qualifiers = "w360dp-h1000dp")
public abstract class InfoAppTest extends AppTest {
	/** Home tiles in the order MainPageActivity adds them. */
	static final int NEWS_362 = 0, CONSULT = 4, PORTAL = 6, QUERIES = 9, JOBS = 10;

	/** The page of the main pager that the group shows under this id. */
	protected Activity page(String id) {
		return ((android.app.ActivityGroup) top()).getLocalActivityManager().getActivity(id);
	}

	/** Starts the app and taps a tile of the home grid. */
	protected void openTile(int position) {
		startApp();
		GridView grid = (GridView) page("mainpageActivity").findViewById(R.id.gridView1);
		grid.getChildAt(position).findViewById(R.id.iv_app_center_item_image).performClick();
		idle();
	}

	/** The texts of the list row at this adapter position, as the list's adapter binds it. */
	protected static List<String> row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** The rows between the list's header and footer (XListView) or all rows (ListView). */
	protected static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	protected static void clickRow(ListView list, int position) {
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** The XListView's 加载更多 footer, or null while it is hidden. */
	protected static View loadMore(ListView list) {
		View footer = list.findViewById(com.alleria.R.id.xlistview_footer_content);
		return footer.getVisibility() == View.VISIBLE ? footer : null;
	}

	protected static String loadedUrl(Activity a, int webViewId) {
		return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
	}

	/** What the server gives a browser for this url (the WebView itself loads nothing here). */
	protected static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	protected static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + rows(list); i++) out.add(row(list, i).get(0));
		return out;
	}
}
