package app.transfer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** Transfer state of the files of messages (voice and file attachments), by message id. */
class FileTransfer {
    enum class Status { LOADING, DONE, FAILED }

    private val states = HashMap<String, MutableLiveData<Status?>>()

    fun status(messageId: String): LiveData<Status?> = live(messageId)

    fun update(messageId: String, status: Status) = live(messageId).postValue(status)

    private fun live(messageId: String) = synchronized(states) { states.getOrPut(messageId) { MutableLiveData() } }
}
