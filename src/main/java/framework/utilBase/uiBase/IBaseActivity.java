/*
 * Declares what an Activity on the navigation stack must provide: lifecycle notices such as launch
 * finished and moving to the foreground or background, nav bar placement and its buttons, push and
 * pop animation resources, and back handling. The controller arrives as a WeakReference, so
 * holding it does not keep the controller reachable.
 */
package framework.utilBase.uiBase;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 导航堆栈上的Activity接口
 */
public interface IBaseActivity {

	public void activityLanuchFinished();

	public void setNavigationController(WeakReference<BaseNavigationController> navigationController);

	public void setActivityId(String activityId);

	public void comeToForeground(boolean firstShow);

	public void comeToBackground();

	public int getNavBarVisibility();

	public boolean isNavBarShowAtButtom();

	public View getLeftbutton();

	public void setLeftbutton(View leftButton);

	public boolean hiddenLeftButton();

	public View getExpandedButton();

	public View getQuickLaunchButton();

	public View getRightButton();

	public boolean closeAnimation();

	public int getPushInAnimation();

	public int getPushOutAnimation();

	public int getPopInAnimation();

	public int getPopOutAnimation();

	public boolean backButtonEnable();

	public boolean backKeyDownEvent();

	public void setParentContainer(View parent);
}
