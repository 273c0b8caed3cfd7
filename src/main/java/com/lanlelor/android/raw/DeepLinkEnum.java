/*
 * Maps each deep-link target to its token; Professional's token is "Profiles", not its constant
 * name.
 */
package com.lanlelor.android.raw;

public enum DeepLinkEnum {

    Voice("Voice"), Professional("Profiles"), Store("Store");

    private String deepLink;

    DeepLinkEnum(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getDeepLink() {
        return deepLink;
    }
}
