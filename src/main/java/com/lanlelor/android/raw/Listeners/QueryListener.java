/*
 * Query outcome callbacks, where both success and error pass an untyped Object.
 */
package com.lanlelor.android.raw.Listeners;

public interface QueryListener {

    public void querySuccessful(Object object);

    public void queryError(Object object);
}
