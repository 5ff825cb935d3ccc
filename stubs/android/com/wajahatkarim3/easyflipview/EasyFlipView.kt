// Stand-in for the EasyFlipView library (not available here): a small working replacement without
// animation. Its first child is the back side and its second the front side; the front shows at
// start, and flipTheView() swaps the visible side and tells the flip listener.
package com.wajahatkarim3.easyflipview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class EasyFlipView : FrameLayout {
    enum class FlipState { FRONT_SIDE, BACK_SIDE }

    fun interface OnFlipAnimationListener {
        fun onViewFlipped(easyFlipView: EasyFlipView, newCurrentSide: FlipState)
    }

    private var side = FlipState.FRONT_SIDE
    private var listener: OnFlipAnimationListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()
        showSide()
    }

    fun setOnFlipListener(listener: OnFlipAnimationListener) {
        this.listener = listener
    }

    fun flipTheView() {
        side = if (side == FlipState.FRONT_SIDE) FlipState.BACK_SIDE else FlipState.FRONT_SIDE
        showSide()
        listener?.onViewFlipped(this, side)
    }

    private fun showSide() {
        val front = side == FlipState.FRONT_SIDE
        getChildAt(0)?.visibility = if (front) View.GONE else View.VISIBLE
        getChildAt(1)?.visibility = if (front) View.VISIBLE else View.GONE
    }
}
