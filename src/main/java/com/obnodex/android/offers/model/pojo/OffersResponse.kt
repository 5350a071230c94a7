/*
 * Wraps the category and offer lists that Gson maps from a response, and parcels them by handing
 * each element to Category or Offer. Each list is written as a count followed by its elements,
 * with categories before offers. createFromParcel reads in that same order and passes the parcel
 * to each element's CREATOR, which consumes exactly that element's fields.
 */
package com.obnodex.android.offers.model.pojo

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OffersResponse(@SerializedName("offer_categories") val offerCategories: List<Category>,
                          val offers: List<Offer>): Parcelable {

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<OffersResponse> {
            override fun createFromParcel(source: Parcel): OffersResponse {
                // For example, two categories and one offer are stored as 2, two category records,
                // 1, and one offer record.
                var cat_size = source.readInt()
                var offerCategories: MutableList<Category> = arrayListOf()
                while (cat_size != 0) {
                    offerCategories.add(Category.CREATOR.createFromParcel(source))
                    cat_size-- }

                var off_size = source.readInt()
                var offers: MutableList<Offer> = arrayListOf()
                while (off_size != 0) {
                    // Offer records vary in length, so they must be read one after another in
                    // sequence.
                    offers.add(Offer.CREATOR.createFromParcel(source))
                    off_size-- }

                return OffersResponse(offerCategories, offers)
            }

            override fun newArray(size: Int): Array<OffersResponse?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(offerCategories.size)
        for (category in offerCategories) {
            // The flags value passed here is 0, and the element writers ignore flags.
            category.writeToParcel(parcel, 0)
        }

        writeInt(offers.size)
        for (offer in offers) {
            offer.writeToParcel(parcel, 0)
        }
    }
}
