package app.websocket

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.observers.ObserverDispatcher
import com.coyoapp.messenger.android.io.model.receive.WebSocketResponse
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/** Keeps the server's websocket open while the home screen lives and hands its events to the UI as [events]. */
class WebSocketEventsViewModel(client: OkHttpClient) : ViewModel() {
  val events = MutableLiveData<WebSocketResponse?>()
  private val received = MutableLiveData<WebSocketResponse?>()
  private val observer = ObserverDispatcher(this)
  private val socket = client.newWebSocket(
    // Like every request, this goes to the server URL of the settings (see the client's interceptor).
    Request.Builder().url("http://localhost/web/socket").build(),
    object : WebSocketListener() {
      // One post per event: postValue keeps only the last of a burst.
      override fun onMessage(webSocket: WebSocket, text: String) {
        Handler(Looper.getMainLooper()).post { received.value = WebSocketResponse.parse(text) }
      }
    }
  )

  init {
    received.observeForever(observer)
  }

  override fun onCleared() {
    received.removeObserver(observer)
    socket.close(1000, null)
  }
}
