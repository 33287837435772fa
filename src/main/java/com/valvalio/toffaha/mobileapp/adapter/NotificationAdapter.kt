/*
 * Backs a ListView of notification inbox items. Each row is coloured by its read state and can
 * slide a remove label in or out. getView inflates item_notification_new only when no recycled
 * view is given, keeps the row's child views in a ViewHolder stored as the view's tag, and then
 * rebinds every field from the item at that position. isRemoveVisible is read only inside getView,
 * so a change shows only on rows that are bound afterwards. The class also has helpers that show a
 * centred toast and a language-aware alert dialog from the activity.
 */
package com.valvalio.toffaha.mobileapp.adapter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.TranslateAnimation
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.valvalio.toffaha.mobileapp.R
import com.valvalio.toffaha.mobileapp.model.notification.NotificationResponseInboxItem
import com.valvalio.toffaha.mobileapp.util.AppConstants
import com.valvalio.toffaha.mobileapp.util.Utility

class NotificationAdapter(
  private val activity: Activity,
  private val inboxes: List<NotificationResponseInboxItem>
) : BaseAdapter() {
  /**
   * This flag does not redraw anything by itself. It takes effect the next time getView runs for a
   * row.
   */
  var isRemoveVisible = false
  override fun getCount(): Int {
    return inboxes.size
  }

  override fun getItem(position: Int): NotificationResponseInboxItem {
    return inboxes[position]
  }

  /**
   * The id is just the position, so an item's id changes if items before it are removed.
   */
  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    val viewHolder: ViewHolder
    // The null branch builds and caches the holder. The else branch expects the tag set at the end
    // of the null branch.
    val itemView: View = if (convertView == null) {
      val layoutInflater = activity
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
      val itemLayoutView = layoutInflater.inflate(
          R.layout.item_notification_new,
          null
      )!!
      viewHolder = ViewHolder()
      viewHolder.txtTitle = itemLayoutView.findViewById<View>(R.id.txt_Item_Notification_Title) as TextView
      viewHolder.txtMessage = itemLayoutView.findViewById<View>(R.id.txt_Item_Notification_Message) as TextView
      viewHolder.txtTime = itemLayoutView.findViewById<View>(R.id.txt_Item_Notification_Time) as TextView
      viewHolder.imgMessageLogo = itemLayoutView.findViewById<View>(R.id.img_Item_Notification_MessageLogo) as ImageView
      viewHolder.vLine = itemLayoutView.findViewById<View>(R.id.v_Cart_Line)
      viewHolder.llRemoveProduct = itemLayoutView.findViewById<View>(R.id.llRemoveProduct) as LinearLayout
      viewHolder.txtRemove = itemLayoutView.findViewById<View>(R.id.txt_AdapterShopping_Remove) as TextView
      itemLayoutView.tag = viewHolder
      itemLayoutView
    } else {
      viewHolder = convertView.tag as ViewHolder
      convertView
    }
    val inbox = getItem(position)
    viewHolder.txtTitle.text = inbox.subject
    // The second line shows the item's type field.
    viewHolder.txtMessage.text = inbox.type
    val strDate = inbox.created
    // A null created value throws here.
    viewHolder.txtTime.text = Utility.changeDateFormate(strDate!!)
    // Both branches set colours because a recycled row still has the previous item's colours. Read
    // items get navigation_normal and unread items get colorPrimaryDark.
    if (inbox.hadread) {
      viewHolder.imgMessageLogo.setColorFilter(
          ContextCompat.getColor(
              activity,
              R.color.navigation_normal
          )
      )
      viewHolder.txtTitle.setTextColor(
          ContextCompat.getColor(
              activity,
              R.color.navigation_normal
          )
      )
    } else {
      viewHolder.imgMessageLogo.setColorFilter(
          ContextCompat.getColor(
              activity,
              R.color.colorPrimaryDark
          )
      )
      viewHolder.txtTitle.setTextColor(
          ContextCompat.getColor(
              activity,
              R.color.colorPrimaryDark
          )
      )
    }

    // The visibility checks make a row animate only when its state changes. A label that is
    // already VISIBLE is not slid in again, and an INVISIBLE one is not slid out again. English
    // slides use a positive width and Arabic slides use a negative one.
    if (isRemoveVisible) {
      if (viewHolder.txtRemove.visibility == View.INVISIBLE) {
        if (AppConstants.isEnglishLang()) {
          slideToLeft(viewHolder.txtRemove)
        } else {
          slideToLeft_Ar(viewHolder.txtRemove)
        }
      }
      // The row line is red_dark while removal is shown and green_new otherwise.
      viewHolder.vLine.setBackgroundColor(
          ContextCompat.getColor(
              activity,
              R.color.red_dark
          )
      )
    } else {
      if (viewHolder.txtRemove.visibility == View.VISIBLE) {
        if (AppConstants.isEnglishLang()) {
          slideToRight(viewHolder.txtRemove)
        } else {
          slideToRight_Ar(viewHolder.txtRemove)
        }
      }
      viewHolder.vLine.setBackgroundColor(
          ContextCompat.getColor(
              activity,
              R.color.green_new
          )
      )
    }

    // The listener is replaced on every bind, so a recycled row acts on the current item's id.
    viewHolder.txtRemove.setOnClickListener { setMessageDelete(inbox.id) }
    return itemView
  }

  private inner class ViewHolder {
    /**
     * These fields are assigned only when a row is first inflated. Reused rows get them through
     * the tag.
     */
    lateinit var txtTitle: TextView
    lateinit var txtMessage: TextView
    lateinit var txtTime: TextView
    lateinit var imgMessageLogo: ImageView
    lateinit var vLine: View
    lateinit var llRemoveProduct: LinearLayout
    lateinit var txtRemove: TextView
  }

  /**
   * The label starts offset by its own width and moves to 0 over 300 ms. For example, a 120 px
   * wide label starts 120 px to the right. fillAfter keeps it at the end position.
   */
  fun slideToLeft(view: TextView?) {
    val animation = TranslateAnimation(
        view!!.width.toFloat(), 0f, 0f,
        0f
    )
    animation.duration = 300
    animation.fillAfter = true
    view.startAnimation(animation)
    view.visibility = View.VISIBLE
  }

  /**
   * This mirrors slideToLeft for Arabic: the label starts its own width to the left, for example
   * -120 px, and moves to 0.
   */
  fun slideToLeft_Ar(view: TextView?) {
    val animation = TranslateAnimation(
        -view!!.width.toFloat(), 0f, 0f,
        0f
    )
    animation.duration = 300
    animation.fillAfter = true
    view.startAnimation(animation)
    view.visibility = View.VISIBLE
  }

  /**
   * This reverses slideToLeft: the label moves from 0 to its width, then its visibility is set to
   * INVISIBLE.
   */
  fun slideToRight(view: TextView?) {
    val animation = TranslateAnimation(
        0f, view!!.width.toFloat(), 0f,
        0f
    )
    animation.duration = 300
    animation.fillAfter = true
    view.startAnimation(animation)
    view.visibility = View.INVISIBLE
  }

  /**
   * This mirrors slideToRight for Arabic, moving the label from 0 to minus its width.
   */
  fun slideToRight_Ar(view: TextView?) {
    val animation = TranslateAnimation(
        0f, -view!!.width.toFloat(), 0f,
        0f
    )
    animation.duration = 300
    animation.fillAfter = true
    view.startAnimation(animation)
    view.visibility = View.INVISIBLE
  }

  fun setToast(message: String?) {
    // Trimming drops every character at or below a space, so an all-whitespace message shows no
    // toast. A null message throws.
    val blnTrim = message!!.toString().trim { it <= ' ' }.isEmpty()
    if (!blnTrim) {
      val toast = Toast.makeText(activity.applicationContext, message, Toast.LENGTH_SHORT)
      toast.setGravity(Gravity.CENTER, 0, 0)
      toast.show()
    }
  }

  /**
   * Builds a dialog with no title that closes on back press or on a touch outside. It has a
   * transparent background, full width, wrap-content height and centred gravity.
   */
  fun showAlertMessage(
    message_en: String,
    message_ar: String
  ) {
    val dialogOtp = Dialog(activity)
    dialogOtp.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialogOtp.setContentView(R.layout.layout_dialog_alert)
    dialogOtp.setCancelable(true)
    dialogOtp.setCanceledOnTouchOutside(true)
    val window = dialogOtp.window!!
    val wlp = window.attributes
    // window.attributes returns the window's own attributes object, so this animation style is
    // carried into lp by the copy below and kept when lp is applied.
    wlp.windowAnimations = R.style.AnimationOutIn
    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    val lp = WindowManager.LayoutParams()
    lp.copyFrom(dialogOtp.window!!.attributes)
    lp.width = WindowManager.LayoutParams.MATCH_PARENT
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT
    window.setGravity(Gravity.CENTER)
    window.attributes = lp

    val tvMessage = dialogOtp.findViewById<View>(R.id.tvAlertMessage_AlertDialog) as TextView
    val tvAction1 = dialogOtp.findViewById<View>(R.id.tvAction1_AlertDialog) as TextView
    val tvAction2 = dialogOtp.findViewById<View>(R.id.tvAction2_AlertDialog) as TextView

    // Only the message text depends on the language. The first button gets the same ok string in
    // both branches.
    if (AppConstants.isEnglishLang()) {
      tvMessage.text = message_en
      tvAction1.text = activity.getString(R.string.ok)
    } else {
      tvMessage.text = message_ar
      tvAction1.text = activity.getString(R.string.ok)
    }

    // Both buttons only dismiss the dialog.
    tvAction1.setOnClickListener {
      dialogOtp.dismiss()
    }

    tvAction2.setOnClickListener {
      dialogOtp.dismiss()
    }
    dialogOtp.show()
  }

  private fun setMessageDelete(strMessageId: String) {
  }
}
