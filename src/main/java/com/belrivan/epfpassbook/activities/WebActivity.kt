/*
 * Shows a page whose address comes from the launching intent's "url" extra in a WebView, keeps
 * link navigation inside that WebView, and shows a progress bar while each page loads. onCreate
 * starts loading a back-press interstitial ad, and onBackPressed asks AdsManager to show it. The
 * activity calls finish only from the listener, when the ad reports failure or is closed. The
 * inner client owns the progress bar: it is shown when the client is built and at each page start,
 * and hidden at each page finish.
 */
package com.belrivan.epfpassbook.activities

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.belrivan.epfpassbook.R
import com.belrivan.epfpassbook.ads.AdsManager
import com.belrivan.epfpassbook.utils.gone
import com.belrivan.epfpassbook.utils.visible
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        // Starts loading the interstitial that onBackPressed later asks AdsManager to show.
        AdsManager.loadBackInterstitial()

        webView.settings.javaScriptEnabled = true
        webView.requestFocus()
        webView.webViewClient = MyWebViewClient(progressBar)
        webView.settings.builtInZoomControls = true
        // Serves a cached copy whenever one exists, even a stale one, and uses the network only
        // when nothing is cached.
        webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webView.settings.databaseEnabled = true
        webView.settings.setAppCacheEnabled(true)
        webView.loadUrl(intent.getStringExtra("url"))
    }


    override fun onBackPressed() {
        // onLoaded does nothing, so the activity stays open until the ad is closed or fails.
        AdsManager.showBackInterstitial()

        AdsManager.setBackListener(object : AdsManager.OnAdShown {
            override fun onLoaded() {
            }

            override fun onFailed() {
                finish()
            }

            override fun onClosed() {
                finish()
            }
        })
    }

    // The bar is made visible as soon as the client is built, so it shows before the first
    // onPageStarted.
    inner class MyWebViewClient(private val progressBar: ProgressBar) : WebViewClient() {
        init {
            this.progressBar.visible()
        }
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar.visible()
        }

        /**
         * Loading the URL here and returning true keeps the navigation in this WebView. This
         * overload serves older platforms, and the one below serves API 21 and later.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            view.loadUrl(request.url.toString())
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            progressBar.gone()
        }
    }
}
