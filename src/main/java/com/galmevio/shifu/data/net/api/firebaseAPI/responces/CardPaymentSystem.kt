/*
 * Holds a LiqPay merchant key pair as a Parcelable so it can travel in an Intent or a saved
 * Bundle.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

import android.os.Parcel
import android.os.Parcelable

class CardPaymentSystem {

    class LiqPay(var publicKey: String = "", var privateKey: String = "") : Parcelable {

        /**
         * Reads the two strings in the order writeToParcel writes them, public key first; swapping
         * either side swaps the keys, and a null string in the parcel fails the !! assertion.
         */
        constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(publicKey)
            parcel.writeString(privateKey)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The platform looks up this CREATOR to rebuild instances; newArray only hands out slots
         * filled with null.
         */
        companion object CREATOR : Parcelable.Creator<LiqPay> {
            override fun createFromParcel(parcel: Parcel): LiqPay {
                return LiqPay(parcel)
            }

            override fun newArray(size: Int): Array<LiqPay?> {
                return arrayOfNulls(size)
            }
        }
    }
}
