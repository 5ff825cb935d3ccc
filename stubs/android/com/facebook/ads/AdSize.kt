// Stand-in for the Facebook Audience Network SDK (not available here):
// the banner size constant.
package com.facebook.ads

class AdSize private constructor() {
    companion object {
        @JvmField
        val BANNER_HEIGHT_50 = AdSize()
    }
}
