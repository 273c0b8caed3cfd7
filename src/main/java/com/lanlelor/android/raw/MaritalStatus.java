/*
 * Marital states, each pairing a lowercase text value with a string resource id that getResource
 * returns for the label. Seperated_Living's value is "legally separated", with a space, unlike its
 * constant name.
 */
package com.lanlelor.android.raw;

import com.lanlelor.android.kuwwati.R;

public enum MaritalStatus {

    Single("single", R.string.single),
    Engaged("engaged", R.string.Engaged),
    Married("married", R.string.married),
    Widowed("widowed", R.string.widowed),
    Divorced("divorced", R.string.divorced),
    Seperated_Living("legally separated", R.string.sep_living);


    private String value;
    private int resource;

    MaritalStatus(String value, int resource) {
        this.value = value;
        this.resource = resource;
    }

    public String getValue() {
        return value;
    }

    public int getResource() {
        return resource;
    }
}
