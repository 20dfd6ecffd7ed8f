/*
 * A base ActivityGroup that bundles common screen behaviour for subclasses: navigation bar
 * settings exposed through interface getters, message registration through a transducer keyed by a
 * per-instance response name, a cancellable delayed callback, horizontal fling detection and
 * back-key handling. Subclasses set the public bar fields and animation ids, and override the
 * empty hooks such as onClickEvent, delayRunAction, horizontalFling and backKeyDownEvent. The
 * navigation controller is held only through a weak reference, so every navigation call checks
 * both the reference and its target for null. onDestroy undoes the message registration and
 * cancels any pending delay.
 */
package framework.utilBase.uiBase;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alleria.R;

import framework.messageCenter.ImessageCallback;
import framework.messageCenter.MessageBundle;
import framework.uiComponent.SimpleModalessDialog;
import framework.utilBase.MessageCenterMessageTransducer;
import framework.utilBase.SimpleVibratorHandler;

import java.lang.ref.WeakReference;

/**
 * activity基类
 */
public class BaseActivityGroup extends ActivityGroup implements ImessageCallback, GestureDetector.OnGestureListener, IbaseGestureHandler, IbaseNavigationController, IBaseActivity{
	
	/**
	 * The log tag is built from toString(), and the response message name below appends the same
	 * string.
	 */
	protected String TAG = toString();
	/**
	 * Field initializers run in declaration order, so this name is already set when the transducer
	 * below is built with it.
	 */
	protected String MESSAGE_NETWORK_DATA_REQUEST_RESPONSE = "messageNetworkDataRequestResponse"+toString();
	//接收异步网络请求Response的消息句柄
	private MessageCenterMessageTransducer msgTransducer = new MessageCenterMessageTransducer(this,MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
	//手势识别
	protected GestureDetector detector = null;
	//手指按下时候的初始点
	private int pressDownPosX = 0;
	/**
	 * The referent may be cleared at any time, so callers check both this field and get() for null
	 * before use.
	 */
	public  WeakReference<BaseNavigationController> navigationController = null;
	//控制 title bar显示或者隐藏
	public int navBarVisibility = 0;
	//控制 navigator bar显示在底部还是导航bar的位置
	public boolean showNavBarToButtom = false;
	//控制隐藏左边按钮
	public boolean hiddentLeftButton = false;
	//左边显示的标题
	public View leftButton = null;
	//中间显示的标题
	public View middleButton = null;
	//快速启动按钮
	public View quickLaunchButton = null;
	//右边显示的标题
	public View rightButton = null;
	//后退键的作用 true可用  false 关闭
	public boolean backButtonEnable = true;
	//页面之间转换动画 true 关闭 false 开启
	public boolean noAnimation = false;
	//动画资源id
	public int pushInAnimationId = R.anim.my_slide_in_right;
	public int pushOutAnimationId = R.anim.my_slide_out_left;
	public int popInAnimationId = R.anim.my_slide_in_left;
	public int popOutAnimationId = R.anim.my_slide_out_right;
	//延迟任务
	private DelayLanuchTask delayLanuchTask = null;
	
	/**
	 * Set through setActivityId; popToActivity uses its own argument, not this field.
	 */
	public String activityId = null;
	
	/**
	 * 显示Toast
	 * @param str
	 */
	public void showToast(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.show();
	}	
	
	/**
	 * 创建带颜色的标题
	 * @param title
	 * @return
	 */
	public TextView createTitle( String title){
		// A null title returns null and leaves middleButton unchanged; otherwise an 18sp centred
		// label is built and also stored as middleButton, so getExpandedButton returns it
		// afterwards.
		TextView tv = null;
		if(title != null){
			tv = new TextView(this);
			tv.setTextSize(18);
			tv.setTextColor(getResources().getColor(R.color.app_lable_text_color));
			tv.setGravity(Gravity.CENTER);
			tv.setText(title);
			middleButton = tv;
		}
		
		return tv;
	}
	
	protected void onClickEvent(View v) {
	}
	//点击事件转交给onClickEvent处理
	public View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Every click given to this one listener goes to the overridable onClickEvent hook, so
			// a subclass can attach it to many views and branch on v.
			BaseActivityGroup.this.onClickEvent(v);
		}
	};
	

	/**
	 * Unlike createTitle, this builds a larger 22sp label and does not store it in middleButton; a
	 * null title gives null.
	 */
	protected TextView setTitle(String title)
	{
		TextView titleTextView = null;
		if(title != null){
			titleTextView = new TextView(this);
			titleTextView.setTextSize(22);
			titleTextView.setTextColor(getResources().getColor(R.color.app_lable_text_color));
			titleTextView.setGravity(Gravity.CENTER);
			titleTextView.setText(title);
		}
		return titleTextView;
	}
	
	/**
	 * 
	 * 延迟执行任务
	 *  @param delayTime  单位毫秒
	 */
	public void startDelayLanuch(Integer delayTime ,String tag)
	{
		// Only one delay task is kept: a second call cancels the pending one, so only the latest
		// tag fires. Example: startDelayLanuch(2000,"a"), then startDelayLanuch(500,"b") one
		// second later, cancels "a", and "b" fires 500 ms after the second call. delayTime must
		// not be null, since it is unboxed to int for the constructor.
		if(delayLanuchTask == null){
			delayLanuchTask = new DelayLanuchTask(delayTime,tag);
			delayLanuchTask.execute();
		}else {
			delayLanuchTask.stopDelayTask();
			delayLanuchTask = null;
			delayLanuchTask = new DelayLanuchTask(delayTime,tag);
			delayLanuchTask.execute();
		}	
	}
	
	protected void delayRunAction()
	{
	}
	
	protected void delayRunAction(String tag)
	{
	}
	
	/**
	 * 延迟执行的异步任务，结束后回调delayRunAction
	 */
	private class DelayLanuchTask extends AsyncTask<Void, Integer, Integer> 
	{	
		private int delayTime = 0;
		private String tag = null;
		
		public DelayLanuchTask(int delayTime)
		{
			this.delayTime = delayTime;
		}
		public DelayLanuchTask(int delayTime ,String tag)
		{
			this.delayTime = delayTime;
			this.tag = tag;
		}
		
	    @Override
	    public void onPreExecute() {
	    	
	    }
	    
		@Override
		public Integer doInBackground(Void... params) {
			try {
				// The sleep runs on a background thread; cancel(true) interrupts it, the exception
				// is swallowed and the task returns early.
				Thread.sleep(this.delayTime);
			} catch (InterruptedException e) {
			}
			return null;
		}
		
	    @Override
	    public void onProgressUpdate(Integer... values) {
	    }
	    	    
		@Override  
		public void onPostExecute(Integer result) {
			// onPostExecute runs on the UI thread and, per AsyncTask, is not called for a
			// cancelled task, so a replaced or stopped task never reaches delayRunAction. A null
			// tag selects the no-argument hook.
			if(tag  == null){
				delayRunAction();			
			}else {
				delayRunAction(tag);
			}
		}
		/**
		 * 
		 * 停止这个任务
		 */
		public void stopDelayTask()
		{
			this.cancel(true);
		}
	}
	/**
	 * 添加接收的消息
	 * @param msgName 字符串
	 * @return
	 */
	public boolean addMessage(String msgName)
	{
		// b is set to true once the message has been registered.
		boolean b = false;
		// Returns false without registering when msgName is null; any non-null name, repeated or
		// not, is passed straight to the transducer.
		if(msgName != null  && msgTransducer != null ){
			msgTransducer.addMessage(msgName);
			b = true;
		}
		
		return b;
	}
	
	/**
	 * 删除所有接收消息
	 */
	public void removeRegisteredMessage()
	{
		if(msgTransducer != null){
			msgTransducer.removeAllMessage();
		}
	}
	
	/**
	 * 处理Activity返回结果
	 */
	protected void onActivityResult(int requestCode, int resultCode,
	      Intent intent) {
	  super.onActivityResult(requestCode, resultCode, intent);
	  // The result is forwarded to whichever child activity is current; that child must be a
	  // BaseActivity or the cast throws, and a null current activity makes the next call fail.
	  BaseActivity currentActivity = (BaseActivity) getLocalActivityManager().getCurrentActivity();
	  currentActivity.handleActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//禁止屏幕旋转
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The detector dispatches to this class's OnGestureListener methods; it stays null until
		// onCreate.
		detector = new GestureDetector(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    // This runs on every focus gain, not only the first, so activityLanuchFinished may be
	    // called several times, for example after a dialog closes.
	    if (hasFocus) {
	    	//Activity加载完毕标志
	    	activityLanuchFinished();
	    }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Unregistering messages and cancelling the delay task keep callbacks from reaching this
		// destroyed activity.
		this.removeRegisteredMessage();
		if(delayLanuchTask != null){
			delayLanuchTask.stopDelayTask();
			delayLanuchTask = null;
		}
	}

	//消息传递接口
	@Override
	public void messageHandler(MessageBundle msgObj) {
		
	}

	//消息传递接口
	@Override
	public void UIMessageHandler(Message msg) {
		
	}
	//activity载入完毕
	@Override
	public void activityLanuchFinished() {
	}
	//设置当前activity的 navigation 的引用
	public void setNavigationController(WeakReference<BaseNavigationController> navController){
		this.navigationController = navController;
	}

	//获取 title bar显示与隐藏
	@Override
	public int getNavBarVisibility() {
		return navBarVisibility;
	}

	@Override
	public View getLeftbutton() {
		return this.leftButton ;
	}

	@Override
	public boolean hiddenLeftButton() {
		return this.hiddentLeftButton;
	}

	@Override
	public View getExpandedButton() {
		return this.middleButton;
	}
	
	@Override
	public View getQuickLaunchButton() {
		return this.quickLaunchButton;
	}
	
	@Override
	public View getRightButton() {
		return this.rightButton;
	}

	@Override
	public boolean closeAnimation() {
		return this.noAnimation;
	}
	//activity转到前台
	@Override
	public void comeToForeground(boolean data) {
		
	}
	//activity转到后台
	@Override
	public void comeToBackground() {
		
	}
	//handle  menu item select
	@Override
	public void menuItemSelect(int resid) {
		
	}
	//设置父控件
	@Override
	public void setParentContainer(View parent) {
		
	}
	//获取navigator bar的位置
	public boolean isNavBarShowAtButtom(){
		return showNavBarToButtom;
	}

	//dialog回调
	@Override
	public void dialogResult(int _status) {
		
	}
	
	//Activity返回结果处理
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	public void setLeftbutton(View button) {
		leftButton = button;
	}
	
	public boolean onDown(MotionEvent e) {
		return false;
	}
	private boolean gestureRecognizing = false;
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only the horizontal distance between the two events decides; velocity and vertical
		// motion are ignored. Example: a start x of 400 and an end x of 250 give 150 > 120, a
		// leftward fling reported as horizontalFling(false); a 100-pixel move returns false.
		if(e1.getX() - e2.getX() > 120){
			 //向左滑动
			 horizontalFling(false);
		}else if (e1.getX() - e2.getX() < -120) {
			//向右滑动
			horizontalFling(true);
		}else {
			return false;
		}
		return true;
	}
	
	public boolean backButtonEnable(){
		return backButtonEnable;
	}

	public boolean backKeyDownEvent(){
		return false;
	}
	
	@Override
	public void dialogResult(int _status, int tag) {
	}
	
	@Override
	public void dialogResult(int _status, int tag, String msg) {
	}
	
	@Override
	public void horizontalFling(boolean leftToRight){
		
	}
	
	@Override
	public void verticalFling(boolean bottonToTop) {
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:{
				Log.d(TAG, "BaseActivity拦截系统返回键");
				//判断系统返回键是否使用
				if(backButtonEnable){
					if(navigationController != null ){
						BaseNavigationController controller = navigationController.get();
						if(controller != null){
							View  view = controller.pop();
							if(view != null ){
								if(controller.navRootView.equals(view)){
									SimpleVibratorHandler.Vibrate(getApplicationContext(), 150L);
									//弹出提示框
									SimpleModalessDialog dialog = new SimpleModalessDialog(this, this);
									dialog.showDialog(getWindow().getDecorView().getRootView(), "是否确认要退出系统?");
								}
							}
						}
					}
					consume = true;
				}else {
					// With the back button disabled, backKeyDownEvent decides the result, which is
					// returned without calling super.onKeyDown; by default it returns false.
					consume = backKeyDownEvent();
				}
			}break;
			default:{
				// Keys other than back get the inherited handling.
				consume = super.onKeyDown(keyCode, event);	
			}
		}
		return consume;
	}
	
	//auto pop to root view
	protected void popToMainPage(){
		// Both popToMainPage and popToActivity do nothing if the controller reference is unset or
		// already cleared.
		if(navigationController != null ){
			BaseNavigationController controller = navigationController.get();
			if(controller != null){
				controller.popToRoot();
			}
		}
	}
	
	/**
	 * 弹出到指定的页面
	 * @param activityId
	 */
	public void popToActivity(String activityId){
		if(navigationController != null ){
			BaseNavigationController controller = navigationController.get();
			if(controller != null){
				controller.popToActivity(activityId);
			}
		}
	}
	
	/**
	 * These getters return the slide animations set above unless a subclass changes the id fields.
	 */
	public int getPushInAnimation(){
		return pushInAnimationId;
	}

	public int getPushOutAnimation(){
		return pushOutAnimationId;
	}

	public int getPopInAnimation(){
		return popInAnimationId;
	}
	
	public int getPopOutAnimation(){
		return popOutAnimationId;		
	}
	
	@Override
	public void setActivityId(String id){
		this.activityId = id;
	}
	
}
