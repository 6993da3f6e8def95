/*
 * Decides where the app goes at launch. A "url" extra opens WebActivity on top of its parent
 * stack, and a "market" extra opens that link in another app. Otherwise, with a network
 * connection, it waits for an interstitial ad and moves to MainActivity once the ad closes or
 * keeps failing. Without a connection, it waits three seconds instead. isInLoaded and ctr carry
 * state across the ad callbacks.
 */
package com.belrivan.epfpassbook.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.TaskStackBuilder
import android.support.v7.app.AppCompatActivity
import com.belrivan.epfpassbook.R
import com.belrivan.epfpassbook.ads.AdsManager
import com.belrivan.epfpassbook.utils.isNetworkAvailable
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch

class SplashActivity : AppCompatActivity() {

    /**
     * Ensures the interstitial is shown only once, even if onLoaded fires again.
     */
    private var isInLoaded = false
    private var ctr = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        AdsManager.init()

        when {
            intent.hasExtra("url") -> {
                val webIntent = Intent(this, WebActivity::class.java)
                webIntent.putExtra("url", intent.getStringExtra("url"))

                // addParentStack places WebActivity's declared parent beneath it, so back leads
                // there instead of leaving the app.
                TaskStackBuilder.create(this)
                    .addParentStack(WebActivity::class.java)
                    .addNextIntent(webIntent).startActivities()

                finish()
            }
            intent.hasExtra("market") -> {
                val market =  intent.getStringExtra("market")
                startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(market))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                finish()
            }
            // No timer runs on this path, so the splash stays up until onClosed or enough onFailed
            // calls arrive.
            isNetworkAvailable(true) -> {
                AdsManager.setListener(object : AdsManager.OnAdShown {
                    override fun onLoaded() {
                        if (isInLoaded.not()) {
                            AdsManager.showInterstitial()
                            isInLoaded = true
                        }
                    }

                    override fun onFailed() {
                        // Stop waiting for the ad after repeated failures
                        if (ctr++ == 3) {
                            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                            finish()
                        }
                    }

                    override fun onClosed() {
                        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                        finish()
                    }
                })
            }
            else -> {
                // The offline path uses a fixed 3000 ms wait before opening MainActivity.
                launch(CommonPool) {
                    delay(3000)
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    finish()
                }
            }
        }
    }
}
