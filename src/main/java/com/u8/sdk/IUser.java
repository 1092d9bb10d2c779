/*
 * Channel account actions; isSupportMethod tells which ones a plug-in actually implements.
 */
package com.u8.sdk;

public interface IUser {

	public boolean isSupportMethod(String methodName);

	public void login();

	public void logout();

	public void switchLogin();

	public void exit();

	public void submitExtraData(UserExtraData extraData);
}
