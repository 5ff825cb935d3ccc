/*
 * Animates a range of a TextView's characters by putting one span per character into a
 * SpannableString copy of the text. Each span is also an animator listener: on every frame it
 * stores a baseline shift and invalidates the view. Builder collects the range and loop length,
 * and build() attaches the spans, whose animators start as they are created. The returned
 * JumpingBeans keeps the spans so that stopJumping can cancel them all and put back an unspanned
 * string.
 */
package com.dalvatix.view

import android.animation.ValueAnimator
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.SuperscriptSpan
import android.widget.TextView

/**
 * Makes the characters of a TextView between start and end jump one after another, until
 * stopJumping puts the plain text back.
 */
class JumpingBeans private constructor(private val textView: TextView, private val beans: List<JumpingBean>) {

    fun stopJumping() {
        for (bean in beans) {
            bean.stop()
        }
        // Replacing the text with its plain string drops every span, including any other styling
        // the text carried.
        textView.text = textView.text.toString()
    }

    class Builder(private val textView: TextView) {
        private var start = 0
        private var end = 0
        /**
         * Loop length in milliseconds, used as each animator's duration.
         */
        private var loopDuration = 1300

        fun makeTextJump(start: Int, end: Int): Builder {
            this.start = start
            this.end = end
            return this
        }

        fun setLoopDuration(loopDuration: Int): Builder {
            this.loopDuration = loopDuration
            return this
        }

        fun build(): JumpingBeans {
            val text = SpannableString(textView.text)
            val beans = ArrayList<JumpingBean>()
            // If end is not above start, the loop body never runs, so the division by count cannot
            // meet zero.
            val count = end - start
            for (i in start until end) {
                // Each character starts its jump a little after the one before it.
                val bean = JumpingBean(textView, loopDuration, (i - start) * loopDuration / (2 * count))
                text.setSpan(bean, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                beans.add(bean)
            }
            textView.text = text
            return JumpingBeans(textView, beans)
        }
    }

    private class JumpingBean(private val textView: TextView, loopDuration: Int, delay: Int) : SuperscriptSpan(),
        ValueAnimator.AnimatorUpdateListener {
        private var shift = 0
        /**
         * The shift goes from 0 to minus a quarter of the text size and back; a negative
         * baselineShift raises the glyph. For example, a textSize of 40 px gives 0, then -10, then
         * 0.
         */
        private val animator = ValueAnimator.ofInt(0, -(textView.textSize / 4).toInt(), 0)

        init {
            animator.duration = loopDuration.toLong()
            animator.startDelay = delay.toLong()
            animator.repeatCount = ValueAnimator.INFINITE
            animator.addUpdateListener(this)
            animator.start()
        }

        override fun onAnimationUpdate(animation: ValueAnimator) {
            shift = animation.animatedValue as Int
            textView.invalidate()
        }

        /**
         * Overriding both state methods replaces the superscript offset with the animated shift
         * alone, so at shift 0 the character sits on the baseline.
         */
        override fun updateDrawState(tp: TextPaint) {
            tp.baselineShift += shift
        }

        override fun updateMeasureState(tp: TextPaint) {
            tp.baselineShift += shift
        }

        /**
         * Cancelling leaves the span attached. Resetting shift makes any later redraw place the
         * character on the baseline.
         */
        fun stop() {
            animator.cancel()
            shift = 0
        }
    }

    companion object {
        fun with(textView: TextView): Builder {
            return Builder(textView)
        }
    }
}
