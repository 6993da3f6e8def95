package com.belrivan.epfpassbook

import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start (see README), not a test: launches the app in Robolectric from its launcher
 * activity and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        // get() gives the MainActivity that the launcher started, already set up.
        val main = launch().get()
        println("== " + main.toolbarMain.title)
        // Only the direct TextView children of the root layout are printed; nested ones are
        // skipped.
        val screen = main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (0 until screen.childCount).map { screen.getChildAt(it) }.filterIsInstance<TextView>()
                .forEach { println("   " + it.text) }
    }
}
