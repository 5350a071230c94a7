// Stand-in for Firebase Remote Config with its old (up to 19.x) API (com.google.firebase:firebase-config;
// only 21.5.0 is served, which dropped setDefaults(int), activateFetched() and developer mode), whose
// values come from Google's servers. This one works the same way with a server of one's own:
// - setDefaults(int) reads an XML resource in Remote Config's format,
//   <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>;
// - fetch(cacheSeconds) GETs a JSON object of key/values (or {"entries": {...}}) from the address in the
//   system property "remote_config_url", else in the default of that key; with neither, or on any
//   failure, the task fails. A fetch younger than cacheSeconds is not repeated (unless developer mode);
// - activateFetched() makes the last fetched values the active ones;
// - the getters read active values, then defaults, then the type's empty value.
// Fetched and active values are kept in SharedPreferences, so they outlive a restart as the real ones do.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    /** Name of the setting that holds the address to fetch from. */
    public static final String URL_SETTING = "remote_config_url";

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final String PREFS = "com.google.firebase.remoteconfig";
    private static final String KEY_FETCHED = "fetched";
    private static final String KEY_ACTIVE = "active";
    private static final String KEY_FETCH_TIME = "last_fetch_time";
    private static final int TIMEOUT_MS = 15_000;

    private static FirebaseRemoteConfig instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "RemoteConfigFetch");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final SharedPreferences prefs;
    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        active = parse(prefs.getString(KEY_ACTIVE, null));
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.context != context) {
            instance = new FirebaseRemoteConfig(context);
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Replaces the defaults with those of the XML resource. */
    public synchronized void setDefaults(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        parsed.put(key, value == null ? "" : value);
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad Remote Config defaults resource " + resourceId, e);
        } finally {
            parser.close();
        }
        defaults.clear();
        defaults.putAll(parsed);
    }

    /**
     * Fetches the values, unless the last successful fetch is younger than cacheExpirationSeconds.
     * Fetched values take effect only at activateFetched().
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        final TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        long age = System.currentTimeMillis() - prefs.getLong(KEY_FETCH_TIME, 0);
        final boolean developerMode;
        final String address;
        synchronized (this) {
            developerMode = settings.isDeveloperModeEnabled();
            String property = System.getProperty(URL_SETTING);
            address = property != null && !property.isEmpty() ? property : defaults.get(URL_SETTING);
        }
        if (!developerMode && prefs.contains(KEY_FETCH_TIME) && age >= 0 && age < cacheExpirationSeconds * 1000) {
            result.setResult(null);
            return result.getTask();
        }
        if (address == null || address.isEmpty()) {
            result.setException(new FirebaseException(
                    "No Remote Config address: set the system property or default \"" + URL_SETTING + "\""));
            return result.getTask();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(download(address));
                    JSONObject entries = json.optJSONObject("entries");
                    Map<String, String> values = toMap(entries != null ? entries : json);
                    prefs.edit()
                            .putString(KEY_FETCHED, new JSONObject(values).toString())
                            .putLong(KEY_FETCH_TIME, System.currentTimeMillis())
                            .apply();
                    result.setResult(null);
                } catch (Exception e) {
                    result.setException(new FirebaseException("Remote Config fetch from " + address + " failed", e));
                }
            }
        });
        return result.getTask();
    }

    /** Makes the last fetched values active; false when there were none new to activate. */
    public synchronized boolean activateFetched() {
        String fetched = prefs.getString(KEY_FETCHED, null);
        if (fetched == null) {
            return false;
        }
        active = parse(fetched);
        prefs.edit().putString(KEY_ACTIVE, fetched).remove(KEY_FETCHED).apply();
        return true;
    }

    public synchronized String getString(String key) {
        String value = value(key);
        return value == null ? "" : value;
    }

    public synchronized boolean getBoolean(String key) {
        String value = value(key);
        return value != null && TRUE.matcher(value.trim()).matches();
    }

    public synchronized long getLong(String key) {
        String value = value(key);
        try {
            return value == null ? 0L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private String value(String key) {
        String value = active.get(key);
        return value != null ? value : defaults.get(key);
    }

    private static String download(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            map.put(key, value == null || value == JSONObject.NULL ? "" : value.toString());
        }
        return map;
    }

    private static Map<String, String> parse(String json) {
        if (json == null) {
            return new HashMap<>();
        }
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            return new HashMap<>();
        }
    }
}
