/*
 * Tests how AlarmReceiver handles each notificationType extra it gets by broadcast. order_review
 * posts a thank-you that opens OrderReviewActivity with the order id. ordering posts the same text
 * opening EstimateActivity, but only once a user number is stored. basket shows a toast while the
 * app is in front and a notification otherwise. An unhandled type posts the app name. Every posted
 * notification is read as id 0 and checked for the same channel and title.
 */
package com.galmevio.shifu.notification

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.galmevio.shifu.R
import com.galmevio.shifu.data.PreferencesManager
import com.galmevio.shifu.notification.notification.AlarmReceiver
import com.galmevio.shifu.view.activity.impl.EstimateActivity
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.view.activity.impl.OrderReviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use fetches the shadow of the NotificationManager anew.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Sends an explicit broadcast to AlarmReceiver, then idles the main looper so the receiver has
     * run before the assertions.
     */
    private fun broadcast(type: String, orderId: String? = null) {
        val intent = Intent(app, AlarmReceiver::class.java).putExtra("notificationType", type)
        // A null orderId adds no extra at all, rather than a null one.
        orderId?.let { intent.putExtra("order_id", it) }
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Replaces the process list ActivityManager reports with one entry for this package,
     * FOREGROUND or CACHED; this is what switches the basket case between toast and notification.
     */
    private fun setInFront(inFront: Boolean) {
        val process = RunningAppProcessInfo().apply {
            processName = app.packageName
            importance = if (inFront) RunningAppProcessInfo.IMPORTANCE_FOREGROUND else RunningAppProcessInfo.IMPORTANCE_CACHED
        }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(process))
    }

    /** The text of notification 0 and the intent that its tap starts. */
    private fun posted(): Pair<String, Intent> {
        // Reads the notification posted with id 0; channel and title are the same in every test
        // here.
        val notification = notifications.getNotification(0)
        assertEquals("com.ithinkers.foodlike", notification.channelId)
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        val text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
        // last() takes the final intent the content PendingIntent holds, the one started on top
        // when it carries several.
        return text to shadowOf(notification.contentIntent).savedIntents.last()
    }

    @Test
    fun orderReviewOpensTheOrdersReview() {
        // No user number is stored in this test, yet order_review still posts, unlike ordering.
        broadcast("order_review", "42")

        val (text, tap) = posted()
        assertEquals(app.getString(R.string.thank_to_order), text)
        assertEquals(OrderReviewActivity::class.java.name, tap.component!!.className)
        assertEquals("42", tap.getStringExtra("order_id"))
    }

    @Test
    fun orderingNeedsStoredUserNumber() {
        // With no stored user number, ordering posts nothing.
        broadcast("ordering", "42")
        assertTrue(notifications.allNotifications.isEmpty())

        // Writes the number into the file and key PreferencesManager reads; commit() writes
        // synchronously, so the next broadcast sees it.
        app.getSharedPreferences(PreferencesManager.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putString(PreferencesManager.KEY_USER_NUMBER, "+380501234567").commit()
        broadcast("ordering", "42")

        val (text, tap) = posted()
        assertEquals(app.getString(R.string.thank_to_order), text)
        assertEquals(EstimateActivity::class.java.name, tap.component!!.className)
        // The tap intent carries order=click alongside order_id.
        assertEquals("click", tap.getStringExtra("order"))
        assertEquals("42", tap.getStringExtra("order_id"))
    }

    @Test
    fun basketRemindsByNotificationOnlyWhenAppIsNotInFront() {
        setInFront(true)
        // In front, the reminder is a toast with the text MainActivity.generateBasketPush shows,
        // and no notification is posted.
        broadcast("basket")
        assertTrue(notifications.allNotifications.isEmpty())
        assertEquals(app.getString(R.string.food_is_in_the_basket), ShadowToast.getTextOfLatestToast())

        // CACHED importance counts as not in front, so a notification is posted instead.
        setInFront(false)
        broadcast("basket")
        val (text, tap) = posted()
        assertEquals(app.getString(R.string.food_is_in_the_basket), text)
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        // The tap opens MainActivity with basket=click.
        assertEquals("click", tap.getStringExtra("basket"))
    }

    @Test
    fun otherTypeShowsAppName() {
        // news is not a handled type, so the result is the default: app name as text and
        // MainActivity on tap.
        broadcast("news")

        val (text, tap) = posted()
        assertEquals(app.getString(R.string.app_name), text)
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
    }
}
