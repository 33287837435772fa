/*
 * Shared helpers used across screens, plus one piece of state: the progress dialog that
 * showProgressDialog opens and hideProgressDialog closes. Both date wrappers pass
 * SERVER_DATE_FORMAT and an output pattern to changeDateFormat, so all date parsing goes through
 * one function with one failure rule. The image helpers pass a Uri or a file through BitmapFactory
 * and write the result out as a cached JPEG or as Base64 text. The two nested classes plug into
 * Android text handling, one swapping a span's typeface while keeping bold and italic, the other
 * screening typed input.
 */
package com.valvalio.toffaha.mobileapp.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.InputFilter
import android.text.Spanned
import android.text.TextPaint
import android.text.style.TypefaceSpan
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ListView
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.app.ToffahaApplication
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

object Utility {

    /**
     * Server dates arrive in this form, e.g. "2024-03-05 14:07:00".
     */
    private const val SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"

    /**
     * Holds the one dialog showProgressDialog opened and keeps its Activity reachable until
     * hideProgressDialog drops it.
     */
    private var progressDialog: Dialog? = null

    /**
     * Logs at error level under one fixed tag; a null message is dropped rather than passed to
     * Log.e.
     */
    fun setLog(logMessage: String?) {
        if (logMessage != null) {
            Log.e("#Toffaha#", logMessage)
        }
    }

    /**
     * Hides the soft keyboard from whatever view has focus; with no focused view it is closed
     * through a throwaway view's token.
     */
    fun hideKeyBoard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = activity.currentFocus ?: View(activity)
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Hides the soft keyboard opened for the given view, e.g. a field inside a dialog, which the
     * activity's focus does not cover.
     */
    fun setKeyboardHide(activity: Activity, view: View) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * A progress dialog of its own, not cancellable, for screens that run a request outside
     * BaseActivity's dialog; a second call replaces the first.
     */
    fun showProgressDialog(activity: Activity) {
        // Any dialog still showing is closed first; otherwise it would stay on screen with no
        // reference left to dismiss it.
        hideProgressDialog()
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_progress_bar)
        // ColorDrawable(0) is fully transparent, so only the custom_progress_bar layout shows,
        // without the window's default frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.show()
        progressDialog = dialog
    }

    fun hideProgressDialog() {
        try {
            progressDialog?.dismiss()
        } catch (e: Exception) {
            // The activity that owned the dialog may already be gone.
            e.printStackTrace()
        }
        // Cleared even when dismiss threw, so the next show starts with no stale dialog.
        progressDialog = null
    }

    fun hasContains(source: String, word: String): Boolean {
        // Case-sensitive, and an empty word always gives true.
        return source.contains(word)
    }

    /**
     * Fixes the list's height to totalHeight plus its dividers, so a list nested in a scrolling
     * layout shows all rows; the caller adds the rows' heights up itself.
     */
    fun setListViewHeightBasedOnChildren(listView: ListView, totalHeight: Int) {
        val count = listView.adapter?.count ?: 0
        val params = listView.layoutParams
        // For example, totalHeight 600 with 4 rows and a divider of 2 gives 600 + 2 × 3 = 606.
        // With no adapter or no rows, no divider is added.
        params.height = totalHeight + listView.dividerHeight * Math.max(0, count - 1)
        listView.layoutParams = params
        listView.requestLayout()
    }

    /**
     * A server date as "05 Mar 2024 02:07 PM"; text that does not parse is returned unchanged.
     */
    fun changeDateFormate(date: String): String {
        // hh is the 12-hour clock, so 14:07 becomes 02:07 PM, and Locale.ENGLISH keeps "Mar" and
        // the AM/PM marker in English under an Arabic UI.
        return changeDateFormat(date, SERVER_DATE_FORMAT, "dd MMM yyyy hh:mm a")
    }

    /**
     * A server date as the day alone, "05-03-2024"; text that does not parse is returned
     * unchanged.
     */
    fun changeDateFormate_1(date: String): String {
        return changeDateFormat(date, SERVER_DATE_FORMAT, "dd-MM-yyyy")
    }

    /**
     * Re-formats date from inputPattern to outputPattern with English digits. null gives "", text
     * that does not parse is returned unchanged.
     */
    fun changeDateFormat(date: String?, inputPattern: String, outputPattern: String): String {
        if (date == null) {
            return ""
        }
        // SimpleDateFormat is lenient by default, so an out-of-range field such as month 13 rolls
        // into the next year instead of failing. Only text that does not fit the pattern reaches
        // the catch.
        return try {
            val parsed = SimpleDateFormat(inputPattern, Locale.ENGLISH).parse(date)
            // A new formatter is made on each call; SimpleDateFormat keeps mutable state and is
            // not meant to be shared across threads.
            SimpleDateFormat(outputPattern, Locale.ENGLISH).format(parsed!!)
        } catch (e: Exception) {
            date
        }
    }

    fun decodeUriToBitmap(context: Context, uri: Uri): Bitmap? {
        // A provider that gives no stream yields null, and decodeStream also returns null for data
        // it cannot decode. use closes the stream either way.
        val inputStream = context.contentResolver.openInputStream(uri) ?: return null
        inputStream.use {
            return BitmapFactory.decodeStream(it)
        }
    }

    /**
     * Writes the bitmap as "<name>.jpg" in the app's cache folder and returns the file's path.
     */
    fun SaveImage(bitmap: Bitmap, name: String): String {
        // A second save under the same name overwrites the file, and ToffahaApplication.mInstance
        // must already be set, or the !! throws.
        val file = File(ToffahaApplication.mInstance!!.cacheDir, "$name.jpg")
        FileOutputStream(file).use {
            // JPEG quality 90 out of 100; JPEG keeps no alpha.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        return file.absolutePath
    }

    /**
     * The image file at path as Base64 JPEG text on one line, the form the feedback request
     * sends.
     */
    fun setBitmapToBase64Register(path: String): String {
        val bitmap = BitmapFactory.decodeFile(path)
        val out = ByteArrayOutputStream()
        // The image is re-encoded as JPEG at quality 90 even when the file already is one, so the
        // Base64 text is of the new bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * Span that draws its text in the given typeface, e.g. a bold asset font for one word of a
     * message; family is only kept for TypefaceSpan.
     */
    class CustomTypefaceSpan(family: String, private val newType: Typeface) : TypefaceSpan(family) {

        /**
         * Drawing and measuring both apply the same typeface, so the measured width matches the
         * drawn text.
         */
        override fun updateDrawState(ds: TextPaint) {
            applyCustomTypeFace(ds, newType)
        }

        override fun updateMeasureState(paint: TextPaint) {
            applyCustomTypeFace(paint, newType)
        }

        private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
            // Bold or italic asked of the old typeface that the new one lacks is faked.
            val oldStyle = paint.typeface?.style ?: 0
            // These are the style bits the old typeface has and the new one lacks. For example, an
            // old BOLD_ITALIC (3) with a NORMAL tf (0) gives 3 and inv(0) = 3, so both are faked.
            // An old BOLD with a BOLD tf gives 1 and inv(1) = 0, so neither is.
            val fake = oldStyle and tf.style.inv()
            if (fake and Typeface.BOLD != 0) {
                paint.isFakeBoldText = true
            }
            if (fake and Typeface.ITALIC != 0) {
                // A negative skew slants the glyph tops to the right, the usual fake italic.
                paint.textSkewX = -0.25f
            }
            // Set only after the checks, because oldStyle must come from the typeface the paint
            // had before.
            paint.typeface = tf
        }
    }

    /**
     * Rejects a whole input chunk if any char in it is a surrogate or an OTHER_SYMBOL, which
     * covers most emoji.
     */
    class EmojiExcludeFilter : InputFilter {

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // A character outside the Basic Multilingual Plane comes as two surrogate chars, so
            // its first half already causes rejection. Pasting "ab" followed by such an emoji
            // inserts nothing at all.
            for (i in start until end) {
                val type = Character.getType(source[i])
                if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                    // "" drops the inserted text; null keeps it.
                    return ""
                }
            }
            return null
        }
    }
}
