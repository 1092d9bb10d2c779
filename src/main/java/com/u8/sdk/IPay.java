/*
 * Channel payment plug-in; callers check a method name before calling pay.
 */
package com.u8.sdk;

public interface IPay {

	public boolean isSupportMethod(String methodName);

	public void pay(PayParams data);
}
