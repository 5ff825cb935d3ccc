// Stand-in for the Google Mobile Ads SDK (not available here):
// the error of a failed full-screen show. The stand-in never fails, so it is never created here.
package com.google.android.gms.ads

open class AdError
