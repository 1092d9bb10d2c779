package com.belsanex.cn.ganga.base;

import android.app.Activity;

import com.belsanex.cn.ganga.helper.SFOnlineLoginListener;

/**
 * The channel's account: login, switch and logout answer through the listener; the pages it opens.
 */
public interface IUserManager {

	void login(Activity activity, Object customParams, SFOnlineLoginListener listener);

	void switchAccount(Activity activity, Object customParams, SFOnlineLoginListener listener);

	void logout(Activity activity, Object customParams, SFOnlineLoginListener listener);

	void openUserCenter(Activity activity);

	void openForum(Activity activity);

	void openCustomerService(Activity activity);
}
