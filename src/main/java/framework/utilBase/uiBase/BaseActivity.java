/*
 * Gives the app's activities a shared base that locks them to portrait and registers a
 * per-instance network-response message name in onCreate, then unregisters it in onDestroy.
 * Navigation calls such as push, pop, replaceTop and the popTo methods are forwarded to a weakly
 * held BaseNavigationController. Toasts, progress indicators, message boxes, nav-bar messages and
 * menus are attached to the hosting parent activity when there is one. Touch moves and flings
 * become horizontalFling calls, and a single AsyncTask runs one delayed action at a time. Many
 * hooks are left empty for subclasses to override, including delayRunAction, dialogResult,
 * menuItemSelect and the network callbacks.
 */
package framework.utilBase.uiBase;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alleria.R;

import framework.messageCenter.ImessageCallback;
import framework.messageCenter.MessageBundle;
import framework.networkBase.networkRequestInterface.InetworkResponse;
import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.uiComponent.SimpleMenuDialog;
import framework.uiComponent.SimpleModalessDialog;
import framework.uiComponent.SimpleModalessMessageBox;
import framework.uiComponent.SimpleProgressIndicatorManager;
import framework.utilBase.MessageCenterMessageTransducer;
import framework.utilBase.SimpleUserLoginInfBundle;
import framework.utilBase.SimpleVibratorHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 基础Activity　类
 * 
 *
 */
public class BaseActivity extends Activity implements ImessageCallback,
GestureDetector.OnGestureListener, IbaseGestureHandler, IbaseNavigationController, IBaseActivity, InetworkResponse {
	/**
	 * TAG and the message name below both include this instance's toString(), so each activity
	 * instance logs under, and listens for, its own name.
	 */
	public String TAG = this.toString();
	// 接收网络请求应答消息
	public String MESSAGE_NETWORK_DATA_REQUEST_RESPONSE = "messageNetworkDataRequestResponse"
				+ toString();
	/**
	 * Instance fields are initialised in textual order, so MESSAGE_NETWORK_DATA_REQUEST_RESPONSE
	 * must stay declared above this line; if it were moved below, the transducer would receive a
	 * null message name.
	 */
	private MessageCenterMessageTransducer msgTransducer = new MessageCenterMessageTransducer(
				this, MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
	public GestureDetector detector = null; // 手势
	// 用户登陆信息存储对象
	public SimpleUserLoginInfBundle userLoginInfBundle = null;
	/**
	 * X coordinate of the last ACTION_DOWN; onTouchEvent measures horizontal travel from this
	 * point.
	 */
	private int pressDownPosX = 0; // 按下时候起始位置
	/**
	 * True from ACTION_DOWN until a swipe is reported or the finger lifts, so each press produces
	 * at most one swipe from onTouchEvent.
	 */
	private boolean gestureRecognizing = false; // 是否可接纳手势
	public WeakReference<View> parentContainer = null;
	public WeakReference<BaseNavigationController> navigationController = null; // 导航控制器
	/**
	 * These nav-bar and animation settings are read back only through the getters further down,
	 * such as getNavBarVisibility, getLeftbutton and getPushInAnimation.
	 */
	public int navBarVisibility = View.VISIBLE;				// 导航栏可见性
	public boolean showNavBarToButtom = false;				// 导航栏在底部显示
	public View leftButton = null;							// 左按钮
	public View middleButton = null;						// 中间按钮
	public View quickLaunchButton = null;					// 快速反应按钮
	public View rightButton = null;							// 右按钮
	// 是否可以点击左按钮，使其后退(用于刷新或者标签主节点), 或者其他一些手势影响。
	public boolean backButtonEnable = true;
	public boolean hiddentLeftButton = false;				// 是否隐藏左按钮（刷新主节点）
	public boolean noAnimation = false; 					// 动画关闭
	/**
	 * Default slide animations; a subclass can assign other anim resource ids to change how its
	 * page is pushed and popped.
	 */
	public int pushInAnimationId = R.anim.my_slide_in_right;
	public int pushOutAnimationId = R.anim.my_slide_out_left;
	public int popInAnimationId = R.anim.my_slide_in_left;
	public int popOutAnimationId = R.anim.my_slide_out_right;

	/**
	 * At most one modeless message box is tracked. Each showMessageBox overload that uses it
	 * dismisses the previous box first, and onDestroy dismisses the last one.
	 */
	private SimpleModalessMessageBox simpleModalessMessageBox = null;
	private SimpleModalessDialog simpleModalDialog = null;
	/**
	 * Show, setMessage and dismiss all pass the parent activity if this one is embedded, otherwise
	 * this activity. All three therefore resolve to the same activity for one indicator.
	 */
	private SimpleProgressIndicatorManager progressIndicatorManager = SimpleProgressIndicatorManager
			.getInstance();

	/**
	 * print short time toast prompt message
	 * 简短Toast提示消息
	 * @param message
	 *            prompt message
	 */
	public void showToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 显示等待进度框
	 * 
	 * @param message
	 * 
	 */
	public void showProgressIndicator(String message, String description) {
		// getParent() is non-null when this activity is embedded in a host activity; the indicator
		// then goes to the host instead.
		Activity parentActivity = this.getParent();
		progressIndicatorManager.show(parentActivity != null
				? parentActivity : this, message, description);
	}

	/**
	 * 设置进度框的显示文本
	 * @param message
	 * @param description
	 */
	public void setProgressIndicatorMessage(String message, String description) {
		Activity parentActivity = this.getParent();
		progressIndicatorManager.setMessage(parentActivity != null
				? parentActivity : this, message, description);
	}

	/**
	 * 取消等待进度框
	 * 
	 * @param message
	 * 
	 */
	public void dismissProgressIndicator(String message) {
		Activity parentActivity = this.getParent();
		progressIndicatorManager.dismiss(parentActivity != null
				? parentActivity : this, message);
	}

	/**
	 * 显示无模式提示信息框
	 * 
	 * @param message
	 * @param delayTime
	 */
	public void showMessageBox(boolean insideActivity, String message,
			int delayTime) {
		// The old box is dismissed before it is replaced; otherwise it would stay on screen with
		// no reference left to dismiss it.
		if (this.simpleModalessMessageBox != null) {
			this.simpleModalessMessageBox.dismissDialog();
			this.simpleModalessMessageBox = null;
		}
		Activity parentActivity = this.getParent();
		if (parentActivity == null) {
			parentActivity = this;
		}
		// The box is anchored to the root of the host activity's decor view, and insideActivity
		// and delayTime are passed through unchanged.
		this.simpleModalessMessageBox = new SimpleModalessMessageBox(
			parentActivity, parentActivity.getWindow().getDecorView()
				.getRootView(), message, insideActivity, delayTime);

	}

	/**
	 * 显示无模式提示信息框
	 * 
	 * @param message
	 * @param cancelable
	 */
	public void showMessageBox(boolean cancelable, String message) {
		if (this.simpleModalessMessageBox != null) {
			this.simpleModalessMessageBox.dismissDialog();
			this.simpleModalessMessageBox = null;
		}
		Activity parentActivity = this.getParent();
		if (parentActivity == null) {
			parentActivity = this;
		}
		// Same steps as the overload above, but the delay argument is fixed at 3 and cancelable
		// takes the place of insideActivity.
		this.simpleModalessMessageBox = new SimpleModalessMessageBox(
			parentActivity, parentActivity.getWindow().getDecorView()
				.getRootView(), message, cancelable, 
			3);
	}



	public void showMessageBox(String title, String message) {
		if (this.simpleModalDialog != null) {
			this.simpleModalDialog = null;
		}
		Activity parentActivity = this.getParent();
		if (parentActivity == null) {
			parentActivity = this;
		}
		this.simpleModalDialog = new SimpleModalessDialog(parentActivity, this);
		View containerView;
		// With a navigation controller, the dialog is shown on the controller's window; without
		// one, it is shown on this activity's own window.
		if(this.navigationController != null) {
			BaseNavigationController navController = this.navigationController.get();
			containerView = navController.getWindow().getDecorView().getRootView();
		}
		else
			containerView = this.getWindow().getDecorView().getRootView();
		this.simpleModalDialog.showDialog(containerView, message);
	}



	/**
	 * 显示无模式提示信息框
	 * 
	 * @param title
	 * 			标题
	 * @param message
	 * 			 显示信息
	 * @param tag
	 *            标识
	 */
	public void showMessageBox(String title, String message, final int tag) {
		if (this.simpleModalDialog != null) {
			this.simpleModalDialog = null;
		}
		Activity parentActivity = this.getParent();
		if (parentActivity == null) {
			parentActivity = this;
		}
		// The tag is given to the dialog so that one activity can tell several of these dialogs
		// apart when their results come back.
		this.simpleModalDialog = new SimpleModalessDialog(parentActivity, this,
				tag);
		View containerView;
		if(this.navigationController != null) {
			BaseNavigationController navController = this.navigationController.get();
			containerView = navController.getWindow().getDecorView().getRootView();
		}
		else
			containerView = this.getWindow().getDecorView().getRootView();
		this.simpleModalDialog.showDialog(containerView, message);
	}
	

	/**
	 * 显示导航条自定义的消息
	 * 
	 * @param view
	 */
	public View showCustomNavBarMessage(View view) {
		// Returns the container the view was added to. Returns null if no live container is set or
		// if view is null. Views are appended, so repeated calls stack up.
		ViewGroup containerwLayout = null;
		if (this.parentContainer != null && this.parentContainer.get() != null) {
			if (view != null) {
				containerwLayout = ((ViewGroup) this.parentContainer.get());
				containerwLayout.addView(view);
			}
		}
		return containerwLayout;
	}

	/**
	 * 显示导航条相关消息
	 * 
	 * @param show
	 * @param message
	 */
	public View showNavBarMessage(boolean show, String message, int drawable) {
		View area = null;
		if (this.parentContainer != null && this.parentContainer.get() != null) {
			View container = this.parentContainer.get();
			// Both views are looked up inside the container given to setParentContainer, so that
			// container's layout must include them.
			area = container.findViewById(R.id.rl_base_navigation_controller_frame_bar_extended_inf_show_area);
			// Hiding uses INVISIBLE rather than GONE, so the area keeps its layout space and the
			// rest of the bar does not shift.
			if(show){
				area.setVisibility(View.VISIBLE);
				TextView extendInfWidget = (TextView)container
						.findViewById(R.id.tv_base_navigation_controller_frame_bar_extended_inf);
				extendInfWidget.setText(message);
				Drawable bubbleDrawable = getResources().getDrawable(drawable);
				// setCompoundDrawables draws nothing unless bounds are set, so the bounds are set
				// to the drawable's minimum size; drawable must be a valid drawable resource id.
				bubbleDrawable.setBounds(0, 0,
						bubbleDrawable.getMinimumWidth(),
						bubbleDrawable.getMinimumHeight());
				extendInfWidget.setCompoundDrawables(bubbleDrawable, null, null,
						null);
			}
			else
			{
				area.setVisibility(View.INVISIBLE);
			}
		}
		return area;
	}




	
	/**
	 * 获取上一个activity的类型。
	 * @return			上一个activity的类型。
	 */
	public Class<?> getPrevActivity() {
		// Returns null when no controller is set or it has been collected; otherwise returns the
		// class the controller recorded in prevClassType.
		Class<?> prevActivityClass = null;

		if (this.navigationController != null) {
			BaseNavigationController navController = (BaseNavigationController) this.navigationController
					.get();
			if (navController != null) {
				prevActivityClass = navController.prevClassType;
			}
		}
		return prevActivityClass;
	}


	/**
	 * 创建导航条标题
	 * 
	 * @param text
	 */
	public TextView createTitle(String text) {
		TextView tView = null;
		// A null text creates nothing and leaves middleButton unchanged. Otherwise the new view
		// also becomes middleButton, which getExpandedButton later returns.
		if (text != null) {
			tView = new TextView(this);
			tView.setTextSize(18);
			tView.setTextColor(this.getResources().getColor(
					R.color.app_lable_text_color));
			tView.setGravity(Gravity.CENTER);
			tView.setText(text);
			this.middleButton = tView;
		}
		return tView;
	}



	/**
	 * 显示menu菜单
	 */
	public void shouMenu(int menuId) {
		// The menu is shown only when a live controller exists and the nav bar's left-button area
		// is found in this window; otherwise the call does nothing.
		if (navigationController != null) {
			BaseNavigationController controller = navigationController.get();
			if (controller != null) {
				View mainView = this.getWindow().getDecorView().getRootView();
				if (mainView != null) {
					View lefteButton = mainView
							.findViewById(R.id.rl_base_navigation_controller_fram_nav_bar_leftbutton_area);
					if (lefteButton != null) {
						SimpleMenuDialog appMenuDialog = new SimpleMenuDialog(
							this, this, lefteButton, menuId);
						appMenuDialog.showMenu();
					}
				}
			}
		}
	}

	/**
	 * 显示menu菜单
	 * 
	 * @param menuId
	 *            菜单id
	 * @param anchorView
	 *            锚定view（定位）
	 * @param gravity
	 *            布局位置
	 * @param xoff
	 *            X坐标相对于元素的摆动
	 * @param yoff
	 *            Y坐标相对于元素的摆动
	 */
	public void shouMenu(int menuId, View anchorView, int gravity, int xoff,
			int yoff) {
		if (navigationController != null) {
			BaseNavigationController controller = navigationController.get();
			if (controller != null) {
				View rootView = this.getWindow().getDecorView().getRootView();
				if (rootView != null) {
					View lefteButton = rootView
							.findViewById(R.id.rl_base_navigation_controller_fram_nav_bar_leftbutton_area);
					if (lefteButton != null) {
						SimpleMenuDialog appMenuDialog = new SimpleMenuDialog(
							this, this, lefteButton, menuId);
						// Same lookup as above. The left-button area is still given to the dialog,
						// but the popup position comes from anchorView, gravity and the two
						// offsets.
						appMenuDialog.showMenu(anchorView, gravity, xoff, yoff);
					}
				}
			}
		}
	}



	public void shouMenu(
		ArrayList<HashMap<String, String>> gravityModeContentList,
		int gravityModel, int gravity) {
		if (navigationController != null) {
			BaseNavigationController controller = navigationController.get();
			if (controller != null) {
				View rootView = this.getWindow().getDecorView().getRootView();
				if (rootView != null) {
					View lefteButton = rootView
							.findViewById(R.id.rl_base_navigation_controller_fram_nav_bar_leftbutton_area);
					if (lefteButton != null) {
						Rect frame = new Rect();
						this.getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(frame);
						// The vertical offset is 42dp converted to pixels and rounded, plus the
						// visible frame's top edge. For example, with density 2.0 and frame.top
						// 50: (int)(84 + 0.5) + 50 = 134 pixels.
						float mDensity = getResources().getDisplayMetrics().density;
						int yOffset = (int) (42 * mDensity + 0.5f) + frame.top;

						SimpleMenuDialog appMenuDialog = new SimpleMenuDialog(
							this, this, lefteButton, gravityModeContentList);
						// Position is computed against the whole root view, using the caller's
						// gravity mode and gravity.
						appMenuDialog.showMenu(rootView, gravityModel, gravity,
							yOffset);
					}
				}
			}
		}
	}

	/**
	 * 显示menu菜单
	 * 
	 * @param menuId
	 *            菜单id
	 * @param xoff
	 *            X坐标相对于元素的摆动
	 * @param yoff
	 *            Y坐标相对于元素的摆动
	 */
	public void shouMenu(int menuId, int xoff, int yoff) {
		if (navigationController != null) {
			BaseNavigationController controller = navigationController.get();
			if (controller != null) {
				View rootView = this.getWindow().getDecorView().getRootView();
				if (rootView != null) {
					View lefteButton = rootView
							.findViewById(R.id.rl_base_navigation_controller_fram_nav_bar_leftbutton_area);
					if (lefteButton != null) {
						SimpleMenuDialog appMenuDialog = new SimpleMenuDialog(
							this, this, lefteButton, menuId);
						// Same guards as the other shouMenu overloads; only the x and y offsets
						// are passed to showMenu.
						appMenuDialog.showMenu(xoff, yoff);
					}
				}
			}
		}
	}
	
	
	
	
	
	/**
	 * 增加消息.
	 * 
	 * @param msgName
	 * @return
	 */
	public boolean addMessage(String msgName) {
		boolean result = false;
		// Null names are ignored, and nothing happens when there is no transducer.
		if ((msgName != null) && (msgTransducer != null)) {
			msgTransducer.addMessage(msgName);
		}
		return result;
	}

	/**
	 * 移除消息.
	 * 
	 * @param msgName
	 * @return
	 */
	public boolean removeMessage(String msgName) {
		boolean result = false;
		if ((msgName != null) && (msgTransducer != null)) {
			msgTransducer.removeMessage(msgName);
		}
		return result;
	}

	/**
	 * 移除所有注册消息.
	 * 
	 */
	public void removeRegisteredMessage() {
		// Called from onDestroy; it drops every name registered through addMessage, including the
		// network response name.
		if (msgTransducer != null) {
			msgTransducer.removeAllMessage();
		}
	}

	/*
	 * 处理activity 返回的信息
	 */
	public void handleActivityResult(int requestCode, int resultCode,
			Intent data) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every BaseActivity is locked to portrait. The detector created next takes this activity
		// as its gesture listener, so onFling and the other callbacks below get its events.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 启用手势
		detector = new GestureDetector(this);
		// 获取用户登陆信息
		userLoginInfBundle = SimpleUserLoginInfBundle.getInstance();
		// 注册网络应答消息
		this.addMessage(this.MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		
		Log.i(TAG, "onCreate");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i(TAG, "onResume");

		if (navigationController != null) {
			BaseNavigationController controller = navigationController.get();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.i(TAG, "onDestroy");

		// Messages are unregistered first. Then the message box, the progress indicators and any
		// pending network request are cleared. dismissAll receives getParent(), which is null for
		// a top-level activity.
		this.removeRegisteredMessage();

		if (this.simpleModalessMessageBox != null) {
			this.simpleModalessMessageBox.dismissDialog();
			this.simpleModalessMessageBox = null;
		}

		Activity parentActivity = this.getParent();
		progressIndicatorManager.dismissAll(parentActivity);

		// Both response callbacks reset requestMd5, so only a request that has not yet answered is
		// cancelled here.
		if(this.requestMd5 != null) {
			dataRequestInterface.getInstance().cancenRequest(this.requestMd5);
		}
	}

	// 默认延时任务
	private DelayLanuchTask delayLanuchTask = null;

	/**
	 * Sleeps for delayTime milliseconds on a background thread. Then it calls delayRunAction, or
	 * delayRunAction(tag) when a tag was given, on the UI thread.
	 */
	private class DelayLanuchTask extends
			AsyncTask<Void, Integer, Integer>
	{
		// 延迟执行时间
		private int delayTime = 0;

		/**
		 * 构造函数.
		 * 
		 * @param delayTime
		 */
		public DelayLanuchTask(int delayTime) {
			this.delayTime = delayTime;
		}

		/**
		 * 构造函数.
		 * 
		 * @param delayTime
		 */
		public DelayLanuchTask(int delayTime, String tag) {
			this.delayTime = delayTime;
			this.tag = tag;
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public Integer doInBackground(Void... params) {
			// cancel(true) interrupts this sleep and the exception is swallowed. AsyncTask does
			// not call onPostExecute for a cancelled task, so a stopped task never runs its
			// action.
			try {
				Thread.sleep(delayTime);
			} catch (InterruptedException e) {

			}

			return null;
		}

		@Override
		public void onPostExecute(Integer result) {
			if (tag == null) {
				delayRunAction();
			} else {
				delayRunAction(tag);
			}
		}
		
		
		/**
		 * Null when the single-argument constructor is used, which selects the no-argument
		 * delayRunAction.
		 */
		private String tag = null;

		@Override
		public void onProgressUpdate(Integer... values) {

		}

		/**
		 * 结束延迟任务.
		 * 
		 */
		public void stopDelayTask() {
			cancel(true);
		}
	}

	/**
	 * @param delayTime
	 *            延迟毫秒数
	 * @param tag
	 *            标签
	 */
	public void startDelayLanuch(Integer delayTime, String tag) {
		// Only the newest request fires, because a pending task is cancelled before its
		// replacement starts. delayTime is unboxed to int, so it must not be null. For example,
		// startDelayLanuch(500, "a") followed 100 ms later by startDelayLanuch(300, "b") runs only
		// delayRunAction("b"), about 400 ms after the first call.
		if (delayLanuchTask == null) {
			delayLanuchTask = new DelayLanuchTask(delayTime, tag);
			delayLanuchTask.execute();
		} else {
			delayLanuchTask.stopDelayTask();
			delayLanuchTask = null;
			delayLanuchTask = new DelayLanuchTask(delayTime, tag);
			delayLanuchTask.execute();
		}
	}

	/**
	 * activity延迟动作处理
	 */
	protected void delayRunAction() {
	}

	/**
	 * 执行一个特定过程,提供重载.
	 * 
	 * @param tag
	 *            标签
	 */
	protected void delayRunAction(String tag) {

	}

	/**
	 * 点击事件处理函数
	 * 
	 * @param v
	 */
	protected void onClickEvent(View v) {
	}

	/*
	 * 页面切换
	 */
	public void replaceTop(Class<?> targetActivity, Bundle bundle) {
		// Navigation calls reach the controller only while it is set and still reachable;
		// otherwise they do nothing.
		if (navigationController != null) {
			BaseNavigationController controller = navigationController.get();
			if (controller != null) {
				controller.replaceTop(targetActivity, bundle);
			}
		}
	}

	/*
	 * 页面切换
	 */
	public void push(Class<?> targetActivity, Bundle bundle) {
		// Same guard as replaceTop; the target class and bundle are passed to the controller
		// unchanged.
		if (navigationController != null) {
			BaseNavigationController controller = navigationController.get();
			if (controller != null) {
				controller.push(targetActivity, bundle);
			}
		}
	}

	/*
	 * 弹出页面
	 */
	public void pop() {
		if (navigationController != null) {
			BaseNavigationController controller = navigationController.get();
			if (controller != null) {

				// The controller's pop returns a view. When that view equals the controller's
				// navRootView, the device vibrates for 150 ms and an exit confirmation dialog is
				// shown on this window.
				View rootView = controller.pop();

				if (rootView != null
						&& controller.navRootView.equals(rootView)) {
					SimpleVibratorHandler.Vibrate(getApplicationContext(), 150);// 震动提示

					// 显示退出确认对话框
					SimpleModalessDialog exitConfirmDialog = new SimpleModalessDialog(
							this, this);
					exitConfirmDialog.showDialog(this.getWindow()
							.getDecorView().getRootView(),
							"是否确认要退出系统?");
				}

			}
		}
	}

	/*
	 * 弹出页面到根
	 */
	public void popToMainPage() {
		if (navigationController != null) {
			BaseNavigationController controller = navigationController.get();
			if (controller != null) {
				controller.popToRoot();
			}
		}
	}

	/**
	 * 弹出页面到指定的activity。
	 * 
	 * @param activityId
	 */
	public void popToActivity(String activityId) {
		// Same guard as push; the controller decides what happens for an unknown activityId.
		if (navigationController != null) {
			BaseNavigationController controller = navigationController.get();
			if (controller != null) {
				controller.popToActivity(activityId);
			}
		}
	}

	/*
	 * 接受消息处理消息（与ui线程无关的消息处理）
	 */
	public void messageHandler(MessageBundle msg) {
	}

	/**
	 * 主线程消息处理.(与UI后台线程修饰控制的消息处理)
	 * 
	 * @param msg
	 *            消息
	 */
	public void UIMessageHandler(final Message msg) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Swipes are detected here without waiting for a fling: more than 60 px of horizontal
		// travel from the press point reports one swipe. For example, down at x=200 and a move to
		// x=130 gives 200 − 130 = 70 > 60, so horizontalFling(false) is called for a leftward
		// swipe.
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			gestureRecognizing = false;
			break;
		case MotionEvent.ACTION_DOWN:
			pressDownPosX = x;
			gestureRecognizing = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (((pressDownPosX - event.getX()) > 60) && gestureRecognizing) { // 向左滑动
				gestureRecognizing = false;
				horizontalFling(false);
			} else if (((pressDownPosX - event.getX()) < -60)
					&& gestureRecognizing) { // 向右滑动
				gestureRecognizing = false;
				horizontalFling(true);
			}
			break;
		}
		// Every event is also passed to the detector, whose onFling uses a 120 px threshold, so a
		// long swipe can reach horizontalFling through both paths.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling counts only if vertical drift stays under 120 px and horizontal travel exceeds
		// 120 px. For example, e1 at (300,100) and e2 at (150,140) gives dy 40 and dx 150, so
		// horizontalFling(false) is called. Any other case returns false, including null events.
		boolean result = true;

		if ((e1 != null) && (e2 != null)) {
			if (Math.abs(e1.getY() - e2.getY()) < 120) {
				if ((e1.getX() - e2.getX()) > 120) // 向左滑动
				{
					horizontalFling(false);
				} else if (e1.getX() - e2.getX() < -120) // 向右滑动
				{
					horizontalFling(true);
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		} else {
			result = false;
		}

		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/*
	 * 左右滑动事件处理。
	 */
	public void horizontalFling(boolean scrollLeft) {

	}

	/*
	 * 上下滑动事件处理
	 */
	public void verticalFling(boolean scrollUp) {

	}

	/*
	 * 设置导航控制器。
	 */
	public void setNavigationController(
			WeakReference<BaseNavigationController> navigationController) {
		// The reference is stored as given; passing null detaches the controller, and every
		// navigation call then does nothing.
		this.navigationController = navigationController;
	}

	/*
	 * 返回键事件处理，子类可重载。
	 */
	public boolean backKeyDownEvent() {
		// The default returns false; subclasses return true when they have handled the back key
		// themselves.
		boolean result = false;

		return result;
	}

	/*
	 * 拦截系统返回键事件。
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by pop() when backButtonEnable is true; otherwise backKeyDownEvent
		// decides the result. All other keys go to the platform's handler.
		boolean result = false;

		switch (keyCode) {
		case 4 /* KeyEvent.KEYCODE_BACK */: {
			Log.d(TAG, "BaseActivity拦截系统返回键");
			if (this.backButtonEnable) {
				this.pop();
				result = true;
			} else {
				// 处理返回键事件
				result = this.backKeyDownEvent();
			}
			break;
		}
		default: {
			result = super.onKeyDown(keyCode, event);
			break;
		}
		}

		return result;
	}

	/*
	 * 启动化完成确定显示信息如界面，导航栏等信息。
	 */
	public void activityLanuchFinished() {

	}

	/**
	 * The getters below hand the nav-bar and animation fields to the navigation interfaces this
	 * class implements.
	 */
	public int getNavBarVisibility() {
		return navBarVisibility;
	}

	public View getLeftbutton() {
		return leftButton;
	}

	public boolean hiddenLeftButton() {
		return this.hiddentLeftButton;
	}

	public View getExpandedButton() {
		return middleButton;
	}

	public View getQuickLaunchButton() {
		return quickLaunchButton;
	}

	public View getRightButton() {
		return rightButton;
	}

	public int getPushInAnimation() {
		return pushInAnimationId;
	}

	public int getPushOutAnimation() {
		return pushOutAnimationId;
	}

	public int getPopInAnimation() {
		return popInAnimationId;
	}

	public int getPopOutAnimation() {
		return popOutAnimationId;
	}

	public boolean closeAnimation() {
		return noAnimation;
	}

	public void comeToForeground(boolean animating) {

	}

	public void comeToBackground() {

	}

	public void dialogResult(int dialogResult) {

	}

	public void menuItemSelect(int menuItemID) {

	}

	public void setParentContainer(View parentContainer) {
		// Only a weak reference is kept, so the caller must hold the container elsewhere for
		// showNavBarMessage and showCustomNavBarMessage to still find it.
		this.parentContainer = new WeakReference<View>(parentContainer);
	}


	/*
	 * 数据请求错误
	 * (non-Javadoc)
	 * @see framework.networkBase.networkRequestInterface.InetworkResponse#dataRequestError(android.os.Bundle, framework.networkBase.networkRequestInterface.dataRequestPackage)
	 */
	public void dataRequestError(Bundle dataResult, dataRequestPackage clientRequestPackage) {
		// Both the error and response callbacks clear requestMd5, which stops onDestroy from
		// cancelling a request that has already finished. Overrides should call super or clear it
		// themselves.
		this.requestMd5 = null;
	}

	/*
	 * 数据请求接收应答
	 * (non-Javadoc)
	 * @see framework.networkBase.networkRequestInterface.InetworkResponse#receivedResponse(android.os.Bundle, framework.networkBase.networkRequestInterface.dataRequestPackage)
	 */
	public Boolean receivedResponse(Bundle dataResult, dataRequestPackage clientRequestPackage) {
		this.requestMd5 = null;
		return true;
	}


	/*
	 * 下载文件时通知更新UI
	 * (non-Javadoc)
	 * @see framework.networkBase.networkRequestInterface.InetworkResponse#downloadingFile(android.os.Bundle, boolean, framework.networkBase.networkRequestInterface.dataRequestPackage)
	 */
	public void downloadingFile(Bundle dataProgressResult, boolean outOfUnKnown, dataRequestPackage clientRequestPackage) {
		
	}

	/*
	 * 上传文件时通知更新UI
	 * (non-Javadoc)
	 * @see framework.networkBase.networkRequestInterface.InetworkResponse#uploadFile(android.os.Bundle, boolean, framework.networkBase.networkRequestInterface.dataRequestPackage)
	 */
	public void uploadFile(Bundle dataProgressResult, boolean outOfUnKnown, dataRequestPackage clientRequestPackage) {
		
	}

	/**
	 * 是否在底部显示navigationbar.
	 * 
	 * @return
	 */
	public boolean isNavBarShowAtButtom() {
		return this.showNavBarToButtom;
	}

	public void setLeftbutton(View leftBtn) {
		this.leftButton = leftBtn;
	}

	public boolean backButtonEnable() {
		return backButtonEnable;
	}

	/**
	 * 选择结果返回
	 */
	public void dialogResult(int dialogResult, int tag) {
		
	}

	/**
	 * 选择警告框返回结果
	 * 
	 * @param dialogResult
	 *            对话框结果
	 * @param tag
	 *            标记（如果一个对话框存在多种操作，然后标记进行区分）
	 * @param jsonStirngStr
	 *            附加的Json字串
	 */
	public void dialogResult(int dialogResult, int tag,
			String jsonStirngStr) {
		
	}

	/**
	 * 设置活动id
	 * 
	 * @param activityId
	 */
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	/**
	 * 使用默认配置，使界面不受系统字体大小等设置影响
	 */
	@Override
	public Resources getResources() {
		// Each call applies a default Configuration to the Resources, resetting font scale and
		// similar user settings so text keeps its default size. This runs on every getResources
		// call, including those from createTitle and showNavBarMessage.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	public String activityId = null; // 活动ID

	// 网络请求对象
	protected String requestMd5 = null;

	/**
	 * 点击按钮时候监听
	 */
	public View.OnClickListener onClickListener = new View.OnClickListener() {

		// Any view given this listener routes its clicks to onClickEvent, so a subclass overrides
		// one method instead of setting a listener on each view.
		public void onClick(View v) {
			onClickEvent(v);
		}

	};
	
	/**
	 * 编辑框时候屏蔽系统上下文菜单
	 */
	public ActionMode.Callback editTextCallback = new ActionMode.Callback() { 
		 
	    // Returning false here stops the action mode from starting, so an EditText using this
	    // callback shows no copy or paste menu.
	    public boolean onCreateActionMode(ActionMode mode, Menu menu) { 
	        return false; 
	    } 
	 
	    public boolean onPrepareActionMode(ActionMode mode, Menu menu) { 
	        return false; 
	    } 
	 
	    public boolean onActionItemClicked(ActionMode mode, MenuItem item) { 
	        return false; 
	    } 
	 
	    public void onDestroyActionMode(ActionMode mode){ 
	    } 
	};
}
