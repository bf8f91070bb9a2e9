/*
 * Only stores the context it is built with; it has no methods.
 */
package com.prineno;

import android.content.Context;

/**
 * 积分墙页面中以"SDKUtils"调用的对象
 */
public class SDKUtils {
	private Context context;

	public SDKUtils(Context ctx) {
		this.context = ctx;
	}
}
