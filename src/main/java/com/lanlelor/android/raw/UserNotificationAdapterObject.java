/*
 * Mutable bundle holding the Parse user, the notification and its related request, professional,
 * clarification and reply objects for one notification row. Flags mark clarification and footer
 * rows.
 */
package com.lanlelor.android.raw;

import com.parse.ParseObject;
import com.parse.ParseUser;

public class UserNotificationAdapterObject {
    public ParseUser userObject;
    public ParseObject notificationObject;
    public ParseObject requestObject, professionalObject, clarificationObject, clarificationReplyObject, replyObject;
    public boolean isClarification = false, isFooter = false;
}
