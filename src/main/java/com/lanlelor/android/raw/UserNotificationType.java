/*
 * Kinds of user notification. Each carries a string that matches its constant name exactly, so
 * callers can compare stored text with getValue.
 */
package com.lanlelor.android.raw;

public enum UserNotificationType {
    RequestMessage("RequestMessage"),
    ProIntroduction("ProIntroduction"),
    GeneralMessage("GeneralMessage"),
    ProfessionalMessage("ProfessionalMessage"),
    ReplyMessage("ReplyMessage");

    /**
     * Set once by the private constructor. It is never changed afterwards.
     */
    private String value;

    private UserNotificationType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
