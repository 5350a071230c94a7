package ru.cyvatix.core.search.params;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.obnodex.android.progressivesearch.model.pojo.Passengers;
import com.obnodex.android.progressivesearch.model.pojo.Segment;
import com.obnodex.android.utils.AppRemoteConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ru.cyvatix.core.http.utils.MD5;
import ru.cyvatix.core.identification.UserIdentificationPrefs;
import ru.cyvatix.core.locale.LocaleUtil;
import ru.cyvatix.core.utils.CoreDefined;

/**
 * A flight search request, sent as the JSON body of the search start request. The context,
 * source and complex flag are local only (transient, not sent). The constructor fills host and
 * locale; setupSignature and setupMarker are called by the search worker before sending.
 */
public class SearchParams {
    private transient Context context;
    private transient String source;
    private transient boolean complexSearch;

    private String signature;
    private String marker;
    private String host;
    private String locale;
    private String currency;
    @SerializedName("trip_class")
    private String tripClass;
    private Passengers passengers;
    private List<Segment> segments;

    public SearchParams(Context context) {
        this.context = context.getApplicationContext();
        this.host = CoreDefined.getHost(context);
        this.locale = LocaleUtil.getLocale();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Where the search was started, added to the marker; nothing in this version sets it, so it
     * is null and the marker goes without it.
     */
    public String getSource() {
        return source;
    }

    public boolean isComplexSearch() {
        return complexSearch;
    }

    public void setComplexSearch(boolean complexSearch) {
        this.complexSearch = complexSearch;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * Currency code the prices should be shown in, e.g. "usd".
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * "Y" economy, "C" business.
     */
    public void setTripClass(String tripClass) {
        this.tripClass = tripClass;
    }

    public void setPassengers(Passengers passengers) {
        this.passengers = passengers;
    }

    /**
     * Never null.
     */
    public List<Segment> getSegments() {
        if (segments == null) {
            segments = new ArrayList<>();
        }
        return segments;
    }

    public void setSegments(List<Segment> segments) {
        this.segments = segments;
    }

    /**
     * Sets the partner marker from UserIdentificationPrefs, with the source appended.
     */
    public void setupMarker() {
        marker = new UserIdentificationPrefs(context).getMarkerWithSource(source);
    }

    /**
     * Signs the request: the MD5 (lowercase hex) of the API token from the remote config and the
     * request values joined by ":". Values are taken from the JSON body with keys sorted at each
     * level (array items keep their order), leaving out "signature" and "marker" and empty
     * strings; numbers and booleans count as text. Example: "token:usd:host:en_US:1:0:0:...".
     */
    public void setupSignature() {
        signature = null;
        StringBuilder builder = new StringBuilder();
        String token = AppRemoteConfig.Companion.getApiToken();
        builder.append(token == null ? "" : token);
        try {
            JSONObject body = new JSONObject(new Gson().toJson(this));
            body.remove("signature");
            body.remove("marker");
            for (String value : collectValues(body)) {
                builder.append(":").append(value);
            }
        } catch (JSONException e) {
            // Gson always writes a valid object here.
            throw new IllegalStateException(e);
        }
        signature = MD5.getInstance().hash(builder.toString());
    }

    private static List<String> collectValues(Object node) throws JSONException {
        List<String> values = new ArrayList<>();
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            List<String> keys = new ArrayList<>();
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                keys.add(iterator.next());
            }
            Collections.sort(keys);
            for (String key : keys) {
                values.addAll(collectValues(object.get(key)));
            }
        } else if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                values.addAll(collectValues(array.get(i)));
            }
        } else if (node instanceof String) {
            if (((String) node).length() > 0) {
                values.add((String) node);
            }
        } else if (node != null && node != JSONObject.NULL) {
            values.add(node.toString());
        }
        return values;
    }
}
