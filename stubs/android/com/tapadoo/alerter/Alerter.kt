// Stand-in for the Alerter library (not available here): a small working replacement. show() puts
// a banner (icon and white text on the given colour) at the top of the activity's window and
// removes it after about 3 seconds.
package com.tapadoo.alerter

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/**
 * The banner appears and disappears at once, without the slide-in and slide-out animation of the
 * Alerter library.
 */
class Alerter private constructor(private val activity: Activity) {
    private var text = ""

    @ColorRes
    private var backgroundColorRes = 0

    @DrawableRes
    private var iconRes = 0

    fun setText(text: String): Alerter {
        this.text = text
        return this
    }

    fun setBackgroundColor(@ColorRes colorResId: Int): Alerter {
        backgroundColorRes = colorResId
        return this
    }

    fun setIcon(@DrawableRes iconResId: Int): Alerter {
        iconRes = iconResId
        return this
    }

    fun show() {
        val root = activity.window.decorView as ViewGroup
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16f, activity.resources.displayMetrics
        ).toInt()
        val banner = LinearLayout(activity)
        banner.orientation = LinearLayout.HORIZONTAL
        banner.gravity = Gravity.CENTER_VERTICAL
        banner.setPadding(padding, padding, padding, padding)
        if (backgroundColorRes != 0) banner.setBackgroundColor(activity.getColor(backgroundColorRes))
        if (iconRes != 0) {
            val icon = ImageView(activity)
            icon.setImageResource(iconRes)
            val iconParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            iconParams.marginEnd = padding
            banner.addView(icon, iconParams)
        }
        val message = TextView(activity)
        message.text = text
        message.setTextColor(Color.WHITE)
        banner.addView(message)
        root.addView(
            banner,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP
            )
        )
        Handler(Looper.getMainLooper()).postDelayed({ root.removeView(banner) }, DURATION_MS)
    }

    companion object {
        private const val DURATION_MS = 3000L

        @JvmStatic
        fun create(activity: Activity): Alerter = Alerter(activity)
    }
}
