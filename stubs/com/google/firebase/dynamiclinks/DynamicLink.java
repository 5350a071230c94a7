// Stand-in for Firebase Dynamic Links' DynamicLink and its builders (com.google.firebase:firebase-dynamic-links;
// the served 18.0.0 needs Google's servers and FirebaseApp). Links are built from their parameters as a
// long dynamic link, https://DOMAIN/?link=DEEP_LINK&apn=...&ibi=...&isi=...&utm_source=...&st=..., the
// documented format that the links service reads. There is no shortening service, so the "short" link
// is that long link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each parameter builder fills its own ordered map, and DynamicLink.Builder copies those maps onto
 * the domain as query parameters, all locally; nothing reaches the links service, so each task
 * returned here is already complete when returned.
 */
public final class DynamicLink {

    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    /** The long dynamic link. */
    public Uri getUri() {
        return uri;
    }

    public static final class Builder {

        private final Map<String, String> parameters = new LinkedHashMap<>();
        private String domain;

        Builder() {
        }

        /** The deep link the dynamic link opens. */
        public Builder setLink(Uri link) {
            parameters.put("link", link.toString());
            return this;
        }

        /** The host of the dynamic link, e.g. "example.page.link", or its URL prefix, "https://example.page.link". */
        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            parameters.putAll(androidParameters.parameters);
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            parameters.putAll(iosParameters.parameters);
            return this;
        }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters googleAnalyticsParameters) {
            parameters.putAll(googleAnalyticsParameters.parameters);
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            parameters.putAll(socialMetaTagParameters.parameters);
            return this;
        }

        /** The long link; throws IllegalStateException without a domain or a deep link. */
        public DynamicLink buildDynamicLink() {
            if (domain == null || domain.isEmpty()) {
                throw new IllegalStateException("No dynamic link domain set");
            }
            if (!parameters.containsKey("link")) {
                throw new IllegalStateException("No deep link set");
            }
            Uri.Builder builder = Uri.parse(domain.contains("://") ? domain : "https://" + domain).buildUpon().path("/");
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            return new DynamicLink(builder.build());
        }

        /**
         * Succeeds with the long link as short link (suffix, SHORT=2 or UNGUESSABLE=1, has nothing to
         * shorten with); fails when buildDynamicLink would throw.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            final Uri link;
            try {
                link = buildDynamicLink().getUri();
            } catch (IllegalStateException e) {
                return Tasks.forException(e);
            }
            // The task completes at once with no network call, unlike the real library, which
            // completes it only after the links service replies.
            return Tasks.<ShortDynamicLink>forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return link;
                }
            });
        }
    }

    public static final class AndroidParameters {

        final Map<String, String> parameters;

        AndroidParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {
            private final Map<String, String> parameters = new LinkedHashMap<>();

            /** For this app's own package. */
            public Builder() {
                this(FirebaseApp.getInstance().getApplicationContext().getPackageName());
            }

            public Builder(String packageName) {
                parameters.put("apn", packageName);
            }

            public AndroidParameters build() {
                return new AndroidParameters(parameters);
            }
        }
    }

    public static final class IosParameters {

        final Map<String, String> parameters;

        IosParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {
            private final Map<String, String> parameters = new LinkedHashMap<>();

            public Builder(String bundleId) {
                parameters.put("ibi", bundleId);
            }

            public Builder setAppStoreId(String appStoreId) {
                parameters.put("isi", appStoreId);
                return this;
            }

            public IosParameters build() {
                return new IosParameters(parameters);
            }
        }
    }

    public static final class GoogleAnalyticsParameters {

        final Map<String, String> parameters;

        GoogleAnalyticsParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {
            private final Map<String, String> parameters = new LinkedHashMap<>();

            public Builder setSource(String source) {
                parameters.put("utm_source", source);
                return this;
            }

            public Builder setMedium(String medium) {
                parameters.put("utm_medium", medium);
                return this;
            }

            public Builder setCampaign(String campaign) {
                parameters.put("utm_campaign", campaign);
                return this;
            }

            public GoogleAnalyticsParameters build() {
                return new GoogleAnalyticsParameters(parameters);
            }
        }
    }

    public static final class SocialMetaTagParameters {

        final Map<String, String> parameters;

        SocialMetaTagParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {
            private final Map<String, String> parameters = new LinkedHashMap<>();

            public Builder setTitle(String title) {
                parameters.put("st", title);
                return this;
            }

            public Builder setDescription(String description) {
                parameters.put("sd", description);
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                parameters.put("si", imageUrl.toString());
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(parameters);
            }
        }
    }
}
