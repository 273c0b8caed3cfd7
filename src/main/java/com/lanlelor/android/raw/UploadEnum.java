/*
 * Catalogs the request kinds. Each one ties a string key and its enabled languages to Android
 * resource ids for its English and local titles, ability and deep-link text, grid, dashboard and
 * category images, and background and border colors. All values are fixed at construction, and the
 * getters only return them. A resource id of 0 never names a real resource, so callers must check
 * for 0 before loading an image, color or English title, because several constants leave these
 * unset.
 */
package com.lanlelor.android.raw;

import com.lanlelor.android.kuwwati.R;

public enum UploadEnum {
    /**
     * Has an empty key, no enabled languages and every resource id set to 0.
     */
    Empty("", new MpLanguages[]{},
            0, 0, 0,
            0, 0, 0, 0,
            0, 0),
    /**
     * The arguments follow the constructor order: key, languages, enTitle, title, ability,
     * deep_link, grid image, dashboard image, category image, background color, border color. The
     * numbered types pass the same drawable for grid and dashboard.
     */
    RequestType1("RequestType1", new MpLanguages[]{MpLanguages.Arabic},
            R.string.request_en_1_name,
            R.string.request_type_1_name,
            R.string.ability_1_name,
            R.string.deep_link_1_name,
            R.drawable.grid_1, R.drawable.grid_1,
            R.drawable.header_1,
            R.color.request_1_back,
            R.color.request_1_border),
    RequestType2("RequestType2", new MpLanguages[]{MpLanguages.Arabic},
            R.string.request_en_2_name,
            R.string.request_type_2_name,
            R.string.ability_2_name,
            R.string.deep_link_2_name,
            R.drawable.grid_2, R.drawable.grid_2,
            R.drawable.header_2,
            R.color.request_2_back,
            R.color.request_2_border),
    RequestType3("RequestType3", new MpLanguages[]{MpLanguages.Arabic},
            R.string.request_en_3_name,
            R.string.request_type_3_name,
            R.string.ability_3_name,
            R.string.deep_link_3_name,
            R.drawable.grid_3, R.drawable.grid_3,
            R.drawable.header_3,
            R.color.request_3_back,
            R.color.request_3_border),
    RequestType4("RequestType4", new MpLanguages[]{MpLanguages.Arabic},
            R.string.request_en_4_name,
            R.string.request_type_4_name,
            R.string.ability_4_name,
            R.string.deep_link_4_name,
            R.drawable.grid_4, R.drawable.grid_4,
            R.drawable.header_4,
            R.color.request_4_back,
            R.color.request_4_border),
    RequestType5("RequestType5", new MpLanguages[]{MpLanguages.Arabic},
            R.string.request_en_5_name,
            R.string.request_type_5_name,
            R.string.ability_5_name,
            R.string.deep_link_5_name,
            R.drawable.grid_5, R.drawable.grid_5,
            R.drawable.header_5,
            R.color.request_5_back,
            R.color.request_5_border),

    RequestType6("RequestType6", new MpLanguages[]{MpLanguages.Arabic},
            R.string.request_en_6_name,
            R.string.request_type_6_name,
            R.string.ability_6_name,
            R.string.deep_link_6_name,
            R.drawable.grid_6, R.drawable.grid_6,
            R.drawable.header_6,
            R.color.request_6_back,
            R.color.request_6_border),
    RequestType7("RequestType7", new MpLanguages[]{MpLanguages.Arabic},
            R.string.request_en_7_name,
            R.string.request_type_7_name,
            R.string.ability_7_name,
            R.string.deep_link_7_name,
            R.drawable.grid_7, R.drawable.grid_7,
            R.drawable.header_7,
            R.color.request_7_back,
            R.color.request_7_border),
    RequestType8("RequestType8", new MpLanguages[]{MpLanguages.Arabic},
            R.string.request_en_8_name,
            R.string.request_type_8_name,
            R.string.ability_8_name,
            R.string.deep_link_8_name,
            R.drawable.grid_8, R.drawable.grid_8,
            R.drawable.header_8,
            R.color.request_8_back,
            R.color.request_8_border),
    RequestType9("RequestType9", new MpLanguages[]{MpLanguages.Arabic},
            R.string.request_en_9_name,
            R.string.request_type_9_name,
            R.string.ability_9_name,
            R.string.deep_link_9_name,
            R.drawable.grid_9, R.drawable.grid_9,
            R.drawable.header_9,
            R.color.request_9_back,
            R.color.request_9_border),
    /**
     * The key "RequestType10" differs from the constant name. This entry has no English title,
     * images or colors. It uses the same string for title and ability, and R.string.empty as its
     * deep link.
     */
    Clarification("RequestType10", new MpLanguages[]{MpLanguages.Arabic},
            0, R.string.clarification,
            R.string.clarification, R.string.empty,
            0, 0, 0, 0, 0),
    /**
     * The key "RequestType12" differs from the constant name. There is no English title, and the
     * category image is home_page_voice instead of a header drawable.
     */
    VoiceCall("RequestType12", new MpLanguages[]{MpLanguages.Arabic},
            0, R.string.voice_call,
            R.string.ability_12_name, R.string.deep_link_12_name,
            R.drawable.grid_12, R.drawable.grid_12, R.drawable.home_page_voice,
            R.color.request_12_back, R.color.request_12_border);
    /**
     * title is the local name, and enTitle is the English one, which is 0 for Clarification and
     * VoiceCall.
     */
    private int title;
    private int enTitle;
    private int deep_link;
    private int ability;
    private int gridImage;
    private int dashboardImage;
    private int categImage;
    private int borderColor;
    private int backgroundColor;
    private MpLanguages[] languagesEnabled;
    private String value;
    /**
     * This is the only mutable field. Each enum constant is a single shared instance, so setting
     * it changes it for every user of that constant.
     */
    public boolean isFullRow = false;

    /**
     * Background comes before border here, while the fields are declared the other way round. Both
     * are ints, so swapping them at a call site would silently swap the colors.
     */
    UploadEnum(String value, MpLanguages[] languagesEnabled,
               int enTitle, int title,
               int ability, int deep_link,
               int gridImage, int dashboardImage,
               int categImage, int backgroundColor, int borderColor) {
        this.value = value;
        this.enTitle = enTitle;
        this.title = title;
        this.ability = ability;
        this.deep_link = deep_link;
        this.gridImage = gridImage;
        this.dashboardImage = dashboardImage;
        this.categImage = categImage;
        this.languagesEnabled = languagesEnabled;
        this.borderColor = borderColor;
        this.backgroundColor = backgroundColor;
    }

    public int getEnTitle() {
        return enTitle;
    }

    public int getDeep_link() {
        return deep_link;
    }

    public int getAbility() {
        return ability;
    }

    public String getValue() {
        return value;
    }

    public int getTitle() {
        return title;
    }

    public int getCategImage() {
        return categImage;
    }

    public int getDashboardImage() {
        return dashboardImage;
    }

    public int getGridImage() {
        return gridImage;
    }

    /**
     * Returns the constant's own array, so writing through it changes the enabled languages for
     * every caller.
     */
    public MpLanguages[] getLanguagesEnabled() {
        return languagesEnabled;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBorderColor() {
        return borderColor;
    }
}
