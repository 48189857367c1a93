/*
 * Runs the wiki app screen under Robolectric against the server state. Each test opens
 * WikiAppActivity for an app of sender p2, optionally at an article, and checks one area: the
 * list, the empty state, refresh, navigation, detail widgets, likes, follows, sharing, back
 * handling, the JavaScript bridge or author links. Timber messages are collected in logs by a tree
 * planted on each open and removed after every test. Started activities are read back from the
 * application's shadow.
 */
package app

import android.content.Intent
import android.os.SystemClock
import android.view.*
import android.webkit.WebView
import android.widget.*
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import app.errors.ErrorHandler
import app.wiki.*
import bridge.KotlinJsBridge
import com.coyoapp.messenger.android.feature.apps.wikis.WikiAppActivity
import com.coyoapp.wwinside.engage.android.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.Vector
import org.junit.*
import org.junit.Assert.*
import org.koin.core.component.get
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import timber.log.Timber

class WikiTest : AppTest() {
    lateinit var a: WikiAppActivity
    /**
     * Vector's methods are synchronized, so messages logged from other threads are all kept.
     */
    val logs = Vector<String>()
    val app get() = RuntimeEnvironment.getApplication()
    val frag get() = a.supportFragmentManager.findFragmentById(android.R.id.content)
    val web get() = v<WebView>(R.id.articleWebView)

    /**
     * Plants a new tree on every call, so a test that calls it twice collects each later message
     * twice.
     */
    fun open(article: String? = null, app: String = "w1") {
        me()
        Timber.plant(object : Timber.Tree() { override fun log(p: Int, t: String?, m: String, e: Throwable?) { logs += m } })
        a = Robolectric.buildActivity(WikiAppActivity::class.java, WikiAppActivity.intent(this.app, app, "p2", article)).setup().get()
    }
    fun details() = open("a1").also { until { t(R.id.detailsTitle) == "Getting started" } }
    fun <T : View> v(id: Int): T = a.findViewById(id)
    fun t(id: Int) = v<TextView>(id).text.toString()
    fun rows(id: Int) = v<RecyclerView>(id).let { r -> List(r.childCount) { r.getChildAt(it) } }
    fun url(p: String) = server.url(p).toString().replaceFirst("http", "https")
    /**
     * Takes the next started activity off Robolectric's queue, so each call returns a different
     * one, or null.
     */
    fun started() = shadowOf(app).nextStartedActivity
    fun click(id: Int) = v<View>(id).performClick().also { idle() }
    /**
     * Clicks child 2 + i of socialComponents2; as the tests use it, 0 toggles the like, 1 toggles
     * the follow and 2 goes back to the list.
     */
    fun act(i: Int) = v<ViewGroup>(R.id.socialComponents2).getChildAt(2 + i).performClick().also { idle() }
    /**
     * Timber's trees are global, so those planted by open must be removed after each test.
     */
    @After fun uproot() = Timber.uprootAll()

    /** Opening a wiki app stores and lists its articles with counts; a failed load is handled. */
    @Test fun list() {
        open()
        until { rows(R.id.recycler).size == 2 }
        assertEquals(1, a.find("1 comments").size)
        assertEquals("Tools", rows(R.id.recycler)[1].findViewById<TextView>(R.id.title).text)
        // observeForever makes the LiveData emit; the first stored article has 1 like.
        db.wikiArticleDao().observeApp("w1").run { observeForever {}; until { value != null }; assertEquals(1, value!![0].likes) }
        assertNotNull(io { commentDao().findById("c2") })
        val errors = get<ErrorHandler>().messages
        assertNull(errors.value)
        // Reopening with the server down must reach ErrorHandler.
        server.shutdown()
        open()
        until { errors.value != null }
    }

    /** An empty list's texts, in the language picked under Settings; go back leaves. */
    @Test fun empty() {
        state.articles.clear(); state.translations["de"]!!["shared_go_back"] = "Zurück"
        home("Settings", "Language", "Deutsch"); open()
        until { t(R.id.goBack) == "Zurück" && v<View>(R.id.articleNotAvailable).isShown }
        click(R.id.goBack); assertTrue(a.isFinishing)
    }

    /** Pull to refresh shows the spinner and reloads the list. */
    @Test fun refresh() {
        open()
        until { rows(R.id.recycler).size == 2 }
        state.articles["a2"] = state.articles["a2"]!!.copy(title = "Tips")
        val s = v<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(s) as OnRefreshListener).onRefresh()
        assertTrue(s.isRefreshing)
        until { !s.isRefreshing && rows(R.id.recycler)[1].findViewById<TextView>(R.id.title).text == "Tips" }
    }

    /** A tapped article opens, and its tapped sub-article; back to a full parent. */
    @Test fun tap() {
        open()
        until { rows(R.id.recycler).size == 2 }
        val r = rows(R.id.recycler).map { it.findViewById<TextView>(R.id.subTitle) }
        // Only the first article has a sub-article, so only its subtitle shows.
        assertEquals(listOf(View.VISIBLE, View.GONE), r.map { it.visibility })
        assertEquals("1 sub-articles", r[0].text)
        rows(R.id.recycler)[0].performClick()
        idle()
        val b = frag!!.requireArguments()
        // The details fragment gets the clicked article, the app and the sender as arguments.
        assertEquals(listOf("a1", "w1", "p2"), listOf("wikiAppClickedWikiId", "wikiAppId", "senderId").map(b::getString))
        until { rows(R.id.subArticlesList).size == 1 }
        // Moves the clock 500 ms forward before clicking the sub-article.
        SystemClock.sleep(500); rows(R.id.subArticlesList)[0].performClick()
        until { t(R.id.detailsTitle) == "Build setup" }
        a.onBackPressed()
        until { t(R.id.detailsTitle) == "Getting started" && t(R.id.authorName) == "Bo Other" }
    }

    /** An article shows its details and widgets, loads in the WebView with the bridge; a news app's has the input sheet. */
    @Test fun article() {
        details()
        assertEquals(View.GONE, v<View>(R.id.loadingProgress).visibility)
        assertEquals("Bo Other", t(R.id.authorName))
        assertTrue(t(R.id.detailsPublishingDate).isNotEmpty())
        assertEquals(url("/pages/engineering/apps/wiki/handbook/list/view/a1"), shadowOf(web).lastLoadedUrl)
        assertTrue(shadowOf(web).getJavascriptInterface("AndroidJavascriptBridge") is KotlinJsBridge)
        // -1 is MATCH_PARENT.
        assertEquals(-1, v<View>(R.id.commentsFragment).layoutParams.height)
        val c = v<ViewGroup>(R.id.contentContainer)
        // Children 7 to 10 are the four widgets; 11 children and a loaded picture in child 8 show
        // that all of them are bound.
        until { c.childCount == 11 && (c.getChildAt(8) as ImageView).drawable != null }
        assertEquals(listOf(server.url("/d").toString(), server.url("web/files/i1").toString(), "https://v.x", server.url("/n").toString()), (7..10).map { c.getChildAt(it).performClick(); started().dataString })
        open("a4", "n1")
        until { v<View>(R.id.fragmentContainer).isVisible }
        // Clicking the social bar expands the sheet.
        click(R.id.socialComponentsContainer)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(v<View>(R.id.fragmentContainer)).state)
    }

    /** Like and unlike; like and comment counts show. */
    @Test fun like() {
        details()
        // The starting counts come from the server: one like and one comment on a1.
        until { t(R.id.likeCount) == "1 likes" && t(R.id.commentCount) == "1 comments" }
        click(R.id.likeButton)
        // Liking raises the count to 2 and relabels the button Liked; act(0) undoes both.
        until { t(R.id.likeCount) == "2 likes" && t(R.id.likeButton) == "Liked" }
        act(0)
        until { t(R.id.likeCount) == "1 likes" && t(R.id.likeButton) == "Like" }
    }

    /** Subscribe and unsubscribe. */
    @Test fun subscribe() {
        details()
        // Starts from the view model's not-followed state, so the toggle's direction is known.
        until { (frag as WikiDetailsFragment).viewModel.isSubscribed.value == false }
        click(R.id.subscribeToggle)
        // Both the button label and the server's subscription list are checked.
        until { t(R.id.subscribeToggle) == "Unfollow" && state.subscriptions["u1"]!!.any { it.targetId == "a1" } }
        act(1)
        until { t(R.id.subscribeToggle) == "Follow" && state.subscriptions["u1"]!!.none { it.targetId == "a1" } }
    }

    /** Share sends the article's web address. */
    @Test fun share() {
        details()
        click(R.id.wikiShare)
        // The started activity is a chooser, and the share intent travels in its EXTRA_INTENT.
        val i = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(url("/pages/engineering/apps/wiki/handbook/list/view/a1"), i.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** Back collapses the sheet, else goes back in the WebView or to the list; one view tracked. */
    @Test fun back() {
        details()
        val b = BottomSheetBehavior.from(v<View>(R.id.bottomSheet))
        b.state = BottomSheetBehavior.STATE_EXPANDED
        idle()
        // The first back only collapses the expanded sheet.
        a.onBackPressed()
        idle()
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, b.state)
        shadowOf(web).setCanGoBack(true)
        // With history in the WebView, back calls goBack once and keeps the details screen.
        a.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertTrue(frag is WikiDetailsFragment)
        shadowOf(web).setCanGoBack(false)
        act(2)
        assertTrue(frag is WikiAppFragment)
        // Exactly one analytics entry is logged for a1, despite the sheet and WebView backs.
        assertEquals(1, logs.count { it == "analytics WIKI_ARTICLE a1" })
    }

    /** Bridge events open a deep link (toast on failure), a server path, an article, a file. */
    @Test fun bridge() {
        details()
        val j = shadowOf(web).getJavascriptInterface("AndroidJavascriptBridge") as KotlinJsBridge
        // Sends one bridge message as JSON, runs the looper and returns the started activity's
        // data, or null.
        fun post(type: String, x: String) = j.postMessage("""{"type":"$type","value":"$x"}""").also { idle() }.let { started()?.data?.toString() }
        assertEquals("coyo://x", post("navigate", "coyo://x"))
        assertEquals(url("/pages/p2"), post("openUrl", "/pages/p2"))
        assertEquals(url("/a"), post("openArticle", "/a"))
        assertEquals(url("/f.pdf"), post("downloadFile", "/f.pdf"))
        assertNull(ShadowToast.getTextOfLatestToast())
        // From here on, an intent that no activity resolves throws ActivityNotFoundException,
        // which the app turns into a toast.
        shadowOf(app).checkActivities(true)
        post("navigate", "coyo://x")
        assertEquals(app.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
    }

    /** The author opens; an article without one opens nothing; a page author shows. */
    @Test fun author() {
        details()
        click(R.id.authorContainer)
        assertEquals(url("/users/u2"), started().data.toString())
        val f = frag as WikiDetailsFragment
        // Removing the author in the database must reach the fragment's selectedArticle before the
        // click.
        io { wikiArticleDao().update(f.selectedArticle!!.copy(author = null)) }
        until { f.selectedArticle?.author == null }
        click(R.id.authorContainer)
        assertNull(started())
        open("a2")
        // a2's author is page p2, shown with its name, its description as the subtitle and its
        // initials E.
        until { listOf(R.id.authorName, R.id.authorSubtitle, R.id.avatarText).map(::t) == listOf("Engineering", "Tools and the handbook", "E") }
    }
}
