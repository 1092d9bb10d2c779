package com.belsanex.cn.ganga.base;

/**
 * The channel's adapter: SdkProxy makes it by the class name the channel's config class gives and
 * takes each part of the channel from it.
 */
public interface IAdapterFactory {

	IActivityStub activityStub();

	IExiter exiter();

	ICharger charger();

	IUserManager userManager();

	IExtend extend();
}
