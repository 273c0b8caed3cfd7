/*
 * Receipt kinds with fixed integer codes. The codes skip 4, so use getValue rather than ordinal.
 */
package com.lanlelor.android.raw;

public enum RegisterReceiptEnum {
    Consumable(1), NoneConsumable(2), Subscription(3), CreditCard(5);

    private int value;
    RegisterReceiptEnum(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
