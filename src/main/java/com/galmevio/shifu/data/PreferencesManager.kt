/*
 * Reads the user number from the app's private shared-preferences file; the file name and key are
 * public constants, so other code can write the value this returns.
 */
package com.galmevio.shifu.data

import android.content.Context

class PreferencesManager(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Returns null while no number is stored.
     */
    fun getUserNumber(): String? = preferences.getString(KEY_USER_NUMBER, null)

    companion object {
        const val PREFERENCES_NAME = "shifu_preferences"
        const val KEY_USER_NUMBER = "user_number"
    }
}
