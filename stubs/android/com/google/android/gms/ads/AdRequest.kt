// Stand-in for the Google Mobile Ads SDK (not available here):
// an ad request carries nothing.
package com.google.android.gms.ads

open class AdRequest protected constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
