package com.coyoapp.messenger.android.feature.onboard.weblogin

import app.channel.handlers.RxViewModel
import app.prefs.SharedPrefsStorage
import com.coyoapp.messenger.android.io.api.CoyoApiInterface

/** After a web login, registers this device for push messages of the signed-in user (ChannelActionFunction kind 7). */
class WebLoginViewModel(@JvmField val userPrefsStorage: SharedPrefsStorage, @JvmField val api: CoyoApiInterface) : RxViewModel()
