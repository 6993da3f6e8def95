/*
 * Opens one of four fixed portal pages in a WebView, chosen by an int extra keyed by
 * MainActivity's class name, and runs injected JavaScript on each finished page to hide parts of
 * it. For the passbook type it also registers this activity as the "jsObject" bridge. A one-second
 * delayed step sequence then reapplies the hiding script and, on the next finished page, runs
 * finalResultScript. That script hands the HTML of the first panel-body element back through
 * getFinalResult. parseData uses Jsoup to pull an input's value out of that HTML and loads a
 * passbook PDF address built from it. Back presses use the same interstitial-then-finish flow as
 * WebActivity.
 */
package com.belrivan.epfpassbook.activities

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.belrivan.epfpassbook.R
import com.belrivan.epfpassbook.ads.AdsManager
import com.belrivan.epfpassbook.utils.ACTIVITY_ACTIVATE
import com.belrivan.epfpassbook.utils.ACTIVITY_CLAIM
import com.belrivan.epfpassbook.utils.ACTIVITY_PASSBOOK
import com.belrivan.epfpassbook.utils.gone
import com.belrivan.epfpassbook.utils.visible
import kotlinx.android.synthetic.main.activity_webview.*
import org.jsoup.Jsoup

class WebViewActivity : BaseActivity() {

    /**
     * Holds an ACTIVITY_* constant read in onCreate, and onPageFinished reads it to choose the
     * script, so it is set before the first load.
     */
    private var type = 0
    /**
     * type
     * 1: claim status
     * 2: passbook
     * 3: activate uan
     * 4: link uan
     */

    /**
     * link
     * uan pf balance / passbook
     * https://passbook.epfindia.gov.in/MemberPassBook/Login.jsp
     *
     * claim status
     * https://passbook.epfindia.gov.in/MemClaimStatusUAN
     *
     * activate uan
     * https://unifiedportal-mem.epfindia.gov.in/memberinterface/
     *
     * link uan with aadhar
     * https://iwu.epfindia.gov.in/eKYC/LinkUanAadhaar.How+To+Update+Aadhaar+KYC+EPFO-UAN+Unified+Portal+Pen+Bank+Detail+Aadhaar
     */

    private val url1: String = "https://passbook.epfindia.gov.in/MemClaimStatusUAN"
    private var url2: String = "https://passbook.epfindia.gov.in/MemberPassBook/Login.jsp"
    private var url3: String = "https://unifiedportal-mem.epfindia.gov.in/memberinterface/"
    private var url4: String = "https://iwu.epfindia.gov.in/eKYC/LinkUanAadhaar.How+To+Update+Aadhaar+KYC+EPFO-UAN+Unified+Portal+Pen+Bank+Detail+Aadhaar"

    /**
     * Hides the first two IMG elements and the first element of class umg, and runs for the
     * claim-status type.
     */
    val script1: String = "javascript:(function() { document.getElementsByTagName('IMG')[1].style.display='none'; document.getElementsByTagName('IMG')[0].style.display='none';document.getElementsByClassName('umg')[0].style.display='none';})()"
    /**
     * Hides the first matching navbar, container, success panel and row elements, and runs for the
     * passbook type, including once more from step 1 of the delayed callback.
     */
    val script2: String = "javascript:(function() {document.getElementsByClassName('navbar-inverse navbar-fixed-top')[0].style.display='none';document.getElementsByClassName('container')[0].style.display='none';document.getElementsByClassName('panel panel-success')[0].style.display='none';document.getElementsByClassName('row container-4')[0].style.display='none';})()"
    /**
     * Does nothing and runs for every type other than claim status and passbook.
     */
    val script3: String = "javascript:(function() {})()"
    /**
     * Passes the inner HTML of the first panel-body element to getFinalResult through jsObject,
     * which is registered only for the passbook type.
     */
    val finalResultScript: String = "javascript:(function(){console.log('1');var x = document.getElementsByClassName('panel-body')[0].innerHTML; console.log('2');console.log(x);jsObject.getFinalResult(x);})();"


    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        AdsManager.loadBackInterstitial()

        // Falls back to ACTIVITY_CLAIM when the extra is absent. Any value other than the three
        // named constants gets the Aadhaar-link title and the fourth page.
        type = intent.getIntExtra(MainActivity::class.java.name, ACTIVITY_CLAIM)

        toolbar.title = when(type) {
            ACTIVITY_CLAIM -> getString(R.string.claim_status)
            ACTIVITY_PASSBOOK -> getString(R.string.passbook)
            ACTIVITY_ACTIVATE -> getString(R.string.activate_uan)
            else -> getString(R.string.link_uan_with_aadhaar)
        }

        webView.settings.javaScriptEnabled = true
        webView.webViewClient = MyWebViewClient(progressBar)
        webView.settings.builtInZoomControls = true
        // Sets the starting zoom to 120 percent.
        webView.setInitialScale(120)
        webView.loadUrl(when(type) {
            ACTIVITY_CLAIM -> url1
            ACTIVITY_PASSBOOK -> url2
            ACTIVITY_ACTIVATE -> url3
            else -> url4
        })

        // jsObject is added only in this branch, so finalResultScript can call back only in the
        // passbook flow, the only flow that runs it.
        if (type == ACTIVITY_PASSBOOK) {
            webView.settings.setJavaScriptCanOpenWindowsAutomatically(true)
            webView.settings.displayZoomControls = true
            webView.settings.pluginState = WebSettings.PluginState.ON
            webView.settings.domStorageEnabled = true
            webView.settings.javaScriptEnabled = true
            webView.settings.loadsImagesAutomatically = true
            webView.addJavascriptInterface(this, "jsObject")
        }
    }

    /**
     * Called from page JavaScript by finalResultScript, not from app code, on the bridge's own
     * thread; the WebView is driven from the UI thread.
     */
    @JavascriptInterface
    fun getFinalResult(result: String) {
        Log.d("responseeee", result)
        runOnUiThread { parseData(result) }
    }

    private fun parseData(result: String) {
        // Collects every input in the fragment, and attr reads the value attribute of the first
        // one that has it.
        val idName = Jsoup.parse(result).getElementsByTag("input")
        val id = idName.attr("value")
        // The extracted value becomes the mid query parameter of the PDF request.
        val url = "https://passbook.epfindia.gov.in/MemberPassBook/send?status=viewPassbookPdf&mid=$id&ocode=0"
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setCookie(url, "cookies")
        Log.d("iddddd", url)
        webView.loadUrl(url)

    }

    /**
     * Counts the passbook page loads handled by the delayed callback. For example, the first
     * finished page sees 1, reapplies script2 and moves to 2. The next finished page sees 2, runs
     * finalResultScript and moves to 3. The PDF load and any later pages then do nothing, because
     * step is never reset.
     */
    var step = 1

    override fun onBackPressed() {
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

    /**
     * Handles navigation and the progress bar as WebActivity's client does, plus post-load
     * scripting. Because it is inner, it reads the activity's type, step and webView.
     */
    inner class MyWebViewClient(private val progressBar: ProgressBar) : WebViewClient() {
        init {
            this.progressBar.visible()
        }
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar.visible()
        }

        /**
         * Returning true after loading the URL keeps every link in this WebView, so onPageFinished
         * still scripts the pages it reaches.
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
            // Each finished page gets its type's script straight away, before the delayed step
            // below.
            when(type) {
                ACTIVITY_CLAIM -> view.loadUrl(script1)
                ACTIVITY_PASSBOOK -> view.loadUrl(script2)
                else -> view.loadUrl(script3)
            }
            if (type == ACTIVITY_PASSBOOK) {
                // The callback runs one second later on the looper of the thread that finished the
                // page.
                Handler().postDelayed({
                    if(step == 1) {
                        webView.loadUrl(script2)
                        step++
                    } else if(step == 2) {
                        step++
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            view.evaluateJavascript(finalResultScript, null)
                        } else {
                            view.loadUrl(finalResultScript)
                        }
                    }
                },1000)
            }
            // The bar is hidden now, without waiting for the delayed step.
            progressBar.gone()
        }
    }
}
