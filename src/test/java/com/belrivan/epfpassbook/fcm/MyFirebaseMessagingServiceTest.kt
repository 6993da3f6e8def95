/*
 * Tests MyFirebaseMessagingService under Robolectric by handing it RemoteMessage objects directly
 * and reading the posted notifications through the NotificationManager shadow. Each test checks
 * which intents a tap on the last listed notification would start. A url in the data gives
 * MainActivity then WebActivity carrying that url. A market link gives one ACTION_VIEW intent and
 * wins when both keys are present, while other data gives MainActivity alone. A message with a
 * null body posts nothing.
 */
package com.belrivan.epfpassbook.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.belrivan.epfpassbook.activities.MainActivity
import com.belrivan.epfpassbook.activities.WebActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
    private val notifications = shadowOf(manager)
    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    /** Hands a message to the service as the push host does; returns what a tap on it opens. */
    private fun push(data: Map<String, String>, body: String? = "Your passbook is updated", title: String = "EPF"): List<Intent> {
        service.onMessageReceived(RemoteMessage("sender", data, RemoteMessage.Notification(title, body)))
        // The pending intent's saved intents are every intent it would start, in order, so a back
        // stack shows as several entries; with no notification the list is empty.
        return notifications.allNotifications.map { shadowOf(it.contentIntent).savedIntents.toList() }.lastOrNull() ?: listOf()
    }

    @Test
    fun urlMessageOpensWebActivityAboveMainActivity() {
        val opens = push(mapOf("url" to "https://www.epfindia.gov.in/"))
        val notification: Notification = notifications.allNotifications.single()
        assertEquals("EPF", shadowOf(notification).contentTitle)
        assertEquals("Your passbook is updated", shadowOf(notification).contentText)
        // The channel the notification names must already exist in the manager, so the service has
        // to create it before posting.
        assertNotNull(manager.getNotificationChannel(notification.channelId))
        assertEquals(listOf(MainActivity::class.java.name, WebActivity::class.java.name), opens.map { it.component!!.className })
        assertEquals("https://www.epfindia.gov.in/", opens[1].getStringExtra("url"))
    }

    @Test
    fun marketLinkWinsOverUrl() {
        val opens = push(mapOf("url" to "https://www.epfindia.gov.in/", "market" to "market://details?id=com.example"))
        assertEquals(Intent.ACTION_VIEW, opens.single().action)
        assertEquals("market://details?id=com.example", opens.single().dataString)
    }

    @Test
    fun otherMessagesOpenMainActivityWithNothingOfAnEarlierLink() {
        push(mapOf("market" to "market://details?id=com.example"))
        // After an earlier market link, a message with only an id still opens MainActivity, so no
        // link carries over between messages.
        assertEquals(MainActivity::class.java.name, push(mapOf("id" to "7")).single().component!!.className)
        val opens = push(mapOf(), "Balance updated", "UAN")
        assertEquals(MainActivity::class.java.name, opens.single().component!!.className)
        // single() still holds after three pushes, so each post must take the place of the one
        // before.
        assertEquals("UAN", shadowOf(notifications.allNotifications.single()).contentTitle)
        assertEquals("Balance updated", shadowOf(notifications.allNotifications.single()).contentText)
    }

    @Test
    fun messageWithoutBodyPostsNothing() {
        // Only the body is null; the title and url are still set, so the missing body alone stops
        // the post.
        push(mapOf("url" to "https://www.epfindia.gov.in/"), null)
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
