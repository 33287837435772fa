/*
 * Rejects an entire inserted range when any of its chars is a surrogate or an OTHER_SYMBOL
 * character.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.text.InputFilter
import android.text.Spanned

internal object EmojiFilter : InputFilter {

    override fun filter(

        source: CharSequence,

        start: Int,

        end: Int,

        dest: Spanned,

        destStart: Int,

        destEnd: Int

    ): CharSequence? {

        for (i in start until end) {

            val type = Character.getType(source[i]).toByte()

            // Returning "" drops the whole insertion, and returning null keeps the input as typed.
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {

                return ""

            }

        }

        return null

    }

}
