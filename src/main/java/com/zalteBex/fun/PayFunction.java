/*
 * Bridges an AIR native-extension call to the U8 payment SDK. call reads optional fields from the
 * first argument object, copies each non-null one into a PayParams, logs them all with Deb.d, and
 * posts the pay request to the main thread through U8SDK. It returns null to the ActionScript side
 * in every case, and failures are passed to Deb.e rather than reported back.
 */
package com.zalteBex.fun;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.plugin.U8Pay;
import com.zalteBex.Deb;

public class PayFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			Deb.d();
			// Declared final so that the Runnable below can capture it.
			final PayParams params = new PayParams();
			// A property that comes back null is skipped, and the PayParams field keeps its
			// default. getProperty is called twice for each field that is present.
			if( args[0].getProperty("buyNum") != null )
			{
				// buyNum, coinNum, price, ratio and roleLevel are read as ints, and the other
				// fields as strings. A value of the wrong type throws, and the catch below then
				// skips the payment entirely.
				params.setBuyNum( args[0].getProperty("buyNum").getAsInt() );
			}
			if( args[0].getProperty("coinNum") != null )
			{
				params.setCoinNum( args[0].getProperty("coinNum").getAsInt() );
			}
			if( args[0].getProperty("extension") != null )
			{
				params.setExtension( args[0].getProperty("extension").getAsString() );
			}
			if( args[0].getProperty("orderID") != null )
			{
				params.setOrderID( args[0].getProperty("orderID").getAsString() );
			}
			if( args[0].getProperty("payNotifyUrl") != null )
			{
				params.setPayNotifyUrl( args[0].getProperty("payNotifyUrl").getAsString() );
			}
			if( args[0].getProperty("price") != null )
			{
				params.setPrice( args[0].getProperty("price").getAsInt() );
			}
			if( args[0].getProperty("productDesc") != null )
			{
				params.setProductDesc( args[0].getProperty("productDesc").getAsString() );
			}
			if( args[0].getProperty("productId") != null )
			{
				params.setProductId( args[0].getProperty("productId").getAsString() );
			}
			if( args[0].getProperty("productName") != null )
			{
				params.setProductName( args[0].getProperty("productName").getAsString() );
			}
			if( args[0].getProperty("ratio") != null )
			{
				params.setRatio( args[0].getProperty("ratio").getAsInt() );
			}
			if( args[0].getProperty("roleId") != null )
			{
				params.setRoleId( args[0].getProperty("roleId").getAsString() );
			}
			if( args[0].getProperty("roleLevel") != null )
			{
				params.setRoleLevel( args[0].getProperty("roleLevel").getAsInt() );
			}
			if( args[0].getProperty("roleName") != null )
			{
				params.setRoleName( args[0].getProperty("roleName").getAsString() );
			}
			if( args[0].getProperty("serverId") != null )
			{
				params.setServerId( args[0].getProperty("serverId").getAsString() );
			}
			if( args[0].getProperty("serverName") != null )
			{
				params.setServerName( args[0].getProperty("serverName").getAsString() );
			}
			if( args[0].getProperty("vip") != null )
			{
				params.setVip( args[0].getProperty("vip").getAsString() );
			}
			Deb.d("[:" + params.getExtension() + "]" + "[:" + params.getBuyNum() + "]" + "[:" + params.getCoinNum() + "]" + "[:" + params.getOrderID() + "]" + "[:" + params.getPayNotifyUrl() + "]" + "[:" + params.getPrice() + "]" + "[:" + params.getProductDesc() + "]" + "[:" + params.getProductId() + "]" + "[:" + params.getProductName() + "]" + "[:" + params.getRatio() + "]" + "[:" + params.getRoleId() + "]" + "[:" + params.getRoleLevel() + "]" + "[:" + params.getRoleName() + "]" + "[:" + params.getServerId() + "]" + "[:" + params.getServerName() + "]" + "[:" + params.getVip() + "]");
			// pay runs later on the main thread, so call returns before the payment starts, and
			// exceptions thrown by pay are not caught by this try block.
			U8SDK.getInstance().runOnMainThread(new Runnable(){
	            @Override
	            public void run() {
	            	U8Pay.getInstance().pay(params); 
	            }
	        });
		} catch (Exception e) {
			// Any failure here, including an empty args array, ends the call with no payment
			// posted.
			Deb.e(e);
		}
		return null;
	}

}
