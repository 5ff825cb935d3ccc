// Stand-in for the Google Mobile Ads SDK (not available here):
// the banner size constants.
package com.google.android.gms.ads

class AdSize private constructor() {
    companion object {
        @JvmField
        val BANNER = AdSize()

        @JvmField
        val FLUID = AdSize()

        @JvmField
        val MEDIUM_RECTANGLE = AdSize()
    }
}
