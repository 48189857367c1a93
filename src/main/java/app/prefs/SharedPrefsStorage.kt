package app.prefs

import com.f2prateek.rx.preferences2.RxSharedPreferences
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** The user's session and app settings, kept in the app's SharedPreferences. */
class SharedPrefsStorage(@JvmField val preferences: RxSharedPreferences) {
    val rxPreferences get() = preferences

    var userId: String
        get() = preferences.getString("user_id").get()
        set(value) = preferences.getString("user_id").set(value)

    var pushToken: String
        get() = preferences.getString("push_token").get()
        set(value) = preferences.getString("push_token").set(value)

    /** Base address of the server, set by the server URL screen; every request goes there. */
    var serverUrl: String
        get() = preferences.getString("server_url").get()
        set(value) = preferences.getString("server_url").set(value)

    fun baseUrl(): String = serverUrl

    val currentUserId: String get() = userId

    fun currentUserId(): String = userId

    fun setApiHost(host: String) {
        serverUrl = (serverUrl.toHttpUrlOrNull()?.newBuilder() ?: HttpUrl.Builder().scheme("https"))
            .host(host).build().toString()
    }
}
