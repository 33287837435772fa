package com.valvalio.toffaha.mobileapp.fragment

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.GridLayout
import android.widget.LinearLayout
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.api.RestClient
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.interfaces.OnDialogClickResponse
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequest
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionRequestModel
import com.valvalio.toffaha.mobileapp.model.checkversion.CheckVersionResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.StaticStrings
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyOrderFragment : BaseFragment(), View.OnClickListener, OnDialogClickResponse {

    companion object

    var mActivity: Activity? = null
    private var payment_methods = ""
    private var showWalletCard = ""


    fun getCheckVersion(isSetOrder: Boolean) {
        // Without a network nothing happens: no dialog, no request and no preference change.
        if (BaseActivity.isNetworkAvailable()) {
            showDialog()
            val WS_REQUEST_PARAM_VALUE_DEVICETYPE = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
            val CHECK_VERSION_ALERT_NO = AppConstants.CHECK_VERSION_ALERT_NO
            val UserId = SharedPreferenceUtil.getPreference(BaseActivity.mActivity!!, "UserId", "")
            val modelCheckVersionRequestModel = CheckVersionRequestModel(WS_REQUEST_PARAM_VALUE_DEVICETYPE, CHECK_VERSION_ALERT_NO, UserId)
            val strMethod = AppConstants.check_version_v8
            val checkVersionRequest = CheckVersionRequest(strMethod, modelCheckVersionRequestModel)

            val restClient: RestClient = ToffahaApplication.restClient!!
            // The request goes to this fixed base URL and is passed through to checkVersion.
            val call: Call<CheckVersionResponse?>? = restClient.restServices.checkVersion(checkVersionRequest, "https://shop-backend.example/admin/rest/server/")
            call!!.enqueue(object : Callback<CheckVersionResponse?> {
                override fun onResponse(call: Call<CheckVersionResponse?>, response: Response<CheckVersionResponse?>) {
                    // The dialog is dismissed before the body is checked, so it closes even when
                    // the body is null or parsing throws.
                    dismissDialog()

                    // A null body, such as an error status, ends handling here and no preferences
                    // change.
                    val res = response.body() ?: return

                    // Any exception below is printed and dropped. This covers a wallet amount that
                    // is not a number, or requireView once the fragment has no view.
                    try {
                        if (BaseActivity.isValidResponse(mActivity!!, res, false)) {
                            if (res.data != null) {
                                val prepaidCheckVersion = res.showPrepaidCard
                                showWalletCard = res.showWalletCard
                                SharedPreferenceUtil.setPreference(mActivity!!, StaticStrings.KEY_IS_PREPAID_VISIBLE, prepaidCheckVersion)
                                SharedPreferenceUtil.setPreference(mActivity!!, StaticStrings.KEY_IS_WALLET_VISIBLE, showWalletCard)
                                // The stored value is read back with "0" as its default, so the
                                // branches below follow what was saved in preferences rather than
                                // the raw response field.
                                showWalletCard = SharedPreferenceUtil.getPreference(mActivity!!, StaticStrings.KEY_IS_WALLET_VISIBLE, "0")
                                payment_methods = SharedPreferenceUtil.getPreference(mActivity!!, "payment_methods", "Both")

                                // With isSetOrder, the wallet flag only decides between the card
                                // alert and the minimum-order checkout. No views are changed on
                                // that path.
                                if (isSetOrder) {
                                    if (TextUtils.equals(showWalletCard, "0")) {

                                        showCardAlertDialog()

                                    } else {
                                        setMinOrderCheckout()
                                    }
                                } else {
                                    // A flag of "0" hides every wallet element. Any other value is
                                    // handled by the balance check.
                                    if (TextUtils.equals(showWalletCard, "0")) {
                                        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility = View.GONE
                                        requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel).visibility = View.GONE
                                        requireView().findViewById<LinearLayout>(R.id.ll_Checkout_WalletBalanceView).visibility = View.GONE
                                        requireView().findViewById<TextViewPlus>(R.id.img_AddWallet).visibility = View.GONE
                                        requireView().findViewById<LinearLayout>(R.id.ll_Checkout_WalletSelectionView).visibility = View.GONE
                                        requireView().findViewById<LinearLayout>(R.id.linWalletNew).visibility = View.GONE
                                        requireView().findViewById<TextViewPlus>(R.id.tvWalletTitle).visibility = View.GONE
                                    } else {
                                        // toFloat throws NumberFormatException on a stored value
                                        // that is not numeric. The catch below handles it, so the
                                        // wallet views keep their current visibility.
                                        val walletAmount = SharedPreferenceUtil.getPreference(mActivity!!, SharedPreferenceUtil.wallet_amount, "0").toFloat()
                                        // A zero or negative balance leaves every wallet view as
                                        // it was.
                                        if (walletAmount > 0) {

                                            requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletAmount).visibility = View.GONE

                                            requireView().findViewById<TextViewPlus>(R.id.txt_Checkout_WalletLabel).visibility = View.GONE
                                            requireView().findViewById<LinearLayout>(R.id.ll_Checkout_WalletBalanceView).visibility = View.VISIBLE
                                            requireView().findViewById<TextViewPlus>(R.id.img_AddWallet).visibility = View.VISIBLE
                                            requireView().findViewById<LinearLayout>(R.id.linWalletNew).visibility = View.VISIBLE
                                            requireView().findViewById<TextViewPlus>(R.id.tvWalletTitle).visibility = View.VISIBLE


                                        }
                                    }


                                }


                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // A failed call only closes the dialog, leaving stored flags and views unchanged.
                override fun onFailure(call: Call<CheckVersionResponse?>, t: Throwable) {
                    dismissDialog()
                }
            })
        }
    }

    fun paymentGridManage() {
        // linDummy1 is hidden first. The three-option and one-option branches below still add it
        // as filler while it stays GONE.
        if (requireView().findViewById<LinearLayout>(R.id.linDummy1) != null) {
            val linDummy1 = requireView().findViewById<LinearLayout>(R.id.linDummy1)
            linDummy1.visibility = View.GONE

        }
        println("paymentGridView=" + requireView().findViewById<GridLayout>(R.id.paymentGridView).getChildCount());
        // The grid is emptied before the visible options are added again, so indices start from 0
        // on every call and no option appears twice.
        requireView().findViewById<GridLayout>(R.id.paymentGridView).removeAllViews()
        var colCount = 0;
        // English order is cash, KNET, card, Amex, placed at consecutive indices and skipping
        // hidden ones. With none visible the grid stays empty.
        if (AppConstants.isEnglishLang) {
            if (requireView().findViewById<LinearLayout>(R.id.linCashNew).visibility == View.VISIBLE) {
                requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(requireView().findViewById<LinearLayout>(R.id.linCashNew), colCount)
                colCount++
            }
            if (requireView().findViewById<LinearLayout>(R.id.linKNETNew).visibility == View.VISIBLE) {


                requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(requireView().findViewById<LinearLayout>(R.id.linKNETNew), colCount)


                colCount++
            }
            if (requireView().findViewById<LinearLayout>(R.id.linCardNew).visibility == View.VISIBLE) {
                requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(requireView().findViewById<LinearLayout>(R.id.linCardNew), colCount)


                colCount++
            }
            if (requireView().findViewById<LinearLayout>(R.id.linAmex).visibility == View.VISIBLE) {
                requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(requireView().findViewById<LinearLayout>(R.id.linAmex), colCount)
            }
        } else {

            // A LinkedHashMap keeps insertion order, which here matches the keys 0 to 3 (cash,
            // KNET, card, Amex). The loops below rely on that order.
            val hashMap = LinkedHashMap<Int, View>()
            if (requireView().findViewById<LinearLayout>(R.id.linCashNew).visibility == View.VISIBLE) {


                hashMap.put(0, requireView().findViewById<LinearLayout>(R.id.linCashNew))
            }
            if (requireView().findViewById<LinearLayout>(R.id.linKNETNew).visibility == View.VISIBLE) {
                hashMap.put(1, requireView().findViewById<LinearLayout>(R.id.linKNETNew))


            }
            if (requireView().findViewById<LinearLayout>(R.id.linCardNew).visibility == View.VISIBLE) {

                hashMap.put(2, requireView().findViewById<LinearLayout>(R.id.linCardNew))

            }
            if (requireView().findViewById<LinearLayout>(R.id.linAmex).visibility == View.VISIBLE) {


                hashMap.put(3, requireView().findViewById<LinearLayout>(R.id.linAmex))


            }
            // With all four visible, each adjacent pair is swapped from the English order, giving
            // KNET, cash, Amex, card.
            if (hashMap.size == 4) {
                requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(requireView().findViewById<LinearLayout>(R.id.linKNETNew), colCount)
                requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(requireView().findViewById<LinearLayout>(R.id.linCashNew), colCount + 1)


                requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(requireView().findViewById<LinearLayout>(R.id.linAmex), colCount + 2)
                requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(requireView().findViewById<LinearLayout>(R.id.linCardNew), colCount + 3)
            } else if (hashMap.size == 3) {
                // With three options the filler goes in at index 2, ahead of the third option. For
                // example, cash, KNET and card end up as cash at 0, KNET at 1, filler at 2 and
                // card at 3.
                for ((key, value) in hashMap) {
                    if (colCount == 2) {
                        requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(requireView().findViewById<LinearLayout>(R.id.linDummy1), colCount)
                        requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(value, colCount + 1)
                    } else {
                        requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(value, colCount)
                    }
                    colCount++
                }
            } else if (hashMap.size == 2) {
                // Two options keep their map order at indices 0 and 1.
                for ((key, value) in hashMap) {


                    requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(value, colCount)
                    colCount++
                }
            } else if (hashMap.size == 1) {
                // A single option is placed after the filler, with the filler at 0 and the option
                // at 1.
                for ((key, value) in hashMap) {


                    requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(requireView().findViewById<LinearLayout>(R.id.linDummy1), colCount)
                    requireView().findViewById<GridLayout>(R.id.paymentGridView).addView(value, colCount + 1)
                    colCount++
                }
            }
        }

    }


}
