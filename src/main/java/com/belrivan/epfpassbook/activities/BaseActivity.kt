/*
 * Gives subclasses lazily configured toolbar and banner views plus a shortcut to the shared
 * interstitial. Each view is looked up on first read, so subclasses must read it only after
 * setContentView; reading adView alone is enough to start its ad request.
 */
package com.belrivan.epfpassbook.activities

import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.Toolbar
import com.belrivan.epfpassbook.R
import com.belrivan.epfpassbook.ads.AdsManager
import com.google.android.gms.ads.AdView

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Installs the toolbar as the action bar with its title hidden and routes the back arrow to
     * onBackPressed, so a subclass's own back handling applies to the arrow too.
     */
    val toolbar: Toolbar by lazy {
        findViewById<Toolbar>(R.id.toolbar).apply {
            navigationIcon = AppCompatResources.getDrawable(
                    this@BaseActivity,
                    R.drawable.ic_arrow_back_black_24dp
            )
            setSupportActionBar(this)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            setTitleTextColor(Color.WHITE)
            setNavigationOnClickListener {
                onBackPressed()
            }
        }
    }

    /**
     * Same toolbar id, but with a different icon and no navigation listener.
     */
    val toolbarMain: Toolbar by lazy {
        findViewById<Toolbar>(R.id.toolbar).apply {
            navigationIcon = AppCompatResources.getDrawable(
                this@BaseActivity,
                R.drawable.ic_notification
            )
            setSupportActionBar(this)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            setTitleTextColor(Color.WHITE)
        }
    }

    val adView:AdView by lazy {
        findViewById<AdView>(R.id.adView).apply {
            loadAd(AdsManager.adRequest)
        }
    }

    companion object {
        /**
         * Runs once when the class loads, before any subclass inflates a layout that uses vector
         * drawables.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun showInterstitial() {
        AdsManager.showInterstitial()
    }
}
