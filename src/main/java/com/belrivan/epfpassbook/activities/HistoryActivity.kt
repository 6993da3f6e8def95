/*
 * Shows the records stored by DatabaseHandler in a list and lets the user share or delete each
 * one. Back presses go through a back interstitial, and the activity finishes only once that ad
 * closes or fails.
 */
package com.belrivan.epfpassbook.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.belrivan.epfpassbook.R
import com.belrivan.epfpassbook.adapter.EPFAdapter
import com.belrivan.epfpassbook.ads.AdsManager
import com.belrivan.epfpassbook.utils.DatabaseHandler
import com.belrivan.epfpassbook.utils.EPF
import com.belrivan.epfpassbook.utils.toast
import kotlinx.android.synthetic.main.activity_history.*

class HistoryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        // Preloads the ad so it can be ready when back is pressed.
        AdsManager.loadBackInterstitial()
        toolbar.setTitle(R.string.history)
        // Reading the property triggers its lazy setup, which loads the banner.
        adView
        rvEPF.layoutManager = LinearLayoutManager(this)
        // Kept in a local so a delete can remove the entry from the same list the adapter draws.
        val list = DatabaseHandler(this).allData
        rvEPF.adapter = EPFAdapter(list, object : EPFAdapter.OnItemClick {
            override fun onClick(bean: EPF, action: Int) {
                if (action == EPFAdapter.SHARE) {
                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    // Builds one plain-text summary of every field of the record for the share
                    // sheet.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Member Id :- " + bean.id + "\n name :- "
                            + bean.name + "\n dob :- " + bean.dob + "\n Aadhaar :- " + bean.aadhaar
                            + "\n Bank :- " + bean.bank + "\n Pan :- " + bean.pan
                            + "\n Last Detail :- " + bean.last + "\n Balance :- " + bean.balance)
                    sendIntent.type = "text/plain"
                    startActivity(Intent.createChooser(sendIntent, "Share Epf Details"))
                } else if (action == EPFAdapter.DELETE) {
                    // Deletes by member id, drops the row from the adapter's list, then redraws.
                    DatabaseHandler(this@HistoryActivity).deleteRecord(bean.id)
                    list.remove(bean)
                    toast("You Have Delete the Data!")
                    rvEPF.adapter.notifyDataSetChanged()
                }
            }
        })
    }

    // super is not called; finish runs only from the listener callbacks, and onLoaded leaves the
    // activity open.
    override fun onBackPressed() {
        AdsManager.showBackInterstitial()
        AdsManager.setBackListener(object : AdsManager.OnAdShown {
            override fun onFailed() {
                finish()
            }

            override fun onClosed() {
                finish()
            }

            override fun onLoaded() {
            }
        })
    }
}
