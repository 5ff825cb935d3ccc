// Stand-in for the Google Mobile Ads SDK (not available here):
// the error of a failed load. The stand-in never fails, so it is never created here.
package com.google.android.gms.ads

class LoadAdError : AdError()
