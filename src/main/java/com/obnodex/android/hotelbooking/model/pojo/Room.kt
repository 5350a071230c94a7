/*
 * Holds one hotel room's guests, an adult count and a list of children, and packs them into a
 * Parcel as the adult count, then the child count, then each child through its own writeToParcel.
 * The Parcel constructor reads these back in that same order.
 */
package com.obnodex.android.hotelbooking.model.pojo

import android.os.Parcel
import android.os.Parcelable

data class Room(var adultCount : Int, val children : ArrayList<Person>) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Room> {
        override fun createFromParcel(parcel: Parcel): Room {
            return Room(parcel)
        }

        override fun newArray(size: Int): Array<Room?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt().let { childCount ->
                ArrayList<Person>(childCount).apply {
                    repeat(childCount) {
                        add(Person.CREATOR.createFromParcel(parcel))
                    }
                }
            }

    ) {


    }

    /**
     * Pads with Person(0) placeholders or trims from the end, so the list ends with exactly count
     * children; e.g. count 2 on an empty list adds three, then removes one.
     */
    fun setChildCount(count: Int){
        while (children.size <= count) {
            children.add(Person(0))//0 is a dummy place holder
        }
        while(children.size > count) {
            children.removeAt(children.size - 1)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeInt(adultCount)
        parcel.writeInt(children.size)

        for(child in children){
            child.writeToParcel(parcel,0)
        }
    }


}
