// Stand-in for an outside class that reached the app only under the shrunk name c.a.a.a.a.a_2 and
// matches no known library. From its one caller (Utils.isButtonClickTrackingEnabled, which gates the
// search, buy, share, sort and filter buttons with the key "sclick:button-click") it is a click
// throttle: a tap passes unless a tap with the same key passed less than a moment ago, so a double tap
// starts one search or one purchase, not two.
package c.a.a.a.a;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public final class a_2 {

    /** Taps with the same key closer together than this are dropped. */
    static final long MIN_INTERVAL_MS = 500L;

    private static final Map<String, Long> lastAccepted = new HashMap<>();

    private a_2() {
    }

    /**
     * Returns true when a tap under this key may go ahead, and then remembers its time; returns false
     * for a tap that follows the last accepted one within MIN_INTERVAL_MS.
     */
    public static synchronized boolean a(String key) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastAccepted.get(key);
        if (last != null && now - last < MIN_INTERVAL_MS) {
            return false;
        }
        lastAccepted.put(key, now);
        return true;
    }
}
