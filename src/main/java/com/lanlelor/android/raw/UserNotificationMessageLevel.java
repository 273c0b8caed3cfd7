/*
 * Notification message levels, each carrying a string equal to its constant name, returned by
 * getValue.
 */
package com.lanlelor.android.raw;

public enum UserNotificationMessageLevel {
    NEUTRAL("NEUTRAL"),
    GREEN("GREEN"),
    RED("RED");

    private String value;

    private UserNotificationMessageLevel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
