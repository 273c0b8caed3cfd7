/*
 * Single callback that hands over a poll response as an untyped Object.
 */
package com.lanlelor.android.raw.Listeners;

public interface PollResponseListener {

    public void pollResponseReceived(Object pollResponse);

}
