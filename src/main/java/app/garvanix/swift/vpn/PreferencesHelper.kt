package app.garvanix.swift.vpn

import android.content.Context

/** The preferences [name], which [mode] "edit" can write. */
class PreferencesHelper(context: Context, name: String, mode: String) {
    private val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    private val editor = if (mode == "edit") prefs.edit() else null

    fun readInt(key: String): Int = prefs.getInt(key, 0)

    fun writeInt(key: String, value: Int) {
        editor!!.putInt(key, value).apply()
    }
}
