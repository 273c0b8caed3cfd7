/*
 * Upload statuses, each carrying a string equal to its constant name, which getValue returns.
 */
package com.lanlelor.android.raw;

public enum UploadStatus {
    TEMPORARY("TEMPORARY"),
    PENDING("PENDING"),
    REJECTED("REJECTED"),
    CLOSED("CLOSED");

    private String value;

    private UploadStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
