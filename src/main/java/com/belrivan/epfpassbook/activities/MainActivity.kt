/*
 * Drives the home menu. Each option shows an interstitial and stores a pending action code, and
 * the ad listener installed in onResume runs that action through work() once the ad closes or
 * fails, then clears the code. On Android M and later the SMS option asks for phone-state and SMS
 * permissions; PermissionManager reports the result to permLis, which sends the message only when
 * both are held. A back press also goes through the ad and ends in an exit dialog.
 */
package com.belrivan.epfpassbook.activities

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.app.AlertDialog
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import com.belrivan.epfpassbook.R
import com.belrivan.epfpassbook.ads.AdsManager
import com.belrivan.epfpassbook.permission.OnPermissionResult
import com.belrivan.epfpassbook.permission.PermissionManager
import com.belrivan.epfpassbook.utils.ACTIVITY_ACTIVATE
import com.belrivan.epfpassbook.utils.ACTIVITY_CLAIM
import com.belrivan.epfpassbook.utils.ACTIVITY_LINK
import com.belrivan.epfpassbook.utils.ACTIVITY_PASSBOOK
import com.belrivan.epfpassbook.utils.UpdateChecker
import com.belrivan.epfpassbook.utils.hasPermission
import com.belrivan.epfpassbook.utils.openPlayStore
import com.belrivan.epfpassbook.utils.toast
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {
    // Request code passed with the permission request; permLis does not inspect it.
    private val rcPer = 222
    // Holds the action chosen before an interstitial. -1 means none; -2 to -10 map to the branches
    // in work().
    private var pendingAction = -1
    // Checks both permissions itself instead of using granted, so a partial grant sends nothing.
    private val permLis = object : OnPermissionResult {
        @RequiresApi(VERSION_CODES.M)
        override fun onPermissionResult(rq: Int, granted: Boolean) {
            if (hasPermission(arrayOf(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.SEND_SMS))) {
                sendSMS()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        toolbarMain.setTitle(R.string.app_name)
        adView

        // Each option shows the ad and then records its code; -9 is left for the back press.
        tvActivate.setOnClickListener {
            showInterstitial()
            pendingAction = -2
        }
        tvSMS.setOnClickListener {
            showInterstitial()
            pendingAction = -3
        }
        tvCall.setOnClickListener {
            showInterstitial()
            pendingAction = -4
        }
        tvHistory.setOnClickListener {
            showInterstitial()
            pendingAction = -5
        }
        tvStatus.setOnClickListener {
            showInterstitial()
            pendingAction = -6
        }
        tvLinkWithAadhaar.setOnClickListener {
            showInterstitial()
            pendingAction = -7
        }
        tvPassbook.setOnClickListener {
            showInterstitial()
            pendingAction = -8
        }
        tvOnline.setOnClickListener {
            showInterstitial()
            pendingAction = -10
        }
        UpdateChecker(this).check()
        // Stays registered until onDestroy.
        PermissionManager.addOnPermissionResultObserver(permLis)
    }

    // Sends a fixed SMS and reports send and delivery status through two broadcast receivers. Each
    // receiver unregisters itself once its report arrives.
    internal fun sendSMS() {
        // The same action strings name both the PendingIntents and the IntentFilters, which is how
        // the status broadcasts reach the receivers below.
        val SENT = "SMS_SENT"
        val DELIVERED = "SMS_DELIVERED"

        val sentPI = PendingIntent.getBroadcast(this, 0,
                Intent(SENT), 0)

        val deliveredPI = PendingIntent.getBroadcast(this, 0,
                Intent(DELIVERED), 0)

        //---when the SMS has been sent---
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Unregistering first makes the receiver handle one report; result codes not
                // listed show no toast.
                unregisterReceiver(this)
                when (resultCode) {
                    Activity.RESULT_OK -> toast("SMS send")

                    SmsManager.RESULT_ERROR_GENERIC_FAILURE -> toast("Generic failure")

                    SmsManager.RESULT_ERROR_NO_SERVICE -> toast("No service")

                    SmsManager.RESULT_ERROR_NULL_PDU -> toast("Null PDU")

                    SmsManager.RESULT_ERROR_RADIO_OFF -> toast("Radio off")
                }
            }
        }, IntentFilter(SENT))

        //---when the SMS has been delivered---
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                unregisterReceiver(this)
                when (resultCode) {
                    Activity.RESULT_OK -> toast("SMS delivered")

                    Activity.RESULT_CANCELED -> toast("SMS not delivered")
                }
            }
        }, IntentFilter(DELIVERED))
        // A SecurityException, such as one from sending without the SMS permission, is caught here
        // and reported as a failed send.
        try {
            val mTelephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // With no SIM the message is skipped and only the toast is shown.
            if (mTelephonyManager.simState == TelephonyManager.SIM_STATE_ABSENT) {
                toast("No Sim Card Available!")
            } else {
                val smsManager = SmsManager.getDefault()
                smsManager.sendTextMessage("7738299899", null, "EPFOHO UAN ENG", sentPI,
                        deliveredPI)
                // Shown as soon as the message is handed to SmsManager, before the sent broadcast
                // confirms it.
                toast("SMS Sent!")
            }
        } catch (e: SecurityException) {
            toast("SMS failed, Please try again later!")
            e.printStackTrace()
        }

    }

    override fun onResume() {
        super.onResume()
        // Set on each resume so the ad callbacks route to this activity's work().
        AdsManager.setListener(object : AdsManager.OnAdShown {
            override fun onFailed() {
                // work() runs first so it reads the chosen code; resetting to -1 stops a later ad
                // event from repeating it.
                work()
                pendingAction = -1
            }

            override fun onClosed() {
                work()
                pendingAction = -1
            }

            override fun onLoaded() {
            }
        })

    }

    // Maps the stored code to an action, and -1 or any other unlisted code does nothing. For
    // example, tapping tvPassbook stores -8, and when the ad closes WebViewActivity starts with
    // ACTIVITY_PASSBOOK under the key of MainActivity's class name. The dial option uses
    // ACTION_DIAL, which only opens the dialer with the number filled in.
    private fun work() {
        when (pendingAction) {
            -2 -> startActivity(Intent(this, WebViewActivity::class.java).putExtra(MainActivity::class.java.name, ACTIVITY_ACTIVATE))
            -3 -> if (Build.VERSION.SDK_INT >= VERSION_CODES.M) {
                // On M and later the send waits for permLis; below M permissions are granted at
                // install, so the SMS goes out directly.
                PermissionManager.requestPermission(this,
                        arrayOf(Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.SEND_SMS), rcPer)
            } else {
                sendSMS()
            }
            -4 -> startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:01122901406")))
            -5 -> startActivity(Intent(this, HistoryActivity::class.java))
            -6 -> startActivity(Intent(this, WebViewActivity::class.java).putExtra(MainActivity::class.java.name, ACTIVITY_CLAIM))
            -7 -> startActivity(Intent(this, WebViewActivity::class.java).putExtra(MainActivity::class.java.name, ACTIVITY_LINK))
            -8 -> startActivity(Intent(this, WebViewActivity::class.java).putExtra(MainActivity::class.java.name, ACTIVITY_PASSBOOK))
            -9 -> exitDialog()
            -10 -> startActivity(Intent(this, OnlineActivity::class.java))
        }
    }

    // super is not called here; the activity closes only through the exit dialog that -9 leads to.
    override fun onBackPressed() {
        pendingAction = -9
        showInterstitial()

    }

    private fun exitDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        val positiveClickListener = DialogInterface.OnClickListener { dialogInterface, i ->
            dialogInterface.dismiss()
            // super here is the superclass back handling, not this override, so exiting does not
            // show another ad or dialog.
            super.onBackPressed()
        }

        val neutralClickListener = DialogInterface.OnClickListener { dialogInterface, i ->
            dialogInterface.cancel()
            // The rate button closes the dialog and calls openPlayStore.
            openPlayStore("")
        }

        // The negative button only closes the dialog, and the activity stays open.
        val negativeClickListener = DialogInterface.OnClickListener { dialogInterface, i ->
            dialogInterface.cancel()
        }

        alertDialogBuilder.setMessage(getString(R.string.msg_exit)).setCancelable(true).setPositiveButton(android.R.string.yes, positiveClickListener).setNegativeButton(android.R.string.no, negativeClickListener).setNeutralButton(R.string.rate, neutralClickListener)

        // create alert dialog
        val alertDialog = alertDialogBuilder.create()

        // show it
        alertDialog.show()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the observer when the activity goes, finished or recreated as on rotation, so it
        // stays attached while the activity is merely in the background.
        PermissionManager.removeOnPermissionResultObserver(permLis)
    }

}
