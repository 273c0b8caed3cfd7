package com.lanlelor.android.kuwwati;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanlelor.android.testing.Backend;
import com.lanlelor.android.widgets.Popup;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the store and voice-call tests share: a signed-in user's input, the popups a screen shows
 * and the rows of its lists.
 */
final class StoreSupport {

    static final String PASSWORD = "secret-pw-1";

    private StoreSupport() {
    }

    /** A verified user with a complete profile (and a phone number, which the voice calls need). */
    static String newUser(String email) {
        return Backend.newUser(email, PASSWORD, true, Backend.json("fullname", "Store Tester",
                "profileComplete", true, "appLanguage", "ar", "countryCode", "+962", "phoneNumber", "790000000"));
    }

    /** The Popup shown last on the screen, or null. */
    static Popup popup(Activity a) {
        FrameLayout content = a.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof Popup) {
                return (Popup) content.getChildAt(i);
            }
        }
        return null;
    }

    static String popupTitle(Activity a) {
        Popup p = popup(a);
        return p == null ? null : ((TextView) p.findViewById(R.id.popup_message_text)).getText().toString();
    }

    /** The overlay of the given class (PurchasePopup, VoiceCallPopup...) shown on the screen, or null. */
    static <T extends View> T overlay(Activity a, Class<T> cls) {
        FrameLayout content = a.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (cls.isInstance(content.getChildAt(i))) {
                return cls.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    /** The row of a list at a position, laid out as on a screen. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no row at " + position);
        }
        return holder.itemView;
    }

    static void click(View v) {
        if (!v.performClick()) {
            throw new AssertionError("nothing listens to " + v);
        }
    }

    static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bodies the web-service stand-in stored for an endpoint, from the skip-th on. */
    static java.util.List<JSONObject> posts(String endpoint, int skip) {
        java.util.List<JSONObject> posts = new java.util.ArrayList<>();
        String[] lines = Backend.webServicePosts(endpoint);
        for (int i = skip; i < lines.length; i++) {
            posts.add(parse(lines[i]).optJSONObject("body"));
        }
        return posts;
    }

    static JSONObject first(String className, JSONObject where) {
        JSONArray rows = Backend.find(className, where);
        return rows.length() == 0 ? null : rows.optJSONObject(0);
    }

    static double balance(String userId) {
        JSONObject row = first("Balance", Backend.json("user_obj", Backend.pointer("_User", userId)));
        return row == null ? 0 : row.optDouble("amount");
    }

    static ViewGroup content(Activity a) {
        return a.findViewById(android.R.id.content);
    }
}
