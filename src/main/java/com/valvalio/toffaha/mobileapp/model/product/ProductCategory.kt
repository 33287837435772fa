/*
 * Holds one product category record, keyed by the JSON names in `SerializedName`, with every value
 * kept as a string, and makes it `Parcelable` so it can travel between Android components.
 * `writeToParcel` writes the seventeen fields in constructor order. `Creator.createFromParcel`
 * reads them back by position in that same order, so the two lists must stay aligned. `CREATOR`
 * exposes that `Creator` to the framework.
 */
package com.valvalio.toffaha.mobileapp.model.product

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ProductCategory(@SerializedName("cat_id")
                           val catId: String = "",

                           @SerializedName("parent_id")
                           val parentId: String = "",

                           @SerializedName("cat_name")
                           val catName: String = "",

                           @SerializedName("cat_name_en")
                           val catNameEn: String = "",

                           @SerializedName("cat_tips_en")
                           val catTipsEn: String = "",

                           @SerializedName("cat_tips_ar")
                           val catTipsAr: String = "",

                           @SerializedName("created")
                           val created: String = "",

                           @SerializedName("new_design")
                           val newDesign: String = "",

                           @SerializedName("displayorder")
                           val displayorder: String = "",

                           @SerializedName("modified_date")
                           val modifiedDate: String = "",

                           @SerializedName("cat_image_en")
                           val catImageEn: String = "",

                           @SerializedName("cat_image_ar")
                           val catImageAr: String = "",

                           @SerializedName("has_subcategory")
                           val hasSubcategory: String = "",

                           @SerializedName("one_product")
                           val oneProduct: String = "",

                           @SerializedName("modified")
                           val modified: String = "",

                           @SerializedName("created_date")
                           val createdDate: String = "",

                           @SerializedName("status")
                           val status: String = "") : Parcelable {

    // Returns 0 because only strings are written and no field holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Reading is by position, not by name, so adding, removing or reordering a field here needs
    // the same change in `createFromParcel`. `flags` is ignored.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(catId)
        parcel.writeString(parentId)
        parcel.writeString(catName)
        parcel.writeString(catNameEn)
        parcel.writeString(catTipsEn)
        parcel.writeString(catTipsAr)
        parcel.writeString(created)
        parcel.writeString(newDesign)
        parcel.writeString(displayorder)
        parcel.writeString(modifiedDate)
        parcel.writeString(catImageEn)
        parcel.writeString(catImageAr)
        parcel.writeString(hasSubcategory)
        parcel.writeString(oneProduct)
        parcel.writeString(modified)
        parcel.writeString(createdDate)
        // Written last, so it is read into the final constructor argument.
        parcel.writeString(status)
    }

    // Kotlin evaluates arguments left to right, so the first `readString` fills `catId` and the
    // seventeenth fills `status`. The non-null assertion holds while `writeToParcel` only writes
    // non-null fields; a null read would throw `NullPointerException`.
    class Creator : Parcelable.Creator<ProductCategory> {
        override fun createFromParcel(`in`: Parcel): ProductCategory = ProductCategory(
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!
        )

        /**
         * Returns an array of nulls for the framework to fill, for example size 3 gives three null
         * slots.
         */
        override fun newArray(size: Int): Array<ProductCategory?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * `JvmField` turns `CREATOR` into a static field on `ProductCategory`, which is where
         * Android looks it up when unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ProductCategory> = Creator()
    }
}
