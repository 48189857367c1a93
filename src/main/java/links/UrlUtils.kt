package links

import android.content.Context
import android.content.Intent
import android.net.Uri
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object UrlUtils {
    /** Resolves a relative [url] against [baseUrl]; absolute or unresolvable urls stay as they are. */
    fun resolveUrl(url: String, baseUrl: String?): String? = baseUrl?.toHttpUrlOrNull()?.resolve(url)?.toString() ?: url

    /** Protocol-relative video urls ("//host/...") get https. */
    fun normalizeVideoUrl(url: String): String = if (url.startsWith("//")) "https:$url" else url
}

class LinkOpener(val context: Context) {
    fun open(url: String?) {
        if (url.isNullOrBlank()) return
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
