package com.lanlelor.android.raw;

public enum Gender {
    /**
     * The name is the lower-case value stored in User.sex.
     */
    Male("male"),
    Female("female");

    private String name;

    Gender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
