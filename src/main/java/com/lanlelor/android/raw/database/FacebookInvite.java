/*
 * String keys friendsIDs, friendsNumber and invitationId, each equal to its field name.
 */
package com.lanlelor.android.raw.database;

public class FacebookInvite {

    public static String friendsIDs = "friendsIDs";
    public static String friendsNumber = "friendsNumber";
    public static String invitationId = "invitationId";
}
