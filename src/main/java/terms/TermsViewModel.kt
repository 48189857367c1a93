package terms

import androidx.lifecycle.MutableLiveData
import app.channel.handlers.ChannelActionFunction
import app.channel.handlers.RxViewModel
import app.channel.handlers.typed
import app.prefs.SharedPrefsStorage
import io.reactivex.Observable

/** Whether the terms screen must be shown: only to a signed-in user who has yet to agree. */
class TermsViewModel(@JvmField val userPrefsStorage: SharedPrefsStorage) : RxViewModel() {
    val hasToAgreeTerms = MutableLiveData<Boolean>()

    init {
        disposables.add(userPrefsStorage.preferences.getString("user_id").asObservable().map { it.isNotEmpty() }
            .switchMap(typed<Boolean, Observable<Boolean>>(ChannelActionFunction(this)))
            .subscribe(hasToAgreeTerms::postValue))
    }
}
