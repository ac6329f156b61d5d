/*
 * Persists values as JSON strings in a private SharedPreferences file and exposes them as Kotlin
 * delegated properties. MetrixStorage hands out StoredProperty delegates, each bound to one key.
 * Every read parses the stored string with the class passed in, and every write replaces the
 * string.
 */
package ir.dorravo.common

import android.content.*
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

private val gson = Gson()

internal class MetrixStorage @Inject constructor(context: Context) {
    private val preferences = context.getSharedPreferences("metrix", Context.MODE_PRIVATE)

    fun <T> property(key: String, default: T, type: Class<T>) = StoredProperty(preferences, key, default, type)
}

internal class StoredProperty<T>(private val preferences: SharedPreferences, private val key: String,
                                 private val default: T, private val type: Class<T>) : ReadWriteProperty<Any?, T> {
    /**
     * A key that was never written reads as the default, for example -1 for the session counter.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
            preferences.getString(key, null)?.let { gson.fromJson(it, type) } ?: default

    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) =
            preferences.edit().putString(key, gson.toJson(value)).apply()
}

internal data class Time(val value: Long, val unit: TimeUnit) { fun millis(): Long = unit.toMillis(value) }
