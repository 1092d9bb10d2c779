package com.belsanex.cn.ganga.proxy;

import com.belsanex.cn.ganga.helper.SFOnlineUser;

/**
 * The channel user currently logged in, shared by the whole process; null when none is.
 */
public class UserSession {
	private static UserSession instance = null;

	public SFOnlineUser user;

	public synchronized static UserSession getInstance() {
		if (instance == null)
			instance = new UserSession();
		return instance;
	}
}
