// Stand-in for the Facebook Audience Network SDK (not available here):
// render gives a plain, empty view for a loaded native ad.
package com.facebook.ads

import android.content.Context
import android.view.View
import android.widget.FrameLayout

object NativeAdView {
    @JvmStatic
    fun render(context: Context, nativeAd: NativeAd): View = FrameLayout(context)
}
