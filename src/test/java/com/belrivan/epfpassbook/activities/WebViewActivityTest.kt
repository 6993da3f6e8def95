/*
 * Checks how WebViewActivity picks a title, page and script from the int type in its intent. For
 * the passbook type it also checks the steps: a bridge named jsObject bound to the activity,
 * one-second timers between scripts, and a final result that builds the passbook address on the UI
 * thread.
 */
package com.belrivan.epfpassbook.activities

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.belrivan.epfpassbook.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    private fun open(type: Int) = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent().putExtra(MainActivity::class.java.name, type)).setup().get()

    /**
     * The shadow of the screen's WebView, read for the last loaded URL and its client.
     */
    private val WebViewActivity.page get() = shadowOf(findViewById<WebView>(R.id.webView))

    /** The WebView reports that its page has finished loading. */
    private fun WebViewActivity.pageFinished() =
            page.webViewClient.onPageFinished(findViewById(R.id.webView), page.lastLoadedUrl)

    @Test
    fun eachTypeShowsItsTitleLoadsItsPageAndRunsItsScript() {
        // Maps each type to its title, its page and the script that follows the load. Types 4 and
        // 9 share everything, and only type 1 uses script1.
        mapOf(1 to Triple(R.string.claim_status, "https://passbook.epfindia.gov.in/MemClaimStatusUAN", 1),
                3 to Triple(R.string.activate_uan, "https://unifiedportal-mem.epfindia.gov.in/memberinterface/", 3),
                4 to Triple(R.string.link_uan_with_aadhaar, "https://iwu.epfindia.gov.in/eKYC/LinkUanAadhaar.How+To+Update+Aadhaar+KYC+EPFO-UAN+Unified+Portal+Pen+Bank+Detail+Aadhaar", 3),
                9 to Triple(R.string.link_uan_with_aadhaar, "https://iwu.epfindia.gov.in/eKYC/LinkUanAadhaar.How+To+Update+Aadhaar+KYC+EPFO-UAN+Unified+Portal+Pen+Bank+Detail+Aadhaar", 3))
                .forEach { (type, expected) ->
                    val screen = open(type)
                    assertEquals(screen.getString(expected.first), screen.toolbar.title)
                    assertEquals(expected.second, screen.page.lastLoadedUrl)
                    screen.pageFinished()
                    // Scripts are loaded as URLs, so the last loaded URL is the script itself.
                    assertEquals(if (expected.third == 1) screen.script1 else screen.script3, screen.page.lastLoadedUrl)
                    assertEquals(View.GONE, screen.findViewById<View>(R.id.progressBar).visibility)
                }
    }

    @Test
    fun passbookReadsTheMemberIdAndLoadsThePassbook() {
        val screen = open(2)
        assertEquals(screen.getString(R.string.passbook), screen.toolbar.title)
        assertEquals("https://passbook.epfindia.gov.in/MemberPassBook/Login.jsp", screen.page.lastLoadedUrl)
        assertSame(screen, screen.page.getJavascriptInterface("jsObject"))
        screen.pageFinished()
        assertEquals(screen.script2, screen.page.lastLoadedUrl)
        // Advances the paused clock by one second so the delayed step runs, leaving step at 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(2, screen.step)
        screen.pageFinished()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        // The final script goes through evaluateJavascript, not through a URL load.
        assertEquals(screen.finalResultScript, screen.page.lastEvaluatedJavascript)

        // The page calls back on the JavaScript bridge's thread; the WebView loads on the UI thread.
        Thread { screen.getFinalResult("<form><input name=\"mid\" value=\"MHBAN00123450000012345\"><input value=\"x\"></form>") }
                .apply { start(); join() }
        // Right after the call nothing new has loaded, because the load was posted to the main
        // looper.
        assertEquals(screen.script2, screen.page.lastLoadedUrl)
        shadowOf(Looper.getMainLooper()).idle()
        // Only the input named mid feeds the address, and the unnamed input is ignored.
        assertEquals("https://passbook.epfindia.gov.in/MemberPassBook/send?status=viewPassbookPdf&mid=MHBAN00123450000012345&ocode=0",
                screen.page.lastLoadedUrl)
    }
}
