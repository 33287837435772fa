/*
 * Shows the customer's loyalty points balance and a two-column grid of loyalty products that can
 * be redeemed. It sends redeem, customer-detail, order-tracking and logout requests through the
 * shared Retrofit client. onViewCreated sets up the grid, then starts getCustomerDetail and
 * getLoyaltyRedeemResponse together. The customer-detail reply can fill cusomerAddress, and
 * getLoyaltyRedeemRequest reads that field to decide whether a redemption must first go to address
 * selection. A successful redemption sets AppConstants.needToUpdate and reloads the list, and
 * onResume also reloads whenever that flag is set.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.AddressSelectionActivity
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.activity.MyLoyaltyPointActivity
import com.valvalio.toffaha.mobileapp.adapter.RedeemAdapter
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.RtlGridLayoutManager
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.database.AddressTable
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequest
import com.valvalio.toffaha.mobileapp.model.cart.CartCountRequestModel
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequest
import com.valvalio.toffaha.mobileapp.model.customer.CustomerDetailsRequestModel
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.model.login.LoginResponse
import com.valvalio.toffaha.mobileapp.model.loyalty.LoyaltyRedeemData
import com.valvalio.toffaha.mobileapp.model.loyalty.LoyaltyRedeemModel
import com.valvalio.toffaha.mobileapp.model.loyalty.LoyaltyRedeemRequest
import com.valvalio.toffaha.mobileapp.model.loyalty.LoyaltyRedeemResponse
import com.valvalio.toffaha.mobileapp.model.trackorder.TrackOrderRequest
import com.valvalio.toffaha.mobileapp.model.trackorder.TrackOrderRequestModel
import com.valvalio.toffaha.mobileapp.model.trackorder.TrackOrderResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.facebook.shimmer.ShimmerFrameLayout
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RedeemTableFragment : BaseFragment() {

    /**
     * Address attached to redemptions. getCustomerDetail sets it when the server returns exactly
     * one address. While it is null or has an empty id, products of type "1" or "2" redirect to
     * AddressSelectionActivity instead of being redeemed.
     */
    var cusomerAddress: CustomerAddress? = null
    var selectedCustomerAddress: CustomerAddress? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_loyaltypoints_table, container, false)
    }

    /**
     * This method is used to show shimmer layout
     */
    fun showShrimmer() {
        // requireView throws IllegalStateException once the fragment has no view, for example when
        // a network callback arrives after the view is destroyed. The catch turns that into a
        // printed stack trace instead of a crash.
        try {
            this.requireView()!!.findViewById<LinearLayout>(R.id.linShrimmer).visibility = View.VISIBLE
            val shimmerFrameLayout = this.requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
            shimmerFrameLayout.startShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * This method is used to dismiss shimmer layout
     */
    fun dismissShrimmer() {
        // Same guard as showShrimmer: a missing view only prints a stack trace, so the callbacks
        // can call this at any time.
        try {
            this.requireView()!!.findViewById<LinearLayout>(R.id.linShrimmer).visibility = View.GONE
            val shimmerFrameLayout = this.requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
            shimmerFrameLayout.stopShimmer()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * This method is used to get the response from REST API for Loyalty Redeem
     */
    fun getLoyaltyRedeemResponse() {
        // Without a network nothing happens at all: no shimmer, no request and no message.
        if (BaseActivity.isNetworkAvailable()) {
            showShrimmer()
            // A logged-in user is identified by the stored user id. A guest is identified by the
            // device secure id, which then fills both the first and the last field of the model.
            val cartCountRequestModel: CartCountRequestModel = if (BaseActivity.isLogined()) {
                CartCountRequestModel(SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""),
                        AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, BaseActivity.getSecureId(BaseActivity.mActivity!!))
            } else {
                CartCountRequestModel(BaseActivity.getSecureId(BaseActivity.mActivity!!), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                        AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, BaseActivity.getSecureId(BaseActivity.mActivity!!))
            }
            // The action name AppConstants.loyalty_product_list wraps the model, and that name
            // selects the server operation for the shared endpoint.
            val cartCountRequest = CartCountRequest(AppConstants.loyalty_product_list, cartCountRequestModel)
            val credLogin2 = ToffahaApplication.restClient!!.getRestServices().getloyaltyProductList(cartCountRequest, "https://shop.example/admin/rest/server/")
            credLogin2.enqueue(object : Callback<LoyaltyRedeemResponse> {
                override fun onResponse(call: Call<LoyaltyRedeemResponse>, response: Response<LoyaltyRedeemResponse>) {
                    // A response with no body (for example an HTTP error) returns here without
                    // hiding the shimmer, so the shimmer keeps running in that case. onFailure
                    // hides it.
                    val responseModel = response.body() ?: return
                    try {
                        // The balance is written and its row shown before isValidResponse runs. So
                        // any response with a body updates the points label and hides the shimmer,
                        // even one that fails validation.
                        requireView()!!.findViewById<TextViewPlus>(R.id.tvPoints).text = responseModel.loyaltyPoints
                        requireView()!!.findViewById<LinearLayout>(R.id.linBalance).visibility = View.VISIBLE
                        dismissShrimmer()
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, responseModel, false)) {
                            // loyaltyPoints!!.toInt() throws for a null or non-numeric balance.
                            // The catch below then leaves the previous adapter in place. The
                            // adapter receives this fragment along with the product list and the
                            // balance as an Int.
                            requireView()!!.findViewById<RecyclerView>(R.id.rvPoints).adapter = RedeemAdapter(responseModel.data, responseModel.loyaltyPoints!!.toInt(), this@RedeemTableFragment)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onFailure(call: Call<LoyaltyRedeemResponse>, t: Throwable) {
                    dismissShrimmer()
                }
            })

        }

    }

    /**
     * This method is used to get the response from REST API for Loyalty order Request
     */
    fun getLoyaltyRedeemRequest(loyatyObj: LoyaltyRedeemData) {
        if (BaseActivity.isNetworkAvailable()) {
            // The progress dialog is shown before the address check, so the early return for a
            // missing address dismisses it first.
            showDialog();
            // Empty strings are the values sent for fields that do not apply to the product type.
            var addressId = ""
            var amount = ""
            var id = ""
            // Type decides the request fields. Type "1" needs an address and sends empty amount
            // and id. Type "2" needs an address, sends an empty amount and sends the product id as
            // id. Type "3" sends the product amount and an empty id. Any other type sends both the
            // amount and the product id.
            val type = loyatyObj.loyaltyProduct.type

            // Any known address is attached for every type, not only the types that require one.
            if (cusomerAddress != null && cusomerAddress!!.id != null && cusomerAddress!!.id.length > 0) {
                addressId = cusomerAddress!!.id
            }
            if (type == "1" || type == "2") {
                // The chosen product is stored in AppConstants.loyatyObj before the address check.
                // This keeps it recorded even when the method returns early to open
                // AddressSelectionActivity.
                AppConstants.loyatyObj = loyatyObj
                if (cusomerAddress == null || cusomerAddress!!.id == null || cusomerAddress!!.id.length <= 0) {
                    val bundle = Bundle()
                    dismissDialog()
                    BaseActivity.callActivity(AddressSelectionActivity::class.java, bundle)
                    return
                } else {
                    addressId = cusomerAddress!!.id

                }
            } else {
                amount = loyatyObj.loyaltyProduct.amount
            }
            if (type.equals("1") || type.equals("3")) {

                id = ""
            } else {
                id = loyatyObj.loyaltyProduct.id
            }
            // Argument order is amount, API token, device type, secure id, product id, points, id,
            // type, user id, address id. The product id is sent in its own field whatever the
            // type, and sent again as id only for types other than "1" and "3".
            val loyaltyRedeemModel = LoyaltyRedeemModel(amount, AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, BaseActivity.getSecureId(BaseActivity.mActivity!!), loyatyObj.loyaltyProduct.id, loyatyObj.loyaltyProduct.point, id, type, SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, ""), addressId)

            val loyaltyRedeemRequest = LoyaltyRedeemRequest(AppConstants.redeem_loyalty_product_v2, loyaltyRedeemModel)
            val credLogin2 = ToffahaApplication.restClient!!.getRestServices().redeemLoyaltyProduct(loyaltyRedeemRequest, "https://shop.example/admin/rest/server/")
            credLogin2.enqueue(object : Callback<CommonResponseModel> {
                override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
                    // The dialog is dismissed before the body check, so it also closes for error
                    // responses that have no body.
                    dismissDialog()
                    val responseModel = response.body() ?: return
                    try {
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, responseModel, true)) {
                            // The flag is set and the list is reloaded right away. The flag stays
                            // true until the next onResume, which clears it and reloads once more.
                            AppConstants.needToUpdate = true
                            getLoyaltyRedeemResponse()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                    dismissDialog()
                }
            })

        }

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Records this screen view with the application's tracker before the list is built.
        ToffahaApplication.mInstance!!.setTrackScreenView(activity!! as Activity, TrackerName.TrackerScreenView.loyaltyPointFragment)
        //POINT FRAGMENT DATA AND RECYCLER VIEW LIST
        val sectionAdapter = SectionedRecyclerViewAdapter()
        // English uses the standard two-column grid. Any other language uses RtlGridLayoutManager,
        // built with the application context, so the columns run right to left.
        if (AppConstants.isEnglishLang) {
            requireView()!!.findViewById<RecyclerView>(R.id.rvPoints).layoutManager = GridLayoutManager(BaseActivity.mActivity!!, 2)
        } else {
            requireView()!!.findViewById<RecyclerView>(R.id.rvPoints).layoutManager = RtlGridLayoutManager(BaseActivity.mActivity!!.applicationContext, 2)
        }
        // Both requests are enqueued at once and their replies can arrive in either order. The
        // product list can therefore appear before cusomerAddress has been filled.
        getCustomerDetail()
        getLoyaltyRedeemResponse()


        // Tapping the balance row opens MyLoyaltyPointActivity with an empty bundle.
        requireView().findViewById<LinearLayout>(R.id.linBalance).setOnClickListener {
            BaseActivity.callActivity(MyLoyaltyPointActivity::class.java, Bundle())
        }
    }

    /**
     * This method is used to get the response from REST API for TrackOrder Content.
     */
    fun getTrackOrderContent() {

        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            // The third field is sent as the fixed string "10", between the API token and the
            // device type.
            val trackOrderRequestModel = TrackOrderRequestModel(SharedPreferenceUtil.getPreference(activity!!, SharedPreferenceUtil.userId, ""),
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN, "10", AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE, BaseActivity.getSecureId(activity!!))
            // AppConstants.get_myorders names the server operation for this request.
            val trackOrderRequest = TrackOrderRequest(AppConstants.get_myorders, trackOrderRequestModel)
            val credLogin2 = ToffahaApplication.restClient!!.getRestServices().getTrackOrder(trackOrderRequest, "https://shop.example/admin/rest/server/")

            credLogin2.enqueue(object : Callback<TrackOrderResponse> {
                override fun onResponse(call: Call<TrackOrderResponse>, response: Response<TrackOrderResponse>) {
                    dismissDialog()
                    val responseModel = response.body() ?: return
                    try {
                        val status = responseModel.status
                        val message = responseModel.message
                        val messageAr = responseModel.messageAr

                        // Only an isBlocked value of "2", compared ignoring case, leads to the
                        // blocking dialog. For any other value the response is read but nothing
                        // visible happens.
                        if (!responseModel.isBlocked.equals("2", true)) {
                            if (status.equals("0", true)) {

                            }
                        } else {
                            // The dialog cannot be cancelled by back or by an outside touch, and
                            // the message button row is hidden. That leaves tvBlock as the only
                            // way out, and it always logs the user out.
                            val mDialog = Dialog(BaseActivity.mActivity!!)
                            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            mDialog.setContentView(R.layout.layout_dialog_alert)
                            mDialog.setCancelable(false)
                            mDialog.setCanceledOnTouchOutside(false)
                            val window = mDialog.window
                            // wlp is the window's own attributes object, so the animation style is
                            // set in place. copyFrom below then carries it into the new parameters
                            // before width and height are overridden.
                            val wlp = window!!.attributes
                            wlp.windowAnimations = R.style.AnimationOutIn
                            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            val layoutParams = WindowManager.LayoutParams()
                            layoutParams.copyFrom(mDialog.window!!.attributes)
                            // Full width with height wrapping the content, centred on screen.
                            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                            window.setGravity(Gravity.CENTER)
                            window.attributes = layoutParams
                            val textView = mDialog.findViewById(R.id.tvAlertMessage_AlertDialog) as TextView
                            val tvBlock = mDialog.findViewById(R.id.tvBlock) as TextView
                            mDialog.findViewById<LinearLayout>(R.id.linearLayout2).visibility = View.GONE
                            tvBlock.visibility = View.VISIBLE

                            // The server sends the message in two languages, and the one matching
                            // the app language is shown.
                            if (AppConstants.isEnglishLang) {
                                textView.text = message
                            } else {
                                textView.text = messageAr
                            }

                            tvBlock.setOnClickListener {
                                mDialog.dismiss()
                                logout()
                            }


                            mDialog.show()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onFailure(call: Call<TrackOrderResponse>, t: Throwable) {
                    dismissDialog()
                }
            })
        }
    }

    /**
     * This method is used to get the response from REST API for Logout Content.
     */
    fun logout() {
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            // Sends the shared BaseActivity.logoutRequest. Local session data is cleared only
            // after the server confirms.
            val credLogin3 = ToffahaApplication.restClient!!.getRestServices().getLogOut(BaseActivity.logoutRequest, "https://shop.example/admin/rest/server/")
            credLogin3.enqueue(object : Callback<CommonResponseModel> {
                override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
                    // Dismissed before the body check so the dialog never stays open after a
                    // reply.
                    dismissDialog()
                    val responseModel = response.body() ?: return
                    try {
                        if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, responseModel, true)) {

                            // Clears the logged-in flag, user id and stored login data. It also
                            // sets isBlockedByLogout so later screens can tell that this logout
                            // followed a block.
                            SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.SP_UserLoggedInStatus, false)
                            SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, SharedPreferenceUtil.userId, "")
                            SharedPreferenceUtil.setCustomObject(BaseActivity.mActivity!!, SharedPreferenceUtil.loginData, "")
                            SharedPreferenceUtil.setPreference(BaseActivity.mActivity!!, "isBlockedByLogout", true)
                            // The dashboard is started first. Then finishAffinity closes this
                            // task's existing activities, which leaves the new dashboard as the
                            // screen shown.
                            val intent = Intent(BaseActivity.mActivity!!, DashboardActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            startActivity(intent)
                            BaseActivity.setActivityFinished()
                            activity!!.finishAffinity()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                    dismissDialog()
                }
            })
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String) {

    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before reloading, so a single update request triggers a single
        // reload here.
        if (AppConstants.needToUpdate) {
            AppConstants.needToUpdate = false
            getLoyaltyRedeemResponse()
        }
    }

    /**
     * This method is used to get the response from REST API for CustomerDetail
     */
    fun getCustomerDetail() {
        if (BaseActivity.isNetworkAvailable()) {
            var customerDetailsRequestModel: CustomerDetailsRequestModel
            // A logged-in user is identified by the stored user id and a guest by the device
            // secure id, matching the identity choice in getLoyaltyRedeemResponse.
            if (BaseActivity.isLogined()) {
                customerDetailsRequestModel = CustomerDetailsRequestModel(SharedPreferenceUtil.getPreference(activity!!, SharedPreferenceUtil.userId, ""), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
                        , AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE)
            } else {

                customerDetailsRequestModel = CustomerDetailsRequestModel(BaseActivity.getSecureId(activity!!), AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
                        , AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE)
            }

            val customerDetailRequest = CustomerDetailsRequest(AppConstants.get_customer_detail, customerDetailsRequestModel)
            val credLogin3 = ToffahaApplication.restClient!!.getRestServices().getCustomerDetail(customerDetailRequest, "https://shop.example/admin/rest/server/")

            credLogin3.enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    val responseModel = response.body() ?: return
                    try {

                        if (BaseActivity.isValidResponse(activity!!, responseModel, false)) {
                            val loginResponseData = responseModel.data
                            if (loginResponseData != null) {
                                val customerSubMessage = loginResponseData.customer
                                // businessrule!! throws when the server omits business rules. The
                                // catch then skips all address handling for this response.
                                val businessrule = responseModel.data!!.businessrule!!
                                val customerAddressList = loginResponseData.customerAddressList
                                // customerAddressList!! throws when the list is null, which again
                                // skips address handling. The size is printed to standard output.
                                System.out.println("Size---" + customerAddressList!!.size)
                                // An empty list leaves both the local address table and
                                // cusomerAddress untouched.
                                if (customerAddressList.size > 0) {
                                    val addressTable = AddressTable(activity!!)
                                    val customerAddresseList = addressTable.selectData()
                                    // The local AddressTable is emptied and refilled with the
                                    // server list, so it mirrors the latest response instead of
                                    // gathering duplicates.
                                    if (customerAddresseList.size > 0) {
                                        addressTable.deleteAll()
                                    }
                                    // Only a single address is chosen automatically. With two or
                                    // more, cusomerAddress keeps its previous value, and type
                                    // "1"/"2" redemptions go through address selection while it is
                                    // still null.
                                    if (customerAddressList.size == 1) {
                                        cusomerAddress = customerAddressList[0]
                                    }
                                    for (custAddress in customerAddressList) {
                                        addressTable.insert(custAddress)
                                    }
                                }

                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    // A failure is only printed. No dialog or shimmer is involved in this request,
                    // so there is no UI to reset.
                    println(t!!.message)
                }
            })
        }

        }
    }
