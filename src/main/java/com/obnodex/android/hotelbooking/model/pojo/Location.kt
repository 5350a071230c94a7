/*
 * A location entry that either comes from the search service or is built from a device fix; a
 * device fix fills only the coordinates and sets isAroundMe. It is Parcelable by hand, so
 * writeToParcel and Creator must keep the same field order. Each nullable number is written as a 1
 * or 0 presence flag, followed by the value only when it is present.
 */
package com.obnodex.android.hotelbooking.model.pojo

import android.os.Parcel
import android.os.Parcelable

data class Location (
  val cc: String? = "",
  val n: String? = "",
  val k: String? = "",
  val hc: String? = "",
  val h: String? = "",
  val s: Int? = 0,
  val p: List<String>? = ArrayList(),
  val ri: Int? = 0,
  val si: Int? = 0,
  val t: String? = "",
  val tn: String? = "",
  val lat: Double? = 0.0,
  val lng: Double? = 0.0,
  var isAroundMe: Boolean = false) : Parcelable {

  companion object {
    val TAG = Location::class.java.simpleName

    @JvmField
    val CREATOR: Parcelable.Creator<Location> = Creator()
  }

  /**
   * The other fields get empty strings, zeros and an empty list rather than null.
   */
  constructor(location: android.location.Location) : this("", "","", "", "", 0,
                                                          ArrayList(), 0, 0, "", "",
                                                          location.latitude, location.longitude, true)

  /**
   * Joins p with ", ". For example, ["a", "b"] gives "a, b", and a null or empty list gives an
   * empty string.
   */
  fun getPAsString(): String {
    val stringBuilder = StringBuilder()
    if (!p.isNullOrEmpty()) {
      for (path in p) {
        if (stringBuilder.isNotEmpty()) {
          stringBuilder.append(", ")
        }
        stringBuilder.append(path)
      }
    }
    return stringBuilder.toString()
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.apply {
      writeString(cc)
      writeString(n)
      writeString(k)
      writeString(hc)
      writeString(h)
      // For example, s = 5 writes 1 and then 5, while null writes just 0.
      s?.let {
        writeInt(1)
        writeInt(it)
      } ?: writeInt(0)
      writeStringList(p)
      ri?.let {
        writeInt(1)
        writeInt(it)
      } ?: writeInt(0)
      si?.let {
        writeInt(1)
        writeInt(it)
      } ?: writeInt(0)
      writeString(t)
      writeString(tn)
      lat?.let {
        writeInt(1)
        writeDouble(it)
      } ?: writeInt(0)
      lng?.let {
        writeInt(1)
        writeDouble(it)
      } ?: writeInt(0)

      writeInt(if (isAroundMe) 1 else 0)
    }
  }

  class Creator : Parcelable.Creator<Location> {
    override fun createFromParcel(parcel: Parcel): Location {
      // Reads in write order, and a 0 flag leaves the field null instead of giving it its default.
      val loc = Location(
        cc = parcel.readString(),
        n = parcel.readString(),
        k = parcel.readString(),
        hc = parcel.readString(),
        h = parcel.readString(),
        s = if (parcel.readInt() != 0) parcel.readInt() else null,
        p = parcel.createStringArrayList(),
        ri = if (parcel.readInt() != 0) parcel.readInt() else null,
        si = if (parcel.readInt() != 0) parcel.readInt() else null,
        t = parcel.readString(),
        tn = parcel.readString(),
        lat = if (parcel.readInt() != 0) parcel.readDouble() else null,
        lng = if (parcel.readInt() != 0) parcel.readDouble() else null,
        isAroundMe = parcel.readInt() != 0
      )
      return loc
    }

    override fun newArray(size: Int): Array<Location?> {
      return arrayOfNulls(size)
    }
  }

}
