// Stand-in for the Facebook Audience Network SDK (not available here):
// the common type of the ad objects handed to the listeners.
package com.facebook.ads

interface Ad
