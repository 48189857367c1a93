/*
 * A base fragment for screens built around a WebView. Subclasses supply the JavaScript bridge,
 * attach their WebView and install a PageClient. The fragment exposes session, user and cookie
 * helpers, tracks whether the page has finished loading, routes back presses into the page history
 * and destroys the WebView with the view. ArticleWebViewHelper loads one url, and BridgeEvent with
 * its listener describes the messages a page sends.
 */
package web

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.LayoutRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.base.BaseFragment
import app.base.MeRepository
import app.prefs.SharedPrefsStorage
import bridge.KotlinJsBridge
import kotlinx.coroutines.CoroutineScope
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

/**
 * A screen around a WebView. Its String arguments are fed to the fragment scope's parameter-fed
 * definitions of the same name.
 */
abstract class BaseWebViewFragment(@LayoutRes layout: Int) : BaseFragment(layout), CoroutineScope {
    /**
     * Coroutines launched from this fragment run in its lifecycle scope and are cancelled when
     * that scope ends.
     */
    override val coroutineContext get() = lifecycleScope.coroutineContext

    abstract val kotlinJsBridge: KotlinJsBridge
    /**
     * Read from kotlinJsBridge on first access, then kept.
     */
    val javascriptBridge by lazy { kotlinJsBridge }
    val session: SharedPrefsStorage by inject()
    val meRepository: MeRepository by inject()
    val dataRepository get() = session
    val cacheRepository = mutableMapOf<String, String>()
    val cookieManager: CookieManager get() = CookieManager.getInstance()
    val hostActivity get() = requireActivity()
    val webChromeClient = WebChromeClient()
    /**
     * False from a page's start until it finishes, and false before any page starts.
     */
    val pageLoaded = MutableLiveData(false)
    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run { keySet().forEach { scope.get<String>(named(it)) { parametersOf(getString(it)) } } }
    }

    fun attachWebView(webView: WebView) {
        this.webView = webView
    }

    /**
     * Each call returns a new PageClient; call attachTo to install it.
     */
    fun createWebViewClient() = PageClient()

    /** Returns true when the press was handled here. */
    open fun onBackPressed() = webView?.takeIf { it.canGoBack() }?.goBack() != null

    override fun onDestroyView() {
        // After this, back presses report false until another WebView is attached.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    inner class PageClient : WebViewClient() {
        fun attachTo(webView: WebView) {
            webView.webViewClient = this
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) = pageLoaded.setValue(false)

        /**
         * setValue needs the main thread, where WebViewClient callbacks run.
         */
        override fun onPageFinished(view: WebView?, url: String?) = pageLoaded.setValue(true)
    }
}

class ArticleWebViewHelper(private val url: String) {
    fun load(webView: WebView) = webView.loadUrl(url)
}

interface BridgeEventListener {
    fun handleEvent(data: BridgeEvent)
}

/** Messages a page sends through the JavaScript bridge. */
sealed class BridgeEvent {
    class Navigate(val link: String?) : BridgeEvent()
    class OpenUrl(val path: String?) : BridgeEvent()
    class OpenArticle(val article: String) : BridgeEvent()
    class DownloadFile(val url: String) : BridgeEvent()
}
