/*
 * Adds only setCustomFont to AppCompatTextView. None of the constructors reads a font from XML
 * attributes, so a custom font is set per view in code and stays until typeface is set again.
 */
package com.valvalio.toffaha.mobileapp.custom

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView of the app's screens; layouts inflate it through the (Context, AttributeSet)
 * constructor. setCustomFont swaps in a font shipped in assets.
 */
class TextViewPlus : AppCompatTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * fontName is an asset path, as the R.string.FrutigerLTStd* values hold; a missing asset
     * throws.
     */
    fun setCustomFont(context: Context, fontName: String) {
        // The context passed only supplies the asset manager, and each call loads the font file
        // again.
        typeface = Typeface.createFromAsset(context.assets, fontName)
    }
}
