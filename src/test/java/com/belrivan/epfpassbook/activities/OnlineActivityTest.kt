/*
 * Runs the lookup screen against a local HTTPS server, started before each test from the epfo.key
 * and epfo.members properties and stopped after it. The tests cover a full lookup from the main
 * screen into the database and the result screen, the form checks, a member the server does not
 * know, a failed connection, and back on every screen.
 */
package com.belrivan.epfpassbook.activities

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.belrivan.epfpassbook.R
import com.belrivan.epfpassbook.idle
import com.belrivan.epfpassbook.launch
import com.belrivan.epfpassbook.utils.DatabaseHandler
import com.belrivan.epfpassbook.utils.EPF
import com.belrivan.epfpassbook.waitFor
import com.sun.net.httpserver.HttpsServer
import epfo.EpfoServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OnlineActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private var server: HttpsServer? = null
    /**
     * The record the served member data is expected to produce, with the Aadhaar number masked.
     */
    private val asha = EPF("MHBAN00123450000012345", "Asha Verma", "12-04-1988", "XXXX XXXX 4321",
            "SBIN0001234", "ABCPV1234K", "March 2026", "184520")

    @Before
    fun serve() {
        server = EpfoServer.start(System.getProperty("epfo.key"), System.getProperty("epfo.members"))
    }

    @After
    fun stop() {
        server?.stop(0)
    }

    private fun online() = Robolectric.buildActivity(OnlineActivity::class.java).setup().get()

    private fun OnlineActivity.submit(uan: String, mobile: String) {
        findViewById<EditText>(R.id.etUAN).setText(uan)
        findViewById<EditText>(R.id.etMobile).setText(mobile)
        findViewById<View>(R.id.btnSubmit).performClick()
    }

    @Test
    fun lookupFromTheMainScreenSavesAndShowsTheRecord() {
        val main = launch().get()
        main.findViewById<View>(R.id.tvOnline).performClick()
        idle()
        val online = Robolectric.buildActivity(OnlineActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        online.submit("100200300400", "9876543210")
        // The reply arrives off the main thread, so waitFor keeps idling until the result screen's
        // intent has been started.
        assertTrue(waitFor { shadowOf(online).peekNextStartedActivity() != null })
        val result = shadowOf(online).nextStartedActivity
        // The record travels as a Serializable extra keyed by EPF's class name.
        assertEquals(asha, result.getSerializableExtra(EPF::class.java.name))
        assertEquals(listOf(asha), DatabaseHandler(app).allData)
        val shown = Robolectric.buildActivity(OnlineResultActivity::class.java, result).setup().get()
        // The result screen shows the eight fields in the record's order.
        assertEquals(listOf(asha.id, asha.name, asha.dob, asha.aadhaar, asha.bank, asha.pan, asha.last, asha.balance),
                listOf(R.id.etId, R.id.etName, R.id.etDOB, R.id.etAadhar, R.id.etBank, R.id.etPAN, R.id.etLast, R.id.etBalance)
                        .map { shown.findViewById<EditText>(it).text.toString() })
    }

    @Test
    fun formChecksStopTheRequestAndClearEmptiesTheForm() {
        val online = online()
        // Each form fails one check, in the order the checks run: empty UAN, an 11-digit UAN,
        // empty mobile, then a 9-digit mobile.
        mapOf(("" to "") to R.string.msg_enter_uan, ("10020030040" to "") to R.string.msg_valid_uan,
                ("100200300400" to "") to R.string.msg_enter_mobile,
                ("100200300400" to "987654321") to R.string.msg_valid_mobile).forEach { (form, message) ->
            online.submit(form.first, form.second)
            assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast())
            // The progress bar stays hidden, which shows no request was started.
            assertEquals(View.GONE, online.findViewById<View>(R.id.progressBar).visibility)
        }
        online.findViewById<View>(R.id.btnClear).performClick()
        assertEquals(listOf("", ""), listOf(R.id.etUAN, R.id.etMobile).map { online.findViewById<EditText>(it).text.toString() })
    }

    @Test
    fun memberNotFoundSaysTheServerIsNotResponding() {
        val online = online()
        // A mobile number the server holds no member for yields the not-responding toast, with
        // nothing started and nothing saved.
        online.submit("100200300400", "9123456780")
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.server_not_responding) })
        assertNull(shadowOf(online).peekNextStartedActivity())
        assertEquals(listOf<EPF>(), DatabaseHandler(app).allData)
    }

    @Test
    fun failedRequestToastsItsError() {
        // Stopping the server first makes the request fail, and the toast shows the error, whose
        // text starts with its Volley class name.
        server?.stop(0)
        online().submit("100200300400", "9876543210")
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("com.android.volley.") == true })
    }

    @Test
    fun backLeavesOnceTheBackInterstitialCloses() {
        // WebActivity and OnlineResultActivity need their extras even to set up.
        listOf(Robolectric.buildActivity(OnlineActivity::class.java),
                Robolectric.buildActivity(HistoryActivity::class.java),
                Robolectric.buildActivity(WebViewActivity::class.java),
                Robolectric.buildActivity(WebActivity::class.java, Intent().putExtra("url", "https://www.epfindia.gov.in/")),
                Robolectric.buildActivity(OnlineResultActivity::class.java,
                        Intent().putExtra(EPF::class.java.name, asha))).forEach {
            val screen = it.setup().get()
            // Back first shows an interstitial, and the idle lets it close, after which the screen
            // finishes.
            screen.onBackPressed()
            idle()
            assertTrue(screen.isFinishing)
        }
    }
}
