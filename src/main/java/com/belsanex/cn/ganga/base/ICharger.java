package com.belsanex.cn.ganga.base;

import android.content.Context;

/**
 * The channel's payment: charge pays an item, pay pays an amount of a unit.
 */
public interface ICharger {

	void charge(Context context, PayInfo info);

	void pay(Context context, PayInfo info);
}
