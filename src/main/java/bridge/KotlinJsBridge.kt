/*
 * Exposes a JavaScript object to a WebView page. The page can read a config JSON string, read and
 * write string values in a map supplied by the host, and post typed messages. Each message is
 * turned into a BridgeEvent and handed to the listener on the WebView's UI thread. Weak references
 * to the fragment and WebView let both be collected while the bridge is still registered.
 */
package bridge

import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.fragment.app.Fragment
import app.base.MeRepository
import app.prefs.SharedPrefsStorage
import java.lang.ref.WeakReference
import org.json.JSONObject
import web.BridgeEvent
import web.BridgeEventListener

/** The page's window.AndroidJavascriptBridge: config, a key-value cache, and events to the app. */
class KotlinJsBridge(private val fragment: WeakReference<out Fragment>) {
    var eventListener: BridgeEventListener? = null
    var dataRepository: SharedPrefsStorage? = null
    var cacheRepository: MutableMap<String, String>? = null
    private var webView = WeakReference<WebView>(null)
    private var config = "{}"

    fun setWebView(webView: WeakReference<WebView>) {
        this.webView = webView
    }

    fun setConfig(meRepository: MeRepository) {
        // The config is a snapshot taken at this call. When dataRepository is unset, userId is
        // null, and JSONObject.put with null removes the key, so the JSON then has only "domain".
        config = JSONObject().put("domain", meRepository.domain()).put("userId", dataRepository?.userId).toString()
    }

    @JavascriptInterface
    fun getConfig() = config

    @JavascriptInterface
    fun getCache(key: String) = cacheRepository?.get(key)

    @JavascriptInterface
    fun setCache(key: String, value: String) {
        cacheRepository?.put(key, value)
    }

    /** [json]: {"type": "navigate"|"openUrl"|"openArticle"|"downloadFile", "value": ...}. */
    @JavascriptInterface
    fun postMessage(json: String) {
        val message = JSONObject(json)
        // optString returns "" for a missing field, so an event can carry an empty value.
        val value = message.optString("value")
        val event = when (message.optString("type")) {
            "navigate" -> BridgeEvent.Navigate(value)
            "openUrl" -> BridgeEvent.OpenUrl(value)
            "openArticle" -> BridgeEvent.OpenArticle(value)
            "downloadFile" -> BridgeEvent.DownloadFile(value)
            else -> return
        }
        // JavascriptInterface calls arrive off the UI thread, so the event is posted through the
        // WebView. Whether the fragment is added is checked when the post runs, not when the
        // message arrives.
        webView.get()?.post { if (fragment.get()?.isAdded == true) eventListener?.handleEvent(event) }
    }
}
