/*
 * Maps each purchase kind to its text value, for example Subscription to "subs" and CreditCard to
 * "creditCard", read through getValue.
 */
package com.lanlelor.android.raw;

public enum PurchaseStoreItemEnum {
    Void("void"),
    Free("free"),
    Subscription("subs"),
    InApp("inapp"),
    CreditCard("creditCard");

    private String value;

    PurchaseStoreItemEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
