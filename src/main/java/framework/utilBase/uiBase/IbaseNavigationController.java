package framework.utilBase.uiBase;

import android.content.Intent;

/**
 * 对话框、菜单和Activity返回结果的回调接口
 */
public interface IbaseNavigationController {

	/**
	 * 对话框结果
	 */
	public void dialogResult(int result);

	/**
	 * 对话框结果，tag区分对话框
	 */
	public void dialogResult(int result, int tag);

	/**
	 * 对话框结果，附带Json字串
	 */
	public void dialogResult(int result, int tag, String json);

	/**
	 * 菜单项选择
	 */
	public void menuItemSelect(int menuItemId);

	/**
	 * 处理Activity返回结果
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data);
}
