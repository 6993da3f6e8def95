/*
 * Checks under Robolectric that requestAdMob adds a smart banner with the placeholder unit ID as
 * the layout's first child, starts its load, and that destroy ends that load.
 */
package com.belrivan.epfpassbook.ads

import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.ads.AdSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdsManagerTest {

    @Test
    fun requestAdMobAddsALoadingBannerThatDestroyEnds() {
        val layout = RelativeLayout(RuntimeEnvironment.getApplication())
        val banner = AdsManager.requestAdMob(layout)
        assertSame(banner, layout.getChildAt(0))
        assertSame(AdSize.SMART_BANNER, banner.adSize)
        assertEquals("YOUR_BANNER_AD_UNIT_ID", banner.adUnitId)
        // The stub AdView reports isLoading once loadAd has been given a request, so this proves
        // requestAdMob called loadAd.
        assertTrue(banner.isLoading)
        // A view that is not a banner, and null, go to destroy first, so both inputs must pass
        // without throwing.
        AdsManager.destroy(TextView(layout.context))
        AdsManager.destroy(null)
        AdsManager.destroy(banner)
        assertFalse(banner.isLoading)
    }
}
