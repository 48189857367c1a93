/*
 * Downloads message files into a directory and reports each message's status and percent as
 * LiveData. download() marks a file that is already there as done. Otherwise it streams the
 * response on a new thread into a .part file, then renames it, so the final name appears only
 * after the whole stream is written. Status and progress LiveData are created on first request per
 * id under a lock, so the UI and the worker share the same instances.
 */
package app.transfer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import kotlin.concurrent.thread

/** Transfer state and progress (percent) of the files of messages (voice and file attachments), by message id. */
class FileTransfer(private val client: OkHttpClient, private val dir: File) {
    enum class Status { LOADING, DONE, FAILED }

    /**
     * Guarded by synchronized in live(), since both the download thread and callers create
     * entries.
     */
    private val states = HashMap<String, MutableLiveData<Status?>>()
    private val progress = HashMap<String, MutableLiveData<Float>>()

    fun status(messageId: String): LiveData<Status?> = live(states, messageId)

    fun progress(messageId: String): LiveData<Float> = live(progress, messageId)

    /**
     * postValue makes this callable from the download thread.
     */
    fun update(messageId: String, status: Status) = live(states, messageId).postValue(status)

    /** Fetches the file of [url] (relative to the server) into [dir] once; a file already there is done at once. */
    fun download(messageId: String, url: String) {
        val file = File(dir, messageId)
        if (file.exists()) return update(messageId, Status.DONE)
        update(messageId, Status.LOADING)
        thread {
            try {
                client.newCall(Request.Builder().url("http://localhost/".toHttpUrl().resolve(url)!!).build()).execute().use {
                    val body = it.body!!
                    // A non-2xx code throws before anything is written.
                    if (!it.isSuccessful) throw IllegalStateException("HTTP ${it.code}")
                    val part = File(dir, "$messageId.part")
                    val percent = live(progress, messageId)
                    var done = 0L
                    part.outputStream().use { out ->
                        body.byteStream().use { input ->
                            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                            while (true) {
                                // read returns -1 at the end of the stream, which ends the loop.
                                val n = input.read(buffer).takeIf { n -> n >= 0 } ?: break
                                out.write(buffer, 0, n)
                                done += n
                                // Example: 512 of 2048 bytes posts 25.0; an unknown length of -1
                                // gives negative values.
                                percent.postValue(100f * done / body.contentLength())
                            }
                        }
                    }
                    part.renameTo(file)
                }
                update(messageId, Status.DONE)
            } catch (e: Exception) {
                // Any exception reports FAILED, including the HTTP error above, and a partly
                // written .part file stays in dir.
                update(messageId, Status.FAILED)
            }
        }
    }

    private fun <T> live(map: HashMap<String, MutableLiveData<T>>, messageId: String) = synchronized(map) { map.getOrPut(messageId) { MutableLiveData() } }
}
