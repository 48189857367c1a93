package com.coyoapp.messenger.android.feature.onboard.weblogin

import app.channel.handlers.ChannelActionFunction
import app.channel.handlers.RxViewModel
import app.channel.handlers.typed
import app.prefs.SharedPrefsStorage
import com.coyoapp.messenger.android.io.api.CoyoApiInterface
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import model.User
import timber.log.Timber

/** After a web login, registers this device for push messages of the signed-in user. */
class WebLoginViewModel(@JvmField val userPrefsStorage: SharedPrefsStorage, @JvmField val api: CoyoApiInterface) : RxViewModel() {
    fun onLoggedIn(user: User) {
        disposables.add(Single.just(user).flatMap(typed<User, Single<Any>>(ChannelActionFunction(this)))
            .subscribeOn(Schedulers.io()).subscribe({}, Timber::e))
    }
}
