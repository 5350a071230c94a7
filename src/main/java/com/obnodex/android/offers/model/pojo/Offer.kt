/*
 * Models one offer and makes it Parcelable; Gson fills the annotated properties from the
 * snake_case JSON keys. writeToParcel and createFromParcel must walk the fields in one fixed
 * order: the id, five strings, the promo code list, two more strings, and then the category ids as
 * a count followed by that many ints. The parcel carries no field names, so a change to either
 * side has to be copied exactly on the other. Otherwise every later field is read from the wrong
 * bytes.
 */
package com.obnodex.android.offers.model.pojo

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Offer(val id: Int,
                 val title: String,
                 val description: String,
                 @SerializedName("banner_image_url")  val bannerImageUrl: String,
                 @SerializedName("brand_icon_url") val iconImageUrl: String,
                 @SerializedName("brand_name") val brandName: String,
                 @SerializedName("promocodes") val promoCodes: List<String>,
                 @SerializedName("expires_at") val expiresAt: String,
                 @SerializedName("deal_url")  val dealUrl: String,
                 @SerializedName("offer_categories") val offerCategories: List<Int>): Parcelable {

    companion object {
        const val TAG = "Offer"
        @JvmField val CREATOR = object : Parcelable.Creator<Offer> {
            override fun createFromParcel(source: Parcel): Offer {
                val id = source.readInt()
                val title = source.readString()
                val description = source.readString()
                val bannerImageUrl = source.readString()
                val iconImageUrl = source.readString()
                val brandName = source.readString()
                // Pairs with writeStringList in writeToParcel, so the promo codes come back as one
                // list.
                val promoCodes = source.createStringArrayList()
                val expiresAt = source.readString()
                val dealUrl = source.readString()
                // This is the count that writeToParcel put before the ids. The loop reads exactly
                // that many ints; for example, a count of 3 takes the next three ints, and a count
                // of 0 leaves the list empty.
                var cat_size = source.readInt()
                var offerCategories: MutableList<Int> = arrayListOf()
                while (cat_size != 0) {
                    offerCategories.add(source.readInt())
                    cat_size--
                }
                return Offer(id, title, description, bannerImageUrl, iconImageUrl, brandName, promoCodes, expiresAt, dealUrl, offerCategories)
            }

            override fun newArray(size: Int): Array<Offer?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(id)
        writeString(title)
        writeString(description)
        writeString(bannerImageUrl)
        writeString(iconImageUrl)
        writeString(brandName)
        writeStringList(promoCodes)
        writeString(expiresAt)
        writeString(dealUrl)
        // The size prefix tells createFromParcel how many ints follow.
        writeInt(offerCategories.size)
        for (cat_id in offerCategories) {
            writeInt(cat_id)
        }
    }
}
