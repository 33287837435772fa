/*
 * Holds a two-button segmented control and swaps the child fragment shown in frameLayout to match
 * the checked button. The first button shows NotificationFragment under the inbox label, and the
 * second shows FeedbackFragment under the feedback label.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import com.valvalio.toffaha.mobileapp.R
import kotlinx.android.synthetic.main.fragment_prepaidwallet.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InboxFeedBackFragment : BaseFragment(), RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.btnPrepraid -> {
                setInboxTitle()

                // The fragment's simple class name is used as its tag; a second instance is made
                // only to read that name.
                childFragmentManager.beginTransaction().replace(R.id.frameLayout, NotificationFragment(), NotificationFragment().javaClass.simpleName)
                    .commit()
            }
            R.id.btnWallet -> {
                setNotificationTitle()

                childFragmentManager.beginTransaction().replace(R.id.frameLayout, FeedbackFragment(), FeedbackFragment().javaClass.simpleName)
                    .commit()
            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_prepaidwallet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tints the control with the app's primary color, and white is passed as the second tint
        // color.
        requireView().segmented.setTintColor(getResources().getColor(R.color.colorPrimary), Color.parseColor("#FFFFFF"))
        requireView().segmented.setOnCheckedChangeListener(this)
        // Checked only after the listener is attached, so that any change of the check goes
        // through onCheckedChanged and loads the first tab's fragment.
        requireView().btnPrepraid.setChecked(true)
        requireView().btnPrepraid.setText(getString(R.string.inbox))
        requireView().btnPrepraid.setTypeface(Typeface.createFromAsset(requireContext().getAssets(), "FrutigerLTStd-Roman.otf"))
        requireView().btnWallet.setTypeface(Typeface.createFromAsset(requireContext().getAssets(), "FrutigerLTStd-Roman.otf"))

        requireView().btnWallet.setText(getString(R.string.feedback))



    }
    /**
     * Receives String events on the main thread and does nothing with them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String?) {


    }
}
