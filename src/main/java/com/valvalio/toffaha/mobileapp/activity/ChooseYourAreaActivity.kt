/*
 * Shows the area the customer has picked, lets them open the area search, and on confirmation
 * shows a minimum-order dialog before moving on to the next screen. On create it asks the server
 * for a version check. When no update is offered, it stores the prepaid and wallet visibility
 * flags and then loads the promo banner pager and the business rules. The banner pages in arrList
 * fill a ViewPager styled with CoverFlow, which two Handlers advance every three seconds by
 * posting runnables to each other. The business rules are kept in businessData and shared
 * preferences; they pick a delivery-time message by weekday and hour, and decide whether
 * confirming leads to the advertisement or the dashboard screen. All requests go through Retrofit
 * enqueue, so their results arrive later on callbacks that update the views.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.database.AreaTable
import com.valvalio.toffaha.mobileapp.database.GovernorateTable
import com.valvalio.toffaha.mobileapp.database.SavedAddressTable
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.GovernorateRequest
import com.valvalio.toffaha.mobileapp.model.GovernorateRequestModel
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleRequest
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleRequestModel
import com.valvalio.toffaha.mobileapp.model.business.BusinessRuleResponse
import com.valvalio.toffaha.mobileapp.model.category.CategoryRequest
import com.valvalio.toffaha.mobileapp.model.category.CategoryRequestModel
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequest
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequestModel
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionResponse
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionResponseData
import com.valvalio.toffaha.mobileapp.model.governorateModel.GovernorateModel
import com.valvalio.toffaha.mobileapp.model.governorateModel.SearchAreaModel
import com.valvalio.toffaha.mobileapp.model.login.Businessrule
import com.valvalio.toffaha.mobileapp.model.prepaidcards.PrepaidCardResponse
import com.valvalio.toffaha.mobileapp.model.prepaidcards.PrepaidCardResponseBusinessrule
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.DateTime
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.StaticStrings
import com.valvalio.toffaha.mobileapp.util.Utility

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import me.crosswall.lib.coverflow.CoverFlow

class ChooseYourAreaActivity : BaseActivity() {
    /**
     * Pages of the banner pager: first the banner rule, when it has an image, then one entry per
     * product, both added in getCardList. Entries are only appended and are not cleared anywhere
     * in this class. The adapter holds this same list object.
     */
    var arrList = ArrayList<PrepaidCardResponseBusinessrule>()

    /**
     * Index of the page shown by the auto-scroll loop; starting at -1 makes the first tick land on
     * page 0.
     */
    var currentPosition = -1
    private var imageLoader: ImageLoader? = null
    private val filteredAreaId = ArrayList<String>()
    private var context: Context? = null
    /**
     * Guards openDeliveryChargesAlert: it is set when the first dialog is shown and nothing in
     * this class sets it back to false, so at most one minimum-order dialog is shown per activity
     * instance.
     */
    private var isDialogOpen = false
    /**
     * Rules from getBusinessRules. This stays null until that call succeeds, and while it is null,
     * confirming the area goes to the dashboard.
     */
    var businessData: Businessrule? = null
    /**
     * Area read by setData from BaseActivity.getAreaObject; it is re-read on every onResume, so it
     * reflects the latest stored selection.
     */
    var item: SearchAreaModel? = null
    /**
     * handler runs the page-advance runnable and handler1 holds the three-second gap between
     * advances; onDestroy clears both.
     */
    var handler = Handler()
    var handler1 = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeLanguage()
        setContentView(R.layout.view_area_selection)
        context = this
        imageLoader = ToffahaApplication.mImageLoader
        var linBanner = findViewById<LinearLayout>(R.id.linBanner)
        // The banner area stays hidden unless getCardList finds a banner rule with a non-empty
        // image URL.
        linBanner.visibility = View.GONE

        setLanguageTypeParse()
        ToffahaApplication.mInstance!!.setTrackScreenView(
            this,
            TrackerName.TrackerScreenView.chooseYourAreaActivity
        )
        setData()

        // Opens the area search; when the user comes back, onResume reruns setData, so a selection
        // stored for getAreaObject shows up here.
        findViewById<RelativeLayout>(R.id.relChooseArea).setOnClickListener {
            val intent = Intent(context, SearchAreaActivity::class.java)
            startActivity(intent)
            setActivityMoveOverPenTrans()
        }
        // The version check drives the rest of the loading: banners and business rules are
        // requested only from its no-update branch.
        getCheckVersion()
    }

    fun setLanguageTypeParse() {
        if (isNetworkAvailable()) {
            AppConstants.isEnglishLang()
        }
    }

    /**
     * An area counts as chosen only when its customerAddressId is non-empty; otherwise the label
     * keeps its layout text and confirming shows the select-area toast. The label uses the area
     * name when areanameAr is non-empty, else the address, each in English or Arabic by the
     * current language.
     */
    private fun setData() {
        item = BaseActivity.getAreaObject(mActivity!!)
        // Captured by the click listener below, so the listener acts on the selection state from
        // the last setData run.
        var isListMoved = false
        if (item != null && item!!.customerAddressId != null && item!!.customerAddressId!!.length > 0) {
            isListMoved = true
            var area: String? = item!!.areanameAr?.toString()
            if (area != null && area.length > 0) {
                if (AppConstants.isEnglishLang()) {
                    area = item!!.areaname.toString()
                }
            } else {
                // Fallback for entries without an Arabic area name: show the address instead, with
                // the same English/Arabic choice.
                area = item!!.addressAr
                if (AppConstants.isEnglishLang()) {
                    area = item!!.address.toString()
                }
            }

            val tvSelectedText = findViewById<TextViewPlus>(R.id.tvSelectedText)
            tvSelectedText.text = area
        }

        // Each setData call installs a new listener, replacing the previous one, so the listener
        // from the latest onResume is the one in effect.
        findViewById<TextViewPlus>(R.id.txtConfirmLocation).setOnClickListener {
            if (isListMoved) {

                // item is non-null here because isListMoved is set only after the null and length
                // checks above.
                openDeliveryChargesAlert(item!!)

            } else {
                setToast(getString(R.string.select_area))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        setData()
    }

    /**
     * Downloads governorates with their areas, plus the user's saved addresses. When the status is
     * "0", it replaces the contents of the three local tables with them.
     */
    fun getGovernoratesList() {
        if (isNetworkAvailable()) {
            val apitoken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
            val deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
            val secureId = BaseActivity.getSecureId(
                applicationContext
            )
            val userId =
                SharedPreferenceUtil.getPreference(applicationContext, SharedPreferenceUtil.userId, "")
            val cartId = 107
            val cartVersion = "6.2"
            val languageCode = AppConstants.selectedLanguage
            val model = GovernorateRequestModel(
                apitoken,
                deviceType,
                secureId,
                userId,
                cartId,
                cartVersion,
                languageCode
            )

            val method = AppConstants.get_governorates_v5

            val request = GovernorateRequest(model, method)
            val call = ToffahaApplication.getRestClient()!!.restServices!!
                .getGovernorate(
                    request,
                    "https://store.example/admin/rest/server/"
                )
            call.enqueue(object : Callback<GovernorateModel> {
                override fun onResponse(call: Call<GovernorateModel>, response: Response<GovernorateModel>) {
                    // A response without a body (for example an HTTP error) ends the callback
                    // without touching the tables.
                    val responseModel = response.body() ?: return
                    try {
                        if (BaseActivity.isValidResponse(
                                applicationContext!!,
                                responseModel,
                                false
                            )
                        ) {
                            val dbHelper = GovernorateTable(this@ChooseYourAreaActivity)
                            val saveDbHelper = SavedAddressTable(this@ChooseYourAreaActivity)
                            val areaDbHelper = AreaTable(this@ChooseYourAreaActivity)
                            val status = responseModel.status
                            // Every table is emptied before the inserts, so each ends up holding
                            // only this response's rows; the size checks only skip deleteAll on
                            // tables that are already empty.
                            if (status!!.equals("0", ignoreCase = true)) {
                                val govenoratesLists = dbHelper.selectData()
                                if (govenoratesLists.size > 0) {
                                    dbHelper.deleteAll()
                                }
                                val areaLists = areaDbHelper.selectData()
                                if (areaLists.size > 0) {
                                    areaDbHelper.deleteAll()
                                }

                                val savedListLists = saveDbHelper.selectData()
                                if (savedListLists.size > 0) {
                                    saveDbHelper.deleteAll()
                                }

                                // Saved addresses go in first, then each governorate followed by
                                // its own areas. A null list or entry throws inside the try; the
                                // catch logs it, and rows inserted before that point stay.
                                for (i in responseModel.savedAddresses!!.indices) {
                                    saveDbHelper.insert(responseModel.savedAddresses!![i]!!)
                                }

                                for (i in responseModel.data!!.indices) {
                                    dbHelper.insert(responseModel.data!![i].governorate!!)

                                    for (j in responseModel.data!![i].area!!.indices) {
                                        areaDbHelper.insert(responseModel.data!![i].area!![j])
                                    }
                                }

                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<GovernorateModel>, t: Throwable) {
                    // Network failures appear as a toast with the throwable's message.
                    showToast(t.message.toString())
                }
            })
        }
    }

    /**
     * Fetches the home banner rule and the product list, turns both into pager pages in arrList,
     * and starts the auto-scroll loop. Products are also appended to AppConstants.arrProductList,
     * which the adapter indexes on click. The product pages and that list are therefore filled in
     * the same order.
     */
    fun getCardList() {
        if (isNetworkAvailable()) {
            val apitoken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
            val deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
            val secureId = BaseActivity.getSecureId(
                applicationContext
            )
            val model = CategoryRequestModel(apitoken, deviceType, secureId)

            val method = AppConstants.get_home_banner_list_v3

            val request = CategoryRequest(method, model)
            val call = ToffahaApplication.getRestClient()!!.restServices!!
                .getHomeBannerList(
                    request,
                    "https://store.example/admin/rest/server/"
                )
            call.enqueue(object : Callback<PrepaidCardResponse> {
                override fun onResponse(
                    call: Call<PrepaidCardResponse>,
                    response: Response<PrepaidCardResponse>
                ) {
                    val responseModel = response.body() ?: return
                    try {
                        if (BaseActivity.isValidResponse(
                                applicationContext,
                                responseModel,
                                false
                            )
                        ) {

                            // The banner rule becomes a page, and linBanner is made visible, only
                            // when the rule exists and has a non-empty image URL.
                            if (responseModel.businessResponseData!!.businessrule!=null&&responseModel.businessResponseData!!.businessrule!!.prepaidCardHomeBannerImage!=null && responseModel.businessResponseData!!.businessrule!!.prepaidCardHomeBannerImage!!.length > 0) {
                                findViewById<LinearLayout>(R.id.linBanner).visibility = View.VISIBLE
                                arrList.add(responseModel.businessResponseData!!.businessrule!!)
                            }

                            if (responseModel.productData!=null && responseModel.productData!!.size>0){
                                // Appended to the shared product list, not replaced, in the same
                                // order as the product pages added below.
                                AppConstants.arrProductList!!.addAll(responseModel.productData!!)

                                for (productDataObj in responseModel.productData!!) {
                                    // Each product is wrapped as a PrepaidCardResponseBusinessrule
                                    // so the adapter can treat banner and product pages alike. The
                                    // English and Arabic names become the page texts, and
                                    // productId is pId parsed to Int. A pId that does not parse
                                    // throws, and the outer catch then skips the rest of this
                                    // response.
                                    val businessrule = PrepaidCardResponseBusinessrule()
                                    businessrule.prepaidCardHomeBannerMessage=productDataObj.product!!.pNameEn
                                    businessrule.prepaidCardHomeBannerMessageArabic=productDataObj.product!!.pName
                                    businessrule.productId=productDataObj.product!!.pId!!.toInt()
                                    businessrule.prepaidCardHomeBannerImage = productDataObj.product!!.pImage
                                    arrList.add(businessrule)
                                }

                            }

                            // The pager and the loop are set up only when there is at least one
                            // page, since the wrap check in the runnable compares against
                            // arrList.size.
                            if (arrList != null && arrList.size > 0) {
                                var customPagerAdapter = CustomPagerAdapter(
                                    this@ChooseYourAreaActivity,
                                    arrList
                                )
                                findViewById<ViewPager>(R.id.view_pager).adapter = customPagerAdapter
                                try {
                                    // Moves the banner pager to the next page, wrapping around, and schedules the next move
                                    runnable = Runnable {
                                        // Trace with three pages: -1 becomes 0, then 1, then 2,
                                        // and the step that reaches 3 wraps back to 0.
                                        currentPosition++
                                        if (currentPosition == arrList.size) {
                                            currentPosition = 0
                                        }
                                        viewPager()
                                        // runnable1 is read from the property when this line runs,
                                        // not when the lambda is built, so assigning it after this
                                        // lambda works. runnable1 just reposts runnable with no
                                        // delay, which gives one page advance every 3000 ms.
                                        handler1.postDelayed(runnable1, 3000)
                                    }
                                    // CoverFlow styles the pager using the margin from a dimension
                                    // resource, side pages scaled by 0.3, no extra space and no Y
                                    // rotation.
                                    CoverFlow.Builder()
                                        .with(findViewById<ViewPager>(R.id.view_pager))
                                        .pagerMargin(
                                            resources.getDimension(R.dimen.viewpager_margin)
                                        )
                                        .scale(0.3f)
                                        .spaceSize(0f)
                                        .rotationY(0.0f)
                                        .build()
                                    runnable1 = Runnable { handler.postDelayed(runnable, 0) }
                                    // First tick: it runs once the main looper reaches it and
                                    // shows page 0.
                                    handler.postDelayed(runnable, 0)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<PrepaidCardResponse>, t: Throwable) {
                    showToast(t.message.toString())
                }
            })
        }
    }

    /**
     * Smooth-scrolls the pager to currentPosition, which the loop keeps between 0 and arrList.size
     * - 1.
     */
    fun viewPager() {
        findViewById<ViewPager>(R.id.view_pager).setCurrentItem(currentPosition, true)
    }

    /**
     * Empty placeholders replaced in getCardList. Keeping them as properties lets each runnable
     * refer to the other, and the posts are cleared in onDestroy.
     */
    var runnable = Runnable { }
    var runnable1 = Runnable { }

    /**
     * Adapter for the banner pager. Each page is a fresh inflation of item_promo_listing added to
     * the container. The inflated view is itself the page key: isViewFromObject matches it by
     * identity and destroyItem removes it.
     */
    class CustomPagerAdapter(
        val mContext: Context,
        var mArrayList: ArrayList<PrepaidCardResponseBusinessrule>
    ) : PagerAdapter() {

        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            val business = mArrayList[position]
            val linearLayout = (LayoutInflater.from(mContext).inflate(
                R.layout.item_promo_listing,
                collection,
                false
            ) as View) as ViewGroup
            val tvMessage = linearLayout.findViewById(R.id.tvMessage) as TextViewPlus
            val imgPhoto = linearLayout.findViewById(R.id.imgPhoto) as NetworkImageView

            // The message and image are picked when the page is inflated, so the text follows the
            // language in effect at that moment.
            tvMessage.text =
                if (AppConstants.isEnglishLang()) business.prepaidCardHomeBannerMessage else business.prepaidCardHomeBannerMessageArabic
            imgPhoto.setImageUrl(
                business.prepaidCardHomeBannerImage,
                ToffahaApplication.mImageLoader
            )
            linearLayout.setOnClickListener {
                // productId 0 is treated as the banner page, which opens the dashboard with extra
                // "to" set to "p". Every other page passes its product to AppConstants before
                // opening the dashboard.
                if (business.productId == 0) {
                    val intent = Intent(mContext, DashboardActivity::class.java)
                    intent.putExtra("to", "p")
                    mContext.startActivity(intent)
                    BaseActivity.setActivityFinished()
                } else {
                    val intent = Intent(mContext, DashboardActivity::class.java)
                    val bundle = Bundle()
                    // The product for a page is looked up at position - 1 when a banner entry sits
                    // at index 0 of arrList, and at position otherwise.
                    AppConstants.setProductDataItem(AppConstants.arrProductList!![position - (if (mArrayList[0].productId == 0) 1 else 0)])
                    // The bundle carries no values; the product reaches the next screen through
                    // AppConstants.setProductDataItem.
                    intent.putExtras(bundle)
                    mContext.startActivity(intent)
                    BaseActivity.setActivityFinished()
                }
            }
            collection.addView(linearLayout)
            return linearLayout

        }

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            // Removes the exact view that instantiateItem returned for this position.
            collection.removeView(view as View)
        }

        override fun getCount(): Int {
            // One page per entry; the adapter reads mArrayList directly, which is the same list as
            // arrList.
            return mArrayList.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }

    /**
     * Shows the progress dialog and asks the server whether an update is offered for
     * CHECK_VERSION_ALERT_NO, sending the device type and the stored user id.
     */
    fun getCheckVersion() {
        if (BaseActivity.isNetworkAvailable()) {
            BaseActivity.showDialog()

            val deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
            val currentVersionCode = AppConstants.CHECK_VERSION_ALERT_NO
            val userId = SharedPreferenceUtil.getPreference(
                BaseActivity.mActivity!!,
                "UserId",
                ""
            )
            val model = CheckVersionRequestModel(deviceType, currentVersionCode, userId)
            val method = AppConstants.check_version_v8
            val request = CheckVersionRequest(method, model)
            val call = ToffahaApplication.getRestClient()!!.restServices!!
                .checkVersion(request, "https://store.example/admin/rest/server/")
            call.enqueue(object : Callback<CheckVersionResponse> {
                override fun onFailure(call: Call<CheckVersionResponse>, t: Throwable) {
                    // Failures only close the progress dialog, so neither the update prompt nor
                    // the banner and rule loading follows.
                    BaseActivity.dismissDialog()
                }

                override fun onResponse(
                    call: Call<CheckVersionResponse>,
                    response: Response<CheckVersionResponse>
                ) {
                    // Dismissed before the null-body check, so an empty response does not leave
                    // the progress dialog up.
                    BaseActivity.dismissDialog()
                    val responseModel = response.body() ?: return
                    try {
                        val data: CheckVersionResponseData? = responseModel.data
                        // Any status other than "0", or missing data, ends here with nothing
                        // further loaded.
                        if (data != null && responseModel.status.equals("0", ignoreCase = true)) {
                            if (data.updateAvailable) {

                                val dialog = Dialog(this@ChooseYourAreaActivity)
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

                                if (AppConstants.isEnglishLang()) {
                                    dialog.setContentView(R.layout.view_move_add_remove)
                                } else {
                                    dialog.setContentView(R.layout.view_move_add_remove)
                                }

                                // The prompt can be closed only through its buttons: back and
                                // touches outside do not cancel it.
                                dialog.setCancelable(false)
                                dialog.setCanceledOnTouchOutside(false)

                                val window = dialog.window!!
                                window.attributes.windowAnimations = R.style.AnimationOutIn
                                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                // The window takes the shared animation and a transparent
                                // background. It is then given full width, content height and
                                // centred placement through a copy of its attributes.
                                val wlp = WindowManager.LayoutParams()
                                wlp.copyFrom(dialog.window!!.attributes)
                                wlp.width = WindowManager.LayoutParams.MATCH_PARENT
                                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
                                window.setGravity(Gravity.CENTER)
                                window.attributes = wlp

                                val message = dialog.findViewById<TextView>(R.id.tvMessage)
                                val cancel = dialog.findViewById<TextView>(R.id.tvCancel)
                                val logout = dialog.findViewById<TextView>(R.id.tvLogout)

                                if (AppConstants.isEnglishLang()) {
                                    message.text = data.messageEn
                                    logout.text = data.okEn
                                    cancel.text = data.cancelEn
                                } else {
                                    message.text = data.messageAr
                                    logout.text = data.okAr
                                    cancel.text = data.cancelAr
                                }

                                // onlyOk hides the cancel button, leaving opening the link as the
                                // only way to close the prompt.
                                if (data.onlyOk) {
                                    cancel.visibility = View.GONE
                                } else {
                                    cancel.visibility = View.VISIBLE
                                }

                                cancel.setOnClickListener { dialog.dismiss() }
                                // Opens data.link with ACTION_VIEW, then finishes this screen with
                                // RESULT_OK. If starting the activity throws, the exception is
                                // logged and the screen stays open.
                                logout.setOnClickListener {
                                    dialog.dismiss()
                                    try {
                                        val intent =
                                            Intent(Intent.ACTION_VIEW, Uri.parse(data.link))
                                        startActivity(intent)
                                        setResult(Activity.RESULT_OK)
                                        finish()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                }
                                dialog.show()

                            } else {
                                // Stores the prepaid and wallet visibility flags before loading
                                // anything else. The banner and rule requests then run side by
                                // side, and their callbacks may arrive in either order.
                                val isPrepaidCard = responseModel.showPrepaidCard
                                val isWallet = responseModel.showWalletCard
                                SharedPreferenceUtil.setPreference(
                                    BaseActivity.mActivity!!,
                                    StaticStrings.KEY_IS_PREPAID_VISIBLE,
                                    isPrepaidCard
                                )
                                SharedPreferenceUtil.setPreference(
                                    BaseActivity.mActivity!!,
                                    StaticStrings.KEY_IS_WALLET_VISIBLE,
                                    isWallet
                                )
                                getCardList()
                                getBusinessRules()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
        }
    }

    // Delivery message slot (1-6) for the current weekday and time
    val deliveryMessage:
            Int
        get() {
            setLog("delivery message")
            // Defaults: if reading the date fails, day stays empty and the slot is 2. If only the
            // time parse fails, hour and minute stay 0, which falls in the morning slot (1, or 4
            // on Friday).
            var day: String = ""
            var hour: Int = 0
            var minute: Int = 0
            try {
                day = DateTime.getDayOfWeekFromDate(DateTime.date!!)
                val deliveryTime = DateTime.time
                hour = Integer.parseInt(DateTime.getHourFromFullTime(deliveryTime!!))
                minute = Integer.parseInt(DateTime.getMinuteFromFullTime(deliveryTime))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            var deliveryMsg = 1
            if (TextUtils.isEmpty(day)) {
                deliveryMsg = 2
            } else {
                // Only matches when getDayOfWeekFromDate returns the English name "friday", in any
                // letter case. Since && binds tighter than ||, each clause below is one complete
                // time range.
                if (TextUtils.equals(day.lowercase(), "friday")) {
                    // if current day is friday

                    if (hour >= 0 && hour < 9 || hour == 9 && minute == 0) {
                        // Friday cut-offs: up to 09:00 inclusive gives 4, 09:01 to 15:00 gives 5,
                        // and later gives 6. For example, 15:00 gives 5 and 15:01 gives 6.
                        deliveryMsg = 4
                    } else if (hour == 9 && minute > 0 || hour > 9 && hour < 15 || hour == 15 && minute == 0) {
                        deliveryMsg = 5
                    } else {
                        deliveryMsg = 6
                    }

                } else {
                    // Other days: up to 09:00 inclusive gives 1, 09:01 to 19:00 gives 2, and later
                    // gives 3. For example, 09:00 gives 1, 09:30 gives 2 and 19:05 gives 3.
                    if (hour >= 0 && hour < 9 || hour == 9 && minute == 0) {
                        deliveryMsg = 1
                    } else if (hour == 9 && minute > 0 || hour > 9 && hour < 19 || hour == 19 && minute == 0) {
                        deliveryMsg = 2
                    } else {
                        deliveryMsg = 3
                    }
                }
            }

            return deliveryMsg
        }

    /**
     * Shows the given delivery text in the same dialog layout as the minimum-order alert, titled
     * with R.string.message. It is built on BaseActivity.mActivity, which must be non-null, and
     * its button only dismisses it.
     */
    fun openDeliveryTimeAlert(deliveryMessage: String) {
        val context = BaseActivity.mActivity!!
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_delivercharges)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val window = dialog.window!!
        window.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wlp = WindowManager.LayoutParams()
        wlp.copyFrom(dialog.window!!.attributes)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = wlp

        val title = dialog.findViewById<TextView>(R.id.tvAlertTitle_AlertDialog)
        val message = dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
        val block = dialog.findViewById<TextView>(R.id.tvBlock)

        val longTxt = resources.getString(R.string.message)
        title.text = longTxt

        message.text = deliveryMessage

        block.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * Chooses between the two texts by the language in effect at the time of the call.
     */
    fun getMessage(en: String, ar: String): String {
        return if (AppConstants.isEnglishLang()) en else ar
    }

    /**
     * Loads the business rules and keeps them in businessData and in shared preferences under
     * business_rule. It then shows the delivery-time alert for the current slot. It runs only from
     * the no-update branch of getCheckVersion.
     */
    fun getBusinessRules() {
        if (BaseActivity.isNetworkAvailable()) {
            val apitoken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
            val deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
            val secureId = BaseActivity.getSecureId(
                BaseActivity.mActivity!!
            )
            val userId = SharedPreferenceUtil.getPreference(
                BaseActivity.mActivity!!,
                SharedPreferenceUtil.userId,
                ""
            )
            val cartId = 107.toString() + ""
            val model =
                BusinessRuleRequestModel(apitoken, deviceType, secureId, userId, cartId)
            val method = AppConstants.get_business_rules_v10
            val request = BusinessRuleRequest(method, model)
            val call = ToffahaApplication.getRestClient()!!.restServices!!
                .getBusinessRule(request, "https://store.example/admin/rest/server/")
            call.enqueue(object : Callback<BusinessRuleResponse> {
                override fun onResponse(call: Call<BusinessRuleResponse>, response: Response<BusinessRuleResponse>) {
                    val responseModel = response.body() ?: return
                    try {
                        if (BaseActivity.isValidResponse(
                                BaseActivity.mActivity!!,
                                responseModel, false
                            )
                        ) {
                            businessData = responseModel.data
                            // Saved before the message lookup, so the rules stay stored even if a
                            // message text below is missing.
                            SharedPreferenceUtil.setCustomObject(
                                applicationContext!!,
                                SharedPreferenceUtil.business_rule,
                                businessData!!
                            )

                            // The slot comes from the deliveryMessage getter, and each value from
                            // 1 to 6 picks its English/Arabic pair. For example, a Friday at 10:00
                            // gives 5 and uses deliveryMessage5 or deliveryMessage5Ar. A null text
                            // for the chosen slot throws inside the try, and then no alert is
                            // shown.
                            val msg = deliveryMessage
                            var deliveryChargeMessage = ""

                            if (msg == 1) {
                                deliveryChargeMessage = getMessage(
                                    businessData!!.deliveryMessage1!!,
                                    businessData!!.deliveryMessage1Ar!!
                                )

                            } else if (msg == 2) {
                                deliveryChargeMessage = getMessage(
                                    businessData!!.deliveryMessage2!!,
                                    businessData!!.deliveryMessage2Ar!!
                                )
                            } else if (msg == 3) {
                                deliveryChargeMessage = getMessage(
                                    businessData!!.deliveryMessage3!!,
                                    businessData!!.deliveryMessage3Ar!!
                                )
                            } else if (msg == 4) {
                                deliveryChargeMessage = getMessage(
                                    businessData!!.deliveryMessage4!!,
                                    businessData!!.deliveryMessage4Ar!!
                                )
                            } else if (msg == 5) {
                                deliveryChargeMessage = getMessage(
                                    businessData!!.deliveryMessage5!!,
                                    businessData!!.deliveryMessage5Ar!!
                                )
                            } else if (msg == 6) {
                                deliveryChargeMessage = getMessage(
                                    businessData!!.deliveryMessage6!!,
                                    businessData!!.deliveryMessage6Ar!!
                                )
                            }

                            openDeliveryTimeAlert(deliveryChargeMessage)

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // Failures are dropped without a message; businessData keeps its previous value,
                // which may still be null.
                override fun onFailure(call: Call<BusinessRuleResponse>, t: Throwable) {

                }
            })
        }
    }

    override fun onDestroy() {
        // Removes every pending post from both handlers so the banner loop stops; without this,
        // the two runnables would keep re-posting each other and driving the pager after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null)
        handler1.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        setActFinishWithOverridePendingTransitionNone()
    }

    /**
     * Shows the minimum order for the chosen area. The message is built from four parts: the
     * deliver text, the area name, the minimum-order label, and the amount with its currency. Each
     * part gets its own colour and typeface span. Confirming goes on to the advertisement or the
     * dashboard and clears the task.
     */
    fun openDeliveryChargesAlert(areaGovernoratesVo: SearchAreaModel) {
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_delivercharges)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val window = dialog.window!!
        window.attributes.windowAnimations = R.style.AnimationOutIn
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wlp = WindowManager.LayoutParams()
        wlp.copyFrom(dialog.window!!.attributes)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.attributes = wlp

        val title = dialog.findViewById<TextView>(R.id.tvAlertTitle_AlertDialog)
        val message = dialog.findViewById<TextView>(R.id.tvAlertMessage_AlertDialog)
        val block = dialog.findViewById<TextView>(R.id.tvBlock)

        val longTxt =
            if (AppConstants.isEnglishLang()) resources.getString(R.string.minimum_order_amount) else resources.getString(
                R.string.minimum_order_amount
            )
        title.text = longTxt
        block.visibility = View.VISIBLE

        val deliver = getString(R.string.todeliver) + " "
        val areaName = (if (AppConstants.isEnglishLang()) areaGovernoratesVo.areaname else areaGovernoratesVo.areanameAr) + " "
        val minOrder = getString(R.string.minorder) + " "
        val value = areaGovernoratesVo.minimumOrder + " " + getString(R.string.kd)

        // The text is built twice in step: builder gets the styled pieces and commanString the
        // same plain text for the log. The typeface offsets further down are computed from the
        // same four part lengths.
        val builder = SpannableStringBuilder()
        var commanString = ""

        commanString += deliver
        var spannableString = SpannableString(deliver)
        // Colour spans are set on each part alone before appending: the deliver text uses
        // text_title and the other three parts use colorPrimary.
        spannableString.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.text_title)),
            0,
            deliver.length,
            0
        )
        builder.append(spannableString)

        commanString += areaName
        spannableString = SpannableString(areaName)
        spannableString.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.colorPrimary)),
            0,
            areaName.length,
            0
        )
        builder.append(spannableString)

        commanString += minOrder
        spannableString = SpannableString(minOrder)
        spannableString.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.colorPrimary)),
            0,
            minOrder.length,
            0
        )
        builder.append(spannableString)

        commanString += value
        spannableString = SpannableString(value)
        spannableString.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.colorPrimary)),
            0,
            value.length,
            0
        )
        builder.append(spannableString)

        // Each range needs its own span object, because calling setSpan with a span already
        // attached to a Spannable moves that span instead of adding a second range.
        val FrutigerLTStdRoman = Typeface.createFromAsset(
            assets,
            resources.getString(R.string.FrutigerLTStdRoman)
        )
        val FrutigerLTStdBold = Typeface.createFromAsset(
            assets,
            resources.getString(R.string.FrutigerLTStdBold)
        )


        val FrutigerLTStdRoman_ = Typeface.createFromAsset(
            assets,
            resources.getString(R.string.FrutigerLTStdRoman)
        )
        val FrutigerLTStdBold_ = Typeface.createFromAsset(
            assets,
            resources.getString(R.string.FrutigerLTStdBold)
        )

        val font = Utility.CustomTypefaceSpan("", FrutigerLTStdRoman)
        val font1 = Utility.CustomTypefaceSpan("", FrutigerLTStdBold)
        val font2 = Utility.CustomTypefaceSpan("", FrutigerLTStdRoman_)
        val font3 = Utility.CustomTypefaceSpan("", FrutigerLTStdBold_)

        setLog("Comman String = $commanString")

        // Offsets add up part by part. For example, parts of lengths 4, 6, 10 and 7 give the
        // ranges 0–4, 4–10, 10–20 and 20–27, which matches commanString's length of 27.
        var lastLength: Int

        // Regular face for the deliver text and the minimum-order label; bold for the area name
        // and the amount.
        builder.setSpan(font, 0, deliver.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        setLog("0 To  deliver.length() = 0 To " + deliver.length)

        lastLength = deliver.length
        builder.setSpan(
            font1,
            lastLength,
            lastLength + areaName.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        setLog("lastLength To  lastLength +  deliver.length() = $lastLength To " + (lastLength + areaName.length))

        lastLength += areaName.length
        builder.setSpan(
            font2,
            lastLength,
            lastLength + minOrder.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        setLog("lastLength To  lastLength +  minOrder.length() = $lastLength To " + (lastLength + minOrder.length))

        lastLength += minOrder.length
        builder.setSpan(
            font3,
            lastLength,
            lastLength + value.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        setLog("lastLength To  commanString.length() = $lastLength To "+commanString.length)

        // BufferType.SPANNABLE keeps the colour and typeface spans on the displayed text.
        message.setText(builder, TextView.BufferType.SPANNABLE)
        block.setOnClickListener {
            dialog.dismiss()
            // isFullPageAdvertisementShow equal to "1" opens the advertisement screen. Any other
            // value, or rules not loaded yet, opens the dashboard. finishAffinity then closes this
            // activity and those below it in the task, so back does not return here.
            if (businessData != null && businessData!!.isFullPageAdvertisementShow
                    .equals("1")
            ) {
                val intent =
                    Intent(context, AdvertisementActivity::class.java)
                startActivity(intent)
                BaseActivity.setActivityCalled()
                finishAffinity()
            } else {
                val intent =
                    Intent(context, DashboardActivity::class.java)
                startActivity(intent)
                BaseActivity.setActivityCalled()
                finishAffinity()
            }

        }
        // Only the first call shows a dialog; later calls still build one but leave it unshown.
        if (!isDialogOpen) {
            isDialogOpen = true
            dialog.show()
        }
    }
}
