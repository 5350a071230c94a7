package com.obnodex.android.utils

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Typed access to the Firebase Remote Config values the app reads: backend base URLs, feature
 * flags and a few texts. Every read goes to FirebaseRemoteConfig at call time, so a value
 * activated after a fetch is seen by the next call. The shipped defaults are in
 * res/xml/remote_config_defaults.xml under the same keys.
 */
class AppRemoteConfig {

    companion object {

        private fun config(): FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        private fun string(key: String): String = config().getString(key)

        private fun flag(key: String): Boolean = config().getBoolean(key)

        // Base URLs of the app's REST backends, each used as a Retrofit base URL.

        fun getProgressiveSearchBaseUrl(): String = string("progressive_search_base_url")

        /**
         * Backend of the legacy search SDK (ru.cyvatix.core, via CoreDefined): search start,
         * result parts and buy links.
         */
        fun getLegacySearchBaseUrl(): String = string("legacy_search_base_url")

        fun getSearchingProvidersBaseUrl(): String = string("searching_providers_base_url")

        fun getPlacesBaseUrl(): String = string("places_base_url")

        fun getAirportsBaseUrl(): String = string("airports_base_url")

        fun getFlightHistoryBaseUrl(): String = string("flight_history_base_url")

        fun getUserPreferencesBaseUrl(): String = string("user_preferences_base_url")

        fun getWelcomeMailBaseUrl(): String = string("welcome_mail_base_url")

        fun getNomadPlacesBaseUrl(): String = string("nomad_places_base_url")

        fun getNomadSearchBaseUrl(): String = string("nomad_search_base_url")

        fun getTopDestinationsBaseUrl(): String = string("top_destinations_base_url")

        /**
         * Price calendar service (PriceCalendarRepository).
         */
        fun getPriceCalendarBaseUrl(): String = string("price_calendar_base_url")

        /**
         * Flight status service (FlightStatusApi, trackflight repositories).
         */
        fun getFlightStatsBaseUrl(): String = string("flight_stats_base_url")

        /**
         * Hotel partner: the hotel search page (BookingSearchViewModel) and the location
         * suggestions (LocationSearchApi).
         */
        fun getHotelPartnerBaseUrl(): String = string("hotel_partner_base_url")

        /**
         * Airline logos, followed by "<width>/<iata>.png".
         */
        fun getAirlineLogoBaseUrl(): String = string("airline_logo_base_url")

        /**
         * Destination photos, followed by "<size>/<photo reference>.jpg".
         */
        fun getPhotosBaseUrl(): String = string("photos_base_url")

        /**
         * City photos, followed by "<width>x<height>/<city id>.jpg".
         */
        fun getCityPhotosBaseUrl(): String = string("city_photos_base_url")

        // Search request settings.

        fun getMarker(): String = string("marker")

        /**
         * An empty value lets the caller fall back to its own host.
         */
        fun getSearchHost(): String = string("search_host")

        fun getApiToken(): String = string("api_token")

        fun getSearchingProvidersVersion(): String = string("searching_providers_version")

        fun getPartnerId(): String = string("partner_id")

        fun getAppName(): String = string("app_name")

        fun getAppVersion(): String = string("app_version")

        // Feature flags.

        fun isProgressiveSearchEnabled(): Boolean = flag("progressive_search_enabled")

        fun isNomadEnabled(): Boolean = flag("nomad_enabled")

        fun isSkyscannerEnabled(): Boolean = flag("skyscanner_enabled")

        fun isSplashAnimationDisabled(): Boolean = flag("splash_animation_disabled")

        fun isPrefixEnabled(): Boolean = flag("prefix_enabled")

        fun isAlternativeVariant(): Boolean = flag("alternative_variant")

        fun isAlternativeFlavor(): Boolean = flag("alternative_flavor")

        fun isBuyTicketFullExpandable(): Boolean = flag("buy_ticket_full_expandable")

        fun isFullScreenExpandableViewEnabled(): Boolean = flag("full_screen_expandable_view_enabled")

        fun isNomadRangeValidationEnabled(): Boolean = flag("nomad_range_validation_enabled")

        val isNightRangeCheckEnabled: Boolean
            get() = flag("nomad_night_range_check_enabled")

        /**
         * true opens partner pages in a Chrome tab instead of the in-app browser. getBrowserMode
         * and getBrowserConfig read the same setting.
         */
        fun getBrowserMode(): Boolean = flag("open_in_chrome_tab")

        fun getBrowserConfig(): Boolean = flag("open_in_chrome_tab")

        // Other values.

        fun getEmailResendLimit(): Long = config().getLong("email_resend_limit")

        /**
         * One of the Nomad sort keys: "quality", "price" or "duration".
         */
        fun getDefaultSortKey(): String = string("nomad_default_sort_key")

        /**
         * An empty value hides the Nomad "know more" banner.
         */
        fun getKnowMoreUrl(): String = string("nomad_know_more_url")

        /**
         * An empty value leaves the Nomad entry out of the FAQ.
         */
        fun getNomadAnswer(): String = string("nomad_faq_answer")

        /**
         * JSON of the splash event animation; empty means no event.
         */
        val eventAnimationJson: String
            get() = string("event_animation_json")

        val GoogleClientId: String
            get() = string("google_client_id")

        val FacebookAppId: String
            get() = string("facebook_app_id")

        val dynamicLinkDomain: String
            get() = string("dynamic_link_domain")

        val androidPackageName: String
            get() = string("android_package_name")

        val iosPackageName: String
            get() = string("ios_package_name")

        val iosBundleId: String
            get() = string("ios_bundle_id")
    }
}
