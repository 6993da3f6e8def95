/*
 * Checks the RecyclerView setUp extension and its adapter. It covers rows bound by a lambda, a
 * default LinearLayoutManager, taps handing over the row's current item, and update, add and
 * remove changing what shows. It then checks that EPFAdapter.addList appends.
 */
package com.belrivan.epfpassbook.adapter

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.belrivan.epfpassbook.R
import com.belrivan.epfpassbook.utils.EPF
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdapterKitTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * With no item animator, changes show in the next layout without animating views.
     */
    private val list = RecyclerView(activity).also { it.itemAnimator = null; activity.setContentView(it) }

    private fun rows(): List<String> {
        // Measured and laid out by hand so that child views exist to read.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() }
    }

    @Test
    fun setUpBindsRowsHandsTapsOnAndFollowsTheList() {
        val tapped = ArrayList<String>()
        val adapter = list.setUp(listOf("Asha", "Ravi"), R.layout.row,
                { view, item -> view.findViewById<TextView>(R.id.tvName).text = item }, { tapped.add(it) })
        assertTrue(list.layoutManager is LinearLayoutManager)
        assertEquals(listOf("Asha", "Ravi"), rows())
        list.getChildAt(1).performClick()
        assertEquals(listOf("Ravi"), tapped)

        // update switches to a new list, here reordered with one item added.
        adapter.update(listOf("Ravi", "Meena", "Asha"))
        assertEquals(listOf("Ravi", "Meena", "Asha"), rows())
        adapter.add("Kiran")
        assertEquals(listOf("Ravi", "Meena", "Asha", "Kiran"), rows())
        // Index 1 is the second row, so the middle item goes.
        adapter.remove(1)
        assertEquals(listOf("Ravi", "Asha", "Kiran"), rows())
        // Position 2 now holds the last item, so taps follow the list after removals.
        list.getChildAt(2).performClick()
        assertEquals(listOf("Ravi", "Kiran"), tapped)
    }

    @Test
    fun epfAdapterAddListAppendsAndRedraws() {
        val adapter = EPFAdapter(arrayListOf(EPF(id = "1", name = "Asha")), null)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        adapter.addList(arrayListOf(EPF(id = "2", name = "Ravi")))
        assertEquals(listOf("Asha", "Ravi"), rows())
    }
}
