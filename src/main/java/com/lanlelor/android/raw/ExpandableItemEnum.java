/*
 * Gender choices whose display and value both hold the same localized label, read through
 * MyUtility.context when the enum first initializes. That context must be set beforehand, and the
 * label text stays fixed afterwards. key holds "male" or "female"; id is empty for both.
 */
package com.lanlelor.android.raw;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.utils.MyUtility;

public enum ExpandableItemEnum {

    Male(MyUtility.context.getString(R.string.edit_profile_male), MyUtility.context.getString(R.string.edit_profile_male), "male", ""),
    Female(MyUtility.context.getString(R.string.edit_profile_female), MyUtility.context.getString(R.string.edit_profile_female), "female", "");

    private String display;
    private String value;
    private Object key;
    private String id;

    ExpandableItemEnum(String display, String value, Object key, String id) {
        this.key = key;
        this.value = value;
        this.display = display;
        this.id = id;
    }

    public String getId() {
        return id;
    }


    public String getDisplay() {
        return display;
    }

    public Object getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

}
