/*
 * Keeps one process-wide set of AdMob ads: a main interstitial, a back interstitial and banners
 * placed into layouts on request. init must run first, because it initializes MobileAds and builds
 * the main interstitial. The back interstitial is built by the first loadBackInterstitial call.
 * Each interstitial reloads itself after it closes or fails to load, then reports to whichever
 * OnAdShown listener was last set for it.
 */
package com.belrivan.epfpassbook.ads

import android.view.View
import android.widget.RelativeLayout
import com.belrivan.epfpassbook.App
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

object AdsManager {

    private const val ADM_APP_ID = "YOUR_ADMOB_APP_ID"
    private const val LIVE_INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID"
    private const val LIVE_BANNER = "YOUR_BANNER_AD_UNIT_ID"
    private const val TEST_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712"
    private const val TEST_BANNER = "ca-app-pub-3940256099942544/6300978111"
    private const val TEST_DEVICE_ID = "CC396A7983B5842C39F6045BBCE248B5"

    private var mInterstitialAd: InterstitialAd? = null
    private var mBackInterstitialAd: InterstitialAd? = null

    private var listener: OnAdShown? = null
    private var backListener: OnAdShown? = null

    /**
     * A new request is built on each read, so every load gets a fresh request carrying the same
     * two test-device ids.
     */
    val adRequest: AdRequest
        get() {
            return AdRequest.Builder()
                    .addTestDevice(TEST_DEVICE_ID)
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build()
        }

    fun init() {
        MobileAds.initialize(App.appContext, ADM_APP_ID)
        initInterstitial()
    }

    private fun initInterstitial() {
        val ad = InterstitialAd(App.appContext)
        ad.adUnitId = LIVE_INTERSTITIAL
        ad.loadAd(adRequest)
        // The callbacks capture this same instance, so the reloads triggered by close or failure
        // refill the ad that is stored in mInterstitialAd.
        ad.adListener = object : AdListener() {
            override fun onAdClosed() {
                ad.loadAd(adRequest)
                listener?.onClosed()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                // A failed load starts another load right away, before the listener hears of the
                // failure.
                ad.loadAd(adRequest)
                listener?.onFailed()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                listener?.onLoaded()
            }
        }
        mInterstitialAd = ad
    }

    /**
     * Only one listener is kept, and a later call replaces it; the callbacks read it when each
     * event fires, so it may be set before or after init.
     */
    fun setListener(onAdShown: OnAdShown) {
        listener = onAdShown
    }

    /**
     * Does nothing before init or while the ad is still loading, and the caller gets no signal
     * that nothing was shown.
     */
    fun showInterstitial() {
        mInterstitialAd?.let {
            if (it.isLoaded)
                it.show()
        }
    }

    private fun initBackInterstitial() {
        val ad = InterstitialAd(App.appContext)
        ad.adUnitId = LIVE_INTERSTITIAL
        ad.loadAd(adRequest)
        ad.adListener = object : AdListener() {
            override fun onAdClosed() {
                ad.loadAd(adRequest)
                backListener?.onClosed()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                ad.loadAd(adRequest)
                backListener?.onFailed()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                backListener?.onLoaded()
            }
        }
        mBackInterstitialAd = ad
    }

    fun setBackListener(onAdShown: OnAdShown) {
        backListener = onAdShown
    }

    /**
     * The first call creates and loads the back ad; later calls start a new load on the same
     * instance, even when it is already loaded.
     */
    fun loadBackInterstitial() {
        if (mBackInterstitialAd == null) {
            initBackInterstitial()
        } else {
            mBackInterstitialAd?.loadAd(adRequest)
        }
    }

    fun showBackInterstitial() {
        mBackInterstitialAd?.let {
            if (it.isLoaded) {
                it.show()
            }
        }
    }

    /**
     * Adds the banner to the layout before loading it, and returns it so the caller can later pass
     * it to destroy.
     */
    fun requestAdMob(layout: RelativeLayout): AdView {
        val adView = AdView(App.appContext)
        adView.adSize = AdSize.SMART_BANNER
        adView.adUnitId = LIVE_BANNER
        layout.addView(adView)
        adView.loadAd(adRequest)
        return adView
    }

    /**
     * Any other view, or null, is ignored.
     */
    fun destroy(adView: View?) {
        if (adView is AdView)
            adView.destroy()
    }

    interface OnAdShown {
        fun onClosed()

        fun onFailed()

        fun onLoaded()
    }
}
