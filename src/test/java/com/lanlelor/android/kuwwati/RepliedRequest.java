package com.lanlelor.android.kuwwati;

import com.lanlelor.android.testing.Backend;
import com.lanlelor.android.utils.MyUtility;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import static com.lanlelor.android.testing.Backend.json;
import static com.lanlelor.android.testing.Backend.pointer;

/**
 * Input of the dashboard tests, made as the two apps store it: an active professional (with the
 * clarification ability) and its account, a user with a complete profile and balance, logged in
 * through Parse, the request the user sent (an InfoRequest saved through the Parse SDK) and the
 * voice reply the professional recorded (a ProfessionalInfoReply saved with the professional's
 * session). The backend stand-in's triggers make the rows in between and the notifications.
 */
final class RepliedRequest {

    static final String PASSWORD = "secret-pw1";
    static final String PROFESSIONAL_NAME = "Amal Hassan Kareem";
    static final String FULL_NAME = "Sara Adel";
    static final String REQUEST_TEXT = "Will I move to a new city this year?";

    String profId;
    String userEmail;
    String userId;
    ParseObject request;
    /** The user's InfoReply, made by the stand-in from the professional's reply. */
    String replyId;
    String voiceUrl;

    /** A user (VIP or not) with a complete profile and balance, logged in through Parse. */
    static RepliedRequest user(boolean vip) {
        RepliedRequest r = new RepliedRequest();
        r.userEmail = Backend.uniqueEmail("dash");
        r.userId = Backend.newUser(r.userEmail, PASSWORD, true, json("fullname", FULL_NAME, "sex", "female",
                "profileComplete", true, "appLanguage", language()));
        r.setBalance(100);
        if (vip) {
            Backend.rest("PUT", "users/" + r.userId, json("isVIP", true));
            r.subscribe();
        }
        try {
            ParseUser.logIn(r.userEmail, PASSWORD);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    /** An active professional (taking clarifications) with its account; answers its id. */
    static String professional() {
        String id = Backend.create("Professional", json("name", PROFESSIONAL_NAME, "image", Backend.file("pro.png", Backend.PNG, "image/png"),
                "isActive", true, "abilities", new JSONArray().put("RequestType1").put("RequestType10"),
                "appLanguage", language(), "RequestType1", 10, "RequestType10", 5, "rating", 0));
        Backend.newUser(Backend.uniqueEmail("pro"), PASSWORD, true, json("fullname", PROFESSIONAL_NAME,
                "profileComplete", true, "professional_obj", pointer("Professional", id)));
        return id;
    }

    /** A user (VIP or not) who sent a request to a new professional; the user is logged in. */
    static RepliedRequest sent(boolean vip) {
        RepliedRequest r = user(vip);
        r.profId = professional();
        try {
            r.request = new ParseObject("InfoRequest");
            r.request.put("user_obj", ParseUser.getCurrentUser());
            r.request.put("professional_obj", ParseObject.createWithoutData("Professional", r.profId));
            r.request.put("appLanguage", language());
            r.request.put("requestPic1", new ParseFile("image.jpg", Backend.PNG));
            r.request.put("requestVoice", new ParseFile("audio.m4a", "question".getBytes(StandardCharsets.UTF_8)));
            r.request.put("requestType", "RequestType1");
            r.request.put("deviceType", "android");
            r.request.put("fullName", FULL_NAME);
            r.request.put("gender", "female");
            r.request.put("requestText", REQUEST_TEXT);
            r.request.put("extraQuestions", new JSONArray().put(json("key", "Favourite colour", "value", "Blue")));
            r.request.save();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    /** A user (VIP or not) whose request the professional has answered; the user is logged in. */
    static RepliedRequest replied(boolean vip) {
        RepliedRequest r = sent(vip);
        r.reply();
        return r;
    }

    /** The professional records a voice reply to the request, from the professional's session. */
    void reply() {
        JSONObject mirror = waitForRow("ProfessionalInfoRequest", json("request_obj", pointer("InfoRequest", request.getObjectId())));
        JSONArray pros = Backend.find("_User", json("professional_obj", pointer("Professional", profId)));
        String session = Backend.sessionOf(pros.optJSONObject(0).optString("username"), PASSWORD);
        JSONObject voice = Backend.file("voice.m4a", "voice".getBytes(StandardCharsets.UTF_8), "application/octet-stream");
        voiceUrl = voice.optString("url");
        Backend.restAs(session, "POST", "classes/ProfessionalInfoReply", json("professional_obj", pointer("Professional", profId),
                "voice", voice, "recordingTime", 3.5,
                "professionalInfoRequest_obj", pointer("ProfessionalInfoRequest", mirror.optString("objectId"))));
        replyId = waitForRow("InfoReply", json("request_obj", pointer("InfoRequest", request.getObjectId())))
                .optString("objectId");
        waitForRow("UserNotification", json("reply_obj", pointer("InfoReply", replyId)));
    }

    /** A clarification the user asked for from another device (as the app saves it); answers its id once pending. */
    String clarifyElsewhere() {
        String id = Backend.restAs(session(), "POST", "classes/Clarification", json("user_obj", pointer("_User", userId), "fullName", FULL_NAME,
                "professional_obj", pointer("Professional", profId), "appLanguage", language(), "requestText", "And when?",
                "requestType", "RequestType10", "deviceType", "android", "request_obj", pointer("InfoRequest", request.getObjectId()),
                "reply_obj", pointer("InfoReply", replyId))).optString("objectId");
        waitForRow("Clarification", json("objectId", id, "requestStatus", "PENDING"));
        return id;
    }

    /** The user's VIP subscription (the row the store's subscription makes). */
    void subscribe() {
        Backend.create("SubscriptionStoreProduct", json("user_obj", pointer("_User", userId),
                "expiryDate", json("__type", "Date", "iso", "2999-01-01T00:00:00.000Z"), "ACL", json(userId, json("read", true))));
    }

    void unsubscribe() {
        String id = waitForRow("SubscriptionStoreProduct", json("user_obj", pointer("_User", userId))).optString("objectId");
        Backend.rest("DELETE", "classes/SubscriptionStoreProduct/" + id, null);
    }

    /** A message to the user on the dashboard, as the operator writes it (master key); answers its id. */
    String message(JSONObject fields) {
        try {
            JSONObject row = json("messageLevel", "NEUTRAL", "canDelete", false, "appLanguage", language(),
                    "user_obj", pointer("_User", userId), "ACL", json(userId, json("read", true)));
            for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                row.put(key, fields.get(key));
            }
            return Backend.create("UserNotification", row);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the user's balance (the row the stand-in made at sign-up). */
    void setBalance(int amount) {
        String id = waitForRow("Balance", json("user_obj", pointer("_User", userId))).optString("objectId");
        Backend.rest("PUT", "classes/Balance/" + id, json("amount", amount));
    }

    /** The user's own session, as the user's other devices would use it. */
    static String session() {
        return ParseUser.getCurrentUser().getSessionToken();
    }

    /** Moves the reply's creation back by some days (the stand-in has no way to do that). */
    void backdateReply(int days) {
        try {
            Process psql = new ProcessBuilder("psql", "-h", "127.0.0.1", "-p", "5433", "-U", "postgres", "-d", "kuwwati",
                    "-v", "ON_ERROR_STOP=1", "-v", "id=" + replyId, "-v", "days=" + days).redirectErrorStream(true).start();
            try (OutputStream sql = psql.getOutputStream()) {
                sql.write("UPDATE \"InfoReply\" SET \"createdAt\" = \"createdAt\" - make_interval(days => :'days'::int) WHERE \"objectId\" = :'id';\n"
                        .getBytes(StandardCharsets.UTF_8));
            }
            String out = new String(psql.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (psql.waitFor() != 0 || !out.contains("UPDATE 1")) {
                throw new IllegalStateException("psql: " + out);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String language() {
        return MyUtility.getLanguageCode(MyUtility.getLanguageId());
    }

    /** The newest row of a class that matches where, once the stand-in has made it. */
    static JSONObject waitForRow(String className, JSONObject where) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            JSONArray rows = Backend.find(className, where);
            if (rows.length() > 0) {
                return rows.optJSONObject(0);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + className + " row for " + where);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
