/*
 * Holds the view models and Rx steps behind the sign-in screens. Requests run on the io scheduler
 * and deliver results on the injected observe scheduler, where the LiveData flags are set.
 * AuthResultMapper and AuthResultConsumer select their behaviour with an integer kind.
 * ServerUrlViewModel probes a candidate server and saves it only when the probe succeeds.
 */
package auth

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.prefs.SharedPrefsStorage
import com.coyoapp.messenger.android.io.model.receive.AuthProvider
import app.channel.handlers.ChannelActionFunction
import com.coyoapp.messenger.android.feature.onboard.weblogin.WebLoginViewModel
import contacts.ContactsInteractor
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import model.Contact
import model.User
import okhttp3.Cache
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import repository.OnboardRepository
import java.io.File

/**
 * Base class giving each sign-in view model its `loading` and `done` flags, an error list and a
 * disposable container. The container is disposed in onCleared, which ends any request still
 * running.
 */
abstract class AuthViewModel(val repository: OnboardRepository, val observeScheduler: Scheduler) : ViewModel() {
    /**
     * A plain list, so adding an error here does not notify any UI.
     */
    val errorEvents = mutableListOf<Throwable>()
    val loading = MutableLiveData(false)
    val done = MutableLiveData(false)
    val disposables = CompositeDisposable()

    override fun onCleared() = disposables.dispose()
}

class ChangePasswordViewModel(repository: OnboardRepository, observeScheduler: Scheduler) : AuthViewModel(repository, observeScheduler)

class LoginViewModel(
    repository: OnboardRepository,
    val settings: SharedPrefsStorage,
    val contactsInteractor: ContactsInteractor,
    observeScheduler: Scheduler
) : AuthViewModel(repository, observeScheduler) {
    val authProviders = MutableLiveData<List<AuthProvider>>(emptyList())

    /** A sign-in starts a new session on the server the settings name: the old session's token is dropped. */
    fun useApiContextForUser() {
        repository.tokenStore.csrf = null
    }

    fun loadAuthProviders() {
        // The request runs on the io scheduler and results arrive on observeScheduler. A failure
        // is only recorded in errorEvents, and the provider list keeps its previous value.
        disposables.add(repository.onboardApiInterface.getAuthProviders().subscribeOn(Schedulers.io()).observeOn(observeScheduler)
            .subscribe({ authProviders.value = it }, { errorEvents.add(it) }))
    }
}

/** Steps after a password change (kind 0: new session token) and after a login (1: keep the user, 2: register the device). */
class AuthResultMapper(private val vm: AuthViewModel, private val kind: Int) : Function<Any, SingleSource<Any>> {
    override fun apply(value: Any): SingleSource<Any> {
        val settings = vm.repository.settings
        // Any kind other than 0 or 1 takes the last branch.
        return when (kind) {
            // Replaces the incoming value with the result of fetchCsrf.
            0 -> vm.repository.fetchCsrf().map<Any> { it }
            // Passes the value through unchanged, after storing its id as the user id. The value
            // must be a Contact.
            1 -> Single.just(value).doOnSuccess { settings.userId = (it as Contact).id }
            else -> (ChannelActionFunction(WebLoginViewModel(settings, vm.repository.api)).apply(User(settings.userId, null)) as Single<*>).map { value }
        }
    }
}

/** Ends a password change: kind 0 on success, kind 1 with the error. */
class AuthResultConsumer(private val vm: AuthViewModel, private val kind: Int) : Consumer<Any?> {
    override fun accept(value: Any?) {
        vm.loading.value = false
        // Any kind other than 0 treats the value as the error, so it must be a Throwable.
        if (kind == 0) vm.done.value = true else vm.errorEvents.add(value as Throwable)
    }
}

class ServerUrlViewModel(val settings: SharedPrefsStorage, private val observeScheduler: Scheduler) : ViewModel() {
    val loading = MutableLiveData(false)
    private val disposables = CompositeDisposable()

    /** Checks that [url] answers as a server (responses cached in [cacheDir]); if so it becomes the app's server. */
    fun loadServerConfig(url: String, cacheDir: File, callback: ServerUrlResultCallback) {
        val server = (if ("://" in url) url.trim() else "https://${url.trim()}").trimEnd('/').plus("/").toHttpUrlOrNull()
            ?: return callback(false)
        // The HTTP cache lives in its own subdirectory and is capped at 1 shl 20 = 1,048,576
        // bytes.
        val client = OkHttpClient.Builder().cache(Cache(File(cacheDir, "server_config"), 1L shl 20)).build()
        loading.value = true
        // Any 2xx response counts as a server. Network and other exceptions become false through
        // onErrorReturnItem, and `use` closes the response.
        disposables.add(Single.fromCallable { client.newCall(Request.Builder().url(server.resolve("web/csrf")!!).build()).execute().use { it.isSuccessful } }
            .subscribeOn(Schedulers.io()).onErrorReturnItem(false).observeOn(observeScheduler)
            .subscribe { ok ->
                loading.value = false
                // The server URL is saved only after a successful probe, before the callback
                // navigates on.
                if (ok) settings.serverUrl = server.toString()
                callback(ok)
            })
    }

    override fun onCleared() = disposables.dispose()
}
