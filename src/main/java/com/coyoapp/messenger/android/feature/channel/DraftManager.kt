/*
 * Loads a channel's stored draft for the composer and exposes the composer's edits as a stream.
 * The load runs once per DraftManager on the IO dispatcher, and its result goes to an
 * ObserverDispatcher. Any subscription kept in messageChangedDisposable is disposed when the view
 * is destroyed.
 */
package com.coyoapp.messenger.android.feature.channel

import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.liveData
import app.dao.DraftDao
import app.entity.Draft
import app.observers.ObserverDispatcher
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers

class MessageComposer(private val input: MessageInput) {
    fun input() = input
}

class MessageInput(private val editText: EditText) {
    fun setMessage(message: String?) = editText.setText(message)
}

/** Fills the composer with the stored draft of [channelId], then keeps each edit as the draft (ObserverDispatcher kind 8). */
class DraftManager(val channelFragment: ChannelFragment, val channelId: String, val draftDao: DraftDao) {
    /**
     * Cold: each subscriber adds its own text watcher to the fragment's input, and disposing that
     * subscription removes exactly that watcher.
     */
    val messageChangedTrigger: Observable<String> = Observable.create { emitter ->
        val input = channelFragment.binding.messageInput
        val watcher = input.doAfterTextChanged { emitter.onNext(it.toString()) }
        emitter.setCancellable { input.removeTextChangedListener(watcher) }
    }
    var messageChangedDisposable: Disposable? = null

    init {
        val owner = channelFragment.viewLifecycleOwner
        // A channel with no stored draft gets a new Draft(channelId), so the observer never
        // receives null.
        liveData(Dispatchers.IO) { emit(draftDao.findDraft(channelId) ?: Draft(channelId)) }.observe(owner, ObserverDispatcher(this))
        // Disposing on the view's ON_DESTROY keeps the watcher from holding on to a destroyed
        // view.
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) messageChangedDisposable?.dispose()
        })
    }
}
