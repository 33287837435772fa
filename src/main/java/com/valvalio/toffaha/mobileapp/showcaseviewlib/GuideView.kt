/*
 * Builds a full-screen overlay for one target view. Builder collects the options and build() makes
 * the view. show() adds it to the activity's decor view, and each layout pass works out the
 * target's rectangle in overlay coordinates and places the title beside it. onDraw paints the dim
 * layer and clears the target's rounded rectangle out of it. onTouchEvent tests a finger-down
 * against that rectangle and the title to decide on dismiss(), which removes the overlay and calls
 * the listener. isShowing limits show() and dismiss() to one effect each.
 */
package com.valvalio.toffaha.mobileapp.showcaseviewlib

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Typeface
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.valvalio.toffaha.mobileapp.showcaseviewlib.config.DismissType
import com.valvalio.toffaha.mobileapp.showcaseviewlib.listener.GuideListener

/**
 * Dims the whole activity except the target view, shows a title next to the target and goes away
 * on the touch its DismissType names, then tells its GuideListener. Built with GuideView.Builder.
 */
@SuppressLint("ViewConstructor")
class GuideView private constructor(
    context: Context,
    private val target: View?,
    title: String?,
    titleTypeFace: Typeface?,
    private val dismissType: DismissType?,
    private val guideListener: GuideListener?
) : FrameLayout(context) {

    /**
     * Translucent black, alpha 0xB3 out of 0xFF, drawn over the whole overlay.
     */
    private val dimPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(0xB3, 0, 0, 0) }
    /**
     * CLEAR sets the pixels it covers to transparent, so drawing with it after the dim layer opens
     * a hole instead of painting a colour.
     */
    private val holePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    /**
     * Target bounds in this view's coordinates, set again on every layout. It is empty when there
     * is no target, which turns off the hole and makes every touch count as outside it.
     */
    private val targetRect = RectF()
    private val titleView = TextView(context)
    private var isShowing = false

    init {
        // ViewGroups skip onDraw by default, and without this call neither the dim layer nor the
        // hole would be painted.
        setWillNotDraw(false)
        // The cleared hole needs a layer of its own, or it would punch through to black.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        titleView.text = title
        titleView.setTextColor(Color.WHITE)
        titleView.textSize = 18f
        if (titleTypeFace != null) {
            titleView.typeface = titleTypeFace
        }
        // The title is a child, so FrameLayout measures it; its x and y are set in onLayout once
        // its size is known.
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Read during layout, when both this overlay and the target have screen positions.
        updateTargetRect()
        // The title sits above the target when the target is in the lower half, below it
        // otherwise, centred on it and kept inside the screen.
        val titleX = (targetRect.centerX() - titleView.width / 2f)
            .coerceIn(0f, Math.max(0f, (width - titleView.width).toFloat()))
        // For example, with height 1600 and a target centre y of 1000 (more than 800), the title
        // goes to targetRect.top minus its height minus 16. A centre y of 400 puts it 16 below the
        // bottom.
        val titleY = if (targetRect.centerY() > height / 2f)
            targetRect.top - titleView.height - MARGIN
        else
            targetRect.bottom + MARGIN
        // For example, with the view 1080 wide, the title 200 wide and the target centre x at 50:
        // 50 − 100 = −50, clamped to 0. The max(0, …) keeps the coerceIn range from being empty,
        // which would throw, when the title is wider than the view.
        titleView.x = titleX
        titleView.y = titleY
    }

    private fun updateTargetRect() {
        // With no target the rectangle is 0,0,0,0, so nothing is cleared and the title lands at x
        // 0, y 16.
        if (target == null) {
            targetRect.setEmpty()
            return
        }
        val targetLocation = IntArray(2)
        val ownLocation = IntArray(2)
        target.getLocationOnScreen(targetLocation)
        getLocationOnScreen(ownLocation)
        // Both locations are screen positions, so their difference is the target's place inside
        // the overlay; a target at (100, 500) with the overlay at (0, 60) gives left 100, top 440.
        val left = (targetLocation[0] - ownLocation[0]).toFloat()
        val top = (targetLocation[1] - ownLocation[1]).toFloat()
        targetRect.set(left, top, left + target.width, top + target.height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The whole view is dimmed first and the hole is cleared out of it afterwards, so swapping
        // these two draws would leave no hole.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), dimPaint)
        if (!targetRect.isEmpty) {
            canvas.drawRoundRect(targetRect, MARGIN, MARGIN, holePaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the finger-down decides; the later events of the gesture are swallowed by the
        // return below.
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Touch coordinates are in this view's space, as targetRect is, so the two compare
            // directly.
            val inTarget = targetRect.contains(event.x, event.y)
            val inTitle = event.x >= titleView.x && event.x <= titleView.x + titleView.width &&
                    event.y >= titleView.y && event.y <= titleView.y + titleView.height
            // inTarget and inTitle are tested apart, so with outside a touch on the title also
            // dismisses.
            when (dismissType) {
                DismissType.outside -> if (!inTarget) dismiss()
                DismissType.anywhere -> dismiss()
                DismissType.targetView -> if (inTarget) dismiss()
                DismissType.selfView -> if (inTitle) dismiss()
                // Builder leaves dismissType null unless setDismissType was called, so by default
                // any touch closes the guide.
                null -> dismiss()
            }
        }
        // The guide takes every touch while it shows, so the screen under it is not used.
        return true
    }

    fun show() {
        // A second show() would add the same view to the decor again, and ViewGroup rejects a
        // child that already has a parent.
        if (isShowing) {
            return
        }
        // The cast needs the context to be an Activity; Builder always passes one.
        val decorView = (context as Activity).window.decorView as ViewGroup
        decorView.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        isShowing = true
    }

    fun dismiss() {
        if (!isShowing) {
            return
        }
        (parent as? ViewGroup)?.removeView(this)
        isShowing = false
        // Runs after the removal and the flag reset, so a listener that calls show() again starts
        // clean, and a repeated dismiss() returns early without notifying twice.
        guideListener?.onDismiss(target)
    }

    /**
     * Options can be set in any order and each setter returns the builder for chaining. build()
     * can be called more than once, making a new GuideView each time.
     */
    class Builder(private val activity: Activity) {
        private var targetView: View? = null
        private var title: String? = null
        private var titleTypeFace: Typeface? = null
        private var dismissType: DismissType? = null
        private var guideListener: GuideListener? = null

        fun setTargetView(view: View?): Builder {
            targetView = view
            return this
        }

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setTitleTypeFace(typeFace: Typeface?): Builder {
            titleTypeFace = typeFace
            return this
        }

        fun setDismissType(dismissType: DismissType): Builder {
            this.dismissType = dismissType
            return this
        }

        fun setGuideListener(guideListener: GuideListener): Builder {
            this.guideListener = guideListener
            return this
        }

        fun build(): GuideView {
            return GuideView(activity, targetView, title, titleTypeFace, dismissType, guideListener)
        }
    }

    companion object {
        /**
         * Space in pixels between the target and the title, also the hole's corner radius.
         */
        private const val MARGIN = 16f
    }
}
