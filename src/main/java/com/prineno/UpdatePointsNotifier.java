package com.prineno;

/**
 * {@link UpdatePointsNotifier}积分数据更新时的通知接口,当需要及时获取金币数据时,实现此接口
 */
public interface UpdatePointsNotifier {
	/**
	 * 更新金币数据的成功回调
	 * @param currencyName 虚拟货币名称
	 * @param pointTotal 虚拟货币余额
	 */
	public void getUpdatePoints(String currencyName,int pointTotal);
	/**
	 * 更新金币数据的失败回调
	 * @param error 失败原因
	 */
	public void getUpdatePointsFailed(String error);
}
