package com.u8.sdk;

/**
 * Does nothing for each user method; channel user plug-ins override the methods they support.
 */
public abstract class U8UserAdapter implements IUser {

	@Override
	public boolean isSupportMethod(String methodName) {
		return false;
	}

	@Override
	public void login() {
	}

	@Override
	public void logout() {
	}

	@Override
	public void switchLogin() {
	}

	@Override
	public void exit() {
	}

	@Override
	public void submitExtraData(UserExtraData extraData) {
	}
}
