package com.belrivan.epfpassbook.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class Prefs(mContext: Context?){

    /**
     * Reads and writes the app's default shared preferences file.
     */
    private val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext)

    /**
     * Stores a date as year * 1000 + day of the year; 0 means nothing saved, which never matches a
     * real day.
     */
    var oldDate: Int
        get() = sharedPreferences.getInt(PREFS_OLD_DATE, 0)
        set(date) {
            sharedPreferences.edit().putInt(PREFS_OLD_DATE,date).apply()
        }

    companion object {
        private const val PREFS_OLD_DATE = "OLD_DATE"
    }

}
