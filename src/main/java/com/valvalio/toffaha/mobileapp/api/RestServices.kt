/*
 * Declares the Retrofit calls the app makes. Every backend method is a POST whose body is the
 * caller's request object and whose address is the url argument, so one interface serves every
 * named request without fixed paths. A method only builds a Call: nothing is sent until the caller
 * runs execute or enqueue on it. A Call runs only once, so a retry needs clone(). Many calls share
 * body or reply classes, so changing one model class changes every request listed with it. The two
 * GET methods at the end take no body.
 */
package com.valvalio.toffaha.mobileapp.api

import com.valvalio.toffaha.mobileapp.googlemap.geocoder.api.GoogleAddressModel
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.GovernorateRequest
import com.valvalio.toffaha.mobileapp.model.ReleaseSlotExpressDeliveryRequest
import com.valvalio.toffaha.mobileapp.model.ReleaseSlotRequest
import com.valvalio.toffaha.mobileapp.model.SuperCategoryResponse
import com.valvalio.toffaha.mobileapp.model.TimerResponseModel
import com.valvalio.toffaha.mobileapp.model.aboutus.AboutUsNewRequest
import com.valvalio.toffaha.mobileapp.model.aboutus.AboutUsNewResponse
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartRequest
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToCartResponse
import com.valvalio.toffaha.mobileapp.model.addtocart.AddToFavRequest
import com.valvalio.toffaha.mobileapp.model.advertisement.FullPageAdvertisementRequest
import com.valvalio.toffaha.mobileapp.model.advertisement.FullPageAdvertisementResponse
import com.valvalio.toffaha.mobileapp.model.alert.AlertResponse
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleRequest
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleResponse
import com.valvalio.toffaha.mobileapp.model.card.CardRequest
import com.valvalio.toffaha.mobileapp.model.card.CardResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartCountResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartDeleteResponse
import com.valvalio.toffaha.mobileapp.model.cart.CartDetailsResponse
import com.valvalio.toffaha.mobileapp.model.cartdiscount.CartDiscountRequest
import com.valvalio.toffaha.mobileapp.model.cartdiscount.CartDiscountResponse
import com.valvalio.toffaha.mobileapp.model.category.CategoryRequest
import com.valvalio.toffaha.mobileapp.model.category.CategoryResponse
import com.valvalio.toffaha.mobileapp.model.category.ProductCategoryRequest
import com.valvalio.toffaha.mobileapp.model.category.ProductMultipleRequest
import com.valvalio.toffaha.mobileapp.model.category.SubCategoryProductResponse
import com.valvalio.toffaha.mobileapp.model.category.SubCategoryRequest
import com.valvalio.toffaha.mobileapp.model.changepassword.ChangePasswordRequest
import com.valvalio.toffaha.mobileapp.model.checkemail.CheckEmailExistRequest
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequest
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionResponse
import com.valvalio.toffaha.mobileapp.model.countrycode.CountryCodeModel
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequest
import com.valvalio.toffaha.mobileapp.model.expressdelivery.ExpressDeliveryRequest
import com.valvalio.toffaha.mobileapp.model.expressdelivery.ExpressDeliveryResponse
import com.valvalio.toffaha.mobileapp.model.feedback.FeedbackRequest
import com.valvalio.toffaha.mobileapp.model.forgot.ForgotAndNewPasswordRequest
import com.valvalio.toffaha.mobileapp.model.forgot.ForgotRequest
import com.valvalio.toffaha.mobileapp.model.governorateModel.GovernorateModel
import com.valvalio.toffaha.mobileapp.model.language.UpdateLanguageRequest
import com.valvalio.toffaha.mobileapp.model.login.LoginRequest
import com.valvalio.toffaha.mobileapp.model.login.LoginResponse
import com.valvalio.toffaha.mobileapp.model.logout.LogoutNewRequest
import com.valvalio.toffaha.mobileapp.model.logout.LogoutRequest
import com.valvalio.toffaha.mobileapp.model.logout.UpdateMobileRequest
import com.valvalio.toffaha.mobileapp.model.loyalty.LoyaltyPointsResponse
import com.valvalio.toffaha.mobileapp.model.loyalty.LoyaltyRedeemRequest
import com.valvalio.toffaha.mobileapp.model.loyalty.LoyaltyRedeemResponse
import com.valvalio.toffaha.mobileapp.model.message.MessageDetailRequest
import com.valvalio.toffaha.mobileapp.model.message.MessageDetailsResponse
import com.valvalio.toffaha.mobileapp.model.message.MessageReadRequest
import com.valvalio.toffaha.mobileapp.model.message.MessageReadResponse
import com.valvalio.toffaha.mobileapp.model.notification.NotificationRequest
import com.valvalio.toffaha.mobileapp.model.notification.NotificationResponse
import com.valvalio.toffaha.mobileapp.model.notification.count.NotificationCountRequest
import com.valvalio.toffaha.mobileapp.model.notification.count.NotificationCountResponse
import com.valvalio.toffaha.mobileapp.model.otp.OTPRequestAgainModel
import com.valvalio.toffaha.mobileapp.model.otp.OTPRequestModel
import com.valvalio.toffaha.mobileapp.model.otp.OTPResponseModel
import com.valvalio.toffaha.mobileapp.model.otp.OTPVerificationRequestModel
import com.valvalio.toffaha.mobileapp.model.otp.OTPVerifiedFlagResponseModel
import com.valvalio.toffaha.mobileapp.model.prepaidcards.PrepaidCardResponse
import com.valvalio.toffaha.mobileapp.model.product.OfferProductRequest
import com.valvalio.toffaha.mobileapp.model.product.ProductRequest
import com.valvalio.toffaha.mobileapp.model.product.ProductResponse
import com.valvalio.toffaha.mobileapp.model.product.PromocodeRequest
import com.valvalio.toffaha.mobileapp.model.promocode.PromocodeResponse
import com.valvalio.toffaha.mobileapp.model.promotion.PromotionResponse
import com.valvalio.toffaha.mobileapp.model.search.SearchRequest
import com.valvalio.toffaha.mobileapp.model.timeslot.CheckAreaSlotRequest
import com.valvalio.toffaha.mobileapp.model.timeslot.SavePickUpSlotRequest
import com.valvalio.toffaha.mobileapp.model.timeslot.SaveSlotResponse
import com.valvalio.toffaha.mobileapp.model.timeslot.SlotRequest
import com.valvalio.toffaha.mobileapp.model.timeslot.TimeSlotResponse
import com.valvalio.toffaha.mobileapp.model.trackorder.TrackOrderRequest
import com.valvalio.toffaha.mobileapp.model.trackorder.TrackOrderResponse
import com.valvalio.toffaha.mobileapp.model.updateprofile.UpdatePasswordRequest
import com.valvalio.toffaha.mobileapp.model.updateprofile.UpdateProfileRequest
import com.valvalio.toffaha.mobileapp.model.wallet.TransactionWalletHistoryRequest
import com.valvalio.toffaha.mobileapp.model.wallet.TransactionWalletHistoryResponse
import com.valvalio.toffaha.mobileapp.model.wallet.WalletAmountCheckRequest
import com.valvalio.toffaha.mobileapp.model.walletamount.WalletAmountResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The backend is one endpoint taking {"request": name, "para": {...}}, so every call is a POST of its
 * request wrapper to the URL the caller passes (RestClient's interceptor then sends it to the
 * configured server). The body type is what the callers pass; Any where they pass different wrappers.
 */
interface RestServices {

    /**
     * Replies with AddToCartResponse. addToFav reads the same type, so one reply shape serves both
     * cart and favourite changes.
     */
    @POST
    fun addToCart(@Body request: AddToCartRequest, @Url url: String): Call<AddToCartResponse>

    @POST
    fun addToFav(@Body request: AddToFavRequest, @Url url: String): Call<AddToCartResponse>

    /**
     * PromocodeResponse is also the reply type of checkSelectedSlotValidForArea, so a change to
     * that class touches both calls.
     */
    @POST
    fun applyPromoCode(@Body request: PromocodeRequest, @Url url: String): Call<PromocodeResponse>

    /**
     * Both the body and the reply come from the cartdiscount model package, separate from the
     * promo code pair above.
     */
    @POST
    fun cartDiscount(@Body request: CartDiscountRequest, @Url url: String): Call<CartDiscountResponse>

    /**
     * CommonResponseModel is the shared reply type of every call here that returns no specific
     * data, such as feedBack, getForgot and the update calls.
     */
    @POST
    fun checkEmailExist(@Body request: CheckEmailExistRequest, @Url url: String): Call<CommonResponseModel>

    /**
     * Reads the same WalletAmountResponse as getWalletAmount, but its body is
     * WalletAmountCheckRequest rather than LogoutRequest.
     */
    @POST
    fun checkEnoughWalletAmount(@Body request: WalletAmountCheckRequest, @Url url: String): Call<WalletAmountResponse>

    /**
     * Takes the same OTPRequestModel body as getOTP, but reads only the generic
     * CommonResponseModel.
     */
    @POST
    fun checkMobileExist(@Body request: OTPRequestModel, @Url url: String): Call<CommonResponseModel>

    /**
     * The area check is read as PromocodeResponse, so callers see only the fields that class
     * declares.
     */
    @POST
    fun checkSelectedSlotValidForArea(@Body request: CheckAreaSlotRequest, @Url url: String): Call<PromocodeResponse>

    @POST
    fun checkVersion(@Body request: CheckVersionRequest, @Url url: String): Call<CheckVersionResponse>

    /**
     * The reply is its own CartDeleteResponse, not the AddToCartResponse of the add calls.
     */
    @POST
    fun deleteItemFromCart(@Body request: CartDeleteRequest, @Url url: String): Call<CartDeleteResponse>

    @POST
    fun feedBack(@Body request: FeedbackRequest, @Url url: String): Call<CommonResponseModel>

    /**
     * AboutUsNewRequest is also the body of getMasterCateogries and getMobileVerifiedFlags, so
     * changing that class changes all three requests.
     */
    @POST
    fun getAboutUsNew(@Body request: AboutUsNewRequest, @Url url: String): Call<AboutUsNewResponse>

    /**
     * Sends FullPageAdvertisementRequest, the same body as getFullPageAdvertisement, but reads the
     * reply as AlertResponse.
     */
    @POST
    fun getAlertMessage(@Body request: FullPageAdvertisementRequest, @Url url: String): Call<AlertResponse>

    /**
     * The CartCountRequest body is shared with getCartCount, getCartDetails, getFavoritesList,
     * getSuperCategory, getPreDeliverySlot, the loyalty lists and getCategoriesListForSuperPage.
     * Only the url and the reply type tell these calls apart.
     */
    @POST
    fun getAppOpenTimer(@Body request: CartCountRequest, @Url url: String): Call<TimerResponseModel>

    @POST
    fun getBusinessRule(@Body request: BusinessRuleRequest, @Url url: String): Call<BusinessRuleResponse>

    @POST
    fun getCartCount(@Body request: CartCountRequest, @Url url: String): Call<CartCountResponse>

    @POST
    fun getCartDetails(@Body request: CartCountRequest, @Url url: String): Call<CartDetailsResponse>

    /**
     * With an Any body nothing checks the wrapper at compile time; the converter serializes
     * whatever object it is given.
     */
    @POST
    fun getCategoriesList(@Body request: Any, @Url url: String): Call<CategoryResponse>

    /**
     * Returns the same CategoryResponse as getCategoriesList and getMasterCateogries, but is
     * reached with a CartCountRequest body.
     */
    @POST
    fun getCategoriesListForSuperPage(@Body request: CartCountRequest, @Url url: String): Call<CategoryResponse>

    /**
     * getChangePassword and getChangePasswordMobile both reply with CommonResponseModel but send
     * different bodies: ChangePasswordRequest here and ForgotAndNewPasswordRequest below.
     */
    @POST
    fun getChangePassword(@Body request: ChangePasswordRequest, @Url url: String): Call<CommonResponseModel>

    @POST
    fun getChangePasswordMobile(@Body request: ForgotAndNewPasswordRequest, @Url url: String): Call<CommonResponseModel>

    /**
     * Replies with LoginResponse, as getLogin and updateProfile do, so the three calls share one
     * reply shape.
     */
    @POST
    fun getCustomerDetail(@Body request: CustomerDetailsRequest, @Url url: String): Call<LoginResponse>

    /**
     * TimeSlotResponse is read only here; the pre-delivery slot calls use SaveSlotResponse
     * instead.
     */
    @POST
    fun getDeliverySlots(@Body request: SlotRequest, @Url url: String): Call<TimeSlotResponse>

    @POST
    fun getExpressDelivery(@Body request: ExpressDeliveryRequest, @Url url: String): Call<ExpressDeliveryResponse>

    /**
     * Read as SubCategoryProductResponse, the same reply type as getSubCategoriesList.
     */
    @POST
    fun getFavoritesList(@Body request: CartCountRequest, @Url url: String): Call<SubCategoryProductResponse>

    @POST
    fun getForgot(@Body request: ForgotRequest, @Url url: String): Call<CommonResponseModel>

    /**
     * The full-page advertisement and the alert share one request class but are parsed into
     * different replies.
     */
    @POST
    fun getFullPageAdvertisement(@Body request: FullPageAdvertisementRequest, @Url url: String): Call<FullPageAdvertisementResponse>

    /**
     * GovernorateRequest sits at the top of the model package, and the reply is the separate
     * GovernorateModel.
     */
    @POST
    fun getGovernorate(@Body request: GovernorateRequest, @Url url: String): Call<GovernorateModel>

    /**
     * Sends CategoryRequest, as getPromotions does, and reads the reply as PrepaidCardResponse.
     */
    @POST
    fun getHomeBannerList(@Body request: CategoryRequest, @Url url: String): Call<PrepaidCardResponse>

    /**
     * Uses LogoutNewRequest. LogoutRequest is instead the body of getWalletAmount and
     * updateMobileVerifiedFlag.
     */
    @POST
    fun getLogOut(@Body request: LogoutNewRequest, @Url url: String): Call<CommonResponseModel>

    @POST
    fun getLogin(@Body request: LoginRequest, @Url url: String): Call<LoginResponse>

    @POST
    fun getLoyaltyPointHistory(@Body request: CartCountRequest, @Url url: String): Call<LoyaltyPointsResponse>

    @POST
    fun getMasterCateogries(@Body request: AboutUsNewRequest, @Url url: String): Call<CategoryResponse>

    /**
     * The message count goes through the notification count classes, while the message list below
     * uses NotificationRequest and NotificationResponse.
     */
    @POST
    fun getMessageCount(@Body request: NotificationCountRequest, @Url url: String): Call<NotificationCountResponse>

    /**
     * Message details and the read mark each have their own request and reply pair in the message
     * package.
     */
    @POST
    fun getMessageDetails(@Body request: MessageDetailRequest, @Url url: String): Call<MessageDetailsResponse>

    @POST
    fun getMessageRead(@Body request: MessageReadRequest, @Url url: String): Call<MessageReadResponse>

    @POST
    fun getMessages(@Body request: NotificationRequest, @Url url: String): Call<NotificationResponse>

    @POST
    fun getMobileVerifiedFlags(@Body request: AboutUsNewRequest, @Url url: String): Call<OTPVerifiedFlagResponseModel>

    /**
     * ProductResponse is the reply of every product listing here: getMultipleProducts,
     * getProductDetails, getProducts, getSearch and offerProductList.
     */
    @POST
    fun getMultipleProducts(@Body request: ProductMultipleRequest, @Url url: String): Call<ProductResponse>

    /**
     * This is the only OTP call that reads OTPResponseModel; resendOTP and verifyOTP read
     * CommonResponseModel.
     */
    @POST
    fun getOTP(@Body request: OTPRequestModel, @Url url: String): Call<OTPResponseModel>

    /**
     * Reads SaveSlotResponse, the same type that savePreDeliverySlot returns.
     */
    @POST
    fun getPreDeliverySlot(@Body request: CartCountRequest, @Url url: String): Call<SaveSlotResponse>

    /**
     * Prepaid cards come back as CardResponse, while PrepaidCardResponse belongs to
     * getHomeBannerList.
     */
    @POST
    fun getPrepaidCard(@Body request: CardRequest, @Url url: String): Call<CardResponse>

    @POST
    fun getProductDetails(@Body request: ProductRequest, @Url url: String): Call<ProductResponse>

    @POST
    fun getProducts(@Body request: ProductCategoryRequest, @Url url: String): Call<ProductResponse>

    @POST
    fun getPromotions(@Body request: CategoryRequest, @Url url: String): Call<PromotionResponse>

    @POST
    fun getSearch(@Body request: SearchRequest, @Url url: String): Call<ProductResponse>

    @POST
    fun getSubCategoriesList(@Body request: SubCategoryRequest, @Url url: String): Call<SubCategoryProductResponse>

    @POST
    fun getSuperCategory(@Body request: CartCountRequest, @Url url: String): Call<SuperCategoryResponse>

    @POST
    fun getTrackOrder(@Body request: TrackOrderRequest, @Url url: String): Call<TrackOrderResponse>

    @POST
    fun getWalletAmount(@Body request: LogoutRequest, @Url url: String): Call<WalletAmountResponse>

    /**
     * Wallet history has its own request and reply pair, unlike the wallet balance calls, which
     * reuse other request classes.
     */
    @POST
    fun getWalletHistory(@Body request: TransactionWalletHistoryRequest, @Url url: String): Call<TransactionWalletHistoryResponse>

    /**
     * Reads LoyaltyRedeemResponse. redeemLoyaltyProduct sends the matching LoyaltyRedeemRequest
     * and reads the generic reply.
     */
    @POST
    fun getloyaltyProductList(@Body request: CartCountRequest, @Url url: String): Call<LoyaltyRedeemResponse>

    @POST
    fun offerProductList(@Body request: OfferProductRequest, @Url url: String): Call<ProductResponse>

    @POST
    fun redeemLoyaltyProduct(@Body request: LoyaltyRedeemRequest, @Url url: String): Call<CommonResponseModel>

    /**
     * The two release calls differ only in body type, ReleaseSlotRequest here and
     * ReleaseSlotExpressDeliveryRequest below; both read CommonResponseModel.
     */
    @POST
    fun release_slot_delivery(@Body request: ReleaseSlotRequest, @Url url: String): Call<CommonResponseModel>

    @POST
    fun release_slot_for_express_delivery(@Body request: ReleaseSlotExpressDeliveryRequest, @Url url: String): Call<CommonResponseModel>

    @POST
    fun resendOTP(@Body request: OTPRequestAgainModel, @Url url: String): Call<CommonResponseModel>

    @POST
    fun savePreDeliverySlot(@Body request: SavePickUpSlotRequest, @Url url: String): Call<SaveSlotResponse>

    /**
     * Sends UpdateLanguageRequest and reads only the generic reply, so nothing beyond
     * CommonResponseModel's fields comes back.
     */
    @POST
    fun updateLanguage(@Body request: UpdateLanguageRequest, @Url url: String): Call<CommonResponseModel>

    /**
     * UpdateMobileRequest is kept in the logout model package, next to the two logout request
     * classes.
     */
    @POST
    fun updateMobile(@Body request: UpdateMobileRequest, @Url url: String): Call<CommonResponseModel>

    @POST
    fun updateMobileVerifiedFlag(@Body request: LogoutRequest, @Url url: String): Call<CommonResponseModel>

    @POST
    fun updatePassword(@Body request: UpdatePasswordRequest, @Url url: String): Call<CommonResponseModel>

    @POST
    fun updateProfile(@Body request: UpdateProfileRequest, @Url url: String): Call<LoginResponse>

    @POST
    fun verifyOTP(@Body request: OTPVerificationRequestModel, @Url url: String): Call<CommonResponseModel>

    // An IP geolocation lookup: GET /json on the server's host. OTPActivity holds the call as
    // Call<CountryCodeModel?>.
    @GET("/json")
    fun getCountryCode(): Call<CountryCodeModel?>

    // Google's geocoder; the caller passes the whole URL.
    @GET
    fun getGoogleAddress(@Url url: String): Call<GoogleAddressModel>
}
