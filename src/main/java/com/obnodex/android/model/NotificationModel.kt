/*
 * Carries a push notification's fields as nullable strings and converts them to and from an
 * Android Bundle. fromBundle and toBundle use the same fourteen snake_case keys, so a model
 * written with toBundle reads back equal through fromBundle. RescheduleAllTask relies on toBundle
 * to rebuild the Bundle it hands to the scheduler for each stored notification.
 */
package com.obnodex.android.model

import android.os.Bundle

/**
 * Every field is a String, including the schedule and expiry times and the ids, so any parsing is
 * left to callers.
 */
data class NotificationModel(
    val scheduleAt: String?,
    val imageUrl: String?,
    val custom: String?,
    val contentText: String?,
    val notificationId: String?,
    val type: String?,
    val expiryAt: String?,
    val url: String?,
    val offerId: String?,
    val contentTitle: String?,
    val subType: String?,
    val notificationData: String?,
    val browserTitle: String?,
    val customVersion: String?
) {
    companion object {
        /**
         * A key missing from the Bundle gives null for that field instead of failing.
         */
        fun fromBundle(bundle: Bundle): NotificationModel {
            return NotificationModel(
                bundle.getString("schedule_at"),
                bundle.getString("image_url"),
                bundle.getString("custom"),
                bundle.getString("content_text"),
                bundle.getString("notification_id"),
                bundle.getString("type"),
                bundle.getString("expiry_at"),
                bundle.getString("url"),
                bundle.getString("offer_id"),
                bundle.getString("content_title"),
                bundle.getString("sub_type"),
                bundle.getString("notification_data"),
                bundle.getString("browser_title"),
                bundle.getString("custom_version")
            )
        }
    }

    /**
     * Null fields are stored as null entries under their keys.
     */
    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("schedule_at", scheduleAt)
        bundle.putString("image_url", imageUrl)
        bundle.putString("custom", custom)
        bundle.putString("content_text", contentText)
        bundle.putString("notification_id", notificationId)
        bundle.putString("type", type)
        bundle.putString("expiry_at", expiryAt)
        bundle.putString("url", url)
        bundle.putString("offer_id", offerId)
        bundle.putString("content_title", contentTitle)
        bundle.putString("sub_type", subType)
        bundle.putString("notification_data", notificationData)
        bundle.putString("browser_title", browserTitle)
        bundle.putString("custom_version", customVersion)
        return bundle
    }
}
