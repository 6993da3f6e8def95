/*
 * Opens WebActivity on its url extra and checks that links stay in the same WebView, and that the
 * progress bar shows until onPageFinished hides it.
 */
package com.belrivan.epfpassbook.activities

import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.belrivan.epfpassbook.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    @Test
    fun loadsItsUrlKeepsLinksInsideAndShowsProgressUntilThePageFinishes() {
        val screen = Robolectric.buildActivity(WebActivity::class.java,
                Intent().putExtra("url", "https://www.epfindia.gov.in/")).setup().get()
        val webView = screen.findViewById<WebView>(R.id.webView)
        val progress = screen.findViewById<View>(R.id.progressBar)
        assertEquals("https://www.epfindia.gov.in/", shadowOf(webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, progress.visibility)
        // Returning true tells the WebView the app handled the link, which it then loads itself
        // instead of passing it to another app.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://www.epfindia.gov.in/faq"))
        assertEquals("https://www.epfindia.gov.in/faq", shadowOf(webView).lastLoadedUrl)
        // Finishing the last loaded page hides the progress bar.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        assertEquals(View.GONE, progress.visibility)
    }
}
