/*
 * Parcelable wrapper for one age Int that is written and read as a single int. CREATOR is exposed
 * as a static field through @JvmField so Android's Parcel code can find it.
 */
package com.obnodex.android.hotelbooking.model.pojo

import android.os.Parcel
import android.os.Parcelable

data class Person(var age: Int) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(age)
  }

  class Creator : Parcelable.Creator<Person> {
    override fun createFromParcel(parcel: Parcel): Person {
      return Person(parcel.readInt())
    }

    override fun newArray(size: Int): Array<Person?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<Person> = Creator()
  }
}
