/*
 * Keeps sign-in state in the settings. TokenStore holds the CSRF token, and OnboardRepository
 * fetches a fresh one and holds the logged-in flag. LoginStateUpdater consumes the login answer
 * and sets that flag and the terms flag.
 */
package repository

import app.prefs.SharedPrefsStorage
import com.coyoapp.messenger.android.io.api.CoyoApiInterface
import com.coyoapp.messenger.android.io.api.OnboardApiInterface
import io.reactivex.Single
import io.reactivex.functions.Consumer

/** The CSRF token of the current web session, kept with its cookies in the settings. */
class TokenStore(private val settings: SharedPrefsStorage) {
    /**
     * An empty stored string reads as null and null is written as empty, so clearing the token
     * leaves an empty entry.
     */
    var csrf: String?
        get() = settings.rxPreferences.getString("csrf").get().ifEmpty { null }
        set(value) = settings.rxPreferences.getString("csrf").set(value.orEmpty())

    fun csrfToken() = csrf
}

class OnboardRepository(
    val onboardApiInterface: OnboardApiInterface,
    val api: CoyoApiInterface,
    val tokenStore: TokenStore,
    val settings: SharedPrefsStorage
) {
    var loggedIn: Boolean
        get() = settings.rxPreferences.getBoolean("logged_in").get()
        set(value) = settings.rxPreferences.getBoolean("logged_in").set(value)

    /**
     * The token is saved as a side effect of map, so it is stored only once the Single is
     * subscribed and succeeds.
     */
    fun fetchCsrf(): Single<String> = onboardApiInterface.getCsrfToken().map { it.token.also { token -> tokenStore.csrf = token } }
}

/** Stores the sign-in state once the web login answered: kind 0 = signed in. */
class LoginStateUpdater(private val repository: OnboardRepository, private val kind: Int) : Consumer<Any?> {
    override fun accept(value: Any?) {
        // Every kind other than 0 marks the user as signed out.
        repository.loggedIn = kind == 0
        // Terms are required only when the response body's hasToAgreeTerms is exactly true; a
        // missing body or key clears the flag.
        repository.settings.preferences.getBoolean("has_to_agree_terms").set((value as retrofit2.Response<Map<*, *>>).body()?.get("hasToAgreeTerms") == true)
    }
}
