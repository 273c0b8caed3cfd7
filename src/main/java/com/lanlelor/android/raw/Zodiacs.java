/*
 * Simple holder pairing a name with an integer limit.
 */
package com.lanlelor.android.raw;

public class Zodiacs {
    public String name;
    public int limit;

    public Zodiacs(String name, int limit) {
        this.limit = limit;
        this.name = name;
    }
}
