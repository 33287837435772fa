/*
 * Two nested objects hold the names as const val strings: TrackerScreenView for screens and
 * TrackerEvent for events. Callers refer to them by full path, such as
 * TrackerName.TrackerScreenView.loginView. The string is what gets reported, so changing a value
 * splits that screen's or event's history under two names.
 */
package com.valvalio.toffaha.mobileapp.googleanalytics

/**
 * Names sent to Firebase Analytics: screen names for setTrackScreenView and event names for
 * setTrackEventView. Each value is its own constant's name, so reports read like the code.
 */
object TrackerName {

    /**
     * The names are in ASCII order, which places the capitalised OTPVerificationView before the
     * lower-case names.
     */
    object TrackerScreenView {
        const val OTPVerificationView = "OTPVerificationView"
        const val aboutUsFragment = "aboutUsFragment"
        const val addressSelectionActivity = "addressSelectionActivity"
        const val cardActivity = "cardActivity"
        const val categoriesFragment = "categoriesFragment"
        const val changePasswordFragment = "changePasswordFragment"
        const val checkoutActivity = "checkoutActivity"
        const val chooseYourAreaActivity = "chooseYourAreaActivity"
        const val editOrAddAddressActivity = "editOrAddAddressActivity"
        const val errorActivity = "errorActivity"
        const val feedbackFragment = "feedbackFragment"
        const val forgotPasswordActivity = "forgotPasswordActivity"
        const val knetPaymentWebviewActivity = "knetPaymentWebviewActivity"
        const val loginView = "loginView"
        const val loyaltyPointFragment = "loyaltyPointFragment"
        /**
         * mainCategory and loginView carry no Activity or Fragment suffix. Reports show each
         * string exactly as written, not the kind of screen.
         */
        const val mainCategory = "mainCategory"
        const val messageDetailActivity = "messageDetailActivity"
        const val myRedeemPointActivity = "myRedeemPointActivity"
        const val notificationActivity = "notificationActivity"
        /**
         * notificationActivity and notificationFragment are separate names, so the two
         * notification screens are counted apart.
         */
        const val notificationFragment = "notificationFragment"
        const val productActivity = "productActivity"
        const val productDetailsActivity = "productDetailsActivity"
        const val promotionActivity = "promotionActivity"
        const val registerActivity = "registerActivity"
        const val searchActivity = "searchActivity"
        const val searchAreaActivity = "searchAreaActivity"
        const val settingFragment = "settingFragment"
        const val shoppingBagActivity = "shoppingBagActivity"
        const val subCategoriesActivity = "subCategoriesActivity"
        const val thankYouActivity = "thankYouActivity"
        const val trackOrderFragment = "trackOrderFragment"
        const val transactionFragment = "transactionFragment"
        const val viewUserProfileFragment = "viewUserProfileFragment"
    }

    /**
     * categoryName is an event name for setTrackEventView, not a screen name, which is why it sits
     * apart from the screen list.
     */
    object TrackerEvent {
        const val categoryName = "categoryName"
    }
}
