/*
 * Tests the Gift model. Its Parcelable round trip keeps each field the test sets. available reads
 * true only when set true and the type is 1 to 3. begin and end text parse to local-time
 * milliseconds, and text in another form throws ParseException.
 */
package com.galmevio.shifu.data.model

import android.os.Parcel
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.Gift
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.ParseException
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class GiftTest {

    /**
     * Fixed field values, with only type and available varying per call; begin and end use the
     * day/month/year/hour:minute text form the parser expects.
     */
    private fun gift(type: Int, available: Boolean) = Gift().apply {
        id = "g1"
        title = "Free roll"
        description = "A roll with every order"
        begin = "01/12/2026/10:00"
        end = "31/12/2026/22:30"
        // The this. prefix is needed because the parameters shadow the properties of the same
        // name.
        this.type = type
        this.available = available
        useDiscountIds = true
        parameter = "roll7"
        clientsUsed = mapOf("380501112233" to true)
        useOneTime = true
        orderLimit = 300.0
    }

    @Test
    fun giftTravelsThroughParcel() {
        val parcel = Parcel.obtain()
        gift(2, true).writeToParcel(parcel, 0)
        // Writing leaves the position at the end, and createFromParcel reads from the current
        // position, so the parcel must be rewound to 0 first.
        parcel.setDataPosition(0)
        val copy = Gift.CREATOR.createFromParcel(parcel)
        // Recycled only after the copy is built, because recycle hands the buffer back to the
        // pool.
        parcel.recycle()

        assertEquals("g1", copy.id)
        assertEquals("Free roll", copy.title)
        assertEquals("A roll with every order", copy.description)
        assertEquals("01/12/2026/10:00", copy.begin)
        assertEquals("31/12/2026/22:30", copy.end)
        assertEquals(2, copy.type)
        assertTrue(copy.available)
        assertTrue(copy.useDiscountIds)
        assertEquals("roll7", copy.parameter)
        assertEquals(mapOf("380501112233" to true), copy.clientsUsed)
        assertTrue(copy.useOneTime)
        // A delta of 0.0 demands the exact double.
        assertEquals(300.0, copy.orderLimit, 0.0)
    }

    @Test
    fun availableOnlyWhenSetAndOfKnownType() {
        // Types 1 and 3 read true and types 0 and 4 read false even when set true; type 2 is
        // checked in the parcel test, and any type set false reads false.
        assertTrue(gift(1, true).available)
        assertTrue(gift(3, true).available)
        assertFalse(gift(0, true).available)
        assertFalse(gift(4, true).available)
        assertFalse(gift(2, false).available)
    }

    @Test
    fun datesAreLocalTimeOfTheirText() {
        // clear() drops the current seconds and milliseconds so the expected instant matches the
        // minute-precision text; Calendar months start at 0, hence the constant, and both sides
        // use the default time zone.
        val beginTime = Calendar.getInstance().apply { clear(); set(2026, Calendar.DECEMBER, 1, 10, 0) }
        val endTime = Calendar.getInstance().apply { clear(); set(2026, Calendar.DECEMBER, 31, 22, 30) }
        assertEquals(beginTime.timeInMillis, gift(1, true).getBeginDate())
        assertEquals(endTime.timeInMillis, gift(1, true).getEndDate())

        // A dashed date does not match the expected form, so getBeginDate throws instead of
        // returning a value.
        assertThrows(ParseException::class.java) { gift(1, true).apply { begin = "2026-12-01" }.getBeginDate() }
    }
}
