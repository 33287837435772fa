/*
 * Shows one message, fetched from the server by the id in the launching intent, and lets the user
 * delete it or mark it read. onCreate wires the buttons and then starts getMessageDetails, which
 * renders the first returned item. If that item is unread on the first load, setMessageAsRead runs
 * and, on success, calls getMessageDetails again so the view shows the new state. All three
 * requests send the same fields (API token, device type, intent message id, secure id) and differ
 * only in the action constant. isDataFirstTimeSet is the only state these calls share.
 */
package com.valvalio.toffaha.mobileapp.activity

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.message.MessageDetailRequest
import com.valvalio.toffaha.mobileapp.model.message.MessageDetailRequestModel
import com.valvalio.toffaha.mobileapp.model.message.MessageDetailsResponse
import com.valvalio.toffaha.mobileapp.model.message.MessageDetailsResponseDataItem
import com.valvalio.toffaha.mobileapp.model.message.MessageReadRequest
import com.valvalio.toffaha.mobileapp.model.message.MessageReadRequestModel
import com.valvalio.toffaha.mobileapp.model.message.MessageReadResponse
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.StaticStrings
import com.valvalio.toffaha.mobileapp.util.Utility
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MessageDetailActivity : BaseActivity() {
    private var strMessageId: String = ""
    private var strMessageIdComesFrom: String = ""
    /**
     * Stays true until the first successful read request. getMessageDetails starts the automatic
     * read only while it is true, so opening an unread message causes at most one automatic read
     * round trip, even if the server still reports it unread afterwards.
     */
    private var isDataFirstTimeSet: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_detail)
        init()
        getMessageDetails()
    }

    private fun init() {
        ToffahaApplication.mInstance!!.setTrackScreenView(this, TrackerName.TrackerScreenView.messageDetailActivity)
        findViewById<TextViewPlus>(R.id.tvScreenTitle).text = getString(R.string.message)

        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            hideKeyBoard()
            setActivityFinished()
        }

        /**
         * to delete message
         */
        findViewById<ImageView>(R.id.img_MessageDetails_Delete).setOnClickListener {
            getMessageDelete()
        }

        /**
         * mark message as read
         */
        findViewById<ImageView>(R.id.img_MessageDetails_Message).setOnClickListener {
            // A user tap passes true so a progress dialog is shown; the refresh afterwards goes
            // through getMessageDetails, as on the automatic path.
            setMessageAsRead(true)
        }
    }

    /**
     * The request body is built from the same model as getMessageDetails, with the delete request.
     * After a valid response it shows the server's message in the current language and closes the
     * screen.
     */
    private fun getMessageDelete() {
        // When offline nothing is sent and no dialog appears, so the tap has no effect.
        if (isNetworkAvailable()) {
            showDialog()
            val mRequestModel = MessageDetailRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                intent.getStringExtra(StaticStrings.KEY_MESSAGE_ID)!!,
                getSecureId(mActivity!!)
            )
            val messageDetailRequest = MessageDetailRequest(AppConstants.delete_notification, mRequestModel)
            val call = ToffahaApplication.restClient!!.restServices.getMessageDetails(messageDetailRequest, "https://shop-backend.example/admin/rest/server/")
            call.enqueue(object : Callback<MessageDetailsResponse> {
                override fun onFailure(call: Call<MessageDetailsResponse>, t: Throwable) {
                    dismissDialog()
                }

                override fun onResponse(call: Call<MessageDetailsResponse>, response: Response<MessageDetailsResponse>) {
                    dismissDialog()
                    // Retrofit gives a null body for non-success HTTP responses; the dialog is
                    // already dismissed, so the screen stays as it is.
                    val mResponseModel = response.body() ?: return
                    try {
                        if (isValidResponse(mActivity!!, mResponseModel, true)) {
                            // The toast text follows the app language: message for English,
                            // messageAr otherwise.
                            if (AppConstants.isEnglishLang()) {
                                setToast(mResponseModel.message.toString())
                            } else {
                                setToast(mResponseModel.messageAr.toString())
                            }
                            // The screen finishes only after a valid response, so it stays open
                            // when the delete is rejected and the user can try again.
                            setActivityFinished()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }
    }

    private fun getMessageDetails() {
        if (isNetworkAvailable()) {
            showDialog()

            // The message id extra is asserted non-null, so launching this screen without
            // KEY_MESSAGE_ID throws here on the first load, before any request is sent.
            val mRequestModel = MessageDetailRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                intent.getStringExtra(StaticStrings.KEY_MESSAGE_ID)!!,
                getSecureId(mActivity!!)
            )
            val messageDetailRequest = MessageDetailRequest(AppConstants.get_notification_detail, mRequestModel)
            val call = ToffahaApplication.restClient!!.restServices.getMessageDetails(messageDetailRequest, "https://shop-backend.example/admin/rest/server/")
            call.enqueue(object : Callback<MessageDetailsResponse> {
                override fun onFailure(call: Call<MessageDetailsResponse>, t: Throwable) {
                    dismissDialog()

                }

                override fun onResponse(call: Call<MessageDetailsResponse>, response: Response<MessageDetailsResponse>) {
                    dismissDialog()
                    val mResponseModel = response.body() ?: return
                    try {
                        if (isValidResponse(mActivity!!, mResponseModel, true)) {
                            val messageDetailsResponse: List<MessageDetailsResponseDataItem> = mResponseModel.data!!
                            // An empty data list renders nothing and skips the read step, leaving
                            // the layout's default contents.
                            if (messageDetailsResponse.size > 0) {
                                val mDataModel = messageDetailsResponse[0]
                                findViewById<TextViewPlus>(R.id.txt_MessageDetails_Title).text = mDataModel.type

                                findViewById<TextViewPlus>(R.id.txt_MessageDetails_Subject).text = mDataModel.subject

                                // created and hadread are asserted non-null. If either is null,
                                // the outer handler below catches the exception, and the remaining
                                // fields, the body and the read step are skipped.
                                findViewById<TextViewPlus>(R.id.txt_MessageDetails_Time).text = Utility.changeDateFormate(mDataModel.created!!)


                                // A read message tints the read icon colorPrimaryDark and an
                                // unread one grey, so the second fetch after a successful read
                                // recolours it.
                                if (mDataModel.hadread!!) {
                                    findViewById<ImageView>(R.id.img_MessageDetails_Message).setColorFilter(ContextCompat.getColor(mActivity!!, R.color.colorPrimaryDark))
                                } else {
                                    findViewById<ImageView>(R.id.img_MessageDetails_Message).setColorFilter(ContextCompat.getColor(mActivity!!, R.color.grey))
                                }

                                // This has its own try so a WebView failure does not stop the
                                // read-status step that follows.
                                try {
                                    // JavaScript is switched off before the server's HTML body is
                                    // loaded, so scripts in the message do not run; the base URL
                                    // and history URL are both empty.
                                    findViewById<WebView>(R.id.web_MessageDetails_MessageDetails).settings.javaScriptEnabled = false
                                    findViewById<WebView>(R.id.web_MessageDetails_MessageDetails).loadDataWithBaseURL("", mDataModel.message, "text/html", "UTF-8", "")
                                } catch (e: Exception) {
                                    e.printStackTrace();
                                }


                                /**
                                 * set read status true
                                 */
                                if (!mDataModel.hadread!! && isDataFirstTimeSet) {
                                    setMessageAsRead(false)
                                } else {
                                    dismissDialog()
                                }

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
     * set message read
     */
    private fun setMessageAsRead(isShow: Boolean) {
        if (isNetworkAvailable()) {
            // Only the user tap shows a dialog. The automatic call from getMessageDetails comes
            // after that method has already dismissed its own dialog, so no spinner is shown.
            if (isShow)
                showDialog()
            val mRequestModel = MessageReadRequestModel(
                AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN,
                AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE,
                intent.getStringExtra(StaticStrings.KEY_MESSAGE_ID)!!,
                getSecureId(mActivity!!)
            )
            val messageReadRequest = MessageReadRequest(AppConstants.set_notification_read, mRequestModel)
            val call = ToffahaApplication.restClient!!.restServices.getMessageRead(messageReadRequest, "https://shop-backend.example/admin/rest/server/")
            call.enqueue(object : Callback<MessageReadResponse> {
                override fun onFailure(call: Call<MessageReadResponse>, t: Throwable) {
                    dismissDialog()
                }

                override fun onResponse(call: Call<MessageReadResponse>, response: Response<MessageReadResponse>) {
                    dismissDialog()
                    // On a null body the details are not refreshed and the flag stays true.
                    val mResponseModel = response.body() ?: return
                    try {
                        if (isValidResponse(mActivity!!, mResponseModel, true)) {
                            // Clearing the flag before fetching again stops getMessageDetails from
                            // calling back here. A read the user triggers later goes straight to
                            // the refresh.
                            if (isDataFirstTimeSet) {
                                isDataFirstTimeSet = false
                                getMessageDetails()
                            } else {
                                getMessageDetails()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }
    }
}
