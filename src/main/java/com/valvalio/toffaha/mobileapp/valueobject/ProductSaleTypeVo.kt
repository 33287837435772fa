/*
 * Carries one product sale option, with an index and the value chosen in a quantity box, between
 * Android components as a Parcelable. writeToParcel writes an int, nine nullable strings and a
 * final int. The private Parcel constructor reads them back in exactly that sequence, and CREATOR
 * calls it when a Parcel is unpacked.
 */
package com.valvalio.toffaha.mobileapp.valueobject

import android.os.Parcel
import android.os.Parcelable

class ProductSaleTypeVo() :Parcelable{
    var productIndex: Int = 0
    var saleTypeId: String? = ""
    var productId: String? = ""
    var productWeightType: String? = ""
    var productDescription: String? = ""
    var productQuantity: String? = ""
    var productPrice: String? = ""
    var productUnitType: String? = ""
    var previous_price: String? = ""
    var unit_type_ar:String? = ""
    // currently selected value in the box
    var boxCurrentValue: Int = 0

    /**
     * The field order here must match writeToParcel one for one. A mismatch, such as reading an
     * int where a string was written, would misalign every field after it.
     */
    private constructor(`in`: Parcel) : this() {
        productIndex = `in`.readInt()
        saleTypeId = `in`.readString()
        productId = `in`.readString()
        productWeightType = `in`.readString()
        productDescription = `in`.readString()
        productQuantity = `in`.readString()
        productPrice = `in`.readString()
        productUnitType = `in`.readString()
        previous_price = `in`.readString()
        unit_type_ar = `in`.readString()
        boxCurrentValue = `in`.readInt()
    }

    /**
     * Any of these strings may be null. Parcel.writeString accepts null and readString returns it,
     * so null values survive the round trip.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {

        dest.writeInt(productIndex)
        dest.writeString(saleTypeId)
        dest.writeString(productId)
        dest.writeString(productWeightType)
        dest.writeString(productDescription)
        dest.writeString(productQuantity)
        dest.writeString(productPrice)
        dest.writeString(productUnitType)
        dest.writeString(previous_price)
        dest.writeString(unit_type_ar)
        dest.writeInt(boxCurrentValue)


    }

    /**
     * previous_price and unit_type_ar are parcelled but left out of this string, so log output
     * does not show them.
     */
    override fun toString(): String {
        return "ProductSaleTypeVo{" +
                "productIndex=" + productIndex +
                ", saleTypeId='" + saleTypeId + '\''.toString() +
                ", productId='" + productId + '\''.toString() +
                ", productWeightType='" + productWeightType + '\''.toString() +
                ", productDescription='" + productDescription + '\''.toString() +
                ", productQuantity='" + productQuantity + '\''.toString() +
                ", productPrice='" + productPrice + '\''.toString() +
                ", productUnitType='" + productUnitType + '\''.toString() +
                ", CurrentSelectedValueInBox=" + boxCurrentValue +
                '}'.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProductSaleTypeVo> {
        override fun createFromParcel(parcel: Parcel): ProductSaleTypeVo {
            return ProductSaleTypeVo(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<ProductSaleTypeVo?> {
            return arrayOfNulls(size)
        }
    }
}
