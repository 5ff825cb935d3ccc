/*
 * Chooses Facebook Audience Network or Google Ad Manager from the remote configuration read
 * through GetData, then loads banner, native, interstitial and rewarded ads into layouts the
 * caller supplies. Each entry point first checks network connectivity, that
 * GetData.APP_CONFIG_JSON is non-null and that getData.checkAds() passes, and it tries Facebook
 * before AdMob. When no ad can be used, the code either hides the container views or invokes the
 * caller's listeners. Interstitials are loaded into fields and shown later, and isBackInterstitial
 * decides which close listener hears the result. Rewarded ads keep a RewardedAdsDialog open while
 * they load.
 */
package com.dalvatix.firebaseandadsutils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.dalvatix.R
import com.dalvatix.dialogs.RewardedAdsDialog
import com.dalvatix.view.JumpingBeans
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdView
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import org.json.JSONException

/**
 * Each instance keeps its own ad objects, views and listeners. The public setters and loaders
 * return this, so calls can be chained after the constructor.
 */
class AdsManager {
    /**
     * Interstitial and rewarded paths cast this to Activity, so those paths need an Activity
     * context.
     */
    private lateinit var context: Context
    private var facebookBannerAd: AdView? = null
    private var admobBannerAd: AdManagerAdView? = null
    private var facebookInterstitialAd: InterstitialAd? = null
    /**
     * Holds the loaded AdMob interstitial until it is shown. The full-screen callback sets it back
     * to null on display, so a later showInterstitial cannot show the same ad twice.
     */
    internal var admobInterstitialAd: AdManagerInterstitialAd? = null
    private var facebookRewardedVideoAd: RewardedVideoAd? = null
    private var admobRewardedVideoAd: RewardedAd? = null
    /**
     * Each native load overwrites this with a new view. Both the plain and the between-list
     * loaders share it.
     */
    private var admobNativeAd: AdManagerAdView? = null
    lateinit var getData: GetData
    /**
     * The three view fields are lateinit. Calling a loader that reads one of them before it is
     * assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var adView: LinearLayout
    private lateinit var adViewCustom: LinearLayout
    private lateinit var nativeAdView: LinearLayout
    private var onBannerErrorListener: OnBannerErrorListener? = null
    private var onNativeErrorListener: OnNativeErrorListener? = null
    private var onInterstitialErrorListener: OnInterstitialErrorListener? = null
    private var onInterstitialCloseListener: OnInterstitialCloseListener? = null
    private var onInterstitialBackCloseListener: OnInterstitialBackCloseListener? = null
    private var onRewardedCloseListener: OnRewardedCloseListener? = null
    /**
     * Created and shown by loadAndShowRewardedVideo. The rewarded callbacks and videoNotAvailable
     * dereference it with !!.
     */
    var progressDialog: RewardedAdsDialog? = null
    /**
     * Set to true by setBackPressedAds, and nothing in this class sets it back to false. Every
     * later interstitial close on this instance therefore goes to the back-press listener.
     */
    var isBackInterstitial: Boolean = false
    private lateinit var jumpingBeans: JumpingBeans

    /**
     * Companion values are shared by all instances. For example, once setCustomAds sets customAds
     * to false, banner error handling in every later instance hides its containers.
     */
    companion object {
        var customAds = true
        var INTERSTITIAL_ON_BACK: Boolean = false
        var INTERSTITIAL_CLICK_COUNT = 3
        var NATIVE_AD_AFTER_POSITION = 4
        var TOTAL_INTERSTITIAL_CLICK = 1
    }

    interface OnInterstitialErrorListener {
        fun onInterstitialError()
    }

    /**
     * Declared as a fun interface, so a caller can pass a Kotlin lambda instead of an object
     * expression.
     */
    fun interface OnInterstitialCloseListener {
        fun onInterstitialClose()
    }

    interface OnNativeErrorListener {
        fun onNativeError()
    }

    /**
     * Kept separate from OnInterstitialCloseListener so that onInterstitialClose can route a
     * back-press interstitial to its own callback.
     */
    interface OnInterstitialBackCloseListener {
        fun onInterstitialClose()
    }

    /**
     * onRewardedError is called through videoNotAvailable, both when no rewarded source is
     * configured and when the loaded ad fails.
     */
    interface OnRewardedCloseListener {
        fun onRewardEarned()
        fun onRewardedError()
    }

    interface OnBannerErrorListener {
        fun onBannerError()
    }

    /**
     * Banner-less constructor for interstitial and rewarded use. When ads are enabled and AdMob
     * app-open is configured, it writes the app-open flag and id into GetData's shared fields.
     * Otherwise it leaves those fields as they were.
     */
    constructor(context: Context) {
        this.context = context
        getData = GetData(this.context)

        if (getData.checkAds()) {
            if (getData.isAdmob() && getData.checkAdmobAppOpen()) {
                GetData.IS_ADMOB_APPOPEN = true
                GetData.ADMOB_APPOPEN_ID = getData.getAdmobAppOpenId()
            }
        }
    }

    /**
     * Starts the native load at once. The native error callbacks dereference onNativeErrorListener
     * with !!, so setOnNativeErrorListener has to run before a load can fail.
     */
    constructor(context: Context, nativeAdView: LinearLayout) {
        this.context = context
        getData = GetData(this.context)
        this.nativeAdView = nativeAdView
        loadNativeAds()
    }

    /**
     * Order matters here. The custom ad is hidden when offline, setCustomAds then fills it or
     * hides both containers, and showBannerAd adds a network banner whose onAdLoaded hides the
     * custom ad again.
     */
    fun loadBanner(adView: LinearLayout, adViewCustom: LinearLayout): AdsManager {
        this.adView = adView
        this.adViewCustom = adViewCustom

        if (!isNetworkConnected())
            adViewCustom.visibility = LinearLayout.GONE
        setCustomAds()
        showBannerAd()
        return this
    }

    /**
     * The custom-ad view is looked up inside adView by R.id.adViewCustom. If the layout lacks that
     * id, the cast of null to LinearLayout throws.
     */
    fun loadBanner(adView: LinearLayout): AdsManager {
        this.adView = adView
        this.adViewCustom =
            adView.findViewById<View>(R.id.adViewCustom) as LinearLayout
        if (!isNetworkConnected())
            adViewCustom.visibility = LinearLayout.GONE
        setCustomAds()
        showBannerAd()
        return this
    }

    fun loadNative(nativeAdView: LinearLayout):AdsManager {
        this.nativeAdView = nativeAdView
        loadNativeAds()
        return this
    }

    /**
     * Loads the same network choice as loadNative, but uses fixed-height formats (a 300 dp
     * Facebook view or an AdMob medium rectangle) that suit rows in a list.
     */
    fun loadNativeAdsBetweenList(nativeAdView: LinearLayout):AdsManager {
        this.nativeAdView = nativeAdView
        loadNativeAdsBetweenList()
        return this
    }

    fun setOnBannerErrorListener(onBannerErrorListener: OnBannerErrorListener): AdsManager {
        this.onBannerErrorListener = onBannerErrorListener
        return this
    }

    fun setOnNativeErrorListener(onNativeErrorListener: OnNativeErrorListener):AdsManager {
        this.onNativeErrorListener = onNativeErrorListener
        return this
    }

    fun setOnInterstitialErrorListener(onInterstitialErrorListener: OnInterstitialErrorListener): AdsManager {
        this.onInterstitialErrorListener = onInterstitialErrorListener
        return this
    }

    fun setOnInterstitialCloseListener(onInterstitialCloseListener: OnInterstitialCloseListener):AdsManager {
        this.onInterstitialCloseListener = onInterstitialCloseListener
        return this
    }

    /**
     * Shows the progress dialog before anything else, so every later path must dismiss it. Each
     * branch that finds no usable rewarded source, and any JSONException, ends in
     * videoNotAvailable.
     */
    fun loadAndShowRewardedVideo(onRewardedCloseListener: OnRewardedCloseListener): AdsManager {
        this.onRewardedCloseListener = onRewardedCloseListener
        progressDialog = RewardedAdsDialog(context as Activity)
        progressDialog!!.show()
        try {
            if (isNetworkConnected() && GetData.APP_CONFIG_JSON != null) {
                if (getData.checkAds()) {
                    if (getData.isFacebook() && getData.checkFacebookRewarded()) {
                        showFacebookRewarded()
                    } else if (getData.isAdmob() && getData.checkAdmobRewarded()) {
                        showAdmobRewarded()
                    } else {
                        videoNotAvailable()
                    }
                } else {
                    videoNotAvailable()
                }
            } else {
                videoNotAvailable()
            }
        } catch (e: JSONException) {
            videoNotAvailable()
        }
        return this
    }

    /**
     * Index 0 is read as the label text, 1 as the click URL and 2 as the logo image URL. All three
     * must be non-empty before the custom ad is shown. Otherwise both containers are hidden and
     * the shared customAds flag becomes false.
     */
    private fun setCustomAds() {
        val data = getData.getCustomAdsData()
        if (data[0] != "" && data[1] != "" && data[2] != "") {
            Glide.with(context).load(data[2]).into(adViewCustom.findViewById<View>(R.id.ad_view_logo) as AppCompatImageView)
            (adViewCustom.findViewById<View>(R.id.ad_view_txt) as AppCompatTextView).text = data[0]
            // Opening the stored URL uses ACTION_VIEW, so the system chooses which app handles it.
            adViewCustom.setOnClickListener { v ->
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(data[1])
                    )
                )
            }
            // The text animation starts only after the label has been set, because
            // startJumpingBeans measures the text's length.
            startJumpingBeans()
        } else {
            customAdsDisable()
            customAds = false
        }
    }

    /**
     * Hides the network banner container too, not only the custom ad, so nothing of the banner
     * area is left on screen.
     */
    fun customAdsDisable() {
        adViewCustom.visibility = LinearLayout.GONE
        adView.visibility = LinearLayout.GONE
    }

    private fun startJumpingBeans() {
        val jumpingBeansTv = adViewCustom.findViewById<View>(R.id.ad_view_txt) as TextView
        // Animates every character of the label, from 0 to the text's length, with a 900 ms loop.
        jumpingBeans = JumpingBeans
            .with(jumpingBeansTv)
            .makeTextJump(0, jumpingBeansTv.text.toString().length)
            .setLoopDuration(900)
            .build()
        // Stops the animation after 10 000 ms. The callback is posted on the main looper because
        // it changes a view.
        Handler(Looper.getMainLooper()).postDelayed(
            { jumpingBeans.stopJumping() },
            10000
        )
    }

    /**
     * When ads are disabled, both containers are hidden only if customAds is already false, so a
     * valid custom ad stays visible. When offline, or when neither network is enabled, nothing
     * changes here.
     */
    private fun showBannerAd() {
        try {
            if (isNetworkConnected() && GetData.APP_CONFIG_JSON != null) {
                if (getData.checkAds()) {
                    if (getData.isFacebook() && getData.checkFacebookBanner()) {
                        facebookBannerAds()
                    } else if (getData.isAdmob() && getData.checkAdmobBanner()) {
                        admobBannerAds()
                    }
                } else {
                    if (!customAds) {
                        customAdsDisable()
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Only loads an interstitial into a field. A later showInterstitial displays it.
     */
    fun loadInterstitial():AdsManager {
        try {
            if (isNetworkConnected() && GetData.APP_CONFIG_JSON != null) {
                if (getData.checkAds()) {
                    if (getData.isFacebook() && getData.checkFacebookInterstitial()) {
                        loadFacebookInterstitialAds()
                    } else if (getData.isAdmob() && getData.checkAdmobInterstitial()) {
                        loadAdmobInterstitialAds()
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return this
    }

    /**
     * The back listener fires in both cases: after the interstitial is dismissed, or right away
     * through onInterstitialClose when INTERSTITIAL_ON_BACK is false.
     */
    fun setBackPressedAds(onInterstitialBackCloseListener: OnInterstitialBackCloseListener):AdsManager{
        isBackInterstitial=true
        this.onInterstitialBackCloseListener = onInterstitialBackCloseListener
        if(INTERSTITIAL_ON_BACK){
            showInterstitial()
        }else{
            onInterstitialClose()
        }
        return this
    }

    /**
     * Uses the ForceFully configuration checks to decide which network to use, but shares the same
     * loaders as loadInterstitial.
     */
    fun loadInterstitialForceFully() {
        try {
            if (isNetworkConnected() && GetData.APP_CONFIG_JSON != null) {
                if (getData.checkAds()) {
                    if (getData.isFacebook() && getData.checkFacebookInterstitialForceFully()) {
                        loadFacebookInterstitialAds()
                    } else if (getData.isAdmob() && getData.checkAdmobInterstitialForceFully()) {
                        loadAdmobInterstitialAds()
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * A Facebook interstitial is shown only if it has finished loading. Otherwise the code falls
     * through to any AdMob ad it holds. Each branch with no ad calls onInterstitialClose at once,
     * so the caller's flow continues without waiting.
     */
    fun showInterstitial() {
        if (isNetworkConnected() && GetData.APP_CONFIG_JSON != null) {
            if (getData.checkAds()) {
                if (facebookInterstitialAd != null) {
                    if (facebookInterstitialAd!!.isAdLoaded) {
                        facebookInterstitialAd!!.show()
                        return
                    }
                }
                if (admobInterstitialAd != null) {
                    // The close for this path comes later through the FullScreenContentCallback
                    // set in loadAdmobInterstitialAds.
                    admobInterstitialAd!!.show(context as Activity)
                } else {
                    onInterstitialClose()
                }
            } else {
                onInterstitialClose()
            }
        } else {
            onInterstitialClose()
        }
    }

    /**
     * Routes the close by isBackInterstitial. The listener on the chosen side must be non-null,
     * because it is dereferenced with !!.
     */
    fun onInterstitialClose() {
        if(isBackInterstitial)
            onInterstitialBackCloseListener!!.onInterstitialClose()
        else
            onInterstitialCloseListener!!.onInterstitialClose()
    }

    /**
     * Shows the current interstitial, then loads the next one into the fields. If an exception is
     * thrown, the code notifies only the normal close listener, if one is set, whatever
     * isBackInterstitial says.
     */
    fun showAndLoadInterstitial() {
        try {
            showInterstitial()
            loadInterstitial()
        } catch (e: Exception) {
            if (onInterstitialCloseListener != null) {
                onInterstitialCloseListener!!.onInterstitialClose()
            }
        }
    }

    /**
     * Unlike showAndLoadInterstitial, an exception here goes through onInterstitialClose, so it
     * respects isBackInterstitial.
     */
    fun showAndLoadInterstitialForceFully() {
        try {
            showInterstitial()
            loadInterstitialForceFully()
        } catch (e: Exception) {
            onInterstitialClose()
        }
    }

    /**
     * Every path that ends without choosing a network hides nativeAdView, including a
     * JSONException, so no empty placeholder stays on screen.
     */
    private fun loadNativeAds() {
        try {
            if (isNetworkConnected() && GetData.APP_CONFIG_JSON != null) {
                if (getData.checkAds()) {
                    if (getData.isFacebook() && getData.checkFacebookNative()) {
                        facebookNativeAds()
                    } else if (getData.isAdmob() && getData.checkAdmobNative()) {
                        admobNativeAds()
                    } else {
                        nativeAdView.setVisibility(LinearLayout.GONE)
                    }
                } else {
                    nativeAdView.setVisibility(LinearLayout.GONE)
                }
            } else {
                nativeAdView.setVisibility(LinearLayout.GONE)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            nativeAdView.setVisibility(LinearLayout.GONE)
        }
    }

    /**
     * Same decision tree as loadNativeAds, but it calls the fixed-size between-list loaders.
     */
    private fun loadNativeAdsBetweenList() {
        try {
            if (isNetworkConnected() && GetData.APP_CONFIG_JSON != null) {
                if (getData.checkAds()) {
                    if (getData.isFacebook() && getData.checkFacebookNative()) {
                        facebookNativeAdsBetweenList()
                    } else if (getData.isAdmob() && getData.checkAdmobNative()) {
                        admobNativeAdsBetweenList()
                    } else {
                        nativeAdView.setVisibility(LinearLayout.GONE)
                    }
                } else {
                    nativeAdView.setVisibility(LinearLayout.GONE)
                }
            } else {
                nativeAdView.setVisibility(LinearLayout.GONE)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            nativeAdView.setVisibility(LinearLayout.GONE)
        }
    }

    /**
     * Returns false when there is no ConnectivityManager, no active network or no capabilities.
     * This checks only the transport type of the active network, not whether the internet can
     * actually be reached.
     */
    private fun isNetworkConnected(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and higher, Wi-Fi, cellular or Ethernet transport counts as connected.
            val network = cm.activeNetwork ?: return false
            val capabilities = cm.getNetworkCapabilities(network) ?: return false
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } else {
            // Older devices use the deprecated activeNetworkInfo, and only the Wi-Fi and mobile
            // types count.
            val networkInfo = cm.activeNetworkInfo ?: return false
            networkInfo.type == ConnectivityManager.TYPE_WIFI ||
                    networkInfo.type == ConnectivityManager.TYPE_MOBILE
        }
    }

    /**
     * Adds a 50 dp-high Facebook banner to adView before it loads. A successful load hides the
     * custom ad behind it.
     */
    private fun facebookBannerAds() {
        facebookBannerAd = AdView(context, getData.getFacebookBannerId(), AdSize.BANNER_HEIGHT_50)
        adView.addView(facebookBannerAd)
        val adListener: AdListener = object : AdListener {
            override fun onLoggingImpression(ad: Ad) {}
            override fun onAdLoaded(ad: Ad) {
                adViewCustom.visibility = LinearLayout.GONE
            }

            // On error, the containers are hidden only when customAds is false, so a configured
            // custom ad stays as the fallback. onBannerErrorListener must have been set, because
            // it is dereferenced with !!.
            override fun onError(ad: Ad, adError: AdError) {
                onBannerErrorListener!!.onBannerError()
                if (customAds) {
                } else {
                    customAdsDisable()
                }
            }

            override fun onAdClicked(ad: Ad) {
            }
        }

        val loadAdConfig =
            facebookBannerAd!!.buildLoadAdConfig().withAdListener(adListener).build()
        facebookBannerAd!!.loadAd(loadAdConfig)
    }

    /**
     * Adds a standard AdMob BANNER view to adView, then requests an ad for the configured unit id.
     */
    private fun admobBannerAds() {
        admobBannerAd = AdManagerAdView(context)
        admobBannerAd!!.setAdSize(com.google.android.gms.ads.AdSize.BANNER)
        admobBannerAd!!.adUnitId = getData.getAdmobBannerId()

        adView.addView(admobBannerAd)

        val adRequest = AdManagerAdRequest.Builder().build()

        admobBannerAd!!.setAdListener(object : com.google.android.gms.ads.AdListener() {
            // After a load, the custom ad is hidden and adView's height becomes WRAP_CONTENT, so
            // the container fits the banner.
            override fun onAdLoaded() {
                adViewCustom.visibility = LinearLayout.GONE
                val adViewParams = adView.layoutParams
                adViewParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                adView.layoutParams = adViewParams
            }

            override fun onAdClosed() {}
            override fun onAdOpened() {}
            override fun onAdClicked() {}
            // Handles failure the same way as the Facebook banner: it notifies the listener and
            // keeps the custom fallback unless customAds is false.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                onBannerErrorListener!!.onBannerError()
                if (customAds) {
                } else {
                    customAdsDisable()
                }
            }
        })
        admobBannerAd!!.loadAd(adRequest)
    }

    /**
     * Each call replaces facebookInterstitialAd with a new instance. Only dismissal of the ad
     * leads to onInterstitialClose.
     */
    private fun loadFacebookInterstitialAds() {
        facebookInterstitialAd =
            InterstitialAd(context, getData.getFacebookInterstitialId())

        val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {}

            override fun onInterstitialDismissed(ad: Ad) {
                onInterstitialClose()
            }

            override fun onError(ad: Ad, adError: AdError) {

            }

            override fun onAdLoaded(ad: Ad) {
                if (onInterstitialErrorListener != null) {
                    onInterstitialErrorListener!!.onInterstitialError()
                }
            }

            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
        }
        val loadAdConfig = facebookInterstitialAd!!.buildLoadAdConfig()
            .withAdListener(interstitialAdListener)
            .build()
        facebookInterstitialAd!!.loadAd(loadAdConfig)
    }

    /**
     * The ad is stored only when its load succeeds. Until then, showInterstitial sees null and
     * closes at once.
     */
    private fun loadAdmobInterstitialAds() {
        val adRequest = AdManagerAdRequest.Builder().build()

        AdManagerInterstitialAd.load(context, getData.getAdmobInterstitialId(), adRequest, object :AdManagerInterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                admobInterstitialAd = interstitialAd
                if (admobInterstitialAd != null) {
                    admobInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                        // Cleared as soon as the ad is displayed, so this one-time ad object is
                        // not shown twice.
                        override fun onAdShowedFullScreenContent() {
                            admobInterstitialAd = null
                        }

                        // A failed show and a normal dismissal both end in onInterstitialClose, so
                        // the caller continues either way.
                        override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                            onInterstitialClose()
                        }

                        override fun onAdDismissedFullScreenContent() {
                            onInterstitialClose()
                        }
                    }
                }
            }

            // A failed load clears the field and notifies the interstitial error listener, if one
            // is set.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                admobInterstitialAd = null
                if (onInterstitialErrorListener != null) {
                    onInterstitialErrorListener!!.onInterstitialError()
                }
            }
        })
    }

    /**
     * NativeAdView.render builds the SDK's own template for the loaded ad. It is added with
     * MATCH_PARENT width and WRAP_CONTENT height.
     */
    private fun facebookNativeAds() {
        val nativeAd =
            NativeAd(context, getData.getFacebookNativeId())
        val nativeAdListener: NativeAdListener = object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {}
            override fun onError(ad: Ad, adError: AdError) {
                onNativeErrorListener!!.onNativeError()

            }

            override fun onAdLoaded(ad: Ad) {
                val adView = NativeAdView.render(
                    context,
                    nativeAd
                )

                // Add adView to your layout
                nativeAdView.addView(
                    adView,
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
            }

            override fun onAdClicked(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
            }
        }
        // MediaCacheFlag.ALL asks the SDK to cache all of the ad's media as part of the load.
        val loadAdConfig = nativeAd.buildLoadAdConfig()
            .withAdListener(nativeAdListener)
            .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
            .build()
        nativeAd.loadAd(loadAdConfig)
    }
    /**
     * The rendered view gets a fixed height of dpToPx(300). For example, at density 2.0 that is
     * 600 px, which keeps rows in a list a uniform size.
     */
    private fun facebookNativeAdsBetweenList() {
        val nativeAd = NativeAd(context, getData.getFacebookNativeId())
        val nativeAdListener: NativeAdListener = object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {}
            override fun onError(ad: Ad, adError: AdError) {
                onNativeErrorListener!!.onNativeError()

            }

            override fun onAdLoaded(ad: Ad) {
                val adView = NativeAdView.render(
                    context,
                    nativeAd
                )

                // Add adView to your layout
                nativeAdView.addView(
                    adView,
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dpToPx(300)
                    )
                )
            }

            override fun onAdClicked(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
            }
        }
        val loadAdConfig = nativeAd.buildLoadAdConfig()
            .withAdListener(nativeAdListener)
            .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
            .build()
        nativeAd.loadAd(loadAdConfig)
    }

    /**
     * A FLUID-size AdMob view sizes itself to its content. After a load, nativeAdView's height is
     * set to WRAP_CONTENT so the container can follow it.
     */
    private fun admobNativeAds() {
        admobNativeAd = AdManagerAdView(context)
        admobNativeAd!!.setAdSize(com.google.android.gms.ads.AdSize.FLUID)
        admobNativeAd!!.adUnitId = getData.getAdmobNativeId()
        nativeAdView.addView(admobNativeAd)
        val adRequest = AdManagerAdRequest.Builder().build()
        admobNativeAd!!.setAdListener(object : com.google.android.gms.ads.AdListener() {
            override fun onAdLoaded() {
                val adViewParams = nativeAdView.layoutParams
                adViewParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                nativeAdView.layoutParams = adViewParams
            }

            override fun onAdClosed() {}
            override fun onAdOpened() {}
            override fun onAdClicked() {}
            override fun onAdFailedToLoad(adError: LoadAdError) {
                onNativeErrorListener!!.onNativeError()
            }
        })
        admobNativeAd!!.loadAd(adRequest)
    }

    /**
     * Uses the fixed MEDIUM_RECTANGLE size instead of FLUID, to match the fixed-height Facebook
     * variant used in lists.
     */
    private fun admobNativeAdsBetweenList() {
        admobNativeAd = AdManagerAdView(context)
        admobNativeAd!!.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE)
        admobNativeAd!!.adUnitId = getData.getAdmobNativeId()
        nativeAdView.addView(admobNativeAd)
        val adRequest = AdManagerAdRequest.Builder().build()
        admobNativeAd!!.setAdListener(object : com.google.android.gms.ads.AdListener() {
            override fun onAdLoaded() {
                val adViewParams = nativeAdView.layoutParams
                adViewParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                nativeAdView.layoutParams = adViewParams
            }

            override fun onAdClosed() {}
            override fun onAdOpened() {}
            override fun onAdClicked() {}
            override fun onAdFailedToLoad(adError: LoadAdError) {
                onNativeErrorListener!!.onNativeError()
            }
        })
        admobNativeAd!!.loadAd(adRequest)
    }

    /**
     * Loads the rewarded ad and shows it as soon as it arrives. The progress dialog is dismissed
     * first so it does not cover the ad.
     */
    private fun showAdmobRewarded() {
        val adRequest = AdManagerAdRequest.Builder().build()
        RewardedAd.load(context, getData.getAdmobRewardedId(), adRequest, object :RewardedAdLoadCallback(){
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                admobRewardedVideoAd = null
                videoNotAvailable()
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                admobRewardedVideoAd = rewardedAd
                if (admobRewardedVideoAd != null) {
                    progressDialog!!.dismiss()
                    admobRewardedVideoAd!!.show(
                        context as Activity,
                         {

                            // The reward callback is the only place in this path that reports
                            // onRewardEarned.
                            onRewardedCloseListener!!.onRewardEarned()
                    })
                } else {
                    videoNotAvailable()
                }
            }
        })

    }

    /**
     * Needs both onRewardedCloseListener and progressDialog to be set, so it only works after
     * loadAndShowRewardedVideo. It replaces the progress dialog with a new RewardedAdsDialog shown
     * through show(true).
     */
    fun videoNotAvailable() {
        onRewardedCloseListener!!.onRewardedError()
        progressDialog!!.dismiss()
        progressDialog = RewardedAdsDialog(context as Activity)
        progressDialog!!.show(true)
    }

    /**
     * Loads the Facebook rewarded video and shows it once the load completes. A load error goes to
     * videoNotAvailable.
     */
    private fun showFacebookRewarded() {
        facebookRewardedVideoAd = RewardedVideoAd(context, getData.getFacebookRewardedId())
        val rewardedVideoAdListener: RewardedVideoAdListener = object : RewardedVideoAdListener {
            override fun onLoggingImpression(ad: Ad) {}
            override fun onError(ad: Ad, adError: AdError) {
                videoNotAvailable()
            }

            override fun onAdLoaded(ad: Ad) {
                facebookRewardedVideoAd!!.show()
                progressDialog!!.dismiss()
            }

            // Completing the video reports the reward. The dialog is dismissed in several
            // callbacks, so whichever callback comes first clears it.
            override fun onRewardedVideoCompleted() {
                onRewardedCloseListener!!.onRewardEarned()
                progressDialog!!.dismiss()
            }

            override fun onRewardedVideoClosed() {
                progressDialog!!.dismiss()
            }

            override fun onAdClicked(ad: Ad) {}
        }
        val loadAdConfig = facebookRewardedVideoAd!!.buildLoadAdConfig()
            .withAdListener(rewardedVideoAdListener)
            .build()
        facebookRewardedVideoAd!!.loadAd(loadAdConfig)
    }

    /**
     * Uses the system display density and truncates the result. For example, 300 dp at density
     * 2.625 gives 787.5, which becomes 787 px.
     */
    fun dpToPx(dp: Int): Int {
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    /**
     * Also truncates, so a round trip can lose a unit. For example, 787 px / 2.625 = 299.8, which
     * becomes 299 dp.
     */
    fun pxToDp(px: Int): Int {
        return (px / Resources.getSystem().displayMetrics.density).toInt()
    }
}
