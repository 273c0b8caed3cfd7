package com.lanlelor.android.service;

/**
 * What ServiceCallBackHelper.RunHandler makes of a response: the body, or the error text when
 * HasError is set.
 */
public class MethodReturn {
	public String PayloadObject;
	public boolean HasError;
}
