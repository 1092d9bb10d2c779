/*
 * PayItemTask and PayByUnitTask call onFailed("no charger") when the channel has no charger.
 */
package com.belsanex.cn.ganga.helper;

public interface SFOnlinePayResultListener {

	void onSuccess(String message);

	void onFailed(String message);

	void onOderNo(String oderNo);
}
