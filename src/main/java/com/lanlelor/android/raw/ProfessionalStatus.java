/*
 * Three availability states with matching text values.
 */
package com.lanlelor.android.raw;

public enum ProfessionalStatus {
    OFFLINE("OFFLINE"),
    BUSY("BUSY"),
    ONLINE("ONLINE");


    private String value;

    ProfessionalStatus(String value) {
        this.value = value;
    }


    public String getValue() {
        return value;
    }

    /**
     * Matches the key exactly and case-sensitively. Any unmatched key, including null or "online",
     * returns ONLINE rather than failing.
     */
    public static ProfessionalStatus getObjectOfKey(String key) {
        for (ProfessionalStatus stauts : ProfessionalStatus.values()) {
            if (stauts.getValue().equals(key)) {
                return stauts;
            }
        }
        return ONLINE;
    }
}
