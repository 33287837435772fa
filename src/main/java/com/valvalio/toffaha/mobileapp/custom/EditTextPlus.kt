/*
 * Adds nothing to AppCompatEditText beyond the three standard view constructors, so it behaves
 * exactly like one wherever it is used.
 */
package com.valvalio.toffaha.mobileapp.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * EditText of the app's screens; layouts inflate it through the (Context, AttributeSet)
 * constructor.
 */
class EditTextPlus : AppCompatEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
