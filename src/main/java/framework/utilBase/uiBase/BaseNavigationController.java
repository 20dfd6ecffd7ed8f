/*
 * Hosts child activities inside one ActivityGroup window through the local activity manager,
 * keeping a stack of maps (class, activity id, shown view) and displaying only the top entry's
 * view in a full-screen RelativeLayout. onCreate builds that container, starts a root activity
 * (named by intent extras or by manifest metadata), optionally pushes a first view, and registers
 * the three message names that UIMessageHandler turns into push, replaceTop, pop or exit. Push and
 * replaceTop wrap a child's decor view in an inflated frame carrying a navigation bar whose
 * buttons come from the child activity. The pop family destroys removed activities, animates the
 * new top back in and calls comeToForeground(false). The back key, the default left button and
 * horizontal drags are all routed to the top activity found by peekActivity.
 */
package framework.utilBase.uiBase;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alleria.R;

import framework.uiComponent.SimpleModalessDialog;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.SimpleVibratorHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Stack;
import java.util.UUID;

/**
 * 
 * 提供基础的导航框架类
 * 
 * 维护一个Activity的导航堆栈，管理这些Activity的基本状态，
 * 生命周期以及Activity全局通信的消息机制
 * 业务Activity和横向的Activity之间的通信通过该消息机制完成
 */
public final class BaseNavigationController extends BaseActivityGroup {

	/**
	 * Names registered in onCreate and matched with equals in UIMessageHandler; a sender's bundle
	 * "name" must match one of them exactly.
	 */
	public static final String MESSAGE_NAVIGATION_CONTROLLER_LAUNCH_ACTIVITY = "messageNavigationControllerLaunchActivity";//启动Activity
	public static final String MESSAGE_NAVIGATION_CONTROLLER_POP = "messageNavigationControllerPop";//返回当前Activity
	public static final String MESSAGE_NAVIGATION_CONTROLLER_EXIT_SYSTEM = "messageNavigationControllerExitSystem";//退出系统
	public int navigationButtonBackgrounDrawableId;

	/**
	 * Each navigation step vibrates for 50 ms; the exit prompt vibrates for three times that, 150
	 * ms.
	 */
	private int vibrateMillSec = 50;	

	/**
	 * Activity堆栈，保存的对象类别如下：
	 *    1.生成该堆栈对象的Class类别
	 *    2.Activity的标识符
	 *    3.堆对象的View对象
	 */
	private Stack<HashMap<String, Object>> navStack = null;

	/**
	 * 子视图容器
	 */
	private RelativeLayout subViewContainer = null;

	/** 
	 * 导航视图的根节点
	 */	
	protected View navRootView = null;
	/**
	 * 要弹出的上一个类别
	 */
	protected Class<?> prevClassType = null;

	/**
	 * Set when the exit prompt is shown from onKeyDown and cleared in dialogResult, so repeated
	 * back presses on the root do not open a second prompt.
	 */
	private Boolean exitConfirmMessageBoxShown = false;

	/**
	 * X position recorded on ACTION_DOWN; each ACTION_MOVE is compared against it with a 60 pixel
	 * threshold.
	 */
	private int pressDownPosX = 0;
	/**
	 * True from a press until one fling fires or the finger lifts, so one drag produces at most
	 * one horizontalFling call.
	 */
	private boolean gestureRecognizing = false;


	/**
	 * Chooses the pad frame layout and the pad navigation bar height in push and replaceTop; read
	 * from the intent extra or the manifest metadata in onCreate.
	 */
	private boolean isPad = false;
	
	/**
	 *===================================================================
	 * 私有静态变量
     *===================================================================
	 * 
	 */
	private static final int VIEW_ID_DEFAULT_LEFT_HANDLE_AREA = Integer.MIN_VALUE;


	/**
	 *===================================================================
	 * 成员
     *===================================================================
	 */
	private int navigationBarBackgroundColorId = R.color.app_background_color;

	/**
	 * 默认返回按钮的点击事件响应
	 */
	private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {

        // Only the default left button carries the id Integer.MIN_VALUE, given in
        // createDefaultLeftButton; any other view falls to the default branch and does nothing.
        @Override
        public void onClick(View v) {
            switch(v.getId()){
            case VIEW_ID_DEFAULT_LEFT_HANDLE_AREA:{
                IBaseActivity activity = peekActivity();
                // Mirrors the back key: if the top activity allows navigation back, the stack is
                // popped, otherwise the press is handed to the activity's own backKeyDownEvent.
                if(activity.backButtonEnable()){
                    pop();
                }else{
                    activity.backKeyDownEvent();
                }                
                
                break;
            }
            default:    
                break;
            }
        }
        
    };

	/**
	 *===================================================================
	 * 公共方法
     *===================================================================
	 */

	public BaseNavigationController(){

		// The stack is created here so it already exists when onCreate's setRootView pushes the
		// root entry.
		navStack = new Stack<HashMap<String, Object>>();

	}

	/**
	 * 对Activity进行初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {        
		// The container must exist before setRootView runs, because setRootView adds the root
		// activity's decor view straight into it.
		super.onCreate(savedInstanceState);
		subViewContainer = new RelativeLayout(this);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		setContentView(subViewContainer, lp);  

		// Two startup routes: with a "rootViewClass" extra the root is started and
		// "firstViewClass" is pushed on top; without it the root class name comes from the
		// "ActivityClass" manifest metadata and no first view is pushed.
		Class<?> classType = (Class<?>) getIntent().getSerializableExtra("rootViewClass");
		if(classType != null){		
			//获取NavigationController视图的根节点			
			navRootView = setRootView(classType);
			// Falls back to the dark_gray drawable id when the launching intent carries no
			// "navBarBackground" extra.
			int navBarbg = getIntent().getIntExtra("navBarBackground", R.drawable.dark_gray);
			navigationBarBackgroundColorId = navBarbg;			
			isPad = getIntent().getBooleanExtra("isPad", false);

			//显式进入第一个View
			Class<?> classTypeFirstView = (Class<?>) getIntent().getSerializableExtra("firstViewClass");			
			// Pushing the first view leaves two entries, so a back press from it returns to the
			// root instead of prompting to exit; the null bundle means no "parameterBundle" extra
			// is attached.
			push(classTypeFirstView, null);
		}else{

			try {
				// GET_META_DATA is required for info.metaData to be filled from the manifest entry
				// of this activity.
				ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
				String classTypeString = info.metaData.getString("ActivityClass");				
				int navBarColorId = info.metaData.getInt("navBarColorId", R.drawable.dark_gray);
				navigationBarBackgroundColorId = navBarColorId;
				isPad = info.metaData.getBoolean("isPad");
				if(classTypeString != null){
					try {
						// If the class cannot be loaded, the exception is only printed: the stack
						// stays empty and navRootView stays null.
						classType = Class.forName(classTypeString);
						navRootView = setRootView(classType);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}			
		}	

		// Registered after the root is set up; these are the three names UIMessageHandler below
		// reacts to.
		addMessage(MESSAGE_NAVIGATION_CONTROLLER_LAUNCH_ACTIVITY);
		addMessage(MESSAGE_NAVIGATION_CONTROLLER_POP);
		addMessage(MESSAGE_NAVIGATION_CONTROLLER_EXIT_SYSTEM);
	} 

	/**
	 * 获取消息并解析
	 */
	@Override
	public void UIMessageHandler(Message message){

		// The base class handles the message first; this override then dispatches on the bundle's
		// "name" string.
		super.UIMessageHandler(message);
		Bundle bundle = message.getData();
		String messageName = (String) bundle.getString("name");
		Log.d(TAG, "导航框架接收到消息:" + messageName);
		if(messageName.equals(MESSAGE_NAVIGATION_CONTROLLER_LAUNCH_ACTIVITY)){
			Class<?> classType = (Class<?>) bundle.getSerializable("classType");
			if(classType != null){
				// The sender must use exactly the key "relplaceTop"; when it is absent getBoolean
				// yields false, so the class is pushed.
				boolean replaceTop = bundle.getBoolean("relplaceTop");
				if(replaceTop){
					replaceTop(classType, bundle);
				}else{
					push(classType, bundle);
				}
			}
		}else if(messageName.equals(MESSAGE_NAVIGATION_CONTROLLER_POP)){
			pop();
		}else if(messageName.equals(MESSAGE_NAVIGATION_CONTROLLER_EXIT_SYSTEM)){
			// Destroys every child activity held by the local activity manager before finishing
			// the group itself.
			getLocalActivityManager().removeAllActivities();	
			finish();
		}
	}

	/**
	 * 启动Activity
	 * 该Activity不加入导航堆栈，返回其标识符和视图
	 */
	public Pair<String, View> launcheActivityWithoutNavigation(Class<?> classType){
		// Starts the activity under a fresh random id without adding it to the stack or the
		// container; the caller receives the id and decor view and must place the view itself. A
		// null class returns null.
		Pair<String, View> result = null;
		if(classType != null){
			Intent intent = new Intent(this, classType);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			String activityId = UUID.randomUUID().toString();
			Window window = getLocalActivityManager().startActivity(activityId, intent);
			BaseActivity activity = (BaseActivity) getLocalActivityManager().getActivity(activityId);
			activity.setNavigationController(new WeakReference<BaseNavigationController>(this));
			activity.activityLanuchFinished();

			View v = window.getDecorView();
			result = new Pair<String, View>(activityId, v);
		}
		return result;
	}

	/**
	 * 在导航堆栈层显示root view
	 * @param classType
	 */
	private View setRootView(Class<?> classType) {

		// The root differs from pushed entries: it is started with SINGLE_TOP instead of
		// NO_HISTORY, gets no navigation bar frame and is added directly to the container. Its
		// decor view is returned and kept as navRootView, which pop and onKeyDown compare against
		// to detect the root.
		View rootView = null;
		if(classType != null) {

			Intent intent = new Intent(this, classType);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			String activityId = UUID.randomUUID().toString();
			Window window = getLocalActivityManager().startActivity(activityId, intent);
			// The started class must implement IBaseActivity or this cast throws.
			IBaseActivity activity = (IBaseActivity) getLocalActivityManager().getActivity(activityId);
			activity.setNavigationController(new WeakReference<BaseNavigationController>(this));
			activity.activityLanuchFinished();

			rootView = window.getDecorView();
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			subViewContainer.addView(rootView, lp);

			//设置Activity的标识符
			activity.setActivityId(activityId);

			//显式调用该Activity的回调界面可见
			activity.comeToForeground(true);

			// Every stack entry uses these three keys; pop, popToIndex, popToActivity, popToRoot
			// and peekActivity read them back by the same names.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("classType", classType);
			map.put("activityId", activityId);
			map.put("activityView", rootView);
			this.navStack.push(map);

		}

		return rootView;
	}

	/*
	 * 启动一个后台的Activity，该Activity不会成为显示在前台的Activity
	 * 
	 * @param classType
	 * @param parameterBundle
	 */
	public BaseActivity launchBackground(Class<?> classType, Bundle parameterBundle){

		// The activity is registered with the local activity manager under a random id and wired
		// to this controller, but it is neither pushed nor shown; parameters travel in the
		// "parameterBundle" extra as in push.
		BaseActivity ba = null;
		if(classType != null){
			Intent intent = new Intent(this, classType);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			if(parameterBundle != null){
				intent.putExtra("parameterBundle", parameterBundle);
			}
			String activityId = UUID.randomUUID().toString();
			getLocalActivityManager().startActivity(activityId, intent);
			IBaseActivity activity = (IBaseActivity) getLocalActivityManager().getActivity(activityId);
			activity.setNavigationController(new WeakReference<BaseNavigationController>(this));
			activity.activityLanuchFinished();

			//设置Activity的标识符
			activity.setActivityId(activityId);

			ba = (BaseActivity) activity;			
		}
		return ba;
	}

	/**
	 * 用欲替换的Activity替换Activity堆栈的顶层Activity
	 */
	public void replaceTop(Class<?> classType, Bundle parameterBundle){

		// The top entry is removed only when more than one entry exists, so the root is never
		// replaced; with only the root present the new activity simply lands above it.
		if(!navStack.isEmpty() && navStack.size() > 1){
			HashMap<String, Object> map = navStack.pop();
			if(map != null){
				String activityId = (String) map.get("activityId");
				// Records the class of the entry being replaced, as every pop variant does for
				// each removed entry.
				prevClassType = (Class<?>) map.get("classType");
				if(activityId != null){
					getLocalActivityManager().destroyActivity(activityId, true);
				}
			}
		}

		if(classType != null) {

			Intent intent = new Intent(this, classType);
			//不保留Activity的历史记录
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);			
			if(parameterBundle != null){
				intent.putExtra("parameterBundle", parameterBundle);
			}

			String activityId = UUID.randomUUID().toString();
			Window window = getLocalActivityManager().startActivity(activityId, intent);
			IBaseActivity activity = (IBaseActivity) getLocalActivityManager().getActivity(activityId);
			activity.setNavigationController(new WeakReference<BaseNavigationController>(this));
			activity.activityLanuchFinished();
			//设置Activity的标识符
			activity.setActivityId(activityId);			

			View activityView = null;

			// Unlike push, the child view is added to the frame without a computed height, and the
			// swap below uses a fixed zoom-in animation instead of the activity's own push
			// animations.
			if(activity.getNavBarVisibility() == View.VISIBLE){

				//导航控制View
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout containerFram;
				if(isPad){
					containerFram = (LinearLayout) inflater.inflate(R.layout.base_navigation_controller_fram_pad, null);
				}else{
					containerFram = (LinearLayout) inflater.inflate(R.layout.base_navigation_controller_fram, null);
				}
				RelativeLayout navBarLayout = (RelativeLayout) containerFram.findViewById(R.id.rl_base_navigation_controller_fram_nav_bar);
				navBarLayout.setVisibility(activity.getNavBarVisibility());

				if(activity.getNavBarVisibility() == View.VISIBLE){
					setNavigationButton(activity, navBarLayout);
				}

				//Activity的View
				View childView = window.getDecorView();
				containerFram.addView(childView);
				activityView = (View) containerFram;
			}else{
				activityView = (View) window.getDecorView();
			}

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("classType", classType);
			map.put("activityId", activityId);
			map.put("activityView", activityView);
			this.navStack.push(map);

			if(subViewContainer != null){

				//震动效果
				SimpleVibratorHandler.Vibrate(BaseNavigationController.this.getApplicationContext(), vibrateMillSec);
				// The container is emptied before adding the new view, so it always holds exactly
				// one child; the old view is detached with no out animation.
				subViewContainer.removeAllViews();
				
				Animation mAnimation_in = AnimationUtils.loadAnimation(BaseNavigationController.this, R.anim.anim_zoom_in);
				activityView.startAnimation(mAnimation_in);
				
				subViewContainer.addView(activityView); 

				// New activities are told true here and in push; the pop variants pass false when
				// an existing activity returns to the front.
				activity.comeToForeground(true);				

			}
		}

	}

	/**
	 * 推栈
	 * 将Activity根据视图创建并以FLAG_ACTIVITY_NO_HISTORY的方式启动该Activity，并最终添加到Activity栈中
	 */
	public boolean push(Class<?> classType, Bundle parameterBundle){
		boolean rc = false;
		if(classType != null) {

			Intent intent = new Intent(this, classType);
			//不保留Activity的历史记录
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);			
			if(parameterBundle != null){
				intent.putExtra("parameterBundle", parameterBundle);
			}

			if(intent != null){

				// A random UUID per launch makes each entry unique, so pushing the same class
				// twice yields two independent activities and stack entries.
				String activityId = UUID.randomUUID().toString();
				Window window = getLocalActivityManager().startActivity(activityId, intent);
				IBaseActivity activity = (IBaseActivity) getLocalActivityManager().getActivity(activityId);
				activity.setNavigationController(new WeakReference<BaseNavigationController>(this));
				activity.activityLanuchFinished();

				View activityView = null;

				//Navigation Bar Needed
				if(activity.getNavBarVisibility() == View.VISIBLE){

					//导航控制View
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					LinearLayout containerFram;
					if(isPad){
						containerFram = (LinearLayout) inflater.inflate(R.layout.base_navigation_controller_fram_pad, null);
					}else{
						containerFram = (LinearLayout) inflater.inflate(R.layout.base_navigation_controller_fram, null);
					}
					RelativeLayout navBarLayout = (RelativeLayout) containerFram.findViewById(R.id.rl_base_navigation_controller_fram_nav_bar);
					navBarLayout.setVisibility(activity.getNavBarVisibility());

					//Activity的View
					View childView = window.getDecorView();
					if(activity.getNavBarVisibility() == View.VISIBLE){
						setNavigationButton(activity, navBarLayout);						
						float navBarHeight = 0.0f;
						if(isPad){
							navBarHeight = this.getResources().getDimension(R.dimen.app_nav_bar_height_pad);
						}else{						
							navBarHeight = this.getResources().getDimension(R.dimen.app_nav_bar_height); 					
						}						
						Log.d(TAG, "select:" + isPad + "navBarHeight:" + navBarHeight);						

						if(activity.isNavBarShowAtButtom()){
							Rect frame = new Rect();
							childView.getWindowVisibleDisplayFrame(frame);
							// Child height is the visible frame height minus the bar height,
							// truncated to int; for a 1184 px frame and a 96.0 px bar the child
							// gets 1088 px. Index 0 places the child before the bar in the frame's
							// child order.
							childView.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)(frame.height() - navBarHeight)));
							containerFram.addView(childView, 0);
						}else{
							Rect frame = new Rect();
							childView.getWindowVisibleDisplayFrame(frame);
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)(frame.height() - navBarHeight));
							// Without bottom placement the child is appended after the bar, using
							// the same reduced height.
							containerFram.addView(childView, lp);
						}
					}else{
						Rect frame = new Rect();
						childView.getWindowVisibleDisplayFrame(frame);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)(frame.height()));
						containerFram.addView(childView, lp);
					}


					activityView = (View) containerFram;
				}else{
					activityView = (View) window.getDecorView();
				}

				//设置Activity的标识符
				activity.setActivityId(activityId);

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("classType", classType);
				map.put("activityId", activityId);
				map.put("activityView", activityView);
				this.navStack.push(map);

				if(subViewContainer != null){

					//震动效果
					SimpleVibratorHandler.Vibrate(BaseNavigationController.this.getApplicationContext(), vibrateMillSec);
					// setViewAnimation only swaps views when both the push-in and push-out
					// animation ids are positive; with a zero id the container keeps showing the
					// previous view.
					setViewAnimation(activityView, activity.closeAnimation(), activity.getPushInAnimation(), activity.getPushOutAnimation());				

					activity.comeToForeground(true);				

				}

			}
		}

		return rc;
	}

	/**
	 * Each of the four bar areas is emptied before it is filled, so buttons never pile up. A
	 * missing left button is replaced by the default back button unless hiddenLeftButton is true,
	 * and that button is stored back on the activity through setLeftbutton.
	 */
	private void setNavigationButton(IBaseActivity activity, RelativeLayout navBarLayout) {
		if(activity != null) {
			
			{
				//设置导航栏背景
				navBarLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_app_navbar));
			}

			if(activity.getLeftbutton() != null){

				RelativeLayout leftHandleArea = (RelativeLayout) navBarLayout.findViewById(R.id.rl_base_navigation_controller_fram_nav_bar_leftbutton_area);
				leftHandleArea.removeAllViews();
				setButton(leftHandleArea, activity.getLeftbutton());

			}else{
				RelativeLayout leftHandleArea = (RelativeLayout) navBarLayout.findViewById(R.id.rl_base_navigation_controller_fram_nav_bar_leftbutton_area);				
				leftHandleArea.removeAllViews();
				if(!activity.hiddenLeftButton()){
					//创建默认返回按钮
					View button = createDefaultLeftButton(leftHandleArea);
					activity.setLeftbutton(button);
				}
			}

			if(activity.getExpandedButton() != null){

				RelativeLayout expandedHandleArea = (RelativeLayout) navBarLayout.findViewById(R.id.rl_base_navigation_controller_fram_nav_bar_expanded_area);
				expandedHandleArea.removeAllViews();
				setButton(expandedHandleArea, activity.getExpandedButton());

			}else{
				RelativeLayout expandedHandleArea = (RelativeLayout) navBarLayout.findViewById(R.id.rl_base_navigation_controller_fram_nav_bar_expanded_area);				
				expandedHandleArea.removeAllViews();
			}

			if(activity.getRightButton() != null){

				RelativeLayout rightHandleArea = (RelativeLayout) navBarLayout.findViewById(R.id.rl_base_navigation_controller_fram_nav_bar_rightbutton_area);
				rightHandleArea.removeAllViews();
				setButton(rightHandleArea, activity.getRightButton());
			}else{
				RelativeLayout rightHandleArea = (RelativeLayout) navBarLayout.findViewById(R.id.rl_base_navigation_controller_fram_nav_bar_rightbutton_area);				
				rightHandleArea.removeAllViews();

				// With no right button, the two separators next to the right area are hidden
				// rather than removed.
				View leftNavButtonSep1 = navBarLayout.findViewById(R.id.vw_base_navigation_controller_fram_bar_right_sep1);
				View leftNavButtonSep2 = navBarLayout.findViewById(R.id.vw_base_navigation_controller_fram_bar_right_sep2);
				leftNavButtonSep1.setVisibility(View.INVISIBLE);
				leftNavButtonSep2.setVisibility(View.INVISIBLE);
			}

			if(activity.getQuickLaunchButton() != null){
				LinearLayout quickLaunchButtonArea = (LinearLayout) navBarLayout.findViewById(R.id.rl_base_navigation_controller_fram_nav_bar_quick_launch_button_area);
				quickLaunchButtonArea.removeAllViews();
				setButton(quickLaunchButtonArea, activity.getQuickLaunchButton());
			}else{
				LinearLayout quickLaunchButtonArea = (LinearLayout) navBarLayout.findViewById(R.id.rl_base_navigation_controller_fram_nav_bar_quick_launch_button_area);
				quickLaunchButtonArea.removeAllViews();
			}
		}
	}

	/**
	 * Relies on the container holding a single view at index 0, the current top. With
	 * closeAnimation true the views are swapped without any animation; with either id not positive
	 * nothing changes at all.
	 */
	private void setViewAnimation(View newView, boolean closeAnimation, int inAnimationId, int outAnimationId) {
		if(inAnimationId > 0 && outAnimationId > 0){
			//动画选择:如果Activity预设了关闭动画则不加载动画了
			if(!closeAnimation){

				//移除前景Activity并设置动画
				View curView = (View) subViewContainer.getChildAt(0);
				Animation mAnimation_out = AnimationUtils.loadAnimation(this, outAnimationId);
				curView.startAnimation(mAnimation_out);

			}

			// The out animation is started on the old view just before it is removed from the
			// container.
			subViewContainer.removeAllViews();

			//添加新的Activity显示到前景中并设置动画
			if(!closeAnimation){
				Animation mAnimation_in = AnimationUtils.loadAnimation(this, inAnimationId);
				newView.startAnimation(mAnimation_in);
			}
			subViewContainer.addView(newView); 
		}
	}


	/**
	 * 堆栈弹出
	 */
	public View pop(){

		// The root is never popped: with one entry the stack is left unchanged and navRootView is
		// returned, which onKeyDown uses as the signal to offer exit. An empty stack returns null.
		View view = null;
		if(!navStack.isEmpty() && navStack.size() > 1) {

			//当前页面Activity堆栈中移除
			HashMap<String, Object> map = navStack.pop();

			//禁用前景Activity
			String activityId = (String) map.get("activityId");

			// The returned view is the one just removed, not the view that becomes visible.
			view = (View) map.get("activityView");
			prevClassType = (Class<?>) map.get("classType");

			//销毁Activity释放相关变量
			getLocalActivityManager().destroyActivity(activityId, true);

			if(!navStack.isEmpty()){

				//显式调用堆栈中的前景Activity并置为可见
				HashMap<String, Object> nextMap = navStack.peek();
				String nextActivityId = (String) nextMap.get("activityId");
				View nextView = (View) nextMap.get("activityView");
				IBaseActivity activity  = (IBaseActivity) getLocalActivityManager().getActivity(nextActivityId);//Activity栈顶的Activity
				if(nextView != null && activity != null){

					//震动效果
					SimpleVibratorHandler.Vibrate(BaseNavigationController.this.getApplicationContext(), vibrateMillSec);
					// The animations come from the activity being revealed, using its pop-in and
					// pop-out ids.
					setViewAnimation(nextView, activity.closeAnimation(), activity.getPopInAnimation(), activity.getPopOutAnimation());
					
					activity.comeToForeground(false);			
				}
			}
		}else if(!navStack.isEmpty() && navStack.size() == 1){
			view = navRootView;//仅仅一个根节点的View同时为导航视图的根VIEW
		}
		return view;		
	}

	/**
	 * 返回到INDEX 位置的Activity
	 */
	public void popToIndex(int index){

		// index is the number of entries to remove, not a position from the bottom; it must be
		// below the stack size, so at least one entry remains. With four entries and index 2, two
		// are destroyed and the second entry from the bottom becomes the top.
		if(!navStack.isEmpty() && index < navStack.size()) {

			for(int i=0; i<index; i++){
				//当前页面Activity堆栈中移除
				HashMap<String, Object> map = navStack.pop();

				//禁用前景Activity
				String activityId = (String) map.get("activityId");		

				prevClassType = (Class<?>) map.get("classType");

				//销毁Activity释放相关变量
				getLocalActivityManager().destroyActivity(activityId, true);
			}

			if(!navStack.isEmpty()){

				//显式调用堆栈中的前景Activity并置为可见
				HashMap<String, Object> map = navStack.peek();
				String activityId = (String) map.get("activityId");			
				View view = (View) map.get("activityView");
				IBaseActivity activity = (IBaseActivity) getLocalActivityManager().getActivity(activityId);//Activity栈顶的Activity
				if(view != null && activity != null){

					//震动效果
					SimpleVibratorHandler.Vibrate(BaseNavigationController.this.getApplicationContext(), vibrateMillSec);
					setViewAnimation(view, activity.closeAnimation(), activity.getPopInAnimation(), activity.getPopOutAnimation());
					
					activity.comeToForeground(false);
				}
			}

		}else{
			Log.d(TAG, "从acitivity返回失败");
		}
	}

	/**
	 * Pops until the entry with the given id is on top; that entry is kept and re-shown. If the id
	 * is not in the stack every entry, root included, is destroyed and nothing is re-shown.
	 */
	@Override
	public void popToActivity(String activity_Id){

		if(!navStack.isEmpty()){
			String activityId = "";

			// Ids are compared with equals against the stored "activityId" strings produced from
			// random UUIDs.
			while(!navStack.isEmpty() && !activity_Id.equals(navStack.peek().get("activityId"))){


				//当前页面Activity堆栈中移除
				HashMap<String, Object> map = navStack.pop();

				//销毁Activity释放相关变量
				activityId = (String) map.get("activityId");

				prevClassType = (Class<?>) map.get("classType");

				//该Activity的ID为传入的Activity的ID时不再销毁，该ACTIVITY为返回的目标acitivity为不销毁的对象
				if(!activity_Id.equals(activityId)){
					getLocalActivityManager().destroyActivity(activityId, true);
				}
			}

			if(!navStack.isEmpty()){

				//显式调用堆栈中的前景Activity并置为可见
				HashMap<String, Object> map = navStack.peek();
				activityId = (String) map.get("activityId");			
				View view = (View) map.get("activityView");
				IBaseActivity activity = (IBaseActivity) getLocalActivityManager().getActivity(activityId);//Activity栈顶的Activity
				if(view != null && activity != null){

					//震动效果
					SimpleVibratorHandler.Vibrate(BaseNavigationController.this.getApplicationContext(), vibrateMillSec);
					setViewAnimation(view, activity.closeAnimation(), activity.getPopInAnimation(), activity.getPopOutAnimation());
					
					activity.comeToForeground(false);
				}
			}

		}else{
			Log.d(TAG, "从acitivity返回失败");
		}

	}

	/**
	 * 返回到FirstActivity位置
	 */
	public void popToRoot(){

		// Removes size minus one entries so only the root remains; with three entries two are
		// destroyed. The root view is then re-shown with the root activity's pop animations.
		if(!navStack.isEmpty()) {

			int removeCount = navStack.size() - 1;
			for(int i=0; i<removeCount; i++){
				//当前页面Activity堆栈中移除
				HashMap<String, Object> map = navStack.pop();

				//禁用前景Activity
				String activityId = (String) map.get("activityId");		

				prevClassType = (Class<?>) map.get("classType");

				//销毁Activity释放相关变量
				getLocalActivityManager().destroyActivity(activityId, true);
			}

			if(!navStack.isEmpty()){

				//显式调用堆栈中的前景Activity并置为可见
				HashMap<String, Object> map = navStack.peek();
				String activityId = (String) map.get("activityId");			
				View view = (View) map.get("activityView");
				IBaseActivity activity = (IBaseActivity) getLocalActivityManager().getActivity(activityId);//Activity栈顶的Activity
				if(view != null && activity != null){

					//震动效果
					SimpleVibratorHandler.Vibrate(BaseNavigationController.this.getApplicationContext(), vibrateMillSec);
					setViewAnimation(view, activity.closeAnimation(), activity.getPopInAnimation(), activity.getPopOutAnimation());
					
					activity.comeToForeground(false);
				}
			}

		}
	}

	/**
	 * 返回堆栈顶层Activity视图
	 * @return
	 */
	public View peekView(){

		// Returns null when only the root is present, unlike peekActivity, which returns the root
		// activity in that case.
		View v = null;
		if(!navStack.isEmpty() && navStack.size() > 1) {

			HashMap<String, Object> map = navStack.peek();
			v = (View) map.get("activityView");
		}
		return v;
	}

	/**
	 * 返回堆栈顶层Activity对象
	 * @return
	 */
	public IBaseActivity peekActivity(){

		// The activity is looked up through the local activity manager by the stored id each time
		// rather than being cached in the entry.
		IBaseActivity activity = null;		
		if(!navStack.isEmpty() && navStack.size() >= 1) {

			HashMap<String, Object> map = navStack.peek();
			String activityId = (String) map.get("activityId");	
			activity  = (IBaseActivity) getLocalActivityManager().getActivity(activityId);
		}

		return activity;
	}

	/**
	 * 清理堆栈
	 */
	private void clear(){

		// Empties the stack and removes every child activity; nothing happens when the stack is
		// already empty.
		if(!navStack.isEmpty()) {
			navStack.clear();
			getLocalActivityManager().removeAllActivities();
		}
	}

	/**
	 * 将按钮添加到导航栏区域中
	 */
	private void setButton(ViewGroup parentLayout, View subLayout){

		// Buttons fill their area and are pinned to the top; -1 is the value of
		// RelativeLayout.TRUE, so the second rule also centers them horizontally.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

		parentLayout.addView(subLayout, lp);
	}
	
	public void setNavigationBarBackground(){
	}

	/**
	 * 创建默认返回按钮
	 * @param parentLayout
	 * @return
	 */
	private View createDefaultLeftButton(RelativeLayout parentLayout){

		// The button gets the id Integer.MIN_VALUE so buttonOnClickListener treats its clicks as a
		// back action; it is added to the area here and returned so the caller can store it on the
		// activity.
		ImageButton button = new ImageButton(this);

		Drawable image = null;
		if(navStack.size() >= 2){
			//为默认的返回按钮
			image = getResources().getDrawable(R.drawable.nav_left);
		}else{
			image = getResources().getDrawable(R.drawable.nav_left);
		}		
		button.setImageDrawable(image);
		
		button.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_press_bg));
		button.setId(VIEW_ID_DEFAULT_LEFT_HANDLE_AREA);
		button.setOnClickListener(buttonOnClickListener);

		setButton(parentLayout, button);
		return button;
	}
	
	/**
	 *===================================================================
	 * 回调方法
     *===================================================================
	 */
	
	/**
	 * 按键处理
	 * 对返回按钮做处理，如果View是第一层则显示系统退出Dialog，如果是二级页面则回退
	 * 由于应用使用了Activity Group，所以必须在这里处理返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		// The back key is handled here because child activities run inside this group; every other
		// key goes to the superclass.
		boolean rc = true;

		switch(keyCode){

		case KeyEvent.KEYCODE_BACK:
		{

			//从堆栈中取出当前的布局
			Log.d(TAG, "BaseNavigationController拦截系统返回键");

			//是否允许在NavigationController返回
			IBaseActivity activity = peekActivity();
			// When the top activity allows back navigation the key is consumed and the stack
			// popped; otherwise the result of the activity's backKeyDownEvent becomes the return
			// value.
			boolean isNeedLogicProcess = activity.backButtonEnable();
			if(isNeedLogicProcess){
				//从堆栈中取出当前的布局
				View view = pop();

				//判断如果是第一层显示退出提示框
				if(view != null && navRootView.equals(view) && !exitConfirmMessageBoxShown){

					//震动效果
					SimpleVibratorHandler.Vibrate(BaseNavigationController.this.getApplicationContext(), vibrateMillSec * 3);

					SimpleModalessDialog dialog = new SimpleModalessDialog(BaseNavigationController.this, this);				
					dialog.showDialog(getWindow().getDecorView().getRootView(), "是否确认要退出系统?");				
					exitConfirmMessageBoxShown = true;
				}
				// Called on the activity that was on top before the pop; its return value is
				// ignored in this branch.
				activity.backKeyDownEvent();
				break;
			}
			
			rc = activity.backKeyDownEvent();
			break;
		}
		default:
			rc = super.onKeyDown(keyCode, msg);
			break;
		}
		return rc;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Results from started activities are forwarded to the local manager's current child,
		// which must be a BaseActivity.
		BaseActivity ba = (BaseActivity) getLocalActivityManager().getCurrentActivity();
		ba.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void dialogResult(int result) {
		// Any result clears the flag so the next back press on the root can prompt again; only -1
		// leads to exitSys.
		exitConfirmMessageBoxShown = false;
		if(-1 == result)
			SimpleActivityLaunchManager.getInstance().exitSys();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		// The top activity must implement IbaseGestureHandler for this cast to succeed.
		IbaseGestureHandler iActivity = (IbaseGestureHandler) peekActivity();
		if(iActivity != null){
			int x = (int)event.getX();
			int y = (int)event.getY();
			switch (event.getAction()) {
			//记录手指放到屏幕上面的位置
			case MotionEvent.ACTION_DOWN:
				pressDownPosX = x;
				gestureRecognizing = true;
				break;
				//手指离开屏幕
			case MotionEvent.ACTION_UP:
				gestureRecognizing = false;
				break;

				//手指在屏幕上面滑动的时候在左右方向移动的距离
			case MotionEvent.ACTION_MOVE:

				// A leftward drag past 60 px reports false, a rightward one true; from a press at
				// x=300, moving to x=230 gives 70 > 60 and fires horizontalFling(false).
				if(pressDownPosX - event.getX() > 60 && gestureRecognizing){
					gestureRecognizing = false;
					iActivity.horizontalFling(false);
				}else if(pressDownPosX - event.getX() < -60 && gestureRecognizing){
					gestureRecognizing = false;
					iActivity.horizontalFling(true);
				}
				break;
			}
		}
		// The event is never reported as consumed, whatever gesture was detected.
		return false;
	}
}
