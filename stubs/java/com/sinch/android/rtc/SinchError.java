/*
 * Stand-in for the Sinch SDK's SinchError, which no registry serves. Only the type is used: the
 * stand-in client reports no error.
 */
package com.sinch.android.rtc;

public interface SinchError {
}
