/*
 * Drives the main screen reached through the real launch path. The tests cover each entry's tap,
 * the SMS request through PermissionActivity with its sent and delivered receivers, the exit
 * dialog on back, and the update dialog fed by remote-config defaults and the day stored in Prefs.
 * Each test works on one lazily launched screen held in controller, which is torn down afterwards.
 */
package com.belrivan.epfpassbook.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v7.app.AlertDialog
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import com.belrivan.epfpassbook.R
import com.belrivan.epfpassbook.idle
import com.belrivan.epfpassbook.launch
import com.belrivan.epfpassbook.permission.PermissionActivity
import com.belrivan.epfpassbook.utils.Prefs
import com.belrivan.epfpassbook.utils.RC_PERM
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The two permissions the SMS entry asks for, in the order it asks for them.
     */
    private val sms = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS)
    private var controller: ActivityController<MainActivity>? = null

    /**
     * Launches on first use only, so a test may store its own controller first, as the recreated
     * one below does.
     */
    private fun main() = (controller ?: launch().also { controller = it }).get()

    @After
    fun leave() {
        // Finishes the screen and runs it through pause, stop and destroy, so no test leaves it
        // alive.
        controller?.apply { get().finish(); pause().stop().destroy() }
    }

    /** Taps an entry: the interstitial shows and closes, then the entry's action runs. */
    private fun tap(id: Int): Intent? {
        main().findViewById<View>(id).performClick()
        idle()
        // nextStartedActivity consumes the intent, so each tap sees only what it started, or null
        // if nothing was started.
        return shadowOf(main()).nextStartedActivity
    }

    @Test
    fun entriesOpenTheirScreens() {
        val web = WebViewActivity::class.java.name
        // Maps each view id to the type WebViewActivity reads from an int extra keyed by
        // MainActivity's class name. A value of 0 would mean the extra is missing.
        mapOf(R.id.tvActivate to 3, R.id.tvStatus to 1, R.id.tvLinkWithAadhaar to 4, R.id.tvPassbook to 2).forEach { (id, type) ->
            val intent = tap(id)!!
            assertEquals(web, intent.component!!.className)
            assertEquals(type, intent.getIntExtra(MainActivity::class.java.name, 0))
        }
        tap(R.id.tvCall)!!.let {
            // A dial intent only fills in the dialer, so no call permission is involved.
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals("tel:01122901406", it.dataString)
        }
        assertEquals(HistoryActivity::class.java.name, tap(R.id.tvHistory)!!.component!!.className)
    }

    /** Taps the SMS entry and answers the permission helper's request as the user would. */
    private fun askForSms(granted: Boolean): SmsManager {
        // Clears earlier sends so that a null below means this tap sent nothing.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams()
        val request = tap(R.id.tvSMS)!!
        assertEquals(PermissionActivity::class.java.name, request.component!!.className)
        // Built from the exact intent the screen started, so the permissions and request code it
        // carries are the ones checked.
        val helper = Robolectric.buildActivity(PermissionActivity::class.java, request).setup().get()
        assertEquals(sms.toList(), shadowOf(helper).lastRequestedPermission.requestedPermissions.toList())
        // Granted in the shadow app before the answer arrives, because the screen sends only once
        // both are actually held.
        if (granted) shadowOf(app).grantPermissions(*sms)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The helper passes the answer to PermissionManager's observers under the screen's own
        // request code, then finishes.
        helper.onRequestPermissionsResult(RC_PERM, sms, intArrayOf(result, result))
        assertTrue(helper.isFinishing)
        return SmsManager.getDefault()
    }

    @Test
    fun smsEntrySendsTheUanRequestOnceBothPermissionsAreHeld() {
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number("9876543210")
        controller = launch().recreate() // as on rotation: only the new screen may send
        val params = shadowOf(askForSms(true)).lastSentTextMessageParams
        // Both screens have the one context: its two receivers are the new screen's alone.
        assertEquals(2, shadowOf(app).registeredReceivers.count { it.context === main().baseContext })
        assertEquals("7738299899", params.destinationAddress)
        assertNull(params.scAddress)
        assertEquals("EPFOHO UAN ENG", params.text)
        assertEquals("SMS Sent!", ShadowToast.getTextOfLatestToast())
        // An ordered broadcast with a result code imitates the radio's report. The screen's
        // receivers toast for OK on sent and for CANCELED on delivered.
        main().sendOrderedBroadcast(Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null)
        idle()
        assertEquals("SMS send", ShadowToast.getTextOfLatestToast())
        main().sendOrderedBroadcast(Intent("SMS_DELIVERED"), null, null, null, Activity.RESULT_CANCELED, null, null)
        idle()
        assertEquals("SMS not delivered", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusedPermissionsSendNothing() {
        assertNull(shadowOf(askForSms(false)).lastSentTextMessageParams)
    }

    @Test
    fun noSimSendsNothing() {
        // With no SIM the screen toasts and sends nothing, even though both permissions are
        // granted.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimState(TelephonyManager.SIM_STATE_ABSENT)
        assertNull(shadowOf(askForSms(true)).lastSentTextMessageParams)
        assertEquals("No Sim Card Available!", ShadowToast.getTextOfLatestToast())
    }

    /** Taps a button of the dialog; its handler runs the listener on the main looper. */
    private fun AlertDialog.answer(button: Int) {
        getButton(button).performClick()
        idle()
    }

    private fun exitDialog(): AlertDialog {
        // Back opens a dialog instead of finishing.
        main().onBackPressed()
        idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun backAsksBeforeLeaving() {
        exitDialog().apply { assertEquals(app.getString(R.string.msg_exit), findViewById<TextView>(android.R.id.message)!!.text) }
                .answer(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(main().isFinishing)
        exitDialog().answer(AlertDialog.BUTTON_NEUTRAL)
        assertEquals("market://details?id=com.belrivan.epfpassbook", shadowOf(main()).nextStartedActivity.dataString)
        exitDialog().answer(AlertDialog.BUTTON_POSITIVE)
        assertTrue(main().isFinishing)
    }

    /**
     * Gives one number per calendar day: day 45 of year Y becomes Y*1000+45, the form
     * Prefs.oldDate is compared in.
     */
    private val today = Calendar.getInstance().let { it.get(Calendar.YEAR) * 1000 + it.get(Calendar.DAY_OF_YEAR) }

    /** Serves a newer version through remote config, then opens the main screen. */
    private fun updateDialog(required: Boolean): AlertDialog? {
        // The served version 3 is above the app's, so an offer appears, and the package name set
        // here is the one the store link uses.
        FirebaseRemoteConfig.getInstance().setDefaults(mapOf("epf2_current_version" to 3,
                "epf2_update_required" to required, "epf2_package_name" to "com.example.newer"))
        main()
        // Null when no dialog was shown.
        return ShadowDialog.getLatestDialog() as AlertDialog?
    }

    @Test
    fun updateOpensTheStoreAndIsNotAskedAgainToday() {
        updateDialog(false)!!.answer(AlertDialog.BUTTON_POSITIVE)
        assertTrue(main().isFinishing)
        assertEquals("market://details?id=com.example.newer", shadowOf(main()).nextStartedActivity.dataString)
        // Answering records today, so the offer is skipped for the rest of the day.
        assertEquals(today, Prefs(app).oldDate)
    }

    @Test
    fun updateAnsweredTodayIsNotShownAgain() {
        Prefs(app).oldDate = today
        assertNull(updateDialog(false))
    }

    @Test
    fun declinedUpdateStaysUnlessRequired() {
        // Declining an optional update keeps the screen open and still records today.
        updateDialog(false)!!.answer(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(main().isFinishing)
        assertEquals(today, Prefs(app).oldDate)
    }

    @Test
    fun declinedRequiredUpdateLeaves() {
        val dialog = updateDialog(true)!!
        // A required update's dialog ignores back.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        dialog.answer(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(main().isFinishing)
        assertEquals("Please update this app.", ShadowToast.getTextOfLatestToast())
        // A required refusal leaves oldDate at 0, so the offer is not held back for today.
        assertEquals(0, Prefs(app).oldDate)
    }
}
