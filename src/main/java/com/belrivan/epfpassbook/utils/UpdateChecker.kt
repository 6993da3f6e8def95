package com.belrivan.epfpassbook.utils

import android.app.Activity
import android.support.v7.app.AlertDialog

import com.belrivan.epfpassbook.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import java.util.Calendar

class UpdateChecker(private val mActivity: Activity) {
    companion object {
        const val KEY_CURRENT_VERSION = "epf2_current_version"
        const val KEY_UPDATE_REQUIRED = "epf2_update_required"
        const val KEY_PACKAGE_NAME = "epf2_package_name"
    }
    fun check() {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val latestAppVersion = firebaseRemoteConfig.getLong(KEY_CURRENT_VERSION).toInt()
        val pname = firebaseRemoteConfig.getString(KEY_PACKAGE_NAME)
        // Only a remote version above 2 triggers the alert; a missing key reads as 0 and never
        // does.
        if (latestAppVersion > 2) {
            if (firebaseRemoteConfig.getBoolean(KEY_UPDATE_REQUIRED)) {
                onUpdateNeeded(pname,true)
            } else {
                onUpdateNeeded(pname,false)
            }
        }
    }
    /** Today as one number, year and day of the year, so no other date matches it. */
    private fun today() = Calendar.getInstance().let { it.get(Calendar.YEAR) * 1000 + it.get(Calendar.DAY_OF_YEAR) }

    private fun onUpdateNeeded(pname:String, forceUpdate:Boolean) {
        /**
         * Skip the alert if it was already answered today
         */
        if(Prefs(mActivity).oldDate != today()) {
            AlertDialog.Builder(mActivity)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(mActivity.getString(R.string.new_version_available))
                    .setMessage(mActivity.getString(R.string.update_msg))
                    // A required update can only be answered, not dismissed with back or a tap outside.
                    .setCancelable(!forceUpdate)
                    .setPositiveButton("Update") { dialog, which ->
                        /**
                         * Remember today so the alert isn't shown again today
                         */
                        Prefs(mActivity).oldDate = today()
                        dialog.dismiss()
                        // The activity is finished before the store opens; the new-task flag in
                        // openPlayStore lets the launch stand apart from it.
                        mActivity.finish()
                        mActivity.openPlayStore(pname)
                    }
                    .setNegativeButton("No, thanks") { dialog, which ->
                        if (forceUpdate) {
                            mActivity.toast("Please update this app.")
                            mActivity.finish()
                        } else {
                            /**
                             * Remember today so the alert isn't shown again today
                             */
                            Prefs(mActivity).oldDate = today()
                        }
                        dialog.dismiss()
                    }
                    .create()
                    .show()
        }
    }
}
