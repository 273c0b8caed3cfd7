/*
 * Turns a ResponseData into a MethodReturn: a 200 keeps the body as payload, while any other code
 * sets HasError and makes the payload the code, " || " and the body, e.g. 404 with body X gives
 * "404 || X".
 */
package com.lanlelor.android.service;

import android.content.Context;

public class ServiceCallBackHelper {
	public static MethodReturn RunHandler(ResponseData responseData, Context context){
		MethodReturn  methodReturn = new MethodReturn();

		if (responseData.responseCode ==200)
		{
			methodReturn.PayloadObject = responseData.output;
			if (methodReturn.HasError)
			{
				methodReturn.PayloadObject = responseData.errorMessage;              
			}
		}
		else
		{
			methodReturn.HasError  = true;
			methodReturn.PayloadObject = responseData.responseCode+ " || " + responseData.output;
		}

		return methodReturn ;
	}

}
