/*
 * Describes one product image record parsed by Gson, with every field kept as a string that
 * defaults to empty. It is parcelled as eight strings in a fixed sequence. writeToParcel writes
 * them, and the Parcel constructor reads them back by position, so reordering or adding a field
 * means changing both.
 */
package com.valvalio.toffaha.mobileapp.model.product

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ProductImageItem(
    @SerializedName("created")
    val created: String = "",
    @SerializedName("modified")
    val modified: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("created_date")
    val createdDate: String = "",
    @SerializedName("p_image")
    val pImage: String = "",
    @SerializedName("modified_date")
    val modifiedDate: String = "",
    @SerializedName("p_id")
    val pId: String = "",
    @SerializedName("status")
    val status: String = ""
) : Parcelable {
    /**
     * Values are read by position, not by name: the nth readString fills the nth constructor
     * parameter, and !! throws if a null string was written.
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
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(created)
        parcel.writeString(modified)
        parcel.writeString(id)
        parcel.writeString(createdDate)
        parcel.writeString(pImage)
        parcel.writeString(modifiedDate)
        parcel.writeString(pId)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProductImageItem> {
        override fun createFromParcel(parcel: Parcel): ProductImageItem {
            return ProductImageItem(parcel)
        }

        override fun newArray(size: Int): Array<ProductImageItem?> {
            return arrayOfNulls(size)
        }
    }
}
