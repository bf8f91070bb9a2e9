package com.prineno;

import android.view.View;

/**
 * {@link DisplayAdNotifier}获取展示广告时的通知接口,需要展示广告时实现此接口
 * 回调在后台线程中执行,把广告视图加到界面上时请切换到UI线程
 */
public interface DisplayAdNotifier {
	/**
	 * 获取展示广告的成功回调
	 * @param view 广告视图
	 */
	public void getDisplayAdResponse(View view);
	/**
	 * 获取展示广告的失败回调
	 * @param error 失败原因
	 */
	public void getDisplayAdResponseFailed(String error);
}
