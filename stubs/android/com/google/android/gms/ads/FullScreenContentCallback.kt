// Stand-in for the Google Mobile Ads SDK (not available here):
// callbacks of a shown full-screen ad; every method does nothing unless overridden.
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}

    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}

    open fun onAdDismissedFullScreenContent() {}
}

/** What a stand-in full-screen ad does when shown: reports shown, then dismissed, on the main looper. */
internal fun FullScreenContentCallback?.postShownThenDismissed() {
    Handler(Looper.getMainLooper()).post {
        this?.onAdShowedFullScreenContent()
        this?.onAdDismissedFullScreenContent()
    }
}
