/*
 * Shows a popup of tappable text rows built in code and passes the chosen row's id to the owning
 * BaseActivity's menuItemSelect. Each constructor first calls init to create the vertical layout
 * and the popup window, then adds one row per entry. The showMenu overloads only choose where the
 * window appears, and a tap dismisses the window before reporting the id.
 */
package framework.uiComponent;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alleria.R;

import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 弹出菜单
 * 
 * 菜单项来自菜单资源或列表(每项的"title"为文本，序号为菜单项id)，
 * 选中后交给Activity的menuItemSelect(菜单项id)。
 */
public class SimpleMenuDialog {

	private Context context = null;
	private BaseActivity activity = null;
	private View anchorView = null;
	private LinearLayout menuLayout = null;
	private PopupWindow popupWindow = null;

	public SimpleMenuDialog(Context context, BaseActivity activity, View anchorView, int menuId) {
		init(context, activity, anchorView);
		// The PopupMenu is used only to inflate the menu resource and read its items' ids and
		// titles; it is never shown.
		PopupMenu popupMenu = new PopupMenu(context, anchorView);
		popupMenu.inflate(menuId);
		Menu menu = popupMenu.getMenu();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			addItem(item.getItemId(), item.getTitle());
		}
	}

	public SimpleMenuDialog(Context context, BaseActivity activity, View anchorView, ArrayList<HashMap<String, String>> contentList) {
		init(context, activity, anchorView);
		for (int i = 0; i < contentList.size(); i++) {
			// Rows are numbered by list position, so the first entry reports id 0. An entry
			// without a "title" key gives a row with no text.
			addItem(i, contentList.get(i).get("title"));
		}
	}

	private void init(Context context, BaseActivity activity, View anchorView) {
		this.context = context;
		this.activity = activity;
		this.anchorView = anchorView;
		menuLayout = new LinearLayout(context);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		// The last argument makes the window focusable. Together with the background drawable and
		// setOutsideTouchable, a touch outside the window dismisses it.
		popupWindow = new PopupWindow(menuLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dark_gray));
		popupWindow.setOutsideTouchable(true);
	}

	private void addItem(final int itemId, CharSequence title) {
		TextView itemView = new TextView(context);
		itemView.setText(title);
		itemView.setTextSize(16);
		itemView.setTextColor(context.getResources().getColor(R.color.app_lable_text_color));
		itemView.setBackgroundResource(R.drawable.item_press_bg);
		// Converts 12 density-independent pixels to pixels, for example 18 px at density 1.5, and
		// doubles the value for the left and right sides.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		itemView.setPadding(padding * 2, padding, padding * 2, padding);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				activity.menuItemSelect(itemId);
			}
		});
		menuLayout.addView(itemView);
	}

	/**
	 * 在锚定视图下方显示
	 */
	public void showMenu() {
		popupWindow.showAsDropDown(anchorView);
	}

	/**
	 * 在父视图中按gravity和坐标显示
	 */
	public void showMenu(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * 在锚定视图下方按偏移显示
	 */
	public void showMenu(int xoff, int yoff) {
		popupWindow.showAsDropDown(anchorView, xoff, yoff);
	}
}
