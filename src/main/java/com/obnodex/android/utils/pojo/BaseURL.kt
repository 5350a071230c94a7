/*
 * Groups the base URL sections from JSON (CDN, custom rating, social media and support), each one
 * nullable.
 */
package com.obnodex.android.utils.pojo

import com.google.gson.annotations.SerializedName

data class BaseURL(

    @SerializedName("cdn")
    val cdn: Cdn?,

    @SerializedName("custom_rating")
    val customRating: CustomRatingURl?,

    @SerializedName("social_media")
    val socialMediaLinks: SocialMediaLinks?,

    @SerializedName("support")
    val support: SupportUrl?
)
