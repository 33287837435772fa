/*
 * Holds one prepaid card entry as Gson-mapped string fields and flattens it into a Parcel.
 * writeToParcel writes all nine fields in declaration order, and the Parcel constructor reads them
 * back in that same order. Adding, removing or reordering a field therefore means changing both
 * sides together.
 */
package com.valvalio.toffaha.mobileapp.model.card

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CardResponsePrepaidCard(
    @SerializedName("title_ar") var titleAr: String = "",
    @SerializedName("credit_amount") var creditAmount: String = "",
    @SerializedName("base_amount") var baseAmount: String = "",
    @SerializedName("id") var id: String = "",
    @SerializedName("created_date") var createdDate: String = "",
    @SerializedName("title") var title: String = "",
    @SerializedName("modified_date") var modifiedDate: String = "",
    @SerializedName("cat_image_en") var catImageEn: String = "",
    @SerializedName("status") var status: String = ""
) : Parcelable {
    /**
     * Each !! throws NullPointerException when the string read back is null, which happens if Gson
     * stored a JSON null in that field before it was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(titleAr)
        parcel.writeString(creditAmount)
        parcel.writeString(baseAmount)
        parcel.writeString(id)
        parcel.writeString(createdDate)
        parcel.writeString(title)
        parcel.writeString(modifiedDate)
        parcel.writeString(catImageEn)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CardResponsePrepaidCard> {
        /**
         * Also called by CardResponseDataItem's Parcel constructor, which reads a nested card at
         * the current Parcel position.
         */
        override fun createFromParcel(parcel: Parcel): CardResponsePrepaidCard {
            return CardResponsePrepaidCard(parcel)
        }

        override fun newArray(size: Int): Array<CardResponsePrepaidCard?> {
            return arrayOfNulls(size)
        }
    }
}
