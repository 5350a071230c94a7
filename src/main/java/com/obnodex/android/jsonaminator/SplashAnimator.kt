/*
 * Supplies the event JSON from remote config and records each shown event as an analytics counter
 * named with the event id, skipping a null id.
 */
package com.obnodex.android.jsonaminator

import com.obnodex.android.utils.AppRemoteConfig
import com.obnodex.core.Analytics

object SplashAnimator : EventAnimationBase() {

    override fun getEventJson(): String = AppRemoteConfig.eventAnimationJson

    override fun trackShown(eventId: String?) {
        eventId?.let { Analytics.getInstance().logCountersSelected("event_animation_splash_$it") }
    }
}
