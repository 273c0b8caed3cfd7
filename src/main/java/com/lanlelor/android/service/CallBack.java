package com.lanlelor.android.service;

/**
 * Result of a service call. On success params[0] is the ResponseData (code 104 when there is no
 * network); when the fallback call fails too, params[0] is the String "error". A second
 * parameter, when present, is the extras object given to the call.
 */
public interface CallBack {
	public void run(Object... params);
}
