/*
 * Copies the role fields of the ActionScript argument into a UserExtraData and submits it through
 * U8User; a property whose getProperty returns null is skipped and keeps UserExtraData's default.
 * Any error, from a missing argument to a value of the wrong type, is logged, and the call returns
 * null to ActionScript.
 */
package com.zalteBex.fun;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.plugin.U8User;
import com.zalteBex.Deb;

/**
 * Bridges an AIR native-extension call to the U8 user plugin's role data; args[0] is an
 * ActionScript object whose named properties fill a UserExtraData.
 */
public class SubmitExtraDataFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			Deb.d();
			UserExtraData data = new UserExtraData();
			if( args[0].getProperty("dataType") != null )
			{
				// dataType and serverID are read as ints and the other fields as strings, so a
				// serverID sent as text throws and nothing is submitted.
				data.setDataType( args[0].getProperty("dataType").getAsInt() );
			}
			if( args[0].getProperty("roleID") != null )
			{
				data.setRoleID( args[0].getProperty("roleID").getAsString() );
			}
			if( args[0].getProperty("roleName") != null )
			{
				data.setRoleName( args[0].getProperty("roleName").getAsString() );
			}
			if( args[0].getProperty("roleLevel") != null )
			{
				data.setRoleLevel( args[0].getProperty("roleLevel").getAsString() );
			}
			if( args[0].getProperty("serverID") != null )
			{
				data.setServerID( args[0].getProperty("serverID").getAsInt() );
			}
			if( args[0].getProperty("serverName") != null )
			{
				data.setServerName( args[0].getProperty("serverName").getAsString() );
			}
			U8User.getInstance().submitExtraData(data);
		} catch (Exception e) {
			Deb.e(e);
		}
		return null;
	}

}
