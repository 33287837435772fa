/*
 * The tab's view is a RecyclerView built in code rather than inflated. It is filled with two fixed
 * rows once the view exists, each row a localised title with an icon. BaseFragment's event-bus
 * registration is why the empty subscriber below is present.
 */
package com.valvalio.toffaha.mobileapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rallatro.kshitijacademy.adapters.MoreSettingAdapter
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.model.MoreSettingModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The dashboard's "more" tab: a list of Favourites and Settings. MoreSettingAdapter opens the
 * screen by position, so the order of the list matters. The list is the whole view, so no layout
 * of its own is needed.
 */
class MoreFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val recyclerView = RecyclerView(requireContext())
        recyclerView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Without a layout manager a RecyclerView lays out no children, so the rows would never
        // appear.
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        return recyclerView
    }

    /**
     * The cast to RecyclerView holds only because onCreateView returns that view as the fragment's
     * root.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Favourites comes first and Settings second. Because the adapter opens screens by
        // position, inserting or reordering rows changes which screen each tap opens.
        val items = listOf(
            MoreSettingModel(getString(R.string.favourite), R.drawable.ic_fav_normal),
            MoreSettingModel(getString(R.string.action_settings), android.R.drawable.ic_menu_preferences)
        )
        (view as RecyclerView).adapter = MoreSettingAdapter(requireActivity(), items)
    }

    // BaseFragment registers every fragment with the event bus, which needs one @Subscribe
    // method; this screen reacts to no event.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(liveFeed: String) {
    }
}
