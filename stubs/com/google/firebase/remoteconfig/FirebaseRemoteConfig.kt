// Stand-in for the Firebase Remote Config SDK: in-process defaults and "published" values (stubs/, not the real SDK).
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Values are kept as strings, like the real service. A getter reads the active (last activated
 * remote) value, else the default, else 0 / false / "". A value that does not convert to the asked
 * type falls through to the next source.
 */
class FirebaseRemoteConfig private constructor() {
    private var defaults: Map<String, String> = emptyMap()
    private var published: Map<String, String> = emptyMap()
    private var active: Map<String, String> = emptyMap()

    /** Recorded only: every fetchAndActivate() reads the published values, however soon it follows the last. */
    @Volatile
    private var settings: FirebaseRemoteConfigSettings? = null

    @Synchronized
    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void> {
        this.defaults = defaults.mapValues { asString(it.value) }
        return Tasks.forResult(null)
    }

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    /**
     * The stand-in's way to play the server's published values (for tests and runs): they take
     * effect at the next fetchAndActivate(), replacing the values published before.
     */
    @Synchronized
    fun setRemoteValues(values: Map<String, Any>) {
        published = values.mapValues { asString(it.value) }
    }

    /** Activates the published values; the result is true if that changed the active values. */
    @Synchronized
    fun fetchAndActivate(): Task<Boolean> {
        val changed = active != published
        active = published
        return Tasks.forResult(changed)
    }

    fun getString(key: String): String = value(key) { it } ?: ""

    fun getLong(key: String): Long = value(key) { it.trim().toLongOrNull() } ?: 0L

    fun getBoolean(key: String): Boolean = value(key) {
        when (it.trim().lowercase()) {
            "1", "true", "t", "yes", "y", "on" -> true
            "0", "false", "f", "no", "n", "off", "" -> false
            else -> null
        }
    } ?: false

    @Synchronized
    private fun <T : Any> value(key: String, convert: (String) -> T?): T? =
        active[key]?.let(convert) ?: defaults[key]?.let(convert)

    private fun asString(value: Any): String = if (value is ByteArray) String(value, Charsets.UTF_8) else value.toString()

    companion object {
        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}
