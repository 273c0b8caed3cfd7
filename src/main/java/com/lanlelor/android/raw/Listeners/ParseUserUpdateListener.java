/*
 * Callbacks for a user update: success with a has-user flag, or a failure object.
 */
package com.lanlelor.android.raw.Listeners;

public interface ParseUserUpdateListener {

    public void parseUserUpdateSuccessful(boolean hasUser);

    public void parseUserUpdateFailure(Object object);


}
