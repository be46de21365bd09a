/*
 * Drives PayLiqPayActivity under Robolectric against a local LiqPayStandIn HTTP server, set via
 * the liqpay.url property that ILiqPayApi reads. An order paid on the server ends with
 * STATUS_SUCCESS. The cancel button ends with STATUS_CANCEL, and a checkout signed with a wrong
 * private key ends with STATUS_ERROR. A saved Bundle alone lets a recreated activity start the
 * same payment again. Each test reads the result the activity sets when it finishes.
 */
package com.galmevio.shifu.epayments.liqpay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.galmevio.shifu.R
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.CardPaymentSystem
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.liqpay.LiqPayStandIn

@RunWith(RobolectricTestRunner::class)
class PayLiqPayActivityTest {

    /**
     * JUnit builds a new test instance per test, so each test gets its own server, port and empty
     * order map.
     */
    private val standIn = LiqPayStandIn(PUBLIC_KEY, PRIVATE_KEY)

    @Before
    fun pointApiAtStandIn() {
        // Must be set before any activity starts, since ILiqPayApi reads the property whenever it
        // builds a client or pay URL.
        System.setProperty("liqpay.url", standIn.url)
    }

    @After
    fun stopStandIn() {
        // Clearing the property lets later tests in the same JVM see the built-in URL again; close
        // stops the server.
        System.clearProperty("liqpay.url")
        standIn.close()
    }

    /**
     * Starts the activity with sum 150.5 and the merchant keys. A different privateKey makes the
     * server reject the signature. setup() takes the activity through create, start, resume and
     * visible.
     */
    private fun start(privateKey: String = PRIVATE_KEY): ActivityController<PayLiqPayActivity> {
        val intent = PayLiqPayActivity.newIntent(RuntimeEnvironment.getApplication(), 150.5, PHONE, DESCRIPTION,
            CardPaymentSystem.LiqPay(PUBLIC_KEY, privateKey))
        return Robolectric.buildActivity(PayLiqPayActivity::class.java, intent).setup()
    }

    /**
     * Polls with a 10-second limit. Each round sleeps 20 ms so the network threads can progress,
     * then runs the work queued on the main looper, where the activity's callbacks land.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun loadedPage(activity: PayLiqPayActivity): String {
        // Waits until the WebView has been told to load some URL and returns that URL.
        idleUntil { shadowOf(activity.webView).lastLoadedUrl != null }
        return shadowOf(activity.webView).lastLoadedUrl
    }

    private fun resultStatus(activity: Activity): String {
        // Waits for the activity to finish, then requires RESULT_OK and a status extra; the !!
        // fails the test if the extra is missing.
        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent.getStringExtra(PayLiqPayActivity.EXTRA_PAYMENT_STATUS)!!
    }

    /** The one order that the stand-in recorded, with the screen's sum, phone and description. */
    private fun checkedOrder(): JsonObject {
        // single() fails unless exactly one order was recorded, so a repeated or missing checkout
        // shows here.
        val order = standIn.orders.values.single()
        assertEquals(150.5, order["amount"].asDouble, 0.0)
        assertEquals(PHONE, order["phone"].asString)
        assertEquals(DESCRIPTION, order["description"].asString)
        return order
    }

    @Test
    fun paidOrderFinishesWithSuccess() {
        val activity = start().get()
        val page = loadedPage(activity)

        val orderId = checkedOrder()["order_id"].asString
        // The server's redirect names the pay page as base URL + 3/checkout/ + order id, the
        // prefix createStartPayUrl gives.
        assertEquals("${standIn.url}3/checkout/$orderId", page)

        // The test calls onPageFinished itself so the activity reacts as if the pay page had been
        // shown.
        activity.webView.webViewClient.onPageFinished(activity.webView, page)
        // The 1.2 s wait lets any status check run while the server still holds the order as
        // wait_secure, and the activity must stay open through it.
        Thread.sleep(1_200)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("finished before the order was paid", activity.isFinishing)

        // pay switches the order's status to success on the server; resultStatus then waits for
        // the activity to finish.
        standIn.pay(orderId)
        assertEquals(PayLiqPayActivity.STATUS_SUCCESS, resultStatus(activity))
    }

    @Test
    fun cancelAndRefusedCheckoutFinish() {
        val cancelled = start().get()
        // The ivCancel click alone ends the activity, with no payment made.
        cancelled.findViewById<View>(R.id.ivCancel)!!.performClick()
        assertEquals(PayLiqPayActivity.STATUS_CANCEL, resultStatus(cancelled))

        // The server drops the badly signed checkout without an answer, so the request fails and
        // the activity reports STATUS_ERROR.
        val refused = start(privateKey = "not the merchant's key").get()
        assertEquals(PayLiqPayActivity.STATUS_ERROR, resultStatus(refused))
    }

    @Test
    fun savedStateKeepsThePayment() {
        val first = start()
        // Waiting for a loaded page ensures the first checkout was recorded before state is saved
        // and the activity destroyed.
        loadedPage(first.get())
        val state = Bundle()
        first.saveInstanceState(state).pause().stop().destroy()
        // Clearing the orders lets checkedOrder see only what the recreated activity sends.
        standIn.orders.clear()

        // This intent carries no extras, so sum, phone, description and keys can come only from
        // the saved Bundle.
        val bare = Intent(RuntimeEnvironment.getApplication(), PayLiqPayActivity::class.java)
        val recreated = Robolectric.buildActivity(PayLiqPayActivity::class.java, bare).setup(state).get()
        loadedPage(recreated)
        // The new checkout must carry the same sum, phone and description; its order_id is not
        // compared.
        checkedOrder()
    }

    private companion object {
        const val PUBLIC_KEY = "i00000000001"
        const val PRIVATE_KEY = "merchant-private-key"
        const val PHONE = "+380501234567"
        const val DESCRIPTION = "Order 7"
    }
}
