/*
 * HTTP call result: status code, body text and error text.
 */
package com.lanlelor.android.service;

public class ResponseData 
{
	public int responseCode;
	public String output;
	public String errorMessage;
}
