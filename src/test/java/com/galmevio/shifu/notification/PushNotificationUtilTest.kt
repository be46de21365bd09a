/*
 * Tests PushNotificationUtil on a push Bundle. checkBundle accepts the bundle only with
 * product_id, title and body all present. getProductId reads the id. createNotification shows
 * title and body and opens MainActivity with the three values as extras. cleanBundle changes the
 * bundle in place so that it then fails checkBundle.
 */
package com.galmevio.shifu.notification

import android.app.Notification
import android.os.Bundle
import com.galmevio.shifu.notification.utils.PushNotificationUtil
import com.galmevio.shifu.view.activity.impl.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotificationUtilTest {

    /**
     * A fresh Bundle per call, so removing keys in one check leaves the others intact.
     */
    private fun push() = Bundle().apply {
        putString("product_id", "p7")
        putString("title", "Sale")
        putString("body", "Rolls for half the price")
    }

    @Test
    fun pushNotificationOpensMainActivityWithItsData() {
        val bundle = push()
        assertTrue(PushNotificationUtil.checkBundle(bundle))
        assertEquals("p7", PushNotificationUtil.getProductId(bundle))

        val notification = PushNotificationUtil.createNotification(RuntimeEnvironment.getApplication(), bundle)
        assertEquals("Sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Rolls for half the price", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // savedIntent is the single intent the content PendingIntent wraps.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals("p7", tap.getStringExtra("product_id"))
        assertEquals("Sale", tap.getStringExtra("title"))
        assertEquals("Rolls for half the price", tap.getStringExtra("body"))

        // The same bundle object fails checkBundle afterwards, so cleanBundle changes it in place.
        PushNotificationUtil.cleanBundle(bundle)
        assertFalse(PushNotificationUtil.checkBundle(bundle))
    }

    @Test
    fun checkBundleNeedsProductIdTitleAndBody() {
        // Null is rejected with false rather than an exception.
        assertFalse(PushNotificationUtil.checkBundle(null))
        // Removing any one of the three keys is enough for rejection; the key name serves as the
        // assertion message.
        for (key in listOf("product_id", "title", "body")) {
            assertFalse(key, PushNotificationUtil.checkBundle(push().apply { remove(key) }))
        }
    }
}
