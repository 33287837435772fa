/*
 * Holds one promotion's texts, times and image references, mostly in English and Arabic pairs, all
 * as nullable strings that start empty, and lets it be passed between Android components in a
 * Parcel. writeToParcel writes the thirteen strings in one fixed order. The private Parcel
 * constructor, reached only through CREATOR.createFromParcel, reads them back in that same order.
 * A field added later must take the same position in both, or it and every field after it get the
 * wrong value.
 */
package com.valvalio.toffaha.mobileapp.valueobject

import android.os.Parcel
import android.os.Parcelable

public class PromotionVo : Parcelable {

    var promotionId: String? = ""
    var promotionType: String? = ""
    var promotionTitle_en: String? = ""
    var promotionTitle_ar: String? = ""
    var offerTitle_en: String? = ""
    var offerTitle_ar: String? = ""
    /**
     * offerStartTime and offerEndTime are kept as raw text, and nothing here parses them or checks
     * that the start comes before the end.
     */
    var offerStartTime: String? = ""
    var offerEndTime: String? = ""
    var promotionImageEn: String? = ""

    var promotionImageAr: String? = ""

    var offer_product_name_en: String? = ""
    var offer_product_name: String? = ""
    var promotion_type: String? = ""

    /**
     * The no-argument constructor leaves every field as an empty string, for code that fills the
     * fields one at a time.
     */
    constructor() {}

    /**
     * readString may return null, which the nullable field types accept.
     */
    private constructor(`in`: Parcel) {
        promotionId = `in`.readString()
        promotionType = `in`.readString()
        promotionTitle_en = `in`.readString()
        promotionTitle_ar = `in`.readString()
        offerTitle_en = `in`.readString()
        offerTitle_ar = `in`.readString()
        offerStartTime = `in`.readString()
        offerEndTime = `in`.readString()
        promotionImageEn = `in`.readString()
        promotionImageAr = `in`.readString()
        offer_product_name_en = `in`.readString()
        offer_product_name = `in`.readString()
        promotion_type = `in`.readString()
    }


    /**
     * Returns 0 because only strings are written, with no file descriptors that would need
     * flagging.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(promotionId)
        dest.writeString(promotionType)
        dest.writeString(promotionTitle_en)
        dest.writeString(promotionTitle_ar)
        dest.writeString(offerTitle_en)
        dest.writeString(offerTitle_ar)
        dest.writeString(offerStartTime)
        dest.writeString(offerEndTime)
        dest.writeString(promotionImageEn)
        dest.writeString(promotionImageAr)
        dest.writeString(offer_product_name_en)
        dest.writeString(offer_product_name)
        dest.writeString(promotion_type)
    }

    override fun toString(): String {
        return "PromotionVo{" +
                "promotionId='" + promotionId + '\'' +
                ", promotionType='" + promotionType + '\'' +
                ", promotionTitle_en='" + promotionTitle_en + '\'' +
                ", promotionTitle_ar='" + promotionTitle_ar + '\'' +
                ", offerTitle_en='" + offerTitle_en + '\'' +
                ", offerTitle_ar='" + offerTitle_ar + '\'' +
                ", offerStartTime='" + offerStartTime + '\'' +
                ", offerEndTime='" + offerEndTime + '\'' +
                ", promotionImage_en='" + promotionImageEn + '\'' +
                ", promotionImage_ar='" + promotionImageAr + '\'' +
                ", offer_product_name_en='" + offer_product_name_en + '\'' +
                ", offer_product_name='" + offer_product_name + '\'' +
                ", promotion_type='" + promotion_type + '\'' +
                '}'
    }

    /**
     * Android's Parcelable machinery looks for an object named CREATOR, and it is the only way in
     * to the private Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<PromotionVo> {

        override fun createFromParcel(parcel: Parcel): PromotionVo {
            return PromotionVo(parcel)
        }

        /**
         * Returns an array of nulls for the Parcelable machinery to fill.
         */
        override fun newArray(size: Int): Array<PromotionVo?> {
            return arrayOfNulls(size)
        }
    }
}
