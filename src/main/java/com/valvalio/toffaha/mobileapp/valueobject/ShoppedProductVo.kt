/*
 * Describes one product line in a shopping cart: ids, English and Arabic names and units, the
 * quantity and prices as strings, plus image and offer texts. It carries this between Android
 * components in a Parcel. writeToParcel writes three Ints and sixteen nullable strings in one
 * fixed sequence. The private Parcel constructor, reached through CREATOR, reads them back in that
 * same sequence, so each Int slot and each String slot must line up exactly on both sides.
 */
package com.valvalio.toffaha.mobileapp.valueobject

import android.os.Parcel
import android.os.Parcelable

public class ShoppedProductVo : Parcelable {

    var productIndex = 0
    var productId: String? = ""
    var productName_en: String? = ""

    var product_image: String = ""

    var productName_ar: String? = ""

    /**
     * The quantity and the unit, total and sub-total prices are held as text, so any arithmetic on
     * them needs the caller to parse them first.
     */
    var totalSelectedQuantity: String? = ""

    var productSingleUnitPrice: String? = ""

    var productTotalPrice: String? = ""

    var productSubTotal: String? = ""

    var productUnitType: String? = ""

    var productUnitTypeAr: String? = ""

    var productCartItemId: String? = ""

    var productUnitId: String? = ""
    /**
     * Starts at -1 and is written and read as an Int, so that value survives a parcel round trip
     * unchanged.
     */
    var intPositionSelectionQuntity = -1

    /**
     * Held as the text "false" rather than as a Boolean, so checks on it must compare strings.
     */
    var isEdit: String? = "false"
    var image: String? = ""
    var imageAr: String? = ""
    var offer_title: String? = ""
    var offer_title_ar: String? = ""
    /**
     * This Int flag defaults to 0. In the parcel it sits between isEdit and image in both the read
     * and the write order, not where it is declared.
     */
    var isPromotion: Int = 0

    constructor() {}

    /**
     * A Parcel stores no field names, only values in order. Each readInt or readString here must
     * match the type and position of the matching write, or every later field gets a wrong value.
     */
    private constructor(`in`: Parcel) {
        productIndex = `in`.readInt()
        productId = `in`.readString()
        productName_en = `in`.readString()
        productName_ar = `in`.readString()
        totalSelectedQuantity = `in`.readString()
        productSingleUnitPrice = `in`.readString()
        productTotalPrice = `in`.readString()
        productSubTotal = `in`.readString()
        productUnitType = `in`.readString()
        productUnitTypeAr = `in`.readString()
        productCartItemId = `in`.readString()
        productUnitId = `in`.readString()
        intPositionSelectionQuntity = `in`.readInt()
        isEdit = `in`.readString()
        isPromotion = `in`.readInt()
        image = `in`.readString()
        imageAr = `in`.readString()
        offer_title = `in`.readString()
        offer_title_ar = `in`.readString()
    }


    /**
     * Returns 0 because nothing written needs special handling such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(productIndex)
        dest.writeString(productId)
        dest.writeString(productName_en)
        dest.writeString(productName_ar)
        dest.writeString(totalSelectedQuantity)
        dest.writeString(productSingleUnitPrice)
        dest.writeString(productTotalPrice)
        dest.writeString(productSubTotal)
        dest.writeString(productUnitType)
        dest.writeString(productUnitTypeAr)
        dest.writeString(productCartItemId)
        dest.writeString(productUnitId)
        dest.writeInt(intPositionSelectionQuntity)
        dest.writeString(isEdit)
        dest.writeInt(isPromotion)
        dest.writeString(image)
        dest.writeString(imageAr)
        dest.writeString(offer_title)
        dest.writeString(offer_title_ar)
    }

    companion object CREATOR : Parcelable.Creator<ShoppedProductVo> {

        override fun createFromParcel(parcel: Parcel): ShoppedProductVo {
            return ShoppedProductVo(parcel)
        }

        /**
         * Returns an array of nulls for the Parcelable machinery to fill.
         */
        override fun newArray(size: Int): Array<ShoppedProductVo?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "ShoppedProductVo{" +
                "productIndex=" + productIndex +
                ", productId='" + productId + '\'' +
                ", productName_en='" + productName_en + '\'' +
                ", productName_ar='" + productName_ar + '\'' +
                ", productTotalSelectedQuantity='" + totalSelectedQuantity + '\'' +
                ", productSingleUnitPrice='" + productSingleUnitPrice + '\'' +
                ", productTotalPrice='" + productTotalPrice + '\'' +
                ", productSub_total='" + productSubTotal + '\'' +
                ", productUnitType='" + productUnitType + '\'' +
                ", productUnitTypeAr='" + productUnitTypeAr + '\'' +
                ", productCartItemId='" + productCartItemId + '\'' +
                ", productUnitId='" + productUnitId + '\'' +
                ", intPositionSelectionQuntity=" + intPositionSelectionQuntity +
                ", isEdit=" + isEdit +
                ", isPromotion=" + isPromotion +
                ", imageAr=" + imageAr +
                ", image=" + image +
                ", offer_title=" + offer_title +
                ", offer_title_ar=" + offer_title_ar +
                '}'
    }
}
