/*
 * Collects a feedback form with first name, last name, mobile and suggestion, plus up to three
 * attached images, and posts it to the feedback web service. Picked images go from RxImagePicker
 * into an AsyncTask that saves each bitmap to a file, base64-encodes it and appends the result to
 * two parallel lists: imagePath for the grid adapter and allBase64Images for the request. Sending
 * validates the fields, then builds a FeedbackRequestModel whose images field is a JSON array
 * string, then enqueues a Retrofit call. A successful response clears the form and both lists. A
 * progress dialog covers each background step and is dismissed on validation failures, after image
 * conversion and in the network callback.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.valvalio.toffaha.mobileapp.BaseActivity
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.adapter.FeedbackImageAdapter
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import com.valvalio.toffaha.mobileapp.custom.EditTextPlus
import com.valvalio.toffaha.mobileapp.custom.TextViewPlus
import com.valvalio.toffaha.mobileapp.googleanalytics.TrackerName
import com.valvalio.toffaha.mobileapp.model.CommonResponseModel
import com.valvalio.toffaha.mobileapp.model.feedback.FeedbackRequest
import com.valvalio.toffaha.mobileapp.model.feedback.FeedbackRequestImageModel
import com.valvalio.toffaha.mobileapp.model.feedback.FeedbackRequestModel
import com.valvalio.toffaha.mobileapp.util.AppCommonUtil
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.DateTime
import com.valvalio.toffaha.mobileapp.util.SharedPreferenceUtil
import com.valvalio.toffaha.mobileapp.util.Utility
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mlsdev.rximagepicker.RxImagePicker
import com.mlsdev.rximagepicker.Sources
import com.onesignal.OneSignal

import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Also acts as the click listener for the send button and the four add-image views, and onClick
 * tells them apart.
 */
class FeedbackFragment : BaseFragment(), View.OnClickListener {

    /**
     * Created in init with imagePath. Each later change to the image lists is followed by
     * notifyDataSetChanged on it so the grid redraws.
     */
    private var feedbackImageAdapter: FeedbackImageAdapter? = null
    /**
     * Holds the local paths of saved images. It stays index-aligned with allBase64Images: each
     * add, remove or clear touches both lists, so position i in one list matches position i in the
     * other.
     */
    private var imagePath: ArrayList<String>? = null
    /**
     * Built once in init and sent as deviceDetails. It stays empty if building it throws.
     */
    private var deviceInfo = ""

    /**
     * Holds the base64 encodings sent as the request's images, one for each entry of imagePath at
     * the same index.
     */
    private val allBase64Images = ArrayList<String>()

    /**
     * Attached in init to the name and suggestion fields only.
     */
    private val EMOJI_FILTER: InputFilter = EmojiFilter

    private val deviceName: String
        get() {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            return if (model.startsWith(manufacturer)) {
                capitalize(model)
            } else capitalize(manufacturer) + " " + model
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feedback, container, false)
    }

    /**
     * Runs once the root view exists, because init and setListener both look up its children
     * through view!!.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        setListener()
    }

    private fun init() {
        // Reports this screen to analytics. The activity must be attached, since it is
        // dereferenced with !!.
        ToffahaApplication.mInstance!!.setTrackScreenView(activity!!, TrackerName.TrackerScreenView.feedbackFragment)

        imagePath = ArrayList()
        feedbackImageAdapter = FeedbackImageAdapter(activity!!, imagePath!!, this)
        (view!!.findViewById(R.id.gv_Feedback_Image) as GridView).adapter = feedbackImageAdapter
        (view!!.findViewById(R.id.img_Feedback_AddImage_1) as ImageView).visibility = View.GONE
        (view!!.findViewById(R.id.img_Feedback_AddImage_2) as ImageView).visibility = View.GONE
        (view!!.findViewById(R.id.img_Feedback_AddImage_3) as ImageView).visibility = View.GONE
        (view!!.findViewById(R.id.gv_Feedback_Image) as GridView).visibility = View.GONE

        // The required-field asterisk goes before the label in English and after it otherwise.
        // Each label is wrapped in a primary-colour font tag and rendered through Html.fromHtml as
        // a spannable.
        if (AppConstants.isEnglishLang) {
            val source1 = "<font color=" + ContextCompat.getColor(activity!!, R.color.colorPrimary) + ">*" + getString(R.string.first_name)
            (view!!.findViewById(R.id.txt_Feedback_FirstName) as TextViewPlus).setText(Html.fromHtml(source1), TextView.BufferType.SPANNABLE)

            val source2 = "<font color=" + ContextCompat.getColor(activity!!, R.color.colorPrimary) + ">*" + getString(R.string.last_name)
            (view!!.findViewById(R.id.txt_Feedback_LastName) as TextViewPlus).setText(Html.fromHtml(source2), TextView.BufferType.SPANNABLE)
            val source3 = "<font color=" + ContextCompat.getColor(activity!!, R.color.colorPrimary) + ">*" + getString(R.string.mobile)
            (view!!.findViewById(R.id.txt_Feedback_Mobile) as TextViewPlus).setText(Html.fromHtml(source3), TextView.BufferType.SPANNABLE)

            val source4 = "<font color=" + ContextCompat.getColor(activity!!, R.color.colorPrimary) + ">*" + getString(R.string.suggestion)
            (view!!.findViewById(R.id.txt_Feedback_Suggestion) as TextViewPlus).setText(Html.fromHtml(source4), TextView.BufferType.SPANNABLE)

        } else {
            val source1 = "<font color=" + ContextCompat.getColor(activity!!, R.color.colorPrimary) + ">" + getString(R.string.first_name) +"*"
            (view!!.findViewById(R.id.txt_Feedback_FirstName) as TextViewPlus).setText(Html.fromHtml(source1), TextView.BufferType.SPANNABLE)

            val source2 = "<font color=" + ContextCompat.getColor(activity!!, R.color.colorPrimary) + ">" + getString(R.string.last_name) +"*"
            (view!!.findViewById(R.id.txt_Feedback_LastName) as TextViewPlus).setText(Html.fromHtml(source2), TextView.BufferType.SPANNABLE)
            val source3 = "<font color=" + ContextCompat.getColor(activity!!, R.color.colorPrimary) + ">" + getString(R.string.mobile) +"*"
            (view!!.findViewById(R.id.txt_Feedback_Mobile) as TextViewPlus).setText(Html.fromHtml(source3), TextView.BufferType.SPANNABLE)

            val source4 = "<font color=" + ContextCompat.getColor(activity!!, R.color.colorPrimary) + ">" + getString(R.string.suggestion) +"*"
            (view!!.findViewById(R.id.txt_Feedback_Suggestion) as TextViewPlus).setText(Html.fromHtml(source4), TextView.BufferType.SPANNABLE)

        }

        (view!!.findViewById(R.id.edtName) as EditTextPlus).filters = arrayOf(EMOJI_FILTER)
        (view!!.findViewById(R.id.edtSuggestion) as EditTextPlus).filters = arrayOf(EMOJI_FILTER)

        // Any failure here is only printed, for example a null push device state hitting !!.
        // deviceInfo then stays empty, and feedback can still be sent without it.
        try {
            val pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
            val version = pInfo.versionName
            val versionCode = pInfo.versionCode
            val device = OneSignal.getDeviceState()!!
            val playerId: String = device.getUserId()
            val androidVersion = android.os.Build.VERSION.RELEASE
            val sdkVersion = android.os.Build.VERSION.SDK_INT
            // Read with the key "UserId" and an empty default, so a missing id appears as
            // Optional() in the text.
            val preference = SharedPreferenceUtil.getPreference(activity!!, "UserId", "")
            val devicename = deviceName
            val apikey = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
            val deviceId = Settings.Secure.getString(activity!!.contentResolver, Settings.Secure.ANDROID_ID)
            deviceInfo = "Your App Information: \n" +
                    " AppVersion: $version ," +
                    "Build Version: $versionCode ," +
                    "Device: $devicename ," +
                    "App Token: $apikey ," +
                    "Device ID: $deviceId ," +
                    "Device Android: $androidVersion ," +
                    "User ID: Optional(" + preference + ") ," +
                    "OneSignal Player ID: $playerId"
            Utility.setLog("deviceInfo::$deviceInfo")
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Routes clicks from the send button and all four add-image views to onClick.
     */
    private fun setListener() {

        (view!!.findViewById(R.id.tvSend) as TextViewPlus).setOnClickListener(this)
        (view!!.findViewById(R.id.img_Feedback_AddImage_1) as ImageView).setOnClickListener(this)
        (view!!.findViewById(R.id.img_Feedback_AddImage_2) as ImageView).setOnClickListener(this)
        (view!!.findViewById(R.id.img_Feedback_AddImage_3) as ImageView).setOnClickListener(this)
        (view!!.findViewById(R.id.img_Feedback_AddImage) as ImageView).setOnClickListener(this)

    }


    /**
     * Matches the clicked view by looking up each candidate again in the fragment's root view.
     */
    override fun onClick(view: View) {
        if (view == (this.view!!.findViewById(R.id.tvSend) as TextViewPlus)) {
            Utility.hideKeyBoard(activity!!)
            // The dialog is shown before validation, so each early return in setFeedbackApiCall
            // has to dismiss it.
            showDialog()
            setFeedbackApiCall()
        } else if (view == (this.view!!.findViewById(R.id.img_Feedback_AddImage_1) as ImageView)
                || view == (this.view!!.findViewById(R.id.img_Feedback_AddImage_2) as ImageView)
                || view == (this.view!!.findViewById(R.id.img_Feedback_AddImage_3) as ImageView)
                || view == (this.view!!.findViewById(R.id.img_Feedback_AddImage) as ImageView)) {
            Utility.hideKeyBoard(activity!!)
            // Opens a chooser with no preselected item (-1). Choice 0 opens the gallery and any
            // other index opens the camera, so R.array.chooseoption must list the gallery first.
            val chooseImage = resources.getStringArray(R.array.chooseoption)

            AlertDialog.Builder(context!!)
                    .setSingleChoiceItems(chooseImage, -1, DialogInterface.OnClickListener { dialog, position ->
                        if (position == 0) getImageFromGallery() else getImageFromCamera()
                        dialog.dismiss()
                    }).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    // Drops the images that the newly picked ones will replace, keeping at most 3 in total
    private fun manageImageArray(imageCount: Int) {
        // For example, with three images held, picking one removes index 2 and the new image
        // refills it. With two held, picking two removes index 1, leaving 1 + 2 = 3. When the pick
        // fits the free slots, such as one held and two picked, nothing is removed.
        if (imagePath!!.size == 3) {
            if (imageCount == 1) {
                imagePath!!.removeAt(2)
                allBase64Images.removeAt(2)
            } else if (imageCount == 2) {
                imagePath!!.removeAt(2)
                allBase64Images.removeAt(2)
                imagePath!!.removeAt(1)
                allBase64Images.removeAt(1)
            } else if (imageCount == 3) {
                imagePath!!.clear()
                allBase64Images.clear()
            }
        } else if (imagePath!!.size == 2) {
            if (imageCount == 2) {
                imagePath!!.removeAt(1)
                allBase64Images.removeAt(1)
            } else if (imageCount == 3) {
                imagePath!!.clear()
                allBase64Images.clear()
            }
        } else if (imagePath!!.size == 1 && imageCount == 3) {
            imagePath!!.clear()
            allBase64Images.clear()
        }
    }

    /**
     * Uppercases only the first character and leaves the rest unchanged, so "galaxy" becomes
     * "Galaxy". Null or empty input returns an empty string.
     */
    private fun capitalize(s: String?): String {
        if (s == null || s.length == 0) {
            return ""
        }
        val first = s[0]
        return if (Character.isUpperCase(first)) {
            s
        } else {
            Character.toUpperCase(first) + s.substring(1)
        }
    }

    /**
     * Captures the full generic type through an anonymous TypeToken subclass. Gson therefore sees
     * List<FeedbackRequestImageModel> instead of an erased List.
     */
    inline fun <reified T> genericType() = object : TypeToken<T>() {}.type

    /**
     * Checks the fields in order: first name, last name, mobile presence, mobile format, then
     * suggestion. The first failure shows a toast, focuses that field, dismisses the dialog opened
     * by onClick and returns.
     */
    private fun setFeedbackApiCall() {
        val firstname = (view!!.findViewById(R.id.edtName) as EditTextPlus).text.toString()
        // Trimming with it <= ' ' strips spaces and control characters, so a field holding only
        // blanks counts as empty.
        if (firstname.trim { it <= ' ' }.isEmpty()) {
            BaseActivity.setToast(getString(R.string.enter_firstName))
            (view!!.findViewById(R.id.edtName) as EditTextPlus).requestFocus()
            dismissDialog()
            return
        }
        // The last name is read from the view with id edtEmail. That same view is cleared on
        // success.
        val lastname = (view!!.findViewById(R.id.edtEmail) as EditTextPlus).text.toString()
        if (lastname.trim { it <= ' ' }.isEmpty()) {
            BaseActivity.setToast(getString(R.string.enter_lastName))
            (view!!.findViewById(R.id.edtEmail) as EditTextPlus).requestFocus()
            dismissDialog()
            return
        }
        val edtMobile = (view!!.findViewById(R.id.edtMobile) as EditTextPlus).text.toString()
        if (edtMobile.trim { it <= ' ' }.isEmpty()) {
            BaseActivity.setToast(getString(R.string.enter_mobile))
            (view!!.findViewById(R.id.edtMobile) as EditTextPlus).requestFocus()
            dismissDialog()
            return
        }

        // Only a trimmed number that AppCommonUtil.isValidMobile accepts gets through. The same
        // string resource is shown in either language.
        if (edtMobile.trim { it <= ' ' }.length > 0) {
            if (edtMobile.trim { it <= ' ' }.isEmpty() || !AppCommonUtil.isValidMobile(edtMobile.trim { it <= ' ' })) {
                if (AppConstants.isEnglishLang) {
                    BaseActivity.setToast(getString(R.string.plz_valid_mobile))
                } else {
                    BaseActivity.setToast(getString(R.string.plz_valid_mobile))
                }
                (view!!.findViewById(R.id.edtMobile) as EditTextPlus).requestFocus()
                dismissDialog()
                return
            }
        }
        val edtSuggestion = (view!!.findViewById(R.id.edtSuggestion) as EditTextPlus).text.toString()
        if (edtSuggestion.trim { it <= ' ' }.isEmpty()) {
            BaseActivity.setToast(getString(R.string.enter_the_suggestion))
            (view!!.findViewById(R.id.edtSuggestion) as EditTextPlus).requestFocus()
            dismissDialog()
            return
        }

        // When offline the toast is shown and dismissDialog is called on this path.
        if (AppCommonUtil.isInternetAvailable(activity!!)) {
            try {
                val feedbackResponseImageModel = FeedbackRequestModel()
                var userEmail = ""
                // The email comes only from a logged-in user's customer record with a non-empty
                // email. Otherwise the request carries an empty email.
                if (BaseActivity.isLogined()) {
                    val userobj = BaseActivity.getUserObject(activity!!)
                    if (userobj != null && userobj.customer != null && userobj.customer!!.email != null && userobj.customer!!.email!!.length > 0) {
                        userEmail = BaseActivity.getUserObject(activity!!).customer!!.email!!
                    }
                }
                feedbackResponseImageModel.apiToken = AppConstants.WS_REQUEST_PARAM_VALUE_APITOKEN
                feedbackResponseImageModel.deviceType = AppConstants.WS_REQUEST_PARAM_VALUE_DEVICETYPE
                feedbackResponseImageModel.deviceid = BaseActivity.getSecureId(activity!!)
                // The customer id defaults to "0" when none is stored.
                feedbackResponseImageModel.customerId = SharedPreferenceUtil.getPreference(activity!!, SharedPreferenceUtil.userId, "0")
                // The first and last names are joined by one space, each read through
                // getEditTextValue.
                feedbackResponseImageModel.name = BaseActivity.getEditTextValue((view!!.findViewById(R.id.edtName) as EditTextPlus)) + " " + BaseActivity.getEditTextValue((view!!.findViewById(R.id.edtEmail) as EditTextPlus))
                feedbackResponseImageModel.email = userEmail
                feedbackResponseImageModel.phone = BaseActivity.getEditTextValue((view!!.findViewById(R.id.edtMobile) as EditTextPlus))
                feedbackResponseImageModel.message = BaseActivity.getEditTextValue((view!!.findViewById(R.id.edtSuggestion) as EditTextPlus))
                feedbackResponseImageModel.deviceDetails = deviceInfo

                val regImageArray = ArrayList<FeedbackRequestImageModel>()
                val userId = SharedPreferenceUtil.getPreference(activity!!, "UserId", "0").trim { it <= ' ' }
                // Each base64 string becomes one FeedbackRequestImageModel, kept in attach order.
                // With no images the list stays empty.
                if (allBase64Images.size != 0) {
                    for (i in 0 until allBase64Images.size) {
                        val filePath = allBase64Images[i]
                        regImageArray.add(FeedbackRequestImageModel(filePath))
                    }
                }
                // Serialized to a JSON array string, so with no images the images field is "[]".
                val images = Gson().toJson(regImageArray, genericType<List<FeedbackRequestImageModel>>())
                feedbackResponseImageModel.images = images
                // Passes the model to setSearchResult. Any exception while building the model
                // dismisses the dialog instead.
                setSearchResult(feedbackResponseImageModel)

            } catch (e: Exception) {
                dismissDialog()
                e.printStackTrace()
            }
        } else {
            BaseActivity.setToast(getString(R.string.no_internet_connection))
            dismissDialog()
        }
    }

    fun setSearchResult(feedbackResponseImageModel: FeedbackRequestModel) {
        // Sends only while BaseActivity.isNetworkAvailable is true. The dialog is shown again
        // before enqueueing and is closed first in both callbacks.
        if (BaseActivity.isNetworkAvailable) {
            showDialog()
            // Wraps the model together with AppConstants.contact_us_v1 in a FeedbackRequest.
            val wsRequest = FeedbackRequest(AppConstants.contact_us_v1, feedbackResponseImageModel)
            ToffahaApplication.restClient!!.getRestServices()
                    .feedBack(wsRequest, "https://api.example/admin/rest/server/").enqueue(object : Callback<CommonResponseModel> {
                        // Retrofit delivers this callback on the main thread, so views can be
                        // touched directly. A null body ends here once the dialog is closed.
                        override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
                            dismissDialog()
                            val jsonResponse = response.body() ?: return

                            try {
                                // Only a response that BaseActivity.isValidResponse accepts shows
                                // a message. A status of "0", compared case-insensitively, also
                                // resets the form.
                                if (BaseActivity.isValidResponse(BaseActivity.mActivity!!, jsonResponse as CommonResponseModel, true)) {
                                    if (jsonResponse.status.equals("0", ignoreCase = true)) {
                                        (view!!.findViewById(R.id.edtName) as EditTextPlus).setText("")
                                        (view!!.findViewById(R.id.edtEmail) as EditTextPlus).setText("")
                                        (view!!.findViewById(R.id.edtMobile) as EditTextPlus).setText("")
                                        (view!!.findViewById(R.id.edtSuggestion) as EditTextPlus).setText("")
                                        (view!!.findViewById(R.id.edtName) as EditTextPlus).requestFocus()
                                        (view!!.findViewById(R.id.img_Feedback_AddImage) as ImageView).visibility = View.VISIBLE
                                        // Both parallel lists are cleared together before the
                                        // adapter refresh, which keeps their indices aligned.
                                        imagePath!!.clear()
                                        allBase64Images.clear()
                                        feedbackImageAdapter!!.notifyDataSetChanged()
                                        (view!!.findViewById(R.id.gv_Feedback_Image) as GridView).visibility = View.GONE
                                    }
                                    // The server message is shown for any accepted status: message
                                    // in English, messageAr otherwise.
                                    if (AppConstants.isEnglishLang) {
                                        BaseActivity.setToast(jsonResponse.message.toString())
                                    } else {
                                        BaseActivity.setToast(jsonResponse.messageAr.toString())
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }

                        // A network or conversion failure only closes the dialog, and no message
                        // is shown.
                        override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                            dismissDialog()
                        }
                    })
        }
    }

    /**
     * Frees one slot with manageImageArray(1) before the background conversion appends the new
     * image. With three images held, the third is replaced.
     */
    fun getImageFromCamera() {
        RxImagePicker.with(childFragmentManager).requestImage(Sources.CAMERA)
                .subscribe(Consumer<Uri> { imageUri ->
                    manageImageArray(1)
                    ConvertCameraImageToBase64Task(imageUri).execute()
                })
    }

    private fun getImageFromGallery() {
        // Multiple selection is accepted up to three images. A larger pick only logs and shows a
        // toast, leaving the current images untouched.
        RxImagePicker.with(childFragmentManager).requestMultipleImages()
                .subscribe(Consumer<List<Uri>> { imageUri ->
                    if (imageUri.size > 3) {
                        Utility.setLog("selected image size : " + imageUri.size)
                        BaseActivity.setToast("Please select maximum 3 images")
                    } else {
                        // Frees room for the picked count before the task appends the new images.
                        // For example, two held and three picked clears both lists first.
                        manageImageArray(imageUri.size)
                        ConvertGalleryImageToBase64Task(imageUri).execute()
                    }
                })
    }

    /**
     * Decodes the camera image, saves it under a timestamped name, base64-encodes the saved file
     * and appends to both lists off the main thread. It then updates the grid in onPostExecute.
     */
    private inner class ConvertCameraImageToBase64Task constructor(private val imageUris: Uri) : AsyncTask<Void, Void, String>() {

        override fun onPreExecute() {
            Utility.setLog("onPreExecute")
            showDialog()
            super.onPreExecute()
        }

        /**
         * On any failure nothing is appended and the error is only printed, for example when a
         * null bitmap hits !!.
         */
        override fun doInBackground(vararg voids: Void): String? {
            var selectedImagePath = ""

            try {
                val bm: Bitmap? = Utility.decodeUriToBitmap(context!!, imageUris)
                selectedImagePath = Utility.SaveImage(bm!!, "img_" + DateTime.getDateTimeString())

                val fullImagePath = Utility.setBitmapToBase64Register(selectedImagePath)

                // Both appends come after encoding, so a failure in decoding, saving or encoding
                // leaves both lists unchanged.
                allBase64Images.add(fullImagePath)
                imagePath!!.add(selectedImagePath)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return selectedImagePath
        }

        override fun onPostExecute(imagePathList: String) {
            dismissDialog()
            // Skips the UI update when the fragment's view is gone, such as after leaving the
            // screen while the task ran.
            if (view == null) return
            // The add button hides once three images are held. The grid gets one column per image,
            // so two images give two columns in a single row.
            if (imagePath!!.size == 3) {
                (view!!.findViewById(R.id.img_Feedback_AddImage) as ImageView).visibility = View.GONE
            } else {
                (view!!.findViewById(R.id.img_Feedback_AddImage) as ImageView).visibility = View.VISIBLE
            }
            (view!!.findViewById(R.id.gv_Feedback_Image) as GridView).visibility = View.VISIBLE
            (view!!.findViewById(R.id.gv_Feedback_Image) as GridView).numColumns = imagePath!!.size!!
            feedbackImageAdapter!!.notifyDataSetChanged()
        }
    }

    class ConvertGalleryImageToBase64Tas : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg params: Void): Void? {
            TODO("not implemented")
        }
    }

    /**
     * Runs the same steps as the camera task for each picked URI in turn, then refreshes the grid
     * once.
     */
    inner class ConvertGalleryImageToBase64Task constructor(
            val imageUris: List<Uri>
    ) : AsyncTask<Void, Void, String>() {

        override fun onPreExecute() {
            showDialog()
            super.onPreExecute()
        }

        override fun doInBackground(vararg voids: Void): String? {
            var selectedImagePath = ""
            try {
                for (i in imageUris.indices) {
                    val bm: Bitmap? = Utility.decodeUriToBitmap(context!!, imageUris[i]!!)
                    // The loop index goes into the file name so images saved under the same
                    // timestamp get distinct names, such as the img_0 and img_1 prefixes.
                    selectedImagePath = Utility.SaveImage(bm!!, "img_" + i + DateTime.getDateTimeString())

                    val fullImagePath = Utility.setBitmapToBase64Register(selectedImagePath)
                    allBase64Images.add(fullImagePath)
                    imagePath!!.add(selectedImagePath)
                }
            } catch (e: Exception) {
                // A failure stops the loop. Images converted before it stay in both lists at
                // matching indices.
                e.printStackTrace()
            }


            return selectedImagePath
        }

        override fun onPostExecute(imageListPath: String) {
            dismissDialog()
            // Applies the same grid update as the camera task: the add button hides at three
            // images, and there is one column per image.
            if (imagePath!!.size == 3) {
                (view!!.findViewById(R.id.img_Feedback_AddImage) as ImageView).visibility = View.GONE
            } else {
                (view!!.findViewById(R.id.img_Feedback_AddImage) as ImageView).visibility = View.VISIBLE
            }
            (view!!.findViewById(R.id.gv_Feedback_Image) as GridView).visibility = View.VISIBLE
            (view!!.findViewById(R.id.gv_Feedback_Image) as GridView).numColumns = imagePath!!.size!!
            feedbackImageAdapter!!.notifyDataSetChanged()
        }

    }

    /**
     * Removes the image at a grid position from both lists. A position at or past the end is
     * ignored. Afterwards the add button is visible again and the column count follows the new
     * size, so removing one of three images leaves two columns.
     */
    fun removeImage(position: Int) {
        if (imagePath != null && allBase64Images != null) {
            if (imagePath!!.size > position) {
                imagePath!!.removeAt(position)
                allBase64Images.removeAt(position)

                if (imagePath!!.size == 3) {
                    (view!!.findViewById(R.id.img_Feedback_AddImage) as ImageView).visibility = View.GONE
                } else {
                    (view!!.findViewById(R.id.img_Feedback_AddImage) as ImageView).visibility = View.VISIBLE
                }
                (view!!.findViewById(R.id.gv_Feedback_Image) as GridView).visibility = View.VISIBLE
                (view!!.findViewById(R.id.gv_Feedback_Image) as GridView).numColumns = imagePath!!.size
                feedbackImageAdapter!!.notifyDataSetChanged()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String) {
    }
}
