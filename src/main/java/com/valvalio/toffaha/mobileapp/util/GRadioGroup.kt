package com.valvalio.toffaha.mobileapp.util

import android.view.View
import android.widget.RadioGroup
import com.valvalio.toffaha.mobileapp.custom.SIRadioButton

class GRadioGroup {
    internal var mActiveButton: SIRadioButton? = null
    internal lateinit var radios: MutableList<SIRadioButton>
    internal lateinit var onClick: View.OnClickListener

    /**
     * Constructor that consumes n RadioButtons as parameter
     * @param radios The variable list of radios that needs to be grouped
     */
    constructor(vararg radios: SIRadioButton) {
        this.radios = ArrayList()

        onClick = View.OnClickListener {
            for (btn in this.radios) {
                // This is an exact class match, so subclasses of RadioGroup take the else branch.
                // Buttons inside a RadioGroup are cleared through their group rather than one by
                // one.
                if (btn.parent.javaClass == RadioGroup::class.java) {
                    (btn.parent as RadioGroup).clearCheck()
                } else {
                    btn.isChecked = false
                }
            }
            // The click listener must only be attached to SIRadioButton views, or this cast
            // throws.
            mActiveButton = it as SIRadioButton
            mActiveButton!!.isChecked = true
        }
        for (btn in radios) {
            this.radios.add(btn)
            btn.setOnClickListener(onClick)
        }
    }

    constructor(activity: View, vararg radiosIDs: Int) {
        radios = ArrayList()
        onClick = View.OnClickListener {
            for (btn in radios) {
                if (btn.parent.javaClass == RadioGroup::class.java) {
                    (btn.parent as RadioGroup).clearCheck()
                } else {
                    btn.isChecked = false
                }
            }
            mActiveButton = it as SIRadioButton
            mActiveButton!!.isChecked = true
        }

        for (id in radiosIDs) {
            // IDs that do not resolve to a view are skipped, so the group may hold fewer buttons
            // than the IDs given.
            val btn = activity.findViewById<View>(id) as SIRadioButton?
            if (btn != null) {
                radios.add(btn)
                btn.setOnClickListener(onClick)
            }
        }
    }

    /**
     * Get the radio button ID that is currently checked
     */
    val activeButtonIndex: Int
        get() = mActiveButton!!.id

    /**
     * To support dynamic adding of radio buttons in the group
     */
    fun addRadioButton(btn: SIRadioButton){
        // A button added here takes part in the same mutual exclusion as the buttons passed to the
        // constructor.
        btn.setOnClickListener(onClick)
        radios.add(btn)
    }

    /**
     * Select a radio button, unchecking all radio buttons of the group first
     * @param radio Radio button to be selected
     */
    fun selectAddress(radio: SIRadioButton) {
        for (btn in radios) {
            if (btn.parent.javaClass == RadioGroup::class.java) {
                (btn.parent as RadioGroup).clearCheck()
            } else {
                btn.isChecked = false
            }
        }
        mActiveButton = radio
        mActiveButton!!.isChecked = true
    }
}
