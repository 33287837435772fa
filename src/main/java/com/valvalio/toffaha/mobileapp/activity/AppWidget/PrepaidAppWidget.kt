/*
 * Drives a home-screen widget that shows either offers or prepaid cards. Each update first
 * requests the offer list. A reply with status "0" is stored in shared preferences and every
 * widget is rebuilt as an offer list. Any other status falls back to requesting prepaid cards,
 * which are stored and drawn the same way but with a different list service and click action. Row
 * clicks and the next/previous buttons come back as broadcasts to onReceive, which either opens
 * DashboardActivity or moves the list by one item. Network failures, empty bodies and exceptions
 * leave the widgets as they were.
 */
package com.valvalio.toffaha.mobileapp.activity.AppWidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.activity.DashboardActivity
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.model.card.CardRequest
import com.valvalio.toffaha.mobileapp.model.card.CardRequestModel
import com.valvalio.toffaha.mobileapp.model.card.CardResponse
import com.valvalio.toffaha.mobileapp.model.card.CardResponseDataItem
import com.valvalio.toffaha.mobileapp.model.product.OfferProductRequest
import com.valvalio.toffaha.mobileapp.model.product.OfferProductRequestModel
import com.valvalio.toffaha.mobileapp.model.product.ProductDataItem
import com.valvalio.toffaha.mobileapp.model.product.ProductResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implementation of App Widget functionality.
 */
class PrepaidAppWidget : AppWidgetProvider() {
    /**
     * Runs for every update broadcast. The whole refresh, prepaid fallback included, is
     * asynchronous, so widgets are redrawn only after a reply arrives.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // There may be multiple widgets active, so update all of them
        OfferProductRequest(context, appWidgetManager, appWidgetIds)
    }

    /**
     * Fallback path, called only from OfferProductRequest when the offer reply has a status other
     * than "0". It does nothing when the network check fails.
     */
    fun getPrepaidCard(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ){
        if (BaseActivity.isNetworkAvailableWithoutError()) {
            val request = CardRequest(
                AppConstants.getPrepaidCard,
                CardRequestModel(
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(context)
                )
            )
            // The call is enqueued, so this method returns at once and the callbacks below run
            // later.
            ToffahaApplication.restClient!!.restServices.getPrepaidCard(
                request,
                "https://backend.example/admin/rest/server/"
            ).enqueue(object : Callback<CardResponse> {
                // A transport failure is ignored: nothing is stored and the widgets keep their
                // current views.
                override fun onFailure(call: Call<CardResponse>, t: Throwable) {

                }

                override fun onResponse(
                    call: Call<CardResponse>,
                    response: Response<CardResponse>
                ) {
                    // A null body, such as a non-2xx reply, ends here with no retry.
                    val responseCallback = response.body() ?: return
                    try {
                        // Only an exact "0" proceeds; any other status is dropped without a trace.
                        if (responseCallback.status.equals("0", ignoreCase = false)) {
                            // The !! throws when data is null, and the catch below swallows it, so
                            // such a reply neither stores nor redraws anything.
                            val datum = responseCallback.data!!
                            // Stored before the redraw so that the prepaid factory, which reloads
                            // from this key in onDataSetChanged, sees the new cards.
                            SharedPreferenceUtil.setCustomObject(
                                context,
                                SharedPreferenceUtil.prepaid,
                                responseCallback
                            )
                            // Each widget id gets the prepaid layout, with a PrepaidWidgetService
                            // adapter and TOAST_ACTION row clicks.
                            for (appWidgetId in appWidgetIds){
                                updateAppWidget1(context, appWidgetManager, appWidgetId)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            })
        }
    }
    /**
     * Entry point of every refresh. Success draws offers, a non-"0" status chains into
     * getPrepaidCard with the same ids, and a failure or null body ends the chain.
     */
    fun OfferProductRequest(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray)
    {
        if (BaseActivity.isNetworkAvailableWithoutError()) {
            // Inside this method the name resolves to the imported request class, not to the
            // method itself, because these arguments match the class constructor.
            val request = OfferProductRequest(
                AppConstants.offer_product_list,
                OfferProductRequestModel(
                    AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                    AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                    BaseActivity.getSecureId(context)
                )
            )
            ToffahaApplication.restClient!!.restServices.offerProductList(
                request,
                "https://backend.example/admin/rest/server/"
            ).enqueue(object : Callback<ProductResponse> {
                override fun onResponse(
                    call: Call<ProductResponse>,
                    response: Response<ProductResponse>
                ) {
                    val responseCallback = response.body() ?: return
                    try {
                        // Compared ignoring case, unlike in getPrepaidCard; only this branch
                        // stores offers.
                        if (responseCallback.status.equals("0", ignoreCase = true)) {
                            val datum = responseCallback.data!!
                            Log.d("OnResponse", responseCallback.status!!)
                            // Saved under offerList before the widgets are rebuilt.
                            SharedPreferenceUtil.setCustomObject(
                                context,
                                SharedPreferenceUtil.offerList,
                                responseCallback
                            )

                            // Each widget is switched to the offer layout with OFFER_CLICK row
                            // clicks.
                            for (appWidgetId in appWidgetIds){
                                updateAppWidget(context, appWidgetManager, appWidgetId)
                            }

                        } else {
                            // Any other status, for example "1", makes prepaid cards the widget
                            // content instead.
                            getPrepaidCard(context, appWidgetManager, appWidgetIds)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Ignored, so a failed offer request does not fall back to prepaid cards either.
                override fun onFailure(call: Call<ProductResponse>, t: Throwable) {

                }
            })
        }
    }

    /**
     * Matches the action against each custom constant before handing the intent to the base class.
     * The !! on intent throws for a null intent, while a null action simply matches no branch.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        val mgr = AppWidgetManager.getInstance(context)
        // UPDATE_MEETING_ACTION carries the system's widget update action. Every update therefore
        // first makes each widget's list reload its adapter data, and super.onReceive below also
        // dispatches it to onUpdate, which starts a new network fetch.
        if (intent!!.getAction().equals(UPDATE_MEETING_ACTION, ignoreCase = false)) {
            mgr.notifyAppWidgetViewDataChanged(
                mgr.getAppWidgetIds(
                    ComponentName(
                        context!!,
                        PrepaidAppWidget::class.java
                    )
                ), R.id.list_view
            );
        } else if (intent.getAction().equals(TOAST_ACTION, ignoreCase = false)) {
            val viewIndex = intent.getIntExtra(EXTRA_ITEM, 0)

                // Set by PrepaidRemoteViewsFactory on the row's fill-in intent. A missing extra or
                // a missing prepaidCard makes the !! below throw.
                val mCurrentCard = intent.getParcelableExtra("currentData") as CardResponseDataItem?

                val intent = Intent(context!!, DashboardActivity::class.java)
                // Passes "to" = "p" and the card id as extras for DashboardActivity. The
                // time-based action makes each launch intent differ from the previous one.
                intent.putExtra("to", "p")
                intent.putExtra("id", mCurrentCard!!.prepaidCard!!.id)
                intent.setAction("" + System.currentTimeMillis())
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // NEW_TASK is needed because the activity is started from a receiver context
                // rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)

        } else if (intent.getAction().equals(OFFER_CLICK, ignoreCase = false)) {
            // Filled in by the offer list's rows. The title is the category name in the current
            // language, and the id passed is the product's category id, not a product id.
            val mCurrentCard = intent.getParcelableExtra("offerData") as ProductDataItem?

            val intent = Intent(context!!, DashboardActivity::class.java)
            if (AppConstants.isEnglishLang()) {
                intent.putExtra("title", mCurrentCard!!.productCategory!!.catNameEn)

            } else {
                intent.putExtra("title", mCurrentCard!!.productCategory!!.catName)
            }
            intent.putExtra("to", "o")
            intent.putExtra("id", mCurrentCard.product!!.catId)
            intent.setAction("" + System.currentTimeMillis())
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)


        } else if (intent.getAction().equals(NEXT_ACTION, ignoreCase = false)) {
            //Handle click event here
            val appWidgetId =
                intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID)
            // The literal "appWidgetId" read above is the value of
            // AppWidgetManager.EXTRA_APPWIDGET_ID, the key the builders write, so the clicked
            // widget's id arrives here.
            val viewId = intent.getIntExtra(VIEW_ID, 0)
            // NEXT and PREV are handled identically here; onNavigate picks the direction from the
            // VIEW_ID extra, imgNext or imgPrev.
            onNavigate(context!!, appWidgetId, viewId)
        } else if (intent.getAction().equals(PREV_ACTION, ignoreCase = false)) {
            //Handle click event here
            val appWidgetId =
                intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID)
            val viewId = intent.getIntExtra(VIEW_ID, 0)
            onNavigate(context!!, appWidgetId, viewId)
        }

        // Called last in every case, so the base class still dispatches standard widget broadcasts
        // such as update, enable and disable to the overrides here.
        super.onReceive(context, intent)
    }

    override fun onEnabled(context: Context) {
        // Enter relevant functionality for when the first widget is created
    }

    override fun onDisabled(context: Context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    /**
     * Action strings and extra keys shared with the top-level builders and the list factory.
     * Writer and reader must use exactly the same strings.
     */
    companion object {
        /**
         * Same value as AppWidgetManager.ACTION_APPWIDGET_UPDATE, so it matches the system update
         * broadcast rather than a widget-specific one.
         */
        const val UPDATE_MEETING_ACTION = "android.appwidget.action.APPWIDGET_UPDATE"
        const val TOAST_ACTION = "com.valvalio.toffaha.mobileapp.TOAST_ACTION"
        const val EXTRA_ITEM = "com.valvalio.toffaha.mobileapp.EXTRA_ITEM "
        const val NEXT_ACTION = "com.valvalio.toffaha.mobileapp.NEXT_ACTION"
        const val PREV_ACTION = "com.valvalio.toffaha.mobileapp.PREV_ACTION"
        const val OFFER_CLICK = "com.valvalio.toffaha.mobileapp.OFFER_CLICK"
        const val VIEW_ID = "VIEW_ID"
    }
}
