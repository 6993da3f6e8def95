/*
 * Looks up a member's record online and stores it. A submit click runs isValid, then checkEPF,
 * which sends a GET request built from the two input fields. The Volley callback scrapes the
 * returned HTML table into an EPF object, saves it to the local database and opens
 * OnlineResultActivity with it. The progress bar stays up from the request until either listener
 * fires. Back presses wait on an interstitial ad before closing.
 */
package com.belrivan.epfpassbook.activities

import android.content.Intent
import android.os.Bundle
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.belrivan.epfpassbook.R
import com.belrivan.epfpassbook.ads.AdsManager
import com.belrivan.epfpassbook.utils.DatabaseHandler
import com.belrivan.epfpassbook.utils.EPF
import com.belrivan.epfpassbook.utils.gone
import com.belrivan.epfpassbook.utils.hideKeyboard
import com.belrivan.epfpassbook.utils.log
import com.belrivan.epfpassbook.utils.string
import com.belrivan.epfpassbook.utils.toast
import com.belrivan.epfpassbook.utils.visible
import kotlinx.android.synthetic.main.activity_online.*
import org.jsoup.Jsoup

class OnlineActivity : BaseActivity() {
    /**
     * The UAN and mobile are appended unencoded after this prefix, giving "...uanid=" + UAN +
     * "&mbil=" + mobile.
     */
    private val URL = "https://android.epfoservices.com/epfoapp/uan?uanid="
    /**
     * Assigned only on a successful parse, so it is uninitialised until the first good response.
     */
    private lateinit var epf: EPF
    // One queue for the screen, made at the first lookup.
    private val queue by lazy { Volley.newRequestQueue(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online)

        AdsManager.loadBackInterstitial()
        toolbar.setTitle(R.string.app_name)
        adView

        btnSubmit.setOnClickListener {
            if (isValid()) {
                checkEPF()
            }
        }

        btnClear.setOnClickListener {
            etUAN.text.clear()
            etMobile.text.clear()
            etUAN.requestFocus()
        }
    }

    /**
     * Hides the progress bar in both the success and error listeners, so it never stays visible
     * after a reply.
     */
    private fun checkEPF() {
        progressBar.visible()
        val url = URL + etUAN.string() + "&mbil=" + etMobile.string()
        val stringRequest = StringRequest(Request.Method.GET, url,
                Response.Listener<String> { response ->
                    log("response.....", response)
                    progressBar.gone()
                    // A page that does not echo the typed UAN is treated as no answer and gets the
                    // same toast as a parse failure.
                    if (response.contains(etUAN.string())) {
                        try {
                            val document = Jsoup.parse(response)
                            // Each value sits in the table cell after its label
                            val elements = document.getElementsByTag("td")
                            epf = EPF()
                            // Values are read at cell indexes 3 to 17, so a page with 17 or fewer
                            // td cells throws an index error here. The catch below turns that into
                            // the server toast, and nothing is saved.
                            epf.id = elements[3].text()
                            epf.name = elements[5].text()
                            epf.dob = elements[7].text()
                            epf.aadhaar = elements[9].text()
                            epf.bank = elements[11].text()
                            epf.pan = elements[13].text()
                            epf.last = elements[15].text()
                            epf.balance = elements[17].text()

                            // Saves the record before navigating. If a later step throws, the row
                            // stays saved, but the toast shows instead of the result screen.
                            DatabaseHandler(this).addEpfContact(epf)
                            val intent = Intent(this, OnlineResultActivity::class.java)
                            // The class name is the key that OnlineResultActivity reads back, so
                            // the two must stay identical.
                            intent.putExtra(EPF::class.java.name, epf)
                            startActivity(intent)
                            hideKeyboard()
                            showInterstitial()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            toast(getString(R.string.server_not_responding))
                        }

                    } else
                        toast(getString(R.string.server_not_responding))

                },
                Response.ErrorListener {
                    progressBar.gone()
                    toast(it.toString())
                })
        queue.add(stringRequest)
    }

    /**
     * Checks run in order and stop at the first failure with a single toast. Only minimum lengths
     * are checked, so an 11-character UAN gets msg_valid_uan, while a 13-character one passes.
     */
    private fun isValid(): Boolean {
        if (etUAN.string().isEmpty()) {
            toast(R.string.msg_enter_uan)
            return false
        }
        if (etUAN.string().length < 12) {
            toast(R.string.msg_valid_uan)
            return false
        }
        if (etMobile.string().isEmpty()) {
            toast(R.string.msg_enter_mobile)
            return false
        }
        if (etMobile.string().length < 10) {
            toast(R.string.msg_valid_mobile)
            return false
        }
        return true
    }

    /**
     * super.onBackPressed is not called, so the screen closes only when the listener reports that
     * the ad closed or failed.
     */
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
