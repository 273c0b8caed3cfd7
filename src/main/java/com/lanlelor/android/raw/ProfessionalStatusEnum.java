/*
 * Four states, each with an id equal to its declaration position and a text value.
 */
package com.lanlelor.android.raw;

public enum ProfessionalStatusEnum {
    ONLINE(0, "ONLINE"),
    OFFLINE(1, "OFFLINE"),
    UNAVAILABLE(2, "UNAVAILABLE"),
    BUSY(3, "BUSY");

    private int id;
    private String value;

    ProfessionalStatusEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    /**
     * Exact, case-sensitive match on the text: "BUSY" gives BUSY, while "busy", null or any
     * unknown text all fall back to ONLINE.
     */
    public static ProfessionalStatusEnum getEnumOfKey(String key){
        for (ProfessionalStatusEnum status : ProfessionalStatusEnum.values()) {
            if (status.getValue().equals(key)) {
                return status;
            }
        }
        return ONLINE;
    }
}
