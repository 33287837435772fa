/*
 * Holds the fixed strings and numbers the app sends and compares, plus the mutable process-wide
 * state that screens share. The URL getters rebuild their text from the system property on every
 * read. All of this sits in one object, so a value set by one screen lasts until another
 * overwrites it or the process ends. Kotlin callers read properties by name. The @JvmField fields
 * and the plain functions at the end provide the get and set call forms, and @JvmName renames the
 * two setters that would otherwise collide.
 */
package com.valvalio.toffaha.mobileapp.util

import android.location.Location
import android.util.Patterns
import com.valvalio.toffaha.mobileapp.model.category.BundleData
import com.valvalio.toffaha.mobileapp.model.category.CategoryData
import com.valvalio.toffaha.mobileapp.model.governorateModel.GovernorateModel
import com.valvalio.toffaha.mobileapp.model.loyalty.LoyaltyPointsData
import com.valvalio.toffaha.mobileapp.model.loyalty.LoyaltyRedeemData
import com.valvalio.toffaha.mobileapp.model.product.ProductDataItem
import com.valvalio.toffaha.mobileapp.model.promotion.PromotionItem
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotOrderSlot
import com.valvalio.toffaha.mobileapp.model.wallet.TransactionWalletHistoryResponseDataItem
import org.json.JSONObject
import java.util.regex.Pattern

/**
 * App-wide constants, and the globals screens hand to each other.
 *
 * Request names are the server's operation names as the code writes them, in lower case; the server
 * matches them case-insensitively, which is why spellings such as add_to_cart_v9 and Add_to_cart_v9
 * both exist. They are const so that those pairs do not clash as JVM getters.
 */
object AppConstants {

    // The one server setting. The Retrofit base URL, the Volley URL and the payment pages all derive
    // from it, and RestClient sends every Retrofit call to its host, so a run or a test points the
    // whole app at one server: by default the stand-in shop server in stubs/ on this machine. These
    // are getters, not constants, so a test can set the property (and move the port) at any time.
    val SERVER_BASE_URL: String get() = System.getProperty("toffaha.server.url", "http://127.0.0.1:8765/")
    /**
     * SERVER_BASE_URL must end with "/" because every derived URL appends a path with no leading
     * slash; a property value without it would run host and path together.
     */
    val WS_SERVER_URL: String get() = SERVER_BASE_URL + "admin/rest/server/"
    // Payment pages: callers append the query string, so each ends with "?".
    val KNET_URL_LIVE: String get() = SERVER_BASE_URL + "payment/knet/buy?"
    /**
     * Each page follows the KNET pattern: a buy path here and a prepaid path in the lines below.
     * For example, KNET_URL_LIVE + "a=1" ends in payment/knet/buy?a=1.
     */
    val CARD_URL_LIVE: String get() = SERVER_BASE_URL + "payment/card/buy?"
    val AMEX_URL_LIVE: String get() = SERVER_BASE_URL + "payment/amex/buy?"
    val KNET_PREPAID_LIVE: String get() = SERVER_BASE_URL + "payment/knet/prepaid?"
    val CARD_PREPAID_LIVE: String get() = SERVER_BASE_URL + "payment/card/prepaid?"
    val AMEX_PREPAID_LIVE: String get() = SERVER_BASE_URL + "payment/amex/prepaid?"

    // Values sent in every para; device type "2" is what the payment URLs pass as well.
    const val WS_REQUEST_PARAM_VALUE_APITOKEN = "toffaha-android"
    const val WS_REQUEST_PARAM_VALUE_DEVICETYPE = "2"
    /**
     * Lower-case aliases holding the same text as the two constants above, so either spelling
     * sends the same value.
     */
    const val ws_REQUEST_PARAM_VALUE_APITOKEN = WS_REQUEST_PARAM_VALUE_APITOKEN
    const val ws_REQUEST_PARAM_VALUE_DEVICETYPE = WS_REQUEST_PARAM_VALUE_DEVICETYPE
    // Volley timeout in milliseconds, as long as RestClient's.
    const val INT_SOCKET_TIME_OUT = 30000

    // Keys of the JSON envelope and of para fields; these must be the names the server reads. Several
    // also serve as SharedPreferences keys for the same value.
    const val request = "request"
    /**
     * The operation name goes under "request" and its parameters under "para", as
     * NotificationCountRequest serialises them.
     */
    const val para = "para"
    const val api_token = "api_token"
    const val f_name = "f_name"
    /**
     * Same value as f_name under another spelling, so both read and write the same key.
     */
    const val F_name = "f_name"
    const val l_name = "l_name"
    const val user_type = "user_type"
    const val is_subscription = "is_subscription"
    const val mobile_verified = "mobile_verified"
    /**
     * No underscore here, unlike device_type below; NotificationCountRequestModel uses the same
     * "deviceid" key.
     */
    const val WS_REQUEST_PARAM_DEVICEID = "deviceid"
    const val WS_REQUEST_PARAM_DEVICETYPE = "device_type"
    const val WS_REQUEST_PARAM_ADDRESSID = "address_id"
    const val WS_REQUEST_PARAM_PAYMENTMETHOD = "payment_method"
    const val WS_REQUEST_PARAM_COMMENT = "comment"
    const val WS_REQUEST_PARAM_TOTALAMOUNT = "total_amount"
    const val WS_REQUEST_PARAM_REMAININGAMOUNT = "remaining_amount"
    const val WS_REQUEST_PARAM_WALLETAMOUNT = "wallet_amount"
    const val WS_REQUEST_PARAM_EMAIL = "email"
    const val WS_REQUEST_PARAM_PASSWORD = "password"
    const val WS_REQUEST_PARAM_MOBILE = "mobile"
    const val WS_REQUEST_PARAM_DOB = "dob"
    const val WS_REQUEST_PARAM_GENDER = "gender"
    const val WS_REQUEST_PARAM_ADDRESS = "address"
    const val WS_RESPONSE_PARAM_STATUS = "status"
    /**
     * message and message_ar are also the keys getAlertMessage reads, but it writes them as
     * literals, so renaming these constants does not change that function.
     */
    const val WS_RESPONSE_PARAM_MESSAGE_EN = "message"
    const val WS_RESPONSE_PARAM_MESSAGE_AR = "message_ar"
    const val WS_RESPONSE_PARAM_DATA = "data"
    const val WS_RESPONSE_PARAM_EMAIL = "email"
    const val WS_RESPONSE_PARAM_PASSWORD = "password"
    const val WS_RESPONSE_PARAM_USERID = "user_id"
    const val WS_RESPONSE_PARAM_TOKEN = "token"
    const val WS_RESPONSE_PARAM_FULLNAME = "full_name"
    const val WS_RESPONSE_PARAM_USERNAME = "user_name"
    const val WS_RESPONSE_PARAM_DOB = "dob"
    /**
     * The reply names the mobile number mobile_phone, while requests send it as mobile.
     */
    const val WS_RESPONSE_PARAM_MOBILE = "mobile_phone"
    const val WS_RESPONSE_PARAM_REFERRALCODE = "referral_code"
    const val WS_RESPONSE_PARAM_REFERREDBY = "referred_by"
    /**
     * Same text as WS_REQUEST_PARAM_WALLETAMOUNT, because the key is the same in both directions.
     */
    const val WS_RESPONSE_PARAM_WALLETAMOUNT = "wallet_amount"
    const val WS_RESPONSE_PARAM_USER_IMAGEURL = "user_image_url"

    // Request names.
    const val get_business_rules_v10 = "get_business_rules_v10"
    const val Get_business_rules_v10 = "get_business_rules_v10"
    const val check_version_v8 = "check_version_v8"
    const val Check_version_v8 = "check_version_v8"
    const val App_open_timer = "app_open_timer"
    const val get_full_page_advertisement_v2 = "get_full_page_advertisement_v2"
    const val Get_full_page_advertisement_v2 = "get_full_page_advertisement_v2"
    const val get_alert_messages = "get_alert_messages"
    const val Update_language = "update_language"
    const val get_governorates_v5 = "get_governorates_v5"
    const val get_home_banner_list_v3 = "get_home_banner_list_v3"
    const val login_v9 = "login_v9"
    const val signup_v5 = "signup_v5"
    const val logout = "logout"
    const val check_email_exist = "check_email_exist"
    const val check_mobile_exist = "check_mobile_exist"
    const val request_otp = "request_otp"
    const val request_otp_again = "request_otp_again"
    const val cancel_otp_request = "cancel_otp_request"
    const val verify_otp = "verify_otp"
    const val get_mobile_verified_flags = "get_mobile_verified_flags"
    const val update_mobile = "update_mobile"
    const val update_mobile_verified_flag = "update_mobile_verified_flag"
    const val forgot_password = "forgot_password"
    const val update_password = "update_password"
    const val change_password = "change_password"
    const val FORGOT_AND_CHANGE_PASSWORD = "forgot_and_change_password"
    const val get_customer_detail = "get_customer_detail"
    const val Get_customer_detail = "get_customer_detail"
    const val update_profile_v3 = "update_profile_v3"
    /**
     * The value is sent as written, so the cateogries spelling here and in the lines below must
     * stay as the server has it.
     */
    const val get_master_cateogries_v4 = "get_master_cateogries_v4"
    const val get_super_category = "get_super_category"
    const val get_cateogries_v7 = "get_cateogries_v7"
    const val get_subcateogries_v8 = "get_subcateogries_v8"
    const val get_products_v4 = "get_products_v4"
    const val get_product_list_by_ids = "get_product_list_by_ids"
    const val get_product_details_v2 = "get_product_details_v2"
    const val get_search_v2 = "get_search_v2"
    const val get_promotions = "get_promotions"
    const val offer_product_list = "offer_product_list"
    const val get_favorite_products = "get_favorite_products"
    const val add_favorite_product = "add_favorite_product"
    const val remove_favorite_product = "remove_favorite_product"
    /**
     * The inbox count is asked under this same name and comes back as NotificationCountResponse,
     * whose data is an Int.
     */
    const val get_cart_count = "get_cart_count"
    const val Get_cart_count = "get_cart_count"
    const val get_cart_details_v9 = "get_cart_details_v9"
    const val Get_cart_details_v9 = "get_cart_details_v9"
    const val reset_cart_items_flag = "reset_cart_items_flag"
    const val add_to_cart_v9 = "add_to_cart_v9"
    const val Add_to_cart_v9 = "add_to_cart_v9"
    const val delete_cart = "delete_cart"
    const val Delete_cart = "delete_cart"
    const val get_cart_discount_v3 = "get_cart_discount_v3"
    const val apply_promo_code = "apply_promo_code"
    const val get_pre_booked_slot = "get_pre_booked_slot"
    const val get_delivery_slots_v4 = "get_delivery_slots_v4"
    const val get_pickup_slots = "get_pickup_slots"
    const val save_pre_delivery_slot_v4 = "save_pre_delivery_slot_v4"
    const val delete_pre_delivery_slot_by_user_id = "delete_pre_delivery_slot_by_user_id"
    const val release_slot_for_express_delivery = "release_slot_for_express_delivery"
    const val check_selected_slot_valid_for_area = "check_selected_slot_valid_for_area"
    const val check_express_delivery = "check_express_delivery"
    const val checkout_order_v10 = "checkout_order_v10"
    const val get_myorders = "get_myorders"
    const val get_wallet_amount = "get_wallet_amount"
    /**
     * An upper-case constant name over the same kind of lower-case value; only the value reaches
     * the server.
     */
    const val GET_WALLET_HISTORY = "get_wallet_history"
    /**
     * The constant's name and its value differ: getPrepaidCard sends get_prepaid_card.
     */
    const val getPrepaidCard = "get_prepaid_card"
    const val loyalty_product_list = "loyalty_product_list"
    const val Loyalty_product_list = "loyalty_product_list"
    const val redeem_loyalty_product_v2 = "redeem_loyalty_product_v2"
    const val get_loyalty_point_history = "get_loyalty_point_history"
    const val get_messages_v2 = "get_messages_v2"
    const val get_notification_detail = "get_notification_detail"
    const val set_notification_read = "set_notification_read"
    const val delete_notification = "delete_notification"
    const val contact_us_v1 = "contact_us_v1"
    const val get_about_us_page = "get_about_us_page"
    const val get_terms_and_conditions_page = "get_terms_and_conditions_page"

    // Event-bus tokens. Subscribers compare them ignoring case, so each must differ from the others
    // and from anything else posted as a String.
    const val HOMETAB = "HOMETAB"
    const val CARTTAB = "CARTTAB"
    const val PROFILETAB = "PROFILETAB"
    /**
     * As an example of the ignore-case rule, a token posted as "inbox" would match INBOX, so a new
     * token must differ from every existing one in more than case.
     */
    const val INBOX = "INBOX"
    const val NOTIFICATION = "NOTIFICATION"
    const val PREPAID = "PREPAID"
    const val WALLET = "WALLET"
    const val LOGOUT = "LOGOUT"
    const val CART_COUNT = "CART_COUNT"
    const val CALLCARTSCREEN = "CALLCARTSCREEN"
    const val SHOW_DIALOG = "SHOW_DIALOG"
    const val HIDE_DIALOG = "HIDE_DIALOG"
    const val RETRY = "RETRY"
    const val FAV_UPDATE = "FAV_UPDATE"
    const val PRODUCT_ADDTOCART = "PRODUCT_ADDTOCART"
    const val SLOT_POPUP = "SLOT_POPUP"
    const val UPDATE_SLOT = "UPDATE_SLOT"
    const val ADDRESS_SELECTION = "ADDRESS_SELECTION"
    const val MYORDER_EDIT_VIEW = "MYORDER_EDIT_VIEW"
    const val MYORDER_EDIT_DONE = "MYORDER_EDIT_DONE"
    const val MYORDER_EDIT_SHOW = "MYORDER_EDIT_SHOW"
    const val MYORDER_EDIT_HIDE = "MYORDER_EDIT_HIDE"
    const val TIMER_OUT = "TIMER_OUT"
    const val TIMER_OUT_FORCECLOSE = "TIMER_OUT_FORCECLOSE"

    // The "type" extra of the OTP screens, compared case-sensitively.
    const val FORGOTOTP = "FORGOTOTP"
    /**
     * Compared case-sensitively, so "changenumber" would not select this mode; pass the constant
     * itself.
     */
    const val CHANGENUMBER = "CHANGENUMBER"
    const val CHECKOUTOTP = "CHECKOUTOTP"

    // Dashboard fragment ids for changeFragment(position).
    const val FRAGMENT_CATEGORY = 0
    const val FRAGMENT_SETTING = 1
    const val FRAGMENT_ABOUTUS = 2
    const val FRAGMENT_TNC = 3
    const val FRAGMENT_TRACKORDERS = 4
    const val FRAGMENT_PREPAID_CARD = 5
    const val FRAGMENT_TRANSACTIONS = 6
    const val FRAGMENT_USERPROFILE_FRAGMENT = 7
    /**
     * The ids run from 0 to 8 with no gaps or repeats, so a new fragment needs a value none of
     * these use.
     */
    const val FRAGMENT_TELL_A_FRIEND = 8
    // Stored as the current fragment at every launch.
    const val CURRENTFRAGMENT_ID = FRAGMENT_CATEGORY

    // What an alert's button does once tapped.
    const val ALERTDIALOG_ACTIONCHOICE_NOACTION = 0
    const val ALERTDIALOG_ACTIONCHOICE_FINISHAPP = 1
    const val ALERTDIALOG_ACTIONCHOICE_LOGOUT = 2
    /**
     * Each action has its own number, so a new action takes a value not used above.
     */
    const val ALERTDIALOG_ACTIONCHOICE_REMOVEPRODUCT = 3

    const val GPS_REQUEST = 1001
    const val GENDER_MALE = "male"
    const val GENDER_FEMALE = "female"
    const val GENDER_OTHER = "other"
    const val SORTING_DEFAULT = "0"
    const val IS_WITH_ADS = "1"
    val SHOW_CREDIT_CARD = true
    /**
     * This is Android's built-in email pattern. A whole-address check uses
     * matcher(text).matches(), because find() also accepts an address buried in other text.
     */
    val EMAIL_ADDRESS_PATTERN: Pattern = Patterns.EMAIL_ADDRESS
    // Kuwait's dialling code, put in front of the mobile number the user types.
    val selectedCountryCodeAndMobile = "965"

    // Globals. The ones callers also reach in Java-call form (isEnglishLang(), setCurrentLocation(x)...)
    // are @JvmField, so that the functions below do not clash with generated accessors.
    @JvmField var isEnglishLang = true
    /**
     * This is kept apart from isEnglishLang, and nothing in this object keeps the two in step, so
     * a language switch has to set both.
     */
    var selectedLanguage = "en"
    var CHECK_VERSION_ALERT_NO = "107"
    /**
     * These are 0 until a screen stores the measured size, so code that reads them earlier gets 0.
     */
    var DEVICE_WIDTH = 0
    var DEVICE_HEIGHT = 0
    var selectedMenuIndex = 0
    var IS_CONTINUE = false
    var SERVER_MAINTANANCE_FLAG = false
    var isMasterCategoryShow = false
    var needToUpdate = false
    var isAddressAdded = false
    var fromRegister = false
    var notificationRedirectionCalled = false
    @JvmField var isLoginRequired = false
    @JvmField var isFromOrder = false
    @JvmField var isExpressDeliverySelect = false
    @JvmField var isExpressDeliverySelectFromHome = false
    var FORGOTMOBILE = ""
    var productId: String? = ""
    var categoryId: String? = ""
    var masterCategoryId: String? = ""
    var subcategoryId: String? = ""
    var widgetPrepaidId: String? = ""
    @JvmField var currentLocation: Location? = null
    var selectedTimeSlot: TimeSlotOrderSlot? = null
    var governorateModel: GovernorateModel? = null
    @JvmField var productDataItem: ProductDataItem? = null
    var selectedProductDataItem: ProductDataItem? = null
    /**
     * A var, so a caller can swap in a new list. arrProductList below is a val, so its callers can
     * only clear and refill the same list.
     */
    var selectedArrayProductList: ArrayList<ProductDataItem> = ArrayList()
    val arrProductList: ArrayList<ProductDataItem> = ArrayList()
    @JvmField var bundleObj: BundleData? = null
    /**
     * Private, so Kotlin generates no JVM getter or setter for it, which leaves getCategoryData()
     * and setCategoryData() free to use those names.
     */
    private var categoryData: ArrayList<CategoryData>? = null
    @JvmField var masterCategoryData: ArrayList<CategoryData> = ArrayList()
    @JvmField var promotionItem: PromotionItem? = null
    var loyatyObj: LoyaltyRedeemData? = null
    /**
     * Nullable but starting empty; a caller may set null, so readers must handle both.
     */
    var arrAllRedeem: ArrayList<LoyaltyPointsData>? = ArrayList()
    var arrEarnedRedeem: ArrayList<LoyaltyPointsData>? = ArrayList()
    var arrRedeem: ArrayList<LoyaltyPointsData>? = ArrayList()
    var arrAllTransaction: ArrayList<TransactionWalletHistoryResponseDataItem>? = ArrayList()
    var arrEarnedTransaction: ArrayList<TransactionWalletHistoryResponseDataItem>? = ArrayList()
    var arrRedeemTransaction: ArrayList<TransactionWalletHistoryResponseDataItem>? = ArrayList()

    // Other names callers use for the flags above.
    var loginRequired: Boolean
        get() = isLoginRequired
        set(value) { isLoginRequired = value }
    /**
     * fromOrder's JVM accessors getFromOrder and setFromOrder collide with no function here, so it
     * needs no rename.
     */
    var fromOrder: Boolean
        get() = isFromOrder
        set(value) { isFromOrder = value }
    var expressDeliverySelectFromHome: Boolean
        get() = isExpressDeliverySelectFromHome
        set(value) { isExpressDeliverySelectFromHome = value }

    // The Java-call forms callers use. The two setters sharing a name with a property's setter
    // get another JVM name.
    fun isEnglishLang(): Boolean = isEnglishLang
    fun setCurrentLocation(location: Location?) { currentLocation = location }
    fun setProductDataItem(item: ProductDataItem?) { productDataItem = item }
    fun setBundleObj(bundle: BundleData?) { bundleObj = bundle }
    fun getCategoryData(): ArrayList<CategoryData>? = categoryData
    fun setCategoryData(data: ArrayList<CategoryData>?) { categoryData = data }
    fun getMasterCategoryData(): ArrayList<CategoryData> = masterCategoryData
    fun getPromotionItem(): PromotionItem? = promotionItem
    /**
     * No property is named expressDeliverySelect, so this setter keeps its own name.
     */
    fun setExpressDeliverySelect(select: Boolean) { isExpressDeliverySelect = select }
    /**
     * The property expressDeliverySelectFromHome already has the JVM setter
     * setExpressDeliverySelectFromHome(boolean), so this function gets another JVM name. Kotlin
     * callers still call it setExpressDeliverySelectFromHome.
     */
    @JvmName("putExpressDeliverySelectFromHome")
    fun setExpressDeliverySelectFromHome(select: Boolean) { isExpressDeliverySelectFromHome = select }
    /**
     * The property loginRequired already has the JVM setter setLoginRequired(boolean), hence the
     * rename; only Java sees the name putLoginRequired.
     */
    @JvmName("putLoginRequired")
    fun setLoginRequired(required: Boolean) { isLoginRequired = required }

    // The message of a payment page's JSON answer, in the app's language, for a toast.
    fun getAlertMessage(pageText: String): String =
        JSONObject(pageText).optString(if (isEnglishLang) "message" else "message_ar")
}
