package com.belrivan.epfpassbook

import android.app.Activity
import android.os.Looper
import com.belrivan.epfpassbook.activities.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Idles the main looper, as Android runs what is posted to it. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Starts the app as Android would: the manifest's launcher activity with the MAIN/LAUNCHER
 * intent, the ad flow let run, then the activity that it starts.
 */
fun launch(): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    // Fails here if the manifest declares no launcher activity.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(intent.component!!.className) as Class<Activity>
    val splash = Robolectric.buildActivity(launcher, intent).setup().get()
    // Runs the launcher's posted work so it has started MainActivity before that intent is read.
    idle()
    // Uses the exact intent the launcher started, extras included.
    return Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
}

/** Lets the main looper run until done() holds, for at most ten seconds, as replies arrive. */
fun waitFor(done: () -> Boolean): Boolean {
    // The deadline is wall-clock time because replies come from other threads, which idling alone
    // does not wait for.
    val deadline = System.currentTimeMillis() + 10000
    while (System.currentTimeMillis() < deadline) {
        idle()
        if (done()) return true
        // The pause gives background threads time to deliver before the next poll.
        Thread.sleep(50)
    }
    return false
}
