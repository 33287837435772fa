/*
 * Hosts a two-segment switch, one for prepaid cards and one for wallet history, and swaps the
 * matching child fragment into frameLayout whenever the selection changes. onViewCreated registers
 * this class as the group's listener before it checks the prepaid button. That check therefore
 * fires onCheckedChanged and loads CardFragment when the screen first appears.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.valvalio.toffaha.mobileapp.R
import info.hoang8f.android.segmented.SegmentedGroup
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PrepaidWalletFragment : BaseFragment(), RadioGroup.OnCheckedChangeListener {

    /**
     * Uses replace on childFragmentManager, so frameLayout holds one child at a time. Each
     * selection creates a new child instance, so the previous tab's state is not kept.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {

        when (checkedId) {
            R.id.btnPrepraid -> {
                setPrepaidTitle()

                childFragmentManager.beginTransaction().replace(R.id.frameLayout, CardFragment(), CardFragment().javaClass.simpleName).commit()
            }
            R.id.btnWallet -> {
                setWalletTitle()
                childFragmentManager.beginTransaction().replace(R.id.frameLayout, TransactionWalletHistoryFragment(), PrepaidWalletFragment().javaClass.simpleName).commit()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_prepaidwallet, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tints the segments with the primary color and white.
        requireView().findViewById<SegmentedGroup>(R.id.segmented).setTintColor(resources.getColor(R.color.colorPrimary), Color.parseColor("#FFFFFF"))
        requireView().findViewById<SegmentedGroup>(R.id.segmented).setOnCheckedChangeListener(this)
        requireView().findViewById<RadioButton>(R.id.btnPrepraid).text = getString(R.string.prepaid_card)
        // Has to run after the listener is set on the line above, or no child fragment would load
        // at start.
        requireView().findViewById<RadioButton>(R.id.btnPrepraid).isChecked = true
        // Both buttons load the same font from the app's assets.
        requireView().findViewById<RadioButton>(R.id.btnPrepraid).typeface = Typeface.createFromAsset(context!!.assets, "FrutigerLTStd-Roman.otf")
        requireView().findViewById<RadioButton>(R.id.btnWallet).typeface = Typeface.createFromAsset(context!!.assets, "FrutigerLTStd-Roman.otf")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String) {

    }
}
