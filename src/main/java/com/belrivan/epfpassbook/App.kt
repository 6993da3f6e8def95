/*
 * Sets up Firebase when the process starts: it registers Remote Config defaults, starts a fetch
 * that activates the fetched values once it succeeds, creates the Analytics instance and publishes
 * the application object through appContext.
 */
package com.belrivan.epfpassbook

import android.app.Application
import com.belrivan.epfpassbook.utils.log
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class App : Application() {
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    override fun onCreate() {
        super.onCreate()
        initRemoteConfig()
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        appContext=this
    }

    private fun initRemoteConfig() {
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = HashMap<String, Any>()
        configSettings["epf2_update_required"] = false
        configSettings["epf2_current_version"] = 2
        configSettings["epf2_package_name"] = "com.belrivan.epfpassbook"

        mFirebaseRemoteConfig.setDefaults(configSettings)

        // Allows a cached result up to 60 seconds old; until activation, reads return the defaults
        // set above.
        mFirebaseRemoteConfig.fetch(60)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    log("ContentValues", "remote config is fetched.")
                    mFirebaseRemoteConfig.activateFetched()
                }
            }
    }

    companion object {
        /**
         * Null until onCreate has run.
         */
        var appContext:App? = null
    }
}
