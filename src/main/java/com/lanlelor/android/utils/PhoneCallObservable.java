/*
 * Observable whose notifyAllObservers calls setChanged first, because java.util.Observable skips
 * notifyObservers until it is marked changed.
 */
package com.lanlelor.android.utils;

import java.util.Observable;

public class PhoneCallObservable extends Observable {
    public void notifyAllObservers() {
        setChanged();
        notifyObservers();
    }

}
