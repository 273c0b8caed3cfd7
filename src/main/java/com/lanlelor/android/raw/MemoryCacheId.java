/*
 * Gives the two memory caches the numeric ids 1 and 2, read through getValue.
 */
package com.lanlelor.android.raw;

public enum MemoryCacheId {
    ProfsPage(1), RequestImage(2);

    private int value;

    MemoryCacheId(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
