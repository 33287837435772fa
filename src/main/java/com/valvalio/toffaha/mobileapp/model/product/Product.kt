/*
 * Holds one product record read from JSON, with each Gson @SerializedName key mapped to a Kotlin
 * property, and can be passed between Android components as a Parcelable. Every field is a String,
 * including discounts, flags, identifiers and dates, so callers parse or compare text themselves.
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and keys
 * absent from the JSON keep "".
 */
package com.valvalio.toffaha.mobileapp.model.product

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Product(
    @SerializedName("origin_en")
    val originEn: String = "",
    @SerializedName("origin_ar")
    val originAr: String = "",
    @SerializedName("p_desc_en")
    val pDescEn: String = "",
    @SerializedName("flat_discount")
    val flatDiscount: String = "",
    @SerializedName("created")
    val created: String = "",
    @SerializedName("is_home_banner")
    val isHomeBanner: String = "",
    @SerializedName("p_desc")
    val pDesc: String = "",
    @SerializedName("discount_apply")
    val discountApply: String = "",
    @SerializedName("modified_date")
    val modifiedDate: String = "",
    @SerializedName("p_name_en")
    val pNameEn: String = "",
    @SerializedName("home_banner_message")
    val homeBannerMessage: String = "",
    @SerializedName("p_name")
    val pName: String = "",
    @SerializedName("cat_id")
    val catId: String = "",
    @SerializedName("percentage_discount")
    val percentageDiscount: String = "",
    @SerializedName("modified")
    val modified: String = "",
    @SerializedName("created_date")
    val createdDate: String = "",
    @SerializedName("p_image")
    val pImage: String = "",
    @SerializedName("p_availability")
    val pAvailability: String = "",
    @SerializedName("barcode")
    val barcode: String = "",
    @SerializedName("p_id")
    val pId: String = "",
    @SerializedName("home_banner_message_arabic")
    val homeBannerMessageArabic: String = "",
    @SerializedName("status")
    val status: String = "",
    @SerializedName("discount_expiry")
    val discountExpiry: String = "",
    @SerializedName("is_timer_show")
    val isTimerShow: String = "",
    @SerializedName("brand_name_en")
    val brandNameEn: String = "",
    @SerializedName("brand_name_ar")
    val brandNameAr: String = "",
    @SerializedName("favorite")
    var favorite: String = "",
) : Parcelable
