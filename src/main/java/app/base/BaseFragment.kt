/*
 * Gives fragments a Navigator that turns app destinations into screens or device view intents.
 * MeRepository reduces the stored server URL to its host, plus the port when it is not the
 * scheme's default. Navigator's web() prefixes relative paths with https and that domain, and
 * view() fires ACTION_VIEW on the result; wiki articles and channels open in-app activities
 * instead.
 */
package app.base

import android.content.Intent
import android.net.Uri
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import app.prefs.SharedPrefsStorage
import com.coyoapp.messenger.android.feature.apps.wikis.WikiAppActivity
import com.coyoapp.messenger.android.feature.channel.ChannelActivity
import com.coyoapp.messenger.android.io.model.receive.ImageUrls
import com.coyoapp.messenger.android.io.persistence.data.Author
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.koin.android.ext.android.get
import org.koin.androidx.scope.ScopeFragment

open class BaseFragment(@LayoutRes layout: Int) : ScopeFragment(layout) {
    /**
     * Built on first use, so it needs the fragment attached to an activity; the MeRepository comes
     * from Koin.
     */
    val navigator by lazy { Navigator(requireActivity(), get()) }
}

/** Host and port of the server the user signed in to. */
class MeRepository(private val prefs: SharedPrefsStorage) {
    /**
     * Example: an https URL on port 443 yields just the host, one on port 8443 yields host:8443,
     * and an unparsable URL yields an empty string.
     */
    fun domain() = prefs.serverUrl.toHttpUrlOrNull()?.let { if (it.port == defaultPort(it.scheme)) it.host else "${it.host}:${it.port}" } ?: ""

    /**
     * Any scheme other than http counts as 443.
     */
    private fun defaultPort(scheme: String) = if (scheme == "http") 80 else 443
}

/** Opens in-app screens; other destinations go to the device as ACTION_VIEW of their web address. */
class Navigator(private val activity: FragmentActivity, val meRepository: MeRepository) {
    /**
     * Hands the article to the current screen when it already is a WikiAppActivity; otherwise, or
     * if that call yields null, starts a new one.
     */
    fun openWikiArticle(wikiId: String, appId: String, senderId: String) =
        (activity as? WikiAppActivity)?.openArticle(wikiId, appId, senderId)
            ?: activity.startActivity(WikiAppActivity.intent(activity, appId, senderId, wikiId))

    /** Throws when no app handles [link]. */
    fun openDeepLink(link: String) = view(link)

    fun openArticle(article: String) = view(web(article))

    fun handleFileUrlDownload(url: String) = view(web(url))

    /**
     * An author without a typeName opens /users/<id>.
     */
    fun openProfile(sender: Author) = view(web("/${sender.typeName ?: "user"}s/${sender.id}"))

    /**
     * Uses the first image that has a cover, or failing that an avatar; with none, nothing opens
     * and the result is null.
     */
    fun openImages(images: List<ImageUrls>) = images.firstNotNullOfOrNull { it.cover ?: it.avatar }?.let { view(web(it)) }

    /**
     * Null params give null.
     */
    fun articleUrl(params: Map<String, String>?) = params?.let { web("/apps/${it["appId"]}/articles/${it["id"]}") }

    fun openFile(url: String) = view(web(url))

    /** Opens channel [channelId] in its own screen, first closing the current one if [replace]. */
    fun openChannel(channelId: String, replace: Boolean) {
        if (replace) activity.supportFragmentManager.popBackStack()
        activity.startActivity(ChannelActivity.intent(activity, channelId))
    }

    /**
     * Anything starting with http is used as is. Otherwise the path is appended to the domain
     * unchanged, so relative paths need their leading slash.
     */
    private fun web(path: String) = if (path.startsWith("http")) path else "https://${meRepository.domain()}$path"

    private fun view(url: String) = activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
