/*
 * Stand-in for the Sinch SDK's PushPair, which no registry serves. Only the type is used: the
 * stand-in sends no push notification.
 */
package com.sinch.android.rtc;

public interface PushPair {
}
