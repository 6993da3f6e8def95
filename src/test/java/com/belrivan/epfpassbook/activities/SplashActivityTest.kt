/*
 * Checks where the splash screen leads. It goes to the main screen once the interstitial closes,
 * to the main screen after a delay with a toast when offline, to a web page and then the main
 * screen for a url extra, and to a link for a market extra; it finishes in every case.
 */
package com.belrivan.epfpassbook.activities

import android.content.Intent
import android.net.ConnectivityManager
import com.belrivan.epfpassbook.R
import com.belrivan.epfpassbook.idle
import com.belrivan.epfpassbook.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun withNetworkStartsMainOnceTheInterstitialHasClosed() {
        // setup() idles the main looper, so the interstitial has loaded, shown and closed.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun withoutNetworkToastsAndStartsMainAfterItsWait() {
        val app = RuntimeEnvironment.getApplication()
        // A null active network is the offline case.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The toast comes during setup, before anything is started.
        assertEquals(app.getString(R.string.message_string_no_network_message), ShadowToast.getTextOfLatestToast())
        idle()
        // One idle does not start the main screen because the start is delayed, so waitFor keeps
        // idling for up to ten seconds.
        assertNull(shadowOf(splash).peekNextStartedActivity())
        assertTrue(waitFor { shadowOf(splash).peekNextStartedActivity() != null })
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun urlExtraOpensWebActivityAboveMainActivity() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
                Intent().putExtra("url", "https://www.epfindia.gov.in/")).setup().get()
        // Started intents come back in start order: the web page first, then the main screen.
        val opened = shadowOf(splash).nextStartedActivity
        assertEquals(WebActivity::class.java.name, opened.component!!.className)
        assertEquals("https://www.epfindia.gov.in/", opened.getStringExtra("url"))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun marketExtraOpensThatLink() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
                Intent().putExtra("market", "market://details?id=com.example")).setup().get()
        // The extra's value becomes the started intent's data.
        assertEquals("market://details?id=com.example", shadowOf(splash).nextStartedActivity.dataString)
        assertTrue(splash.isFinishing)
    }
}
