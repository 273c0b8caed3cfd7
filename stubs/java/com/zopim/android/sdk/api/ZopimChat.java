/*
 * Stand-in for the Zopim chat SDK's ZopimChat, which no registry serves. Chat is not rebuilt:
 * init and setVisitorInfo only keep what they get.
 */
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;

public class ZopimChat {

    static String accountKey;
    static VisitorInfo visitorInfo;

    public static void init(String accountKey) {
        ZopimChat.accountKey = accountKey;
    }

    public static void setVisitorInfo(VisitorInfo visitorInfo) {
        ZopimChat.visitorInfo = visitorInfo;
    }
}
