/*
 * Update plug-in: check a method name, then call queryUpdate.
 */
package com.u8.sdk;

public interface IUpdata {

	public boolean isSupportMethod(String methodName);

	public void queryUpdate();
}
