/*
 * Sends exceptions to one of two sinks: e writes them to the Android log under one tag, and
 * toCrashlytics records them as non-fatal Crashlytics reports; neither calls the other.
 */
package com.galmevio.shifu.data.utils

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

object AppLogger {

    private const val TAG = "Shifu"

    fun e(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }

    fun toCrashlytics(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }
}
