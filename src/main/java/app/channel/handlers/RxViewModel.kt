package app.channel.handlers

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

open class RxViewModel : ViewModel() {
    val disposables = CompositeDisposable()

    /** Runs a [ChannelActionFunction] of a kind that takes Unit once, off the main thread, then [done]; errors are logged. */
    protected fun runOnce(function: ChannelActionFunction, done: () -> Unit = {}) {
        disposables.add(Observable.just(Unit).flatMap(typed<Unit, Observable<Any>>(function))
            .subscribeOn(Schedulers.io()).subscribe({}, { Timber.e(it); done() }, done))
    }

    override fun onCleared() = disposables.clear()
}
