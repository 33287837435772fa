/*
 * Carries a description and place_id pair between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the two strings in the same order, and
 * CREATOR uses that constructor to rebuild instances.
 */
package com.valvalio.toffaha.mobileapp.valueobject

import android.os.Parcel
import android.os.Parcelable

class GoogleSearchVo() : Parcelable{
    var description:String? = ""
    var place_id:String? = ""

    /**
     * Reads the values in the order writeToParcel wrote them. Reordering either side would swap
     * description and place_id.
     */
    protected constructor(`in`: Parcel) : this() {
        description = `in`.readString()
        place_id = `in`.readString()
    }
    override fun toString(): String {
        return "GoogleSearchVo{" +
                "description='" + description + '\''.toString() +
                ", place_id='" + place_id + '\''.toString() +
                '}'.toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(description)
        dest.writeString(place_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GoogleSearchVo> {
        override fun createFromParcel(parcel: Parcel): GoogleSearchVo {
            return GoogleSearchVo(parcel)
        }

        override fun newArray(size: Int): Array<GoogleSearchVo?> {
            return arrayOfNulls(size)
        }
    }
}
