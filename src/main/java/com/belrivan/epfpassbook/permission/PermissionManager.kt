/*
 * Keeps one process-wide list of observers. A request starts PermissionActivity, and its later
 * answer reaches every observer registered at that moment, so the request code is how an observer
 * tells answers apart.
 */
package com.belrivan.epfpassbook.permission

import android.app.Activity
import android.content.Intent
import com.belrivan.epfpassbook.utils.EXTRA_DATA
import com.belrivan.epfpassbook.utils.EXTRA_RC

/**
 * Asks for permissions through PermissionActivity, which hands the answer back to every observer.
 */
object PermissionManager {
    /**
     * Held by a singleton, so an observer stays referenced until it is removed, and adding it
     * twice means two callbacks.
     */
    private val observers = ArrayList<OnPermissionResult>()

    fun addOnPermissionResultObserver(observer: OnPermissionResult) {
        observers.add(observer)
    }

    fun removeOnPermissionResultObserver(observer: OnPermissionResult) {
        observers.remove(observer)
    }

    fun requestPermission(activity: Activity, permissions: Array<String>, rq: Int) {
        activity.startActivity(Intent(activity, PermissionActivity::class.java)
                .putExtra(EXTRA_RC, rq).putExtra(EXTRA_DATA, permissions))
    }

    internal fun notifyObservers(rq: Int, granted: Boolean) {
        // Iterates over a copy so an observer may remove itself inside its own callback.
        observers.toList().forEach { it.onPermissionResult(rq, granted) }
    }
}
