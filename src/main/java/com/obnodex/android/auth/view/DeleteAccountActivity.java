/*
 * Shows the account-deletion screen and sends the deletion request. onCreate inflates and binds
 * the layout, then branches on whether the FirebaseUser held by AuthManager maps to a verified
 * User. Verified users get feedback and detail text with clickable links and a delete button;
 * everyone else gets login text and a login button. deleteAccount builds a DeleteAccountUser from
 * a FirebaseUser, a token, country, currency and locale, wraps it with device info in a payload,
 * lazily creates a shared Retrofit service and enqueues the call, reporting FALSE to its callback
 * on every failure path. applyLinks turns a string into clickable spans inside a TextView.
 */
package com.obnodex.android.auth.view;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.obnodex.android.R;
import com.obnodex.android.auth.pojo.CodeAndNamePair;
import com.obnodex.android.auth.pojo.DeleteAccountPayload;
import com.obnodex.android.auth.pojo.DeleteAccountUser;
import com.obnodex.android.auth.pojo.Language;
import com.obnodex.android.auth.pojo.User;
import com.obnodex.android.settings.country.pojo.Country;
import com.obnodex.android.settings.currency.pojo.SystemCurrency;
import com.obnodex.android.utils.pojo.Auth;
import com.obnodex.android.utils.pojo.AuthConfigData;
import com.obnodex.android.utils.pojo.BaseConfig;
import com.obnodex.android.utils.pojo.DeleteAccount;
import com.obnodex.android.utils.pojo.Version;

import bc.ResponseCallback;

import e.ResultLauncher;

import ed.Intrinsics;
import ed.Unit;

import f.ResultContract;

import g8.ResultCallback;

import gb.DeleteAccountService;

import hb.ServiceHolder;

import hc.CountryManager;

import ib.ButtonClickListener;
import ib.DeleteCallback;
import ib.LinkClickHandler;
import ib.LinkClickListener;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jb.BaseActivity;

import kc.CurrencyManager;

import lb.AppUtils;

import e1.FunctionWrapper;

import n4.ActivityDeleteAccountBinding;

import o0.SpanRange;

import r3.AuthManager;

import rc.Constants;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import w7.AppLogger;

import xc.ClickableLinkSpan;
import xc.LinkBuilder;
import xc.LinkSpec;
import xc.LinkTouchMovementMethod;

import y3.ConfigManager;

public final class DeleteAccountActivity extends BaseActivity {
    public static final int $stable;
    /**
     * Assigned in onCreate; setLoading, and deleteAccount through it, throw if they run before
     * that assignment.
     */
    public ActivityDeleteAccountBinding binding;
    public final ResultLauncher resultLauncher;

    static {
        $stable = 0;
        // Loads the native library when the class is initialized, so the native
        // getDeleteAccountScope can be linked before its first call; without it that call would
        // fail with UnsatisfiedLinkError.
        System.loadLibrary("ff-native");
    }

    public DeleteAccountActivity() {
        ResultContract contract = new ResultContract();
        // Registered in the constructor because the activity result API requires registration
        // before the activity reaches STARTED; the callback is a ResultCallback built from this
        // activity and 22.
        this.resultLauncher = registerForActivityResult(new ResultCallback(this, 22), contract);
    }

    /**
     * Static, so it takes the activity explicitly. setLoading(true), the analytics event and the
     * native scope lookup all run before the try blocks, so a throw from any of them escapes to
     * the caller. After that, every outcome other than a successfully enqueued call ends with the
     * callback invoked with FALSE.
     */
    public static void deleteAccount(DeleteAccountActivity activity, String userToken) {
        activity.setLoading(true);
        AppLogger.logEvent(activity, "delete_account_screen_logout_clicked");
        String deleteAccountScope = activity.getDeleteAccountScope();
        // The single completion sink for this request: handed to ResponseCallback when the call is
        // enqueued, or invoked directly with FALSE when the request cannot be sent.
        DeleteCallback callback = new DeleteCallback(activity, 1);
        // Stays null unless a Call was enqueued; the return below depends on it to tell success
        // apart from the null-scope, null-service and null-call cases.
        Unit enqueued = null;
        DeleteAccountUser user;
        try {
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().f;
            if (firebaseUser != null) {
                // A missing FirebaseUser gives user null. A present one with a null or empty token
                // throws, and the outer catch logs that throw and also leaves user null.
                if (userToken == null || userToken.length() == 0) {
                    throw new Throwable("AuthLoginManager.getDeleteAccountUser: userToken is null");
                }
                // toUser may return null, and then every setter block below is skipped and the
                // request later fails as a null payload.
                User currentUser = AuthManager.toUser(firebaseUser);
                if (currentUser != null) {
                    String uid = currentUser.getUid();
                    String name = currentUser.getName();
                    String email = currentUser.getEmail();
                    // Only uid, name and email come from the User here; token, login type,
                    // country, currency and language are filled in by the blocks that follow.
                    user = new DeleteAccountUser(uid, name, email, null, null, null, null, null, 248, null);
                } else {
                    user = null;
                }
                if (user != null) {
                    user.setUserIdToken(userToken);
                }
                if (user != null) {
                    user.setLoginType(AuthManager.getLoginType(firebaseUser));
                }
                if (user != null) {
                    // If getCountry returns null, the dereference throws and the outer catch
                    // discards the whole user.
                    Country country = CountryManager.getCountry();
                    String ccWithTwoLetters = country.getCcWithTwoLetters();
                    String countryName = country.getCountryName();
                    user.setCountry(new CodeAndNamePair(ccWithTwoLetters, countryName));
                }
                if (user != null) {
                    String ccWithTwoLetters = CurrencyManager.getCurrency().getCcWithTwoLetters();
                    CodeAndNamePair currencyPair;
                    // A null or empty currency code sends currency as null instead of failing.
                    // Otherwise a SystemCurrency is built from the code, and its code and name
                    // form the pair.
                    if (ccWithTwoLetters == null || ccWithTwoLetters.length() == 0) {
                        currencyPair = null;
                    } else {
                        SystemCurrency currency = new SystemCurrency(ccWithTwoLetters);
                        String currencyCode = currency.getCcWithTwoLetters();
                        String currencyName = currency.getCurrencyName();
                        currencyPair = new CodeAndNamePair(currencyCode, currencyName);
                    }
                    user.setCurrency(currencyPair);
                }
                if (user != null) {
                    Country currentCountry = CountryManager.currentCountry;
                    String languageTag;
                    try {
                        Locale locale = Locale.getDefault();
                        // Joins language and country with a hyphen, e.g. language en and country
                        // US give "en-US"; a locale without a country gives "en-". A throw here
                        // only nulls the tag, and the user is still sent with a Language that
                        // wraps null.
                        languageTag = locale.getLanguage() + "-" + locale.getCountry();
                    } catch (Throwable th) {
                        AppLogger.logError(th);
                        languageTag = null;
                    }
                    user.setLanguage(new Language(languageTag));
                }
            } else {
                user = null;
            }
        } catch (Throwable th) {
            AppLogger.logError(th);
            user = null;
        }
        DeleteAccountPayload payload;
        if (user != null) {
            try {
                payload = new DeleteAccountPayload(null, null, 3, null);
                payload.setUser(user);
                // If building the device info throws, the whole payload is discarded, so no
                // request is sent and the callback receives FALSE.
                payload.setDevice(AppUtils.getDeviceInfo());
            } catch (Throwable th) {
                AppLogger.logError(th);
                payload = null;
            }
        } else {
            payload = null;
        }
        try {
            NullPointerException error;
            if (payload == null) {
                error = new NullPointerException("AuthLoginManager.deleteUser.deleteAccountPayload is null or empty");
            } else {
                // The service is created only while the static ServiceHolder.service is null and
                // then reused, so the base URL is read from config only on a call that finds no
                // cached service.
                if (ServiceHolder.service == null) {
                    Retrofit.Builder builder = new Retrofit.Builder();
                    BaseConfig config = ConfigManager.getBaseConfig();
                    Version versionOne;
                    Auth auth;
                    AuthConfigData androidConfig;
                    DeleteAccount deleteAccount;
                    String deleteAccountBaseURL;
                    // Fall back to the default endpoint when the remote config has none
                    if (config == null || (versionOne = config.getVersionOne()) == null
                            || (auth = versionOne.getAuth()) == null || (androidConfig = auth.getAndroid()) == null
                            || (deleteAccount = androidConfig.getDeleteAccount()) == null
                            || (deleteAccountBaseURL = deleteAccount.getDeleteAccountBaseURL()) == null) {
                        deleteAccountBaseURL = "https://account-service.example/";
                    }
                    // Retrofit's build rejects a base URL whose path does not end in '/', and the
                    // outer catch turns that rejection into a FALSE result. The Gson converter
                    // serializes the payload and parses the response.
                    ServiceHolder.service = builder.baseUrl(deleteAccountBaseURL)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build().create(DeleteAccountService.class);
                }
                // A null native scope is handled like an absent key: nothing is sent and the error
                // below is logged.
                if (deleteAccountScope != null) {
                    DeleteAccountService service = ServiceHolder.service;
                    if (service != null) {
                        Call call = service.deleteAccount(deleteAccountScope, payload);
                        if (call != null) {
                            // The same callback is wrapped in ResponseCallback here; this method
                            // returns right after and does not clear the loading state itself.
                            call.enqueue(new ResponseCallback(callback, 2));
                            enqueued = Unit.INSTANCE;
                        }
                    }
                    if (enqueued != null) {
                        return;
                    }
                }
                // Reached when the scope, the cached service or the returned Call is null.
                error = new NullPointerException("AuthLoginManager.deleteUser.api key is null or empty");
            }
            AppLogger.logError(error);
            // Failure is reported on the calling thread, before deleteAccount returns.
            callback.invoke(Boolean.FALSE);
        } catch (Throwable th) {
            AppLogger.logError(th);
            callback.invoke(Boolean.FALSE);
        }
    }

    /**
     * Implemented in the library loaded by the static initializer. Its result is the first
     * argument of the service's deleteAccount, and null counts as failure.
     */
    private final native String getDeleteAccountScope();

    /**
     * Turns each literal occurrence of str in the TextView's current text into an underlined,
     * accent-colored clickable link routed to linkClickListener. A fresh LinkBuilder works in
     * three phases: it expands pattern links into one literal link per match, widens links with
     * prepended or appended text, then adds a ClickableLinkSpan at each occurrence. The view must
     * already hold its final text, because the builder takes a snapshot of getText() and str is
     * matched against that snapshot.
     */
    public final void applyLinks(String str, TextView textView, LinkClickListener linkClickListener) {
        LinkSpec linkSpec = new LinkSpec(str);
        linkSpec.textColor = getColor(R.color.colorAccent);
        linkSpec.underlined = true;
        LinkClickHandler clickHandler = new LinkClickHandler(linkClickListener, 0);
        linkSpec.onClickListener = new FunctionWrapper(clickHandler);
        LinkBuilder linkBuilder = new LinkBuilder();
        Context context = textView.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "tv.context");
        linkBuilder.context = context;
        linkBuilder.textView = textView;
        CharSequence text = textView.getText();
        Intrinsics.checkExpressionValueIsNotNull(text, "textView.text");
        linkBuilder.text = text;
        // The list starts with the single spec added here, but the phases below handle any number
        // of links.
        ArrayList links = linkBuilder.links;
        links.add(linkSpec);
        // Replace each pattern link with one link per match in the text
        int size = links.size();
        int i = 0;
        // i advances only past literal links. A pattern link is removed in place and size shrinks,
        // so the next element moves into slot i, while its matches are appended past size and are
        // never rescanned. Example: [P] with two matches becomes [P, M1, M2], then removing slot 0
        // gives [M1, M2] with size 0, and the loop ends.
        while (i < size) {
            if (((LinkSpec) links.get(i)).pattern != null) {
                Object obj = links.get(i);
                Intrinsics.checkExpressionValueIsNotNull(obj, "links[i]");
                LinkSpec patternLink = (LinkSpec) obj;
                Pattern pattern = patternLink.pattern;
                if (pattern != null) {
                    CharSequence currentText = linkBuilder.text;
                    if (currentText == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    Matcher matcher = pattern.matcher(currentText);
                    if (matcher != null) {
                        while (matcher.find()) {
                            // The copy constructor carries over the pattern link's styling and
                            // listener; the copy takes the matched substring as literal text, and
                            // its pattern is cleared so it is not expanded again.
                            LinkSpec matchLink = new LinkSpec(patternLink);
                            CharSequence sourceText = linkBuilder.text;
                            if (sourceText == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                            String matchedText = sourceText.subSequence(matcher.start(), matcher.end()).toString();
                            Intrinsics.checkParameterIsNotNull(matchedText, "text");
                            matchLink.text = matchedText;
                            matchLink.pattern = null;
                            links.add(matchLink);
                        }
                    }
                }
                links.remove(i);
                size--;
                continue;
            }
            i++;
        }
        // Nothing is applied or written back when the list is empty, e.g. when a pattern link
        // matched nothing.
        if (links.size() != 0) {
            int count = links.size();
            for (int index = 0; index < count; index++) {
                LinkSpec link = (LinkSpec) links.get(index);
                // link and target are the same list element, so a prepend widens link.text before
                // the append reads it. Example: prepended "Tap", text "here", appended "now" gives
                // "Tap here" and then "Tap here now", and the widened text is what the span phase
                // searches for.
                if (link.prependedText != null) {
                    String[] replacement = new String[1];
                    String newText = link.prependedText + " " + link.text;
                    replacement[0] = newText;
                    linkBuilder.text = TextUtils.replace(linkBuilder.text, new String[]{link.text}, (CharSequence[]) replacement);
                    LinkSpec target = (LinkSpec) links.get(index);
                    Intrinsics.checkParameterIsNotNull(newText, "text");
                    target.text = newText;
                    target.pattern = null;
                }
                if (link.appendedText != null) {
                    String[] replacement = new String[1];
                    String newText = link.text + " " + link.appendedText;
                    replacement[0] = newText;
                    linkBuilder.text = TextUtils.replace(linkBuilder.text, new String[]{link.text}, (CharSequence[]) replacement);
                    LinkSpec target = (LinkSpec) links.get(index);
                    Intrinsics.checkParameterIsNotNull(newText, "text");
                    target.text = newText;
                    target.pattern = null;
                }
            }
            // The SpannableString is created lazily on the first link, after all text edits are
            // done, so span offsets refer to the final text.
            for (LinkSpec link : (ArrayList<LinkSpec>) links) {
                Intrinsics.checkExpressionValueIsNotNull(link, "link");
                if (linkBuilder.spannable == null) {
                    linkBuilder.spannable = SpannableString.valueOf(linkBuilder.text);
                }
                SpannableString spannable = linkBuilder.spannable;
                if (spannable == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                // Quoting makes the link text match literally, so characters such as '.' or '(' in
                // str are not read as regex syntax.
                Pattern pattern = Pattern.compile(Pattern.quote(link.text));
                CharSequence currentText = linkBuilder.text;
                if (currentText == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Matcher matcher = pattern.matcher(currentText);
                while (matcher.find()) {
                    int start = matcher.start();
                    if (start >= 0) {
                        String linkText = link.text;
                        if (linkText != null) {
                            // The span runs over the matched literal, e.g. a 10-character "click
                            // here" found at offset 12 spans 12 to 22.
                            int end = linkText.length() + start;
                            SpanRange range = new SpanRange(start, end);
                            ClickableLinkSpan[] spans = spannable.getSpans(range.start, range.end, ClickableLinkSpan.class);
                            Intrinsics.checkExpressionValueIsNotNull(spans, "existingSpans");
                            if (spans.length != 0) {
                                // Existing spans are replaced only if this match fully covers them
                                boolean coversExisting = true;
                                for (ClickableLinkSpan existing : spans) {
                                    SpannableString startSource = linkBuilder.spannable;
                                    if (startSource == null) {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    }
                                    int spanStart = startSource.getSpanStart(existing);
                                    SpannableString endSource = linkBuilder.spannable;
                                    if (endSource == null) {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    }
                                    int spanEnd = endSource.getSpanEnd(existing);
                                    // Example: an existing span at 10..20 and a new match at
                                    // 12..22 fail the check (12 > 10), so the old span stays and
                                    // this match gets no span. Spans checked earlier in this loop
                                    // have already been removed by that point.
                                    if (range.start > spanStart || range.end < spanEnd) {
                                        coversExisting = false;
                                        break;
                                    }
                                    spannable.removeSpan(existing);
                                }
                                if (!coversExisting) {
                                    continue;
                                }
                            }
                            Context spanContext = linkBuilder.context;
                            if (spanContext == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                            ClickableLinkSpan span = new ClickableLinkSpan(spanContext, link);
                            spannable.setSpan(span, range.start, range.end, 33);
                        }
                    }
                }
            }
            // The spannable is written back and a movement method is set only when the builder's
            // type is 2; otherwise the spans are built but the view is left as it was.
            if (linkBuilder.type == 2) {
                TextView targetView = linkBuilder.textView;
                if (targetView == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                targetView.setText(linkBuilder.spannable);
                TextView linkedView = linkBuilder.textView;
                if (linkedView != null) {
                    MovementMethod movementMethod = linkedView.getMovementMethod();
                    // A movement method is installed only if the view is not already using a
                    // LinkTouchMovementMethod and its links are clickable. One lazily created
                    // instance is shared by every view.
                    if (!(movementMethod instanceof LinkTouchMovementMethod)) {
                        if (linkedView.getLinksClickable()) {
                            if (LinkTouchMovementMethod.instance == null) {
                                LinkTouchMovementMethod.instance = new LinkTouchMovementMethod();
                            }
                            LinkTouchMovementMethod instance = LinkTouchMovementMethod.instance;
                            if (instance == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                            linkedView.setMovementMethod(instance);
                        }
                    }
                }
            }
        }
    }

    /**
     * While loading, the progress bar is shown and both buttons are dimmed to 0.8 alpha and
     * disabled, so they cannot be pressed again until loading ends. Passing false restores full
     * alpha and re-enables them. Throws if called before onCreate sets binding.
     */
    public final void setLoading(boolean z) {
        ActivityDeleteAccountBinding activityDeleteAccountBinding = this.binding;
        if (activityDeleteAccountBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        LinearProgressIndicator linearProgressIndicator = (LinearProgressIndicator) activityDeleteAccountBinding.horizontalProgress;
        Intrinsics.checkNotNullExpressionValue(linearProgressIndicator, "horizontalProgress");
        AppUtils.setVisible(linearProgressIndicator, z);
        ((AppCompatButton) activityDeleteAccountBinding.btDelete).setAlpha(z ? 0.8f : 1.0f);
        ((AppCompatButton) activityDeleteAccountBinding.btDelete).setEnabled(!z);
        ((AppCompatButton) activityDeleteAccountBinding.btCancel).setAlpha(z ? 0.8f : 1.0f);
        ((AppCompatButton) activityDeleteAccountBinding.btCancel).setEnabled(!z);
    }

    /**
     * Enables edge-to-edge, inflates the layout, resolves each required child view in a fixed
     * order, then builds either the verified or the login form of the screen and finally applies
     * insets to the root.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EdgeToEdge.enable(this);
        View inflate = getLayoutInflater().inflate(R.layout.activity_delete_account, null, false);
        // i always holds the id currently being looked up, so a missing view can be reported by
        // name after the labeled block.
        int i = R.id.btCancel;
        // Leaving this block early means a required view is missing from the layout
        lookup:
        {
            AppCompatButton btCancel = (AppCompatButton) Intrinsics.findChildViewById(inflate, R.id.btCancel);
            if (btCancel == null) {
                break lookup;
            }
            i = R.id.btDelete;
            AppCompatButton btDelete = (AppCompatButton) Intrinsics.findChildViewById(inflate, R.id.btDelete);
            if (btDelete == null) {
                break lookup;
            }
            i = R.id.btLogin;
            AppCompatButton btLogin = (AppCompatButton) Intrinsics.findChildViewById(inflate, R.id.btLogin);
            if (btLogin == null) {
                break lookup;
            }
            i = R.id.clButton;
            ConstraintLayout clButton = (ConstraintLayout) Intrinsics.findChildViewById(inflate, R.id.clButton);
            if (clButton == null) {
                break lookup;
            }
            i = R.id.horizontalProgress;
            LinearProgressIndicator horizontalProgress = (LinearProgressIndicator) Intrinsics.findChildViewById(inflate, R.id.horizontalProgress);
            if (horizontalProgress == null) {
                break lookup;
            }
            i = R.id.ivFfLogo;
            ImageView ivFfLogo = (ImageView) Intrinsics.findChildViewById(inflate, R.id.ivFfLogo);
            if (ivFfLogo == null) {
                break lookup;
            }
            i = R.id.ivWalkOut;
            ImageView ivWalkOut = (ImageView) Intrinsics.findChildViewById(inflate, R.id.ivWalkOut);
            if (ivWalkOut == null) {
                break lookup;
            }
            // The inflated root is itself the ConstraintLayout, and it is passed to the binding
            // both as the root and as a named view.
            ConstraintLayout rootLayout = (ConstraintLayout) inflate;
            i = R.id.tvDeleteAccount;
            TextView tvDeleteAccount = (TextView) Intrinsics.findChildViewById(inflate, R.id.tvDeleteAccount);
            if (tvDeleteAccount == null) {
                break lookup;
            }
            i = R.id.tvDetails;
            TextView tvDetails = (TextView) Intrinsics.findChildViewById(inflate, R.id.tvDetails);
            if (tvDetails == null) {
                break lookup;
            }
            i = R.id.tvFeedback;
            TextView tvFeedback = (TextView) Intrinsics.findChildViewById(inflate, R.id.tvFeedback);
            if (tvFeedback == null) {
                break lookup;
            }
            // binding is assigned inside this expression before setContentView runs, so listeners
            // and setLoading can use it from here on.
            setContentView((this.binding = new ActivityDeleteAccountBinding(rootLayout, btCancel, btDelete, btLogin, clButton,
                    horizontalProgress, ivFfLogo, ivWalkOut, rootLayout, tvDeleteAccount, tvDetails, tvFeedback, 4)).getRoot());
            ActivityDeleteAccountBinding activityDeleteAccountBinding = null;
            ActivityDeleteAccountBinding activityDeleteAccountBinding2 = this.binding;
            if (activityDeleteAccountBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                activityDeleteAccountBinding2 = null;
            }
            ((AppCompatButton) activityDeleteAccountBinding2.btCancel).setOnClickListener(new ButtonClickListener(this, 0));
            // Verified means toUser returned a non-null User whose isVerified is true; a null f or
            // a null User falls through to the login branch.
            FirebaseUser firebaseUser = AuthManager.getInstance().f;
            boolean isValidUser = false;
            if (firebaseUser != null) {
                User user = AuthManager.toUser(firebaseUser);
                isValidUser = user != null && user.isVerified();
            }
            if (isValidUser) {
                ActivityDeleteAccountBinding activityDeleteAccountBinding3 = this.binding;
                if (activityDeleteAccountBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    activityDeleteAccountBinding3 = null;
                }
                ((TextView) activityDeleteAccountBinding3.tvFeedback).setText(getString(R.string.delete_account_feedback_text, new Object[]{Constants.feedbackEmail}));
                ActivityDeleteAccountBinding activityDeleteAccountBinding4 = this.binding;
                if (activityDeleteAccountBinding4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    activityDeleteAccountBinding4 = null;
                }
                TextView textView = (TextView) activityDeleteAccountBinding4.tvFeedback;
                Intrinsics.checkNotNullExpressionValue(textView, "tvFeedback");
                applyLinks(Constants.feedbackEmail, textView, new LinkClickListener(this, 0));
                ActivityDeleteAccountBinding activityDeleteAccountBinding5 = this.binding;
                if (activityDeleteAccountBinding5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    activityDeleteAccountBinding5 = null;
                }
                ((TextView) activityDeleteAccountBinding5.tvDetails).setText(R.string.delete_account_detail_text);
                // The click_here text is linked inside the detail text, so the detail string must
                // contain it exactly for the link to appear.
                String string = getString(R.string.click_here);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                ActivityDeleteAccountBinding activityDeleteAccountBinding6 = this.binding;
                if (activityDeleteAccountBinding6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    activityDeleteAccountBinding6 = null;
                }
                TextView textView2 = (TextView) activityDeleteAccountBinding6.tvDetails;
                Intrinsics.checkNotNullExpressionValue(textView2, "tvDetails");
                applyLinks(string, textView2, new LinkClickListener(this, 1));
                ActivityDeleteAccountBinding activityDeleteAccountBinding7 = this.binding;
                if (activityDeleteAccountBinding7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    activityDeleteAccountBinding7 = null;
                }
                ((AppCompatButton) activityDeleteAccountBinding7.btDelete).setVisibility(0);
                ActivityDeleteAccountBinding activityDeleteAccountBinding8 = this.binding;
                if (activityDeleteAccountBinding8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    activityDeleteAccountBinding8 = null;
                }
                ((AppCompatButton) activityDeleteAccountBinding8.btLogin).setVisibility(8);
                ActivityDeleteAccountBinding activityDeleteAccountBinding9 = this.binding;
                if (activityDeleteAccountBinding9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    activityDeleteAccountBinding9 = null;
                }
                ((AppCompatButton) activityDeleteAccountBinding9.btDelete).setOnClickListener(new ButtonClickListener(this, 1));
            } else if (!isValidUser) {
                ActivityDeleteAccountBinding activityDeleteAccountBinding10 = this.binding;
                if (activityDeleteAccountBinding10 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    activityDeleteAccountBinding10 = null;
                }
                ((TextView) activityDeleteAccountBinding10.tvDetails).setText(R.string.delete_account_login_detail_text);
                String string2 = getString(R.string.click_here);
                Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                ActivityDeleteAccountBinding activityDeleteAccountBinding11 = this.binding;
                if (activityDeleteAccountBinding11 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    activityDeleteAccountBinding11 = null;
                }
                TextView textView3 = (TextView) activityDeleteAccountBinding11.tvDetails;
                Intrinsics.checkNotNullExpressionValue(textView3, "tvDetails");
                applyLinks(string2, textView3, new LinkClickListener(this, 2));
                ActivityDeleteAccountBinding activityDeleteAccountBinding12 = this.binding;
                if (activityDeleteAccountBinding12 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    activityDeleteAccountBinding12 = null;
                }
                ((TextView) activityDeleteAccountBinding12.tvFeedback).setText(R.string.delete_account_login_feedback_text);
                ActivityDeleteAccountBinding activityDeleteAccountBinding13 = this.binding;
                if (activityDeleteAccountBinding13 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    activityDeleteAccountBinding13 = null;
                }
                ((AppCompatButton) activityDeleteAccountBinding13.btLogin).setVisibility(0);
                ActivityDeleteAccountBinding activityDeleteAccountBinding14 = this.binding;
                if (activityDeleteAccountBinding14 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    activityDeleteAccountBinding14 = null;
                }
                ((AppCompatButton) activityDeleteAccountBinding14.btDelete).setVisibility(8);
                ActivityDeleteAccountBinding activityDeleteAccountBinding15 = this.binding;
                if (activityDeleteAccountBinding15 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    activityDeleteAccountBinding15 = null;
                }
                ((AppCompatButton) activityDeleteAccountBinding15.btLogin).setOnClickListener(new ButtonClickListener(this, 2));
            }
            ActivityDeleteAccountBinding activityDeleteAccountBinding16 = this.binding;
            if (activityDeleteAccountBinding16 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            } else {
                activityDeleteAccountBinding = activityDeleteAccountBinding16;
            }
            ConstraintLayout root = activityDeleteAccountBinding.getRoot();
            Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
            // Runs after either branch, on the bound root view.
            applyInsets(this, root);
            return;
        }
        // Reached only through a break above; the message ends with the full resource name of the
        // id held in i.
        String resourceName = inflate.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
