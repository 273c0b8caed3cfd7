/*
 * Callback pair reporting whether a helper connected or is unavailable.
 */
package com.lanlelor.android.raw.Listeners;

public interface MyIabHelperListener {


    public void IabHelperConnected();

    public void IabHelperNotAvailable();
}
