// Stands in for the app's server, which can't be had: every endpoint of the app's Retrofit interfaces, served from memory.
package standin

import app.data.PageResponse
import app.entity.*
import com.coyoapp.messenger.android.io.model.receive.*
import com.coyoapp.messenger.android.io.model.send.*
import com.coyoapp.messenger.android.io.persistence.data.*
import com.google.gson.Gson
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import model.Contact
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.*

data class Account(val userId: String, var password: String, val hasToAgreeTerms: Boolean = false)

/** A timeline item as stored: [item] without the per-user fields, its author and the senders it was posted to. */
data class StoredItem(val item: TimelineItemResponse, val authorId: String, val targets: List<String> = emptyList())

private fun contact(id: String, first: String, last: String) =
    Contact(id, "$first $last", 0, 0, first, last, null, true, ImageUrls(), null, false)

private fun Contact.data() = UserData(id, firstName, lastName, name, active)

private fun author(id: String, name: String, type: String = "user") = Author(id, type, name)

private fun post(id: String, sender: String, text: String, at: Long, to: String, share: TimelineData? = null, vararg images: String) =
    id to StoredItem(TimelineItemResponse(id, TimelineItemType.POST, sender, data = TimelineData(text, null, images.map { ImageUrls(cover = it) }, share), modified = at), "u2", listOf(to))

/** The state is public and mutable so that tests can read and set it; requests go through [dispatch]. */
class StandInServer : Dispatcher() {
    val gson = Gson()
    /** CSRF token of requests without a session; a session's token is `csrf-<session>`. */
    var csrfToken = "csrf-0"
    /** Whom a request without a session cookie acts as; null: such a request is anonymous. */
    var assumedUser: String? = null
    val accounts = mutableMapOf("user@example.com" to Account("u1", "secret1234", true))
    /** Session cookie value -> user id. */
    val sessions = mutableMapOf<String, String>()
    val users = linkedMapOf("u1" to contact("u1", "Una", "User"), "u2" to contact("u2", "Bo", "Other"))
    /** File contents by id, served at web/files/<id>, the url of a message's attachment; i1 is a picture. */
    val files = mutableMapOf("f1" to ByteArray(50_000), "i1" to ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, 1), "png", it) }.toByteArray())
    /** Their urls, as image widgets' here, are relative to the server's address: sent made absolute. */
    val authProviders = mutableListOf(AuthProvider("SAML", "web/auth/saml"))
    val pages = linkedMapOf(
        "p1" to PageResponse("p1", "Company News", "News of the company", categories = listOf(Category("news"))),
        "p2" to PageResponse("p2", "Engineering", "Tools and the handbook", displayNameInitials = "E", showSubtitle = true, categories = listOf(Category("tech"))),
        "p3" to PageResponse("p3", "Sports", "Teams and events", categories = listOf(Category("leisure"))),
    )
    /** Per user; autoSubscribe = locked. A page subscription has no targetId. */
    val subscriptions = mutableMapOf(
        "u1" to mutableListOf(SubscriptionsResponse("p1", false), SubscriptionsResponse("p2", true)),
    )
    val items = linkedMapOf(
        post("t1", "p1", "Welcome to Company News", 1_000, "p1", null, "/i/1"),
        post("t2", "u2", "Hello Una", 2_000, "u1", TimelineData("Welcome to Company News"), "/i/2", "/i/3"),
        "t3" to StoredItem(TimelineItemResponse("t3", TimelineItemType.WIKI, "p2", TargetTypeEnum.WIKI_ARTICLE, "a1", modified = 3_000,
            data = TimelineData(article = author("p2", "Engineering", "page").let {
                ArticleTimelineData("a1", "wiki-article", "Getting started", 3_000, it, author("w1", "Handbook", "app"), "First steps", sender = it)
            })), "u2", listOf("p2")),
    )
    /** "<target type>/<target id>" -> ids of the users who like it. */
    val likes = mutableMapOf("timeline_item/t1" to mutableSetOf("u2"), "wiki_article/a1" to mutableSetOf("u2"))
    val comments = mutableListOf(CommentResponse("c1", "t1", null, "u2", "Great news", 1_500), CommentResponse("c2", "a1", null, "u1", "Thanks", 3_500))
    /** User id -> ids of the items (or shares) the user read, and of the new items already fetched. */
    val read = mutableMapOf<String, MutableSet<String>>()
    val readShares = mutableMapOf<String, MutableSet<String>>()
    val seen = mutableMapOf<String, MutableSet<String>>()
    val reported = mutableSetOf<String>()
    val channels = linkedMapOf("ch1" to ChannelResponse("ch1", "group", 2_000))
    val channelMembers = mutableMapOf("ch1" to mutableSetOf("u1", "u2"))
    /** With a voice (v1), a file (f1) and an image (i1) message. */
    val messages = listOf("voice", "file", "image").mapIndexedTo(mutableListOf(Message("m1", "ch1", "u2", "Hello", created = 1_000),
        Message("m2", "ch1", "u1", "Hi", created = 2_000))) { i, t -> Message("${t[0]}1", "ch1", "u2", t, created = 100L + i, type = t, url = "web/files/${t[0]}1") }
    /** "<channel id>/<user id>" -> last read marker. */
    val channelReads = mutableMapOf<String, ChannelReadRequest>()
    val devices = mutableMapOf<String, MutableList<RegisterDeviceRequest>>()
    val apps = mutableListOf(AppResponse("w1", "p2", "page", "engineering", "Engineering", "handbook", "Handbook", "wiki"),
        AppResponse("w2", "k1", displayName = "Races"), AppResponse("n1", "p2", "page", "engineering", "Engineering", "news", "News", "news"))
    val communities = linkedMapOf("k1" to Community("k1", "Runners", "Runners", isPublic = true), "k2" to Community("k2", "Chess", "Chess", isPublic = true))
    val members = mutableMapOf("k1" to mutableSetOf("u1", "u2"), "k2" to mutableSetOf("u2"))
    val senderFiles = mutableListOf(FileDetails("f1", "k1", "Route map"))
    val articles = linkedMapOf(
        "a1" to WikiArticleResponse("a1", "w1", "p2", title = "Getting started", author = author("u2", "Bo Other"), modified = 3_000, widgets =
            listOf("button" to "/d", "image" to "web/files/i1", "video" to "//v.x", "teaser" to "/n").map { (k, u) -> WikiArticleWidget(u, "w1", k, k, u) }),
        "a2" to WikiArticleResponse("a2", "w1", "p2", title = "Tools", author = author("p2", "Engineering", "page"), modified = 4_000),
        "a3" to WikiArticleResponse("a3", "w1", "p2", "a1", "Build setup", author = author("u2", "Bo Other"), modified = 5_000),
        "a4" to WikiArticleResponse("a4", "n1", "p2"),
    )
    val languages = linkedMapOf("en" to "English", "de" to "Deutsch")
    val translations = mutableMapOf(
        "en" to mutableMapOf("auth_login" to "Sign in"),
        "de" to mutableMapOf("auth_login" to "Anmelden"),
    )
    val sockets = CopyOnWriteArrayList<WebSocket>()
    private var nextId = 100

    /** Serves this state on loopback; port 0: any free port. */
    fun start(port: Int = 0) = MockWebServer().also { it.dispatcher = this; it.start(InetAddress.getLoopbackAddress(), port) }

    /** Another user reports [itemId]: it leaves every timeline and each open websocket hears of it. */
    @Synchronized
    fun report(itemId: String): Boolean {
        if (itemId !in items || !reported.add(itemId)) return false
        val event = gson.toJson(mapOf("type" to "ITEM_REPORTED", "content" to itemId))
        sockets.forEach { it.send(event) }
        return true
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse =
        try { Req(request).route() ?: fail(404, "No endpoint ${request.method} ${request.path}") } catch (e: Exception) { fail(400, e.toString()) }

    private inner class Req(val r: RecordedRequest) {
        val url = r.requestUrl!!
        val seg = url.pathSegments.dropWhile { it != "web" }.drop(1)
        val base = url.pathSegments.takeWhile { it != "web" }.joinToString("") { "$it/" }.let { "/$it" }
        val session = r.getHeader("Cookie")?.split(';')?.map { it.trim() }?.firstOrNull { it.startsWith("SESSION=") }?.substring(8)
        val me = session?.let { sessions[it] } ?: assumedUser
        val text = r.body.clone().readUtf8()

        fun q(name: String) = url.queryParameter(name)
        fun int(name: String) = q(name)?.toIntOrNull()
        /** Repeated and comma-joined lists alike. */
        fun qs(name: String) = url.queryParameterValues(name).flatMap { it.orEmpty().split(',') }.filter { it.isNotEmpty() }
        fun form(name: String) = text.split('&').map { it.split('=', limit = 2) }.firstOrNull { it[0] == name }?.getOrNull(1)?.let { URLDecoder.decode(it, "UTF-8") }
        fun <T> body(type: Class<T>): T = gson.fromJson(text, type)
        fun abs(u: String) = url.resolve(base + u).toString()

        /** The path's `*` segments if method and path match [pattern], else null. */
        fun on(method: String, pattern: String): List<String>? {
            val ps = pattern.split('/')
            if (method != r.method || ps.size != seg.size || ps.indices.any { ps[it] != "*" && ps[it] != seg[it] }) return null
            return ps.indices.filter { ps[it] == "*" }.map { seg[it] }
        }
    }

    private fun ok(body: Any?) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body))
    private fun done() = MockResponse().setResponseCode(204)
    private fun fail(code: Int, message: String) = ok(mapOf("message" to message)).setResponseCode(code)
    private fun missing(what: String, id: String?) = fail(404, "No $what $id")
    private val anonymous get() = fail(401, "Not signed in")

    private fun <T> page(list: List<T>, from: Int, size: Int) = ContentResponse(list.drop(from).take(size), list.size)
    private fun subs(user: String?) = subscriptions[user].orEmpty()
    private fun likeCount(type: String, id: String, sender: String?) = likes["$type/$id"].orEmpty().let { LikeCountResponse(it.size, sender in it) }
    private fun known(id: String) = id in items || id in articles || comments.any { it.id == id } ||
        items.values.any { it.item.targetId == id || it.item.data?.article?.id == id }

    private fun perms(flags: String?, own: Boolean): PermissionsResponse {
        val f = flags.orEmpty().split(',')
        fun has(p: String) = "*" in f || p in f
        return PermissionsResponse(has("like"), has("comment"), has("delete") && own)
    }

    private fun view(s: StoredItem, me: String?, flags: String?) = s.item.copy(
        subscribed = subs(me).any { (it.targetId ?: it.senderId) == (s.item.targetId ?: s.item.id) },
        permissions = perms(flags, s.authorId == me))

    private fun visibleTo(user: String, s: StoredItem) = s.authorId == user || user in s.targets ||
        subs(user).any { it.targetId == null && (it.senderId == s.item.senderId || it.senderId in s.targets) }

    /** The personal timeline of user [target], or the items of sender [target]; newest first. */
    private fun timeline(target: String, type: String?) = items.values.filter {
        it.item.id !in reported && if (type.equals("personal", true)) visibleTo(target, it) else it.item.senderId == target || target in it.targets
    }.sortedByDescending { it.item.modified }

    private fun newItems(user: String) = timeline(user, "personal").filter { it.item.id !in seen[user].orEmpty() && it.item.id !in read[user].orEmpty() }

    private fun wikiView(a: WikiArticleResponse, me: String?) = a.copy(
        wikiArticles = articles.values.count { it.parentId == a.id }.toLong(),
        permissions = PermissionsResponse(true, true, a.author?.id == me),
        likeCountResponse = likeCount(TargetTypeEnum.WIKI_ARTICLE.value, a.id, me),
        commentCount = comments.count { it.targetId == a.id })

    private fun Req.mark(marks: MutableMap<String, MutableSet<String>>, id: String): MockResponse {
        if (id !in items) return missing("timeline item", id)
        marks.getOrPut(me ?: return anonymous) { mutableSetOf() } += id
        return ok(mapOf("id" to id, "read" to true))
    }

    private fun Req.route(): MockResponse? {
        on("GET", "socket")?.let { return MockResponse().withWebSocketUpgrade(socketListener) }
        on("GET", "csrf")?.let { return ok(CsrfTokenResponse(session?.let { "csrf-$it" } ?: csrfToken)) }
        on("POST", "auth/login")?.let {
            val account = accounts[form("username")]
            if (account == null || account.password != form("password")) return fail(401, "Wrong user name or password")
            val id = "s${nextId++}"
            sessions[id] = account.userId
            return ok(mapOf("hasToAgreeTerms" to account.hasToAgreeTerms)).addHeader("Set-Cookie", "SESSION=$id; Path=/; HttpOnly")
        }
        on("GET", "auth/providers")?.let { return ok(authProviders.map { it.copy(url = abs(it.url)) }) }
        on("GET", "users/me")?.let { return users[me ?: return anonymous]?.let(::ok) ?: missing("user", me) }
        on("PUT", "users/me/password")?.let {
            val user = me ?: return anonymous
            if (r.getHeader("X-CSRF-TOKEN") != (session?.let { "csrf-$it" } ?: csrfToken)) return fail(403, "Invalid CSRF token")
            val change = body(ChangePasswordRequest::class.java)
            val account = accounts.values.first { it.userId == user }
            if (account.password != change.oldPassword) return fail(400, "Wrong password")
            account.password = change.newPassword
            return done()
        }
        on("GET", "users")?.let {
            val all = users.values.map { it.data() }
            val size = int("size") ?: 20
            return ok(page(all, (int("page") ?: 0) * size, size))
        }
        on("POST", "users/*/devices")?.let { (user) ->
            if (user !in users) return missing("user", user)
            val device = body(RegisterDeviceRequest::class.java)
            devices.getOrPut(user) { mutableListOf() }.apply { removeAll { it.pushToken == device.pushToken }; add(device) }
            return done()
        }
        on("GET", "users/*/subscriptions")?.let { (user) ->
            if (user !in users) return missing("user", user)
            val ids = qs("senderIds")
            return ok(subs(user).filter { ids.isEmpty() || it.senderId in ids })
        }
        on("GET", "users/*/subscriptions/*")?.let { (user, target) ->
            return subs(user).firstOrNull { (it.targetId ?: it.senderId) == target }?.let(::ok) ?: missing("subscription to", target)
        }
        on("POST", "users/*/subscriptions")?.let { (user) ->
            val s = body(Subscription::class.java)
            if (user !in users) return missing("user", user)
            if (s.targetId == null && s.senderId !in pages && s.senderId !in users) return missing("sender", s.senderId)
            s.targetId?.let { if (!known(it)) return missing("target", it) }
            val list = subscriptions.getOrPut(user) { mutableListOf() }
            if (list.none { it.senderId == s.senderId && it.targetId == s.targetId }) list += SubscriptionsResponse(s.senderId, false, s.targetId)
            return done()
        }
        on("DELETE", "users/*/subscriptions/*")?.let { (user, target) ->
            val s = subs(user).firstOrNull { (it.targetId ?: it.senderId) == target } ?: return missing("subscription to", target)
            if (s.autoSubscribe) return fail(403, "Subscription to $target is locked")
            subscriptions[user]!!.remove(s)
            return done()
        }
        on("GET", "pages")?.let {
            val search = q("search").orEmpty()
            val fields = q("fields")?.split(',') ?: listOf("displayName")
            val categories = q("filter")?.takeIf { it.startsWith("categories=") }?.substring(11)?.split(',')
            // NA finds the pages without a category
            val found = pages.values.filter { p ->
                (search.isEmpty() || ("displayName" in fields && p.displayName.orEmpty().contains(search, true)) ||
                    ("description" in fields && p.description.orEmpty().contains(search, true))) &&
                    (categories == null || p.categories.orEmpty().map { it.name }.ifEmpty { listOf("NA") }.any { it in categories })
            }
            // offset is a page number
            val size = int("limit") ?: 20
            return ok(page(found, (int("offset") ?: 0) * size, size))
        }
        on("GET", "pages/*")?.let { (id) -> return pages[id]?.let(::ok) ?: missing("page", id) }
        on("GET", "timeline-items/new/count")?.let { return ok(newItems(q("targetId")!!).size) }
        on("GET", "timeline-items/new")?.let {
            val user = q("senderId")!!
            val fresh = newItems(user).drop(int("begin") ?: 0).take(int("max") ?: Int.MAX_VALUE)
            seen.getOrPut(user) { mutableSetOf() } += fresh.map { it.item.id }
            return ok(fresh.map { view(it, me, q("_flags")) })
        }
        on("GET", "timeline-items")?.let {
            val since = int("sinceId") ?: 0
            val list = timeline(q("targetId")!!, q("type"))
                .filter { since <= 0 || (it.item.id.filter(Char::isDigit).toIntOrNull() ?: 0) > since }
            val found = page(list, int("begin") ?: 0, int("count") ?: 8)
            return ok(ContentResponse(found.content.map { view(it, me, q("_flags")) }, found.totalElements))
        }
        on("GET", "timeline-items/*")?.let { (id) ->
            return items[id]?.takeIf { id !in reported }?.let { ok(view(it, me, q("_flags"))) } ?: missing("timeline item", id)
        }
        on("POST", "timeline-items")?.let {
            val user = me ?: return anonymous
            val post = body(CreateTimelinePostRequest::class.java)
            val id = "t${nextId++}"
            val type = TimelineItemType.values().firstOrNull { it.name.equals(post.type, true) } ?: TimelineItemType.POST
            val stored = StoredItem(TimelineItemResponse(id, type, post.senderId, data = TimelineData(post.data.message),
                modified = System.currentTimeMillis()), user, post.targetIds)
            items[id] = stored
            subscriptions.getOrPut(user) { mutableListOf() } += SubscriptionsResponse(post.senderId, false, id)
            return ok(view(stored, user, q("_flags")))
        }
        on("DELETE", "timeline-items/*")?.let { (id) ->
            val stored = items[id] ?: return missing("timeline item", id)
            if (me != null && stored.authorId != me) return fail(403, "Only its author deletes $id")
            items.remove(id)
            likes.remove("${TargetTypeEnum.TIMELINE_ITEM.value}/$id")
            comments.removeAll { it.targetId == id }
            return done()
        }
        on("POST", "timeline-items/*/read")?.let { (id) -> return mark(read, id) }
        on("POST", "timeline-items/shares/*/read")?.let { (id) -> return mark(readShares, id) }
        on("GET", "like-targets/*")?.let { (type) -> return ok(qs("ids").associateWith { if (known(it)) likeCount(type, it, q("senderId")) else null }) }
        on("GET", "like-targets/*/*")?.let { (type, id) ->
            return if (known(id)) ok(likeCount(type, id, q("senderId") ?: me)) else missing("like target", id)
        }
        (on("POST", "like-targets/*/*/likes/*") ?: on("DELETE", "like-targets/*/*/likes/*"))?.let { (type, id, user) ->
            if (!known(id)) return missing("like target", id)
            if (user !in users) return missing("user", user)
            likes.getOrPut("$type/$id") { mutableSetOf() }.apply { if (r.method == "POST") add(user) else remove(user) }
            return ok(likeCount(type, id, user))
        }
        on("GET", "comments/*")?.let {
            val sender = q("senderId")
            return ok(qs("ids").associateWith { id ->
                page(comments.filter { it.targetId == id }.sortedBy { it.created }.map { it.copy(likes = likeCount("comment", it.id, sender)) }, 0, 10)
            })
        }
        on("GET", "senders/*/apps")?.let { (sender) ->
            if (sender !in pages && sender !in users && sender !in communities) return missing("sender", sender)
            return ok(apps.filter { it.sender == sender })
        }
        on("GET", "senders/*/files")?.let { (sender) -> return ok(senderFiles.filter { it.parent == sender }) }
        on("GET", "senders/*/apps/*/*/articles/*")?.let { (sender, app, _, id) ->
            val a = articles[id]?.takeIf { it.appId == app && it.senderId == sender } ?: return missing("article", id)
            return ok(ArticleDetailsResponse(SubscriptionInfo(subs(me).any { it.targetId == id }), PermissionsResponse(true, true, a.author?.id == me)))
        }
        on("GET", "apps/*/wiki/articles")?.let { (app) ->
            if (apps.none { it.id == app }) return missing("app", app)
            val sender = q("senderId")
            val parent = q("parentId")
            val list = articles.values.filter { it.appId == app && it.parentId == parent && (sender == null || it.senderId == sender) }.sortedBy { it.title }
            return ok((if (q("sortOrder").equals("desc", true)) list.reversed() else list).map { wikiView(it, me).run { copy(widgets = widgets?.map { it.copy(url = it.url?.takeIf { "web/" in it }?.let(::abs) ?: it.url) }) } })
        }
        on("GET", "communities")?.let {
            return ok(communities.values.map { c ->
                val mine = me in members[c.id].orEmpty()
                c.copy(localType = if (mine) CommunityLocalType.MINE else CommunityLocalType.ALL, memberCount = members[c.id].orEmpty().size,
                    membershipStatus = if (mine) MembershipStatus.APPROVED else MembershipStatus.NONE)
            })
        }
        (on("DELETE", "communities/*/members/*") ?: on("DELETE", "channels/*/members/*"))?.let { (id, user) ->
            val group = (if (seg[0] == "channels") channelMembers else members)[id] ?: return missing(seg[0], id)
            return if (group.remove(user)) done() else missing("member", user)
        }
        on("GET", "channels")?.let {
            val size = int("size") ?: 20
            val mine = channels.values.filter { me == null || me in channelMembers[it.id].orEmpty() }
                .map { c -> c.copy(members = channelMembers[c.id].orEmpty().mapNotNull { users[it]?.data() }) }
            return ok(page(mine.sortedByDescending { it.modified }, (int("page") ?: 0) * size, size))
        }
        on("POST", "channels")?.let {
            val ids = body(CreateChannelRequest::class.java).memberIds + (me ?: return anonymous)
            ids.firstOrNull { it !in users }?.let { return missing("user", it) }
            val channel = ChannelResponse("ch${nextId++}", if (ids.toSet().size > 2) "group" else "single", System.currentTimeMillis())
            channels[channel.id] = channel
            channelMembers[channel.id] = ids.toMutableSet()
            return ok(channel)
        }
        on("PUT", "channels/*/read")?.let { (id) ->
            if (id !in channels) return missing("channel", id)
            channelReads["$id/${me ?: return anonymous}"] = body(ChannelReadRequest::class.java)
            return done()
        }
        on("GET", "channels/*/messages")?.let { (id) ->
            if (id !in channels) return missing("channel", id)
            return ok(messages.filter { it.parent == id }.sortedBy { it.created })
        }
        on("PUT", "channels/*/messages/*")?.let { (id, messageId) ->
            val channel = channels[id] ?: return missing("channel", id)
            val user = me ?: return anonymous
            val send = body(SendMessageRequest::class.java)
            val now = System.currentTimeMillis()
            messages.removeAll { it.id == messageId }
            messages += Message(messageId, id, user, send.message, created = now)
            channels[id] = channel.copy(modified = now)
            return done()
        }
        on("GET", "files/*")?.let { (id) -> return files[id]?.let { MockResponse().setBody(okio.Buffer().write(it)) } ?: missing("file", id) }
        on("GET", "languages")?.let { return ok(languages.map { (code, name) -> LanguagesResponse(code, name) }) }
        on("GET", "translations/*")?.let { (language) ->
            return translations[language]?.let { t -> ok(t.map { TranslationResponse(it.key, it.value) }) } ?: missing("language", language)
        }
        return null
    }

    private val socketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) { sockets += webSocket }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { sockets -= webSocket; webSocket.close(code, null) }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { sockets -= webSocket }
    }
}

/** Runs the stand-in on its own: `main <port>`. */
fun main(args: Array<String>) {
    val server = StandInServer().start(args.firstOrNull()?.toInt() ?: 8080)
    println("Stand-in server at ${server.url("/")}")
    Thread.currentThread().join()
}
