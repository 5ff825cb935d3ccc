// Stand-in for the Facebook Audience Network SDK (not available here):
// the error passed to AdListener.onError. The stand-in never fails, so it is never created here.
package com.facebook.ads

class AdError
