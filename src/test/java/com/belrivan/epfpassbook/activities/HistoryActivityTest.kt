/*
 * Seeds the database, opens the history screen and checks its rows, the share chooser's text, and
 * that deleting a row removes it from both the list and the database.
 */
package com.belrivan.epfpassbook.activities

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.belrivan.epfpassbook.R
import com.belrivan.epfpassbook.utils.DatabaseHandler
import com.belrivan.epfpassbook.utils.EPF
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun historyListsSharesAndDeletesRecords() {
        val asha = EPF("MH1", "Asha Verma", "12-04-1988", "4321", "SBIN0001234", "ABCPV1234K", "March 2026", "184520")
        val ravi = EPF("DL2", "Ravi Kumar", "03-11-1979", "8765", "HDFC0000456", "BCDPK5678L", "February 2026", "402310")
        DatabaseHandler(app).apply {
            // The same id is saved twice and the second save replaces the first, so one row with
            // the later balance is expected.
            addEpfContact(asha.copy(balance = "1"))
            addEpfContact(asha)
            addEpfContact(ravi)
        }
        val history = Robolectric.buildActivity(HistoryActivity::class.java).setup().visible().get()
        val list = history.findViewById<RecyclerView>(R.id.rvEPF)
        // Lays the list out by hand on a 1080x1920 area so its row views exist, then reads each
        // row's name and balance. It is called again after the delete to see the new rows.
        fun rows() = list.run { measure(0, 0); layout(0, 0, 1080, 1920); 0 until childCount }.map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.tvName).text.toString() + " " + it.findViewById<TextView>(R.id.tvBalance).text
        }
        assertEquals(listOf("Asha Verma 184520", "Ravi Kumar 402310"), rows())

        list.getChildAt(0).findViewById<android.view.View>(R.id.ivShare).performClick()
        // Share wraps a send intent in a chooser, and the text lists all eight fields with their
        // labels.
        val chooser = shadowOf(history).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Member Id :- MH1\n name :- Asha Verma\n dob :- 12-04-1988\n Aadhaar :- 4321\n Bank :- SBIN0001234" +
                "\n Pan :- ABCPV1234K\n Last Detail :- March 2026\n Balance :- 184520",
                chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT))

        // Delete acts on the first row, leaving only the second member in the database and on
        // screen.
        list.getChildAt(0).findViewById<android.view.View>(R.id.ivDelete).performClick()
        assertEquals("You Have Delete the Data!", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(ravi), DatabaseHandler(app).allData)
        assertEquals(listOf("Ravi Kumar 402310"), rows())
    }
}
