package com.belsanex.cn.ganga.base;

import android.content.Context;

/**
 * The channel's payment with an item code and a remainder.
 */
public interface IPayExtend {

	void payExtend(Context context, PayExtendInfo info);
}
