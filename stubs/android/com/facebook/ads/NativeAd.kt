// Stand-in for the Facebook Audience Network SDK (not available here):
// a native ad (see NativeAdBase).
package com.facebook.ads

import android.content.Context

class NativeAd(context: Context, placementId: String) : NativeAdBase(context, placementId)
