/*
 * Groups static helpers for Android version checks, network state and form input, all in the
 * companion object, so callers never need an instance; the constructor's context argument is not
 * stored. The version checks compare SDK_INT against a fixed API level. The network check reads
 * the active network. The input checks test EditText text, an email pattern, a phone number's
 * length and trimmed strings.
 */
package com.valvalio.toffaha.mobileapp.util

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.widget.EditText
import java.util.regex.Pattern

class AppCommonUtil(context: Context)


{

    companion object{
        fun hasFroyo(): Boolean {
            // Can use static final constants like FROYO, declared in later
            // versions
            // of the OS since they are inlined at compile time. This is
            // guaranteed behavior.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
        }

        fun hasGingerbread(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
        }

        fun hasHoneycomb(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
        }

        fun hasHoneycombMR1(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1
        }

        fun hasJellyBean(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
        }

        fun isInternetAvailable( p_context:Context): Boolean{

            val connMngr = p_context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // With no active network the elvis returns false before isConnected is read.
            val info = connMngr.activeNetworkInfo ?:return  false
            return info != null && info.isConnected

        }

        var context: Context? = null

        fun isValidEdittext(editText: EditText?): Boolean {
            var isValidFirstName = false
            // Whitespace-only text counts as empty: "  a " trims to length 1 and passes, "   "
            // trims to 0 and fails, and a null view fails.
            isValidFirstName = if (editText != null) editText.text.toString().trim().length > 0 else false

            return isValidFirstName
        }

        fun isValidMail(email2: String): Boolean {
            val isValid: Boolean
            val expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"
            val inputStr = email2

            val pattern = Pattern.compile(expression)
            val matcher = pattern.matcher(inputStr)
            isValid = matcher.matches()

            return isValid
        }

        fun isValidMobile(phoneNumber: String): Boolean {
            // Only the length is checked, 8 to 13 characters inclusive, not the content:
            // "12345678" and "+9651234567" pass, "1234567" fails.
            return if (phoneNumber.length >= 8 && phoneNumber.length <= 13) {
                true
            } else {
                false
            }
        }

        fun checkEntryForEmptyString(p_value: String): Boolean {
            try {
                var first = 0
                var last = p_value.length - 1
                var isStart = false
                // A hand-written trim. first moves past leading chars at or below U+0020, then
                // last moves back over trailing ones. For "  ab ", first stops at 2, last drops
                // from 4 to 3, and the result is "ab". For "   ", first passes last and the result
                // is "".
                while (first <= last) {
                    val c = if (isStart) p_value[last] else p_value[first]

                    val nullOrSpace = c <= '\u0020'

                    if (!isStart) {
                        if (!nullOrSpace) {
                            isStart = true
                        } else {
                            first += 1
                        }
                    } else {
                        if (!nullOrSpace) {
                            break
                        }
                        last -= 1
                    }
                }
                val enteredValue = p_value.subSequence(first, last + 1).toString()
                // True when the trimmed text is empty, as for "" or "   "; "x" gives false.
                if (enteredValue.equals("", ignoreCase = true) || enteredValue.length > 0
                        && enteredValue == null) {
                    return true
                } else {
                    return false
                }

            } catch (e: Exception) {
                // Any exception while trimming is treated as empty input.
                return true
            }

        }

        /**
         * Uses the same trim as checkEntryForEmptyString but tests the result for null, not for
         * emptiness; any exception returns true.
         */
        fun checkEntryForNull(p_value: String): Boolean {
            try {
                var first = 0
                var last = p_value.length - 1
                var isStart = false
                while (first <= last) {
                    val c = if (isStart) p_value[last] else p_value[first]

                    val nullOrSpace = c <= '\u0020'

                    if (!isStart) {
                        if (!nullOrSpace) {
                            isStart = true
                        } else {
                            first += 1
                        }
                    } else {
                        if (!nullOrSpace) {
                            break
                        }
                        last -= 1
                    }
                }
                val enteredValue = p_value.subSequence(first, last + 1).toString()
                if (enteredValue == null) {
                    return true
                } else {
                    return false
                }

            } catch (e: Exception) {
                return true
            }

        }


    }




}
