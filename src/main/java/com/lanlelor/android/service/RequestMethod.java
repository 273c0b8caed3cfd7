/*
 * The two HTTP verbs a service call can use: GET or POST.
 */
package com.lanlelor.android.service;

public enum RequestMethod {
	GET, POST
}
