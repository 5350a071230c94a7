/*
 * Static helpers used across the app: access to a private preferences file, connectivity checks,
 * flight duration totals, dp-to-pixel and density helpers, rendering a drawable into a map marker,
 * laying out chip views in rows, highlighting a search match in a TextView, intents for mail,
 * browser and store, remote-config checks, MD5 hex digests and ARGB colour blending. The only
 * shared state is requestIdCounter, which nextUniqueId advances atomically. Some helpers report
 * unexpected input to Crashlytics and fall back to false instead of throwing.
 */
package com.obnodex.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.obnodex.android.R;
import com.obnodex.android.region.model.Country;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import ru.cyvatix.core.search.object.Flight;

public class Utils {

    /**
     * Backing counter for nextUniqueId; it starts at 1, and that method keeps it within 1 to
     * 0xFFFFFF so 0 is never handed out. It is atomic so concurrent callers each get a distinct
     * value.
     */
    private static final AtomicInteger requestIdCounter = new AtomicInteger(1);

    /**
     * Every call opens the same private file named "ru.cyvatix", so the two clear methods below
     * wipe exactly what this returns. It is a different file from the one AppPreferences uses.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("ru.cyvatix", Context.MODE_PRIVATE);
    }

    /**
     * Clears every key and uses commit, so the disk write finishes before returning; the success
     * flag commit returns is dropped.
     */
    public static void clearPreferences(Context context) {
        getPreferences(context).edit().clear().commit();
    }

    /**
     * Same clear with apply: memory is emptied at once and the disk write happens in the
     * background, so a failed write is never reported.
     */
    public static void clearPreferencesAsync(Context context) {
        getPreferences(context).edit().clear().apply();
    }

    /**
     * Returns true when the active network is connected or still connecting, so a link that is
     * only coming up already counts as online. A null context does not throw: it sends a logged
     * exception to Crashlytics and returns false. A missing connectivity service also gives false.
     */
    public static boolean isOnline(Context context) {
        boolean result = false;
        if (context != null) {

            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                result = true;
            }
        } else {
            Crashlytics.logException(new RuntimeException("Utils.isOnline method is called with null context"));
        }
        return result;
    }

    /**
     * Same result as isOnline, including the Crashlytics report on a null context.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isOnline(context);
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * Upper-cases only the first character with the default locale, so "moscow" becomes "Moscow".
     * An empty string comes back unchanged, and a null string throws NullPointerException.
     */
    public static String capitalize(String line) {
        if( line.length() == 0 ) {
            return line;
        }
        else {
            return line.substring( 0, 1 ).toUpperCase() + line.substring( 1 );
        }
    }

    /**
     * Adds the duration of every leg plus the delay of each leg after the first, so the first
     * leg's delay never counts. Example: durations 90, 120 and 45 with delays 30 and 15 on the
     * second and third legs give 90 + 120 + 30 + 45 + 15 = 300. A null or empty list gives 0.
     */
    public static int getTotalFlightDuration(List<Flight> flights) {
        if (flights == null) {
            return 0;
        }
        int duration = 0;
        for (int i = 0; i < flights.size(); i++) {
            duration = duration + flights.get(i).getDuration();
            if (i > 0) {
                duration = duration + flights.get(i).getDelay();
            }
        }
        return duration;
    }


    /**
     * Applies the same rule as getTotalFlightDuration to the other Flight model, turning each
     * duration and delay into an int with DelayFormatter.Parser.toInt before adding it. The
     * counter i only tells whether the current leg is the first.
     */
    public static int getTotalTravelTime(List<com.obnodex.android.progressivesearch.model.pojo.Flight> flights) {
        if (flights == null) {
            return 0;
        }
        int duration = 0;
        int i = 0;
        for (com.obnodex.android.progressivesearch.model.pojo.Flight flight: flights) {

            duration = duration + DelayFormatter.Parser.toInt(flight.getDuration());
            if (i > 0) {
                duration = duration + DelayFormatter.Parser.toInt(flight.getDelay());
            }
            i++;
        }
        return duration;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel instead of
        // truncating. For example, 1 dp at density 1.5 is 1.5 + 0.5 = 2.0, which gives 2 instead
        // of 1.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static com.google.android.gms.maps.model.BitmapDescriptor getVectorMarkerIcon(Context context,
                                                                        int drawableId) {
        Drawable vectorDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, drawableId);
        // Bounds must be set before draw, because a drawable with empty bounds paints nothing on
        // the canvas.
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight());
        // ARGB_8888 keeps the alpha channel, so the transparent parts of the drawable stay
        // transparent on the map.
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public static int getIconSizeForDensity(Context context) {
        // Maps the screen density bucket to an icon size in pixels. Any density not listed here
        // falls through to 64.
        switch (context.getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_HIGH:
            case DisplayMetrics.DENSITY_XHIGH:
                return 64;
            case DisplayMetrics.DENSITY_DEFAULT:
                return 32;
            case DisplayMetrics.DENSITY_XXHIGH:
            case DisplayMetrics.DENSITY_XXXHIGH:
                return 128;
            default:
                return 64;
        }
    }

    // Lays out the children in rows, each child taking spacingPx of the row width;
    // a child that does not fit starts a new row below the first view of the previous row.
    public static void arrangeChipsInRows(RelativeLayout layout, int spacingPx) {
        // Needs a layout that is already measured. Before measuring, getMeasuredWidth is 0, and
        // every child after the first would start a new row.
        int availableWidth = layout.getMeasuredWidth() - layout.getPaddingLeft() - layout.getPaddingRight();
        // Example with availableWidth 300 and spacingPx 100: children 0 to 2 bring widthSoFar to
        // 100, 200 and 300. Child 3 would reach 400, so it starts row two with widthSoFar reset to
        // 100, RIGHT_OF cleared and BELOW child 0. Child 4 then sits right of child 3 and also
        // below child 0.
        int widthSoFar = 0;
        View rowFirstView = layout.getChildAt(0);
        View previousRowFirstView = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            // New params for each child replace whatever layout params it had, including any
            // margins or rules set elsewhere.
            RelativeLayout.LayoutParams relLayoutParams =
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                // The rules refer to views by id, so each child needs its own view id for the
                // anchoring to work.
                relLayoutParams.addRule(RelativeLayout.RIGHT_OF,layout.getChildAt(i - 1).getId());
                widthSoFar += spacingPx;
                if (widthSoFar > availableWidth) {
                    // the current view cannot be placed to the right side
                    // move it to the new row
                    relLayoutParams.addRule(RelativeLayout.RIGHT_OF,0);
                    // The view that opens the new row takes one slot. The row pointers then shift,
                    // so later views in this row anchor below the first view of the row just
                    // finished.
                    widthSoFar = spacingPx;
                    previousRowFirstView = rowFirstView;
                    rowFirstView = layout.getChildAt(i);
                }
                // Views in the first row have no previousRowFirstView, so they get no BELOW rule
                // and stay at the top of the layout.
                if (previousRowFirstView != null) {
                    relLayoutParams.addRule(RelativeLayout.BELOW, previousRowFirstView.getId());
                }
            } else {
                widthSoFar += spacingPx;
            }
            layout.getChildAt(i).setLayoutParams(relLayoutParams);
        }
    }

    /**
     * Reads the counter, works out its successor and returns only if compareAndSet confirms no
     * other thread changed it in between; otherwise it retries. The value read is the one
     * returned, so the first call gives 1. When the counter holds 0xFFFFFF (16777215), that value
     * is returned and the counter wraps to 1.
     */
    public static int nextUniqueId() {
        for (;;) {
            final int result = requestIdCounter.get();
            int newValue = result + 1;
            if (newValue > 0xFFFFFF) {
                newValue = 1; // Roll over to 1, not 0.
            }
            if (requestIdCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Finds the first occurrence of query in artist, ignoring case under the default locale. That
     * span is coloured with the given color resource and, if font is not null, gets the font
     * family named by that string resource. With no match the text is set plainly. Example: query
     * "lon" in "London" gives begin 0 and end 3, so "Lon" is coloured.
     */
    public static void highlightMatchWithFont(String query, String artist, TextView textView, int color, Integer font) {
        int begin = artist.toLowerCase(Locale.getDefault())
                .indexOf(query.toLowerCase(Locale.getDefault()));
        int end = begin + query.length();
        if (begin != -1) {
            // BufferType.SPANNABLE makes getText return the view's own Spannable, so spans added
            // to it show without another setText.
            textView.setText(artist, TextView.BufferType.SPANNABLE);
            CharSequence text = textView.getText();
            if (text instanceof Spannable) {
                Spannable spannable = (Spannable) text;
                spannable.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(textView.getContext(), color)), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (font != null) {
                    spannable.setSpan(new TypefaceSpan(textView.getResources().getString(font)), begin, end, 33);
                }
            }
        } else {
            textView.setText(artist);
        }
    }

    /**
     * Passes a null font, so only the colour span is added.
     */
    public static void highlightMatch(String searchQuery, String name, TextView nameHighlight, int color) {
        highlightMatchWithFont(searchQuery, name, nameHighlight, color, null);
    }

    public static void highlightSubstring(String substring, String text, TextView textView, int color) {
        highlightMatch(substring, text, textView, color);
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics;
    }

    public static int getScreenWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    /**
     * ACTION_SENDTO with a bare mailto: URI limits the handlers to mail apps, while recipients,
     * subject and body travel as extras. If no app can handle the intent, nothing happens and the
     * caller is not told.
     */
    public static void sendEmail(Context context, String[] email, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, email);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
        // throws when no handler exists.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    public static void openUrl(Context context, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(browserIntent);
        }
    }

    /**
     * Opens this app's own page through the market: scheme. Any exception, such as no app handling
     * that scheme, is swallowed and shown as a short toast.
     */
    public static void openPlayStore(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (Exception ignored) {
            Toast.makeText(activity, R.string.error_opening_play_store, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resolves the theme attribute to the resource id it points to, or 0 if the theme does not
     * define it. The TypedArray is recycled before the id is returned.
     */
    public static int getSelectableItemBackgroundResId(Context context) {
        TypedArray outValue = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        int backgroundResId = outValue.getResourceId(0, 0);
        outValue.recycle();

        return backgroundResId;
    }

    public static int getSelectableItemBackgroundBorderlessResId(Context context) {
        TypedArray outValue = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        int backgroundResId = outValue.getResourceId(0, 0);
        outValue.recycle();

        return backgroundResId;
    }

    /**
     * Subtracts four item spacings from the screen width and takes 0.5236 of the rest. Example: a
     * 1080 px screen with 24 px spacing gives (1080 - 96) * 0.5236 = 515.2.
     */
    public static double getOfferItemWidth(Activity activity) {
        float spacing = activity.getResources().getDimension(R.dimen.offer_item_spacing);
        double screenWidth = getScreenWidth(activity) - (4.0f * spacing);
        return screenWidth * 0.5236;
    }

    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (view != null && view.getViewTreeObserver() != null) {
            // Uses removeOnGlobalLayoutListener above API level 16 and the older
            // removeGlobalOnLayoutListener otherwise. A null view or observer is ignored.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            } else {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
            }
        }
    }

    /**
     * Parses a JSON array of country codes from the Remote Config key offer_enabled_country_codes.
     * Returns true only if the list is non-empty and contains the current country code. Malformed
     * JSON, a null parse result or any other throwable is logged to Crashlytics and gives false,
     * as does an empty list.
     */
    public static boolean isOfferEnabledForCountry() {
        try {
            Gson gson = new Gson();
            ArrayList<String> countryCodeList = gson.fromJson(
                    FirebaseRemoteConfig.getInstance().getString("offer_enabled_country_codes"),
                    ArrayList.class);
            if (!countryCodeList.isEmpty()) {
                return countryCodeList.contains(Country.Companion.getCurrentCountryCode());
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        }
        return false;
    }

    /**
     * Returns the MD5 digest of the bytes of s in the platform default charset as lowercase hex,
     * two characters per byte. If MD5 is unavailable, the stack trace is printed and an empty
     * string is returned.
     */
    public static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0 to 255, so -1 becomes "ff" rather
                // than "ffffffff". The loop then pads single digits, so 10 becomes "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getListSeparator() {
        return isEnglishLocale() ? " " : ", ";
    }

    private static boolean isEnglishLocale() {
        return "en".equals(Locale.getDefault().getLanguage());
    }

    /**
     * Appends width, a slash, the airline code and ".png" to the base URL from AppRemoteConfig:
     * width 64 and code "AB" give base + "64/AB.png". No separator is added after the base.
     */
    public static String getAirlineLogoUrl(int width, String airlineCode) {
        return AppRemoteConfig.Companion.getAirlineLogoBaseUrl() + width + "/" + airlineCode + ".png";
    }

    public static boolean isButtonClickTrackingEnabled() {
        return c.a.a.a.a.a_2.a("sclick:button-click");
    }

    /**
     * Interpolates each ARGB channel from colorA toward colorB: ratio 0 returns colorA and ratio 1
     * returns colorB. Example: ratio 0.5 between 0xFF000000 and 0xFFFFFFFF keeps alpha 255 and
     * gives each colour channel 0 + (int)(0.5 * 255) = 127, that is 0xFF7F7F7F.
     */
    public static int blendColors(float ratio, int colorA, int colorB) {
        // The & 0xff after each shift removes sign extension, so an alpha above 127 still reads as
        // 0 to 255.
        int a1 = (colorA >> 24) & 0xff;
        int r1 = (colorA >> 16) & 0xff;
        int g1 = (colorA >> 8) & 0xff;
        int b1 = colorA & 0xff;

        int a2 = (colorB >> 24) & 0xff;
        int r2 = (colorB >> 16) & 0xff;
        int g2 = (colorB >> 8) & 0xff;
        int b2 = colorB & 0xff;

        int a = a1 + (int)(ratio * (a2 - a1));
        int r = r1 + (int)(ratio * (r2 - r1));
        int g = g1 + (int)(ratio * (g2 - g1));
        int b = b1 + (int)(ratio * (b2 - b1));

        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
