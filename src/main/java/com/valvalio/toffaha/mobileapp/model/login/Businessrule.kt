/*
 * Holds the business rules the app receives as JSON and maps each snake_case key onto a Kotlin
 * property through Gson's SerializedName annotation. Most entries are feature switches for
 * screens, banners, payment options, pickup and ordering, plus paired English and Arabic message
 * texts. Every switch except alternative_icon is kept as a String rather than a Boolean, so any
 * reader must compare the raw text the server sends instead of testing a flag. All properties are
 * mutable vars, so a parsed instance can be changed in place after decoding.
 */
package com.valvalio.toffaha.mobileapp.model.login

import com.google.gson.annotations.SerializedName

/**
 * Because every constructor parameter has a default, Kotlin also generates a no-argument
 * constructor, and Gson uses it, so any key absent from the JSON keeps its default of an empty
 * string, or false for alternative_icon. An empty string therefore means either "not sent" or
 * "sent empty", and the class cannot tell these apart. As a data class, equality, hashCode and
 * copy cover all these properties, so two rule sets compare equal only when every field matches.
 */
data class Businessrule(
    @SerializedName("prepaid_card_home_banner_image")
    var prepaidCardHomeBannerImage: String = "",
    @SerializedName("delivery_message")
    var deliveryMessage: String = "",
    @SerializedName("prepaid_card_home_banner_message")
    var prepaidCardHomeBannerMessage: String = "",
    @SerializedName("prepaid_card_home_banner_message_arabic")
    var prepaidCardHomeBannerMessageArabic: String = "",
    @SerializedName("delivery_message_second_ar")
    var deliveryMessageSecondAr: String = "",
    @SerializedName("is_prepaid_show")
    var isPrepaidShow: String = "",
    @SerializedName("delivery_message_2_ar")
    var deliveryMessage2Ar: String = "",
    @SerializedName("is_maintainance_show")
    var isMaintainanceShow: String = "",
    @SerializedName("delivery_message_5_ar")
    var deliveryMessage5Ar: String = "",
    @SerializedName("is_strip_show")
    var isStripShow: String = "",
    @SerializedName("is_wallet_show")
    var isWalletShow: String = "",
    @SerializedName("is_promotion_show")
    var isPromotionShow: String = "",
    @SerializedName("delivery_message_4")
    var deliveryMessage4: String = "",
    @SerializedName("delivery_message_3")
    var deliveryMessage3: String = "",
    @SerializedName("delivery_message_6")
    var deliveryMessage6: String = "",
    @SerializedName("delivery_message_5")
    var deliveryMessage5: String = "",
    @SerializedName("delivery_message_1_ar")
    var deliveryMessage1Ar: String = "",
    @SerializedName("delivery_message_3_ar")
    var deliveryMessage3Ar: String = "",
    @SerializedName("delivery_message_6_ar")
    var deliveryMessage6Ar: String = "",
    @SerializedName("delivery_message_ar")
    var deliveryMessageAr: String = "",
    @SerializedName("delivery_message_4_ar")
    var deliveryMessage4Ar: String = "",
    @SerializedName("is_prepaid_card_home_banner")
    var isPrepaidCardHomeBanner: String = "",
    @SerializedName("is_full_page_advertisement_show")
    var isFullPageAdvertisementShow: String = "",
    @SerializedName("delivery_message_second")
    var deliveryMessageSecond: String = "",
    @SerializedName("delivery_message_2")
    var deliveryMessage2: String = "",
    @SerializedName("delivery_message_1")
    var deliveryMessage1: String = "",
    @SerializedName("is_master_category_show")
    var isMasterCategoryShow: String = "",
    @SerializedName("alternative_icon")
    var alternative_icon : Boolean = false,
    @SerializedName("stop_order_msg_en")
    var stopOrderMsgEn: String = "",
    @SerializedName("stop_order_msg_ar")
    var stopOrderMsgAr: String = "",
    @SerializedName("pickup_minimum_order")
    var pickupMinimumOrder: String = "",
    @SerializedName("pickup_cod")
    var pickupCOD: String = "",
    @SerializedName("is_pickup_order_slots_show")
    var isPickupOrderSlotsShow: String = "",
    @SerializedName("pickup_static_address_id")
    var pickUpStaticAddressId: String = "",
    @SerializedName("is_delivery_order")
    var isDeliveryOrder: String = "",
    @SerializedName("is_cod_show")
    var isCODShow: String = "",
    @SerializedName("show_timer")
    var showTimer: String = "",

    @SerializedName("show_stop_order_message")
    var showStopOrderMessage: String = "",
    @SerializedName("start_order_time_en")
    var startOrderTimeEn: String = "",
    @SerializedName("start_order_time_ar")
    var startOrderTimeAr: String = "",
    @SerializedName("timer_expiry")
    var timerExpiry: String = "",


    @SerializedName("is_knet_show")
    var isKnetShow: String = "",
    @SerializedName("is_credit_card_show")
    var isCreditCardShow: String = "",
    @SerializedName("is_amex_show")
    var isAmexShow: String = "",
    @SerializedName("is_loyalty_show")
    var isLoyaltyShow: String = "",
    @SerializedName("show_maintenance_screen")
    var isShowMaintenanceScreen: String = ""


)
