/*
 * Shows one EPF record, passed in by OnlineActivity, in eight text fields. It reads the record
 * once in onCreate and keeps it in a field. Back presses close the screen only after the
 * interstitial ad closes or fails.
 */
package com.belrivan.epfpassbook.activities

import android.os.Bundle
import com.belrivan.epfpassbook.R
import com.belrivan.epfpassbook.ads.AdsManager
import com.belrivan.epfpassbook.utils.EPF
import kotlinx.android.synthetic.main.activity_online_result.*

class OnlineResultActivity : BaseActivity() {
    private lateinit var epf: EPF

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_result)

        AdsManager.loadBackInterstitial()
        toolbar.setTitle(R.string.app_name)
        adView

        // The key must match the sender's. The hard cast throws if the extra is missing or is not
        // an EPF.
        epf = intent.getSerializableExtra(EPF::class.java.name) as EPF

        etId.setText(epf.id)
        etName.setText(epf.name)
        etDOB.setText(epf.dob)
        etAadhar.setText(epf.aadhaar)
        etBank.setText(epf.bank)
        etPAN.setText(epf.pan)
        etLast.setText(epf.last)
        etBalance.setText(epf.balance)
    }

    // Without super.onBackPressed, finishing relies entirely on the ad listener.
    override fun onBackPressed() {
        AdsManager.showBackInterstitial()
        AdsManager.setBackListener(object : AdsManager.OnAdShown {
            override fun onLoaded() {

            }

            override fun onClosed() {
                finish()
            }

            override fun onFailed() {
                finish()
            }
        })
    }
}
