/*
 * Adds nothing to AppCompatRadioButton beyond the three standard view constructors, so the checked
 * state and theming are the standard ones.
 */
package com.valvalio.toffaha.mobileapp.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton

/**
 * RadioButton of the app's screens; GRadioGroup groups these across layouts.
 */
class SIRadioButton : AppCompatRadioButton {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
