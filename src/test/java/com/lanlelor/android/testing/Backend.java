package com.lanlelor.android.testing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.UUID;

/**
 * Test-side access to the backend stand-in (stubs/server) with the master key: makes the input a run
 * needs (verified users, professionals) and reads what the app stored. Not used by the app.
 */
public final class Backend {

    public static final String PARSE = "http://127.0.0.1:1337/parse/";
    public static final String WEB = "http://127.0.0.1:1338/";
    private static final String APP_ID = "kuwwati-app";
    private static final String MASTER_KEY = "kuwwati-master-key";
    private static final File DATA = new File("stubs/server/data");

    private Backend() {
    }

    /** A Parse REST call with the master key; answers the JSON body, or throws with the status and body. */
    public static JSONObject rest(String method, String route, JSONObject body) {
        return call("X-Parse-Master-Key", MASTER_KEY, null, method, route, body);
    }

    public static JSONObject json(Object... keysAndValues) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return o;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject pointer(String className, String objectId) {
        return json("__type", "Pointer", "className", className, "objectId", objectId);
    }

    public static String uniqueEmail(String prefix) {
        return prefix + "-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** Signs a user up (the stand-in mails the verification link) and marks the e-mail verified when asked. */
    public static String newUser(String email, String password, boolean verified, JSONObject fields) {
        try {
            JSONObject body = fields == null ? new JSONObject() : new JSONObject(fields.toString());
            body.put("username", email).put("email", email).put("password", password);
            String id = rest("POST", "users", body).getString("objectId");
            if (verified) {
                rest("PUT", "users/" + id, json("emailVerified", true));
            }
            return id;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The rows of a class that match where (a Parse query constraint object), newest first. */
    public static JSONArray find(String className, JSONObject where) {
        try {
            String q = "classes/" + className + "?order=-createdAt&limit=1000&where="
                    + URLEncoder.encode(where.toString(), "UTF-8");
            return rest("GET", q, null).getJSONArray("results");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String create(String className, JSONObject fields) {
        try {
            return rest("POST", "classes/" + className, fields).getString("objectId");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The mails the stand-in wrote for this address (verify, reset or plain), oldest first. */
    public static JSONObject[] mailsTo(String email) {
        File[] files = new File(DATA, "mail").listFiles();
        if (files == null) {
            return new JSONObject[0];
        }
        Arrays.sort(files);
        return Arrays.stream(files).map(Backend::readJson).filter(m -> email.equalsIgnoreCase(m.optString("to")))
                .toArray(JSONObject[]::new);
    }

    /** The bodies the web-service stand-in stored for an endpoint (data/web-service/<endpoint>.jsonl). */
    public static String[] webServicePosts(String endpoint) {
        try {
            File f = new File(DATA, "web-service/" + endpoint + ".jsonl");
            return f.exists() ? Files.readAllLines(f.toPath()).toArray(new String[0]) : new String[0];
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain GET on the stand-ins (a mailed link, for instance); answers the status code. */
    public static int get(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(true);
            int status = c.getResponseCode();
            read(status < 400 ? c.getInputStream() : c.getErrorStream());
            return status;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Tests only: makes one base of the web-service stand-in (service, fallback, ssl) answer 500, or answer again. */
    public static void webServiceDown(String base, boolean down) {
        try {
            File f = new File(DATA, "web-service/" + base + ".down");
            if (down) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            } else {
                Files.deleteIfExists(f.toPath());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject readJson(File f) {
        try {
            return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Uploads a file through the master key; answers the File value to put in a row. */
    public static JSONObject file(String name, byte[] data, String contentType) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(PARSE + "files/" + name).openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("X-Parse-Application-Id", APP_ID);
            c.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
            c.setRequestProperty("Content-Type", contentType);
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(data);
            }
            JSONObject saved = new JSONObject(read(c.getInputStream()));
            return json("__type", "File", "name", saved.getString("name"), "url", saved.getString("url"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A Parse REST call as a client makes it, as the user of the session token (sessionOf), or none for null. */
    public static JSONObject restAs(String sessionToken, String method, String route, JSONObject body) {
        return call("X-Parse-Client-Key", "kuwwati-client-key", sessionToken, method, route, body);
    }

    private static JSONObject call(String keyHeader, String key, String sessionToken, String method, String route,
                                   JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(PARSE + route).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("X-Parse-Application-Id", APP_ID);
            c.setRequestProperty(keyHeader, key);
            if (sessionToken != null) {
                c.setRequestProperty("X-Parse-Session-Token", sessionToken);
            }
            c.setRequestProperty("Content-Type", "application/json");
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            String text = read(status < 400 ? c.getInputStream() : c.getErrorStream());
            if (status >= 400) {
                throw new IllegalStateException(method + " " + route + ": " + status + " " + text);
            }
            return new JSONObject(text);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An active professional of the app language ar with a picture, as the catalogue keeps one;
     * fields add to or replace the defaults (abilities, prices per RequestType, onlineState ...).
     */
    public static String newProfessional(String name, JSONObject fields) {
        JSONObject row = json("name", name, "isActive", true, "appLanguage", "ar", "rating", 0,
                "description", "About " + name, "image", file("prof.png", PNG, "image/png"));
        return create("Professional", merge(row, fields));
    }

    /** Puts the fields of more (none for null) into into; answers into. */
    public static JSONObject merge(JSONObject into, JSONObject more) {
        try {
            for (Iterator<String> keys = more == null ? null : more.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                into.put(key, more.get(key));
            }
            return into;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs a user in through REST; answers the session token for restAs. */
    public static String sessionOf(String email, String password) {
        try {
            return restAs(null, "GET", "login?username=" + URLEncoder.encode(email, "UTF-8") + "&password="
                    + URLEncoder.encode(password, "UTF-8"), null).getString("sessionToken");
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the amount of the user's Balance row (the stand-in makes the row at sign-up). */
    public static void setBalance(String userId, double amount) {
        try {
            String id = find("Balance", json("user_obj", pointer("_User", userId))).getJSONObject(0).getString("objectId");
            rest("PUT", "classes/Balance/" + id, json("amount", amount));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 1x1 PNG picture. */
    public static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    /** Sets Parse Config parameters (the DefaultConfig fields) with the master key. */
    public static void parseConfig(JSONObject params) {
        rest("PUT", "config", json("params", params));
    }

    /** The GetConfig answer's item as the web-service stand-in gives it (config/web-service.json), to change. */
    public static JSONObject webServiceConfig() {
        try {
            return readJson(new File(DATA.getParentFile(), "config/web-service.json")).getJSONArray("GetConfigResult").getJSONObject(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Until clearWebServiceOverride, the web-service stand-in answers GetConfig and GetAnalytics with these
     * answers by name (GetConfigResult, GetAnalyticsResult); JSONObject.NULL answers 503.
     */
    public static void overrideWebService(JSONObject answers) {
        try {
            Files.write(new File(DATA, "web-service-override.json").toPath(), answers.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void clearWebServiceOverride() {
        new File(DATA, "web-service-override.json").delete();
    }

    /** The posts to a web-service endpoint sent by this device (OpenUDID), oldest first. */
    public static JSONObject[] webServicePostsBy(String endpoint, String openUdid) {
        return Arrays.stream(webServicePosts(endpoint)).map(line -> {
            try {
                return new JSONObject(line);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).filter(p -> p.optJSONObject("body") != null && openUdid.equals(p.optJSONObject("body").optString("OpenUDID")))
                .toArray(JSONObject[]::new);
    }
}
