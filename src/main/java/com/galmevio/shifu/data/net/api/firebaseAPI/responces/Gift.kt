/*
 * Holds a gift record that Gson fills from JSON and that Android can pass between components as a
 * Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * with booleans sent as ints 1 or 0 and the map sent with writeMap. The begin and end strings use
 * the dd/MM/yyyy/HH:mm pattern, and getBeginDate and getEndDate turn them into epoch milliseconds.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat

class Gift() : Parcelable {

    /**
     * The reads must stay in step with writeToParcel. Moving or adding a field on only one side
     * shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()!!
        title = parcel.readString()!!
        description = parcel.readString()!!
        begin = parcel.readString()!!
        end = parcel.readString()!!
        available = parcel.readInt() == 1
        type = parcel.readInt()
        useDiscountIds = parcel.readInt() == 1
        parameter = parcel.readString()!!
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        clientsUsed = parcel.readHashMap(null) as Map<String, Boolean>
        useOneTime = parcel.readInt() == 1
        orderLimit = parcel.readDouble()
    }

    var id: String = ""

    var title: String = ""

    var description: String = ""

    /**
     * These defaults apply when the JSON leaves the keys out. They must match the pattern used by
     * getBeginDate and getEndDate.
     */
    var begin: String = "01/07/2020/22:00"
    var end: String = "01/07/2025/22:00"

    @SerializedName("parametr")
    var parameter: String = ""

    var clientsUsed: Map<String, Boolean> = emptyMap()

    // Only gifts of a known type (1..3) count as available
    var available: Boolean = false
        get() = field && type in 1..3

    var type: Int = 0
    var useDiscountIds: Boolean = false
    var useOneTime: Boolean = false
    var orderLimit: Double = 0.0

    @SuppressLint("SimpleDateFormat")
    fun getBeginDate(): Long {
        // parse reads the text in the device's default time zone. A null result becomes 0L, but
        // text that does not fit the pattern throws ParseException.
        return SimpleDateFormat("dd/MM/yyyy/HH:mm").parse(begin)?.time ?: 0L
    }

    @SuppressLint("SimpleDateFormat")
    fun getEndDate(): Long {
        return SimpleDateFormat("dd/MM/yyyy/HH:mm").parse(end)?.time ?: 0L
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(begin)
        parcel.writeString(end)
        // This goes through the getter, so a gift with type 5 is written as 0 and comes back
        // unavailable.
        parcel.writeInt(if (available) 1 else 0)
        parcel.writeInt(type)
        parcel.writeInt(if (useDiscountIds) 1 else 0)
        parcel.writeString(parameter)
        parcel.writeMap(clientsUsed)
        parcel.writeInt(if (useOneTime) 1 else 0)
        parcel.writeDouble(orderLimit)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild a Gift, or an array of them, from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Gift> {
        override fun createFromParcel(parcel: Parcel): Gift {
            return Gift(parcel)
        }

        override fun newArray(size: Int): Array<Gift?> {
            return arrayOfNulls(size)
        }
    }
}
