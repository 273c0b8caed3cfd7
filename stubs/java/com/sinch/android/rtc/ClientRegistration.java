/*
 * Stand-in for the Sinch SDK's ClientRegistration, which no registry serves. Only the type is
 * used: the stand-in client asks for no credentials.
 */
package com.sinch.android.rtc;

public interface ClientRegistration {
}
