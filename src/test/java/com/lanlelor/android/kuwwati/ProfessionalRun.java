package com.lanlelor.android.kuwwati;

import static com.lanlelor.android.testing.Backend.json;
import static com.lanlelor.android.testing.Backend.pointer;

import com.lanlelor.android.fragments.ProfessionalDashboardFragment;
import com.lanlelor.android.raw.database.Professional;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.testing.Backend;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * The input the professional app's tests share, made on the backend stand-in as a run makes it: a
 * Professional row with its account (a _User whose professional_obj points at it), users, and the
 * requests users send it (saved as the user, so the stand-in's triggers make the professional-side rows).
 */
final class ProfessionalRun {

    static final String PASSWORD = "secret12";

    final String professionalId;
    final String email;

    private ProfessionalRun(String professionalId, String email) {
        this.professionalId = professionalId;
        this.email = email;
    }

    /** An active English professional offering RequestType1 (free) and the given extra fields. */
    static ProfessionalRun create(JSONObject fields) {
        try {
            JSONObject row = json("name", "nadia haddad", "isActive", true, "appLanguage", "en", "rating", 0,
                    "abilities", new JSONArray().put("RequestType1").put("RequestType10"), "RequestType1", 0,
                    "onlineState", "ONLINE", "notAvailable", false, "availableForCall", false,
                    "image", Backend.file("pro.png", Files.readAllBytes(Paths.get("src/main/res/drawable/dashboard_professional.png")), "image/png"));
            String id = Backend.create("Professional", Backend.merge(row, fields));
            String email = Backend.uniqueEmail("pro");
            Backend.newUser(email, PASSWORD, true, json("fullname", "nadia haddad", "profileComplete", true,
                    "appLanguage", "en", "professional_obj", pointer("Professional", id)));
            return new ProfessionalRun(id, email);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The objectId of an account. */
    static String userId(String email) {
        return Backend.find("_User", json("email", email)).optJSONObject(0).optString("objectId");
    }

    /** The Professional row as the stand-in holds it now. */
    JSONObject row() {
        return Backend.find("Professional", json("objectId", professionalId)).optJSONObject(0);
    }

    /** Logs the professional in as the login screens do before they open his home page. */
    void logIn() {
        try {
            ParseUser user = ParseUser.logIn(email, PASSWORD);
            ParseObject professional = user.getParseObject(User.professional_obj).fetch();
            ProfessionalDashboardFragment.setEnableProfCallStatus(professional.getJSONArray(Professional.abilities));
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A verified user with a complete profile; answers the e-mail. */
    static String newClient(String fullname) {
        String email = Backend.uniqueEmail("client");
        Backend.newUser(email, PASSWORD, true, json("fullname", fullname, "profileComplete", true, "appLanguage", "en"));
        return email;
    }

    /**
     * The user sends this professional a RequestType1 request, as the upload screen saves it; answers the
     * professional-side row (ProfessionalInfoRequest) once the stand-in has made it.
     */
    JSONObject request(String clientEmail, String fullName) {
        return request(clientEmail, fullName, new JSONObject());
    }

    /** The same with more fields (pictures, voice). */
    JSONObject request(String clientEmail, String fullName, JSONObject more) {
        String session = Backend.sessionOf(clientEmail, PASSWORD);
        JSONObject fields = json("professional_obj", pointer("Professional", professionalId), "appLanguage", "en",
                "requestType", "RequestType1", "fullName", fullName, "requestText", "", "gender", "female",
                "dateOfBirthString", "04/12/1990", "extraQuestions", new JSONArray(), "deviceType", "android");
        JSONObject saved = Backend.restAs(session, "POST", "classes/InfoRequest", Backend.merge(fields, more));
        JSONObject where = json("request_obj", pointer("InfoRequest", saved.optString("objectId")));
        for (int i = 0; i < 100; i++) {
            JSONArray found = Backend.find("ProfessionalInfoRequest", where);
            if (found.length() > 0 && Backend.find("InfoRequest", json("objectId", saved.optString("objectId")))
                    .optJSONObject(0).optString("requestStatus").equals("PENDING")) {
                return found.optJSONObject(0);
            }
            sleep(100);
        }
        throw new AssertionError("the stand-in made no ProfessionalInfoRequest for " + saved);
    }

    /** The professional answers the request from another device: a voice reply saved with his session. */
    void answer(JSONObject mirror) {
        JSONObject voice = Backend.file("audio.m4a", Mp4DurationRetriever.silence(61), "audio/mp4");
        Backend.restAs(Backend.sessionOf(email, PASSWORD), "POST", "classes/ProfessionalInfoReply", json(
                "professional_obj", pointer("Professional", professionalId), "voice", voice, "recordingTime", 61,
                "professionalInfoRequest_obj", pointer("ProfessionalInfoRequest", mirror.optString("objectId"))));
        awaitStatus(mirror, "CLOSED");
    }

    /** The operator (master key) rejects the request the user sent. */
    static void reject(JSONObject mirror, String reason) {
        Backend.rest("PUT", "classes/InfoRequest/" + mirror.optJSONObject("request_obj").optString("objectId"),
                json("requestStatus", "REJECTED", "rejectText", reason));
        awaitStatus(mirror, "REJECTED");
    }

    /** Makes the user a VIP: a subscription that has not ended. */
    static void vip(String email) {
        Backend.create("SubscriptionStoreProduct", json("user_obj", pointer("_User", userId(email)), "productId", "vip",
                "expiryDate", json("__type", "Date", "iso", "2099-01-01T00:00:00.000Z")));
    }

    /** The (VIP) user asks to clarify the answer to that request; answers the Clarification's id once it is PENDING. */
    String clarify(String clientEmail, JSONObject mirror) {
        JSONObject request = mirror.optJSONObject("request_obj");
        String answer = Backend.find("InfoReply", json("request_obj", request)).optJSONObject(0).optString("objectId");
        String id = Backend.restAs(Backend.sessionOf(clientEmail, PASSWORD), "POST", "classes/Clarification", json(
                "request_obj", request, "reply_obj", pointer("InfoReply", answer), "professional_obj", pointer("Professional", professionalId),
                "requestText", "and next year?", "requestType", "RequestType10", "appLanguage", "en")).optString("objectId");
        await(() -> "PENDING".equals(Backend.find("Clarification", json("objectId", id)).optJSONObject(0).optString("requestStatus")));
        return id;
    }

    /** The same, then the operator rejects the clarification. */
    void clarificationRejected(String clientEmail, JSONObject mirror) {
        String id = clarify(clientEmail, mirror);
        Backend.rest("PUT", "classes/Clarification/" + id, json("requestStatus", "REJECTED"));
        await(() -> Backend.find("UserNotification", json("messageLevel", "RED", "professional_obj", pointer("Professional", professionalId),
                "professionalClarificationReply_obj", json("$exists", true))).length() > 0);
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            sleep(100);
        }
    }

    static void awaitStatus(JSONObject mirror, String status) {
        for (int i = 0; i < 100; i++) {
            JSONObject row = Backend.find("ProfessionalInfoRequest", json("objectId", mirror.optString("objectId"))).optJSONObject(0);
            if (status.equals(row.optString("requestStatus")) && Backend.find("UserNotification", json("notificationType",
                    "ReplyMessage", "professionalInfoRequest_obj", pointer("ProfessionalInfoRequest", row.optString("objectId")))).length() > 0) {
                return;
            }
            sleep(100);
        }
        throw new AssertionError("the request did not become " + status);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
