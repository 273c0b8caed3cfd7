/*
 * Marks itself changed before notifying, so notifyObservers doesn't skip its observers.
 */
package com.lanlelor.android.utils;

import java.util.Observable;

public class PushObservable extends Observable {

    public void notifyAllObservers(){
        setChanged();
        notifyObservers();
    }
}
