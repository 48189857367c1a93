package app

import android.view.*
import android.view.View.*
import android.widget.TextView
import androidx.recyclerview.widget.*
import androidx.swiperefreshlayout.widget.*
import app.base.*
import app.data.PageResponse
import app.entity.UserData
import app.errors.*
import app.observers.*
import app.users.*
import app.websocket.*
import com.coyoapp.messenger.android.feature.search.*
import com.coyoapp.messenger.android.io.model.receive.WebSocketResponse.TimelineLikeWebSocketResponse.*
import com.coyoapp.messenger.android.io.persistence.data.*
import com.coyoapp.messenger.android.io.persistence.data.WidgetSettings.*
import com.coyoapp.wwinside.engage.android.R.id.*
import com.google.android.material.appbar.*
import files.*
import okhttp3.mockwebserver.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.component.get
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import teaser.*
import widgets.*
import java.util.concurrent.CountDownLatch

class HomeTest : AppTest() {
    private val a by lazy { home() }
    private fun go(v: View) = v.performClick().let { shadowOf(a).nextStartedActivity?.dataString }

    /** Job 1: community details (kinds 16, 17), list spinner (15). */
    @Test fun community() {
        me()
        val gate = CountDownLatch(1)
        server.dispatcher = object : Dispatcher() { override fun dispatch(r: RecordedRequest) = state.dispatch(r.also { gate.await() }) }
        tap(a, "Communities")
        val spin = a.v(swipeRefreshLayout) as SwipeRefreshLayout
        until { spin.isRefreshing }; gate.countDown(); until { !spin.isRefreshing }
        tap(a, "Chess")
        val s = { listOf(communityDescription, communityMembersCount).map { a.t(it) } + (a.v(communityCategories) as ViewGroup).childCount +
            listOf(tagIcon, leaveCommunityTextView).map { a.v(it).visibility } }
        val m = "Public · 1 member"
        until { s() == listOf("", m, 0, GONE, GONE) && a.t(communityName) == "Chess" }
        io { communityDao().run { insert(findByIdAndType("k2", CommunityLocalType.ALL)!!.copy(description = "Go", categories = listOf("a", "b").map(::Category), membershipStatus = MembershipStatus.ADMIN)) } }
        until { s() == listOf("Go", m, 2, VISIBLE, VISIBLE) }
        io { communityDao().updateMembership("k2", MembershipStatus.PENDING) }
        until { s() == listOf("Go", m, 2, VISIBLE, GONE) }
    }

    /** Job 2: search screen (kinds 12-15): results page on, category chips, pages or communities. */
    @Test fun search() {
        me(); repeat(12) { state.pages["x$it"] = PageResponse("x$it", "x$it") }
        tap(a, "Search")
        val l = a.supportFragmentManager.fragments.last().view as ViewGroup
        val res = l.getChildAt(3) as RecyclerView
        fun rows(vararg r: String) = until { (res.adapter as SearchAdapter).currentList?.map { (it as SearchResult).title } == r.toList() }
        fun find(t: String, vararg r: String) { (l.getChildAt(0) as TextView).text = t; rows(*r) }
        find("ne", "Company News ✓", "Engineering ✓")
        tap(a, "tech"); rows("Engineering ✓")
        tap(a, "NA"); rows()
        tap(a, "ALL"); rows("Company News ✓", "Engineering ✓")
        find("x", *Array(12) { "x$it" })
        tap(a, "Communities"); find("che", "Chess")
        tap(a, "Chess"); until { a.t(home_fragment_toolbar_title) == "Chess" }
    }

    /** Job 3: open a file (kind 18). */
    @Test fun files() {
        val h = FilesAdapter.FileViewHolder(TextView(a), Navigator(a, get())).apply { bind(FileDetails("f", "d", "n")) }
        assertEquals("https://${server.hostName}:${server.port}/files/d/f", go(h.itemView))
    }

    /** Job 4: teaser and widget links (kinds 19-22). */
    @Test fun links() {
        fun slide(u: String?) = go(TeaserSlideViewHolder(TextView(a), get()).apply { bind(TeaserSlide("h", u)) }.itemView)
        assertEquals(listOf(server.url("/n").toString(), null, "https://h.x/x", "i", "https://v.x"), listOf(slide("n"), slide(null),
            go(ButtonWidgetView(a).apply { bind(ButtonWidgetSettings("b", "/x"), "https://h.x/a/") }),
            go(ImageWidgetView(a).apply { bind(ImageWidgetSettings("i")) }), go(VideoWidgetView(a).apply { bind(VideoWidgetSettings("//v.x")) })))
    }

    /** Job 5: apps list (kind 0), error dialog (1), a label (4). */
    @Test fun appsAlertsLabel() {
        val f = AppsFragment.of("p2")
        val n = { f.adapterLazy.value.apps.size }
        a.open("", f); until { n() == 1 }
        a.v(floatActionButton).performClick(); until { true }; a.onBackPressed(); until { true }
        assertEquals(1, n())
        get<ErrorHandler>().handle(Exception("boom")); until { true }
        assertEquals("boom", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        io { contactDao().insert(UserData("u2", "Bo", "O")) }
        a.open("", ContactDetailsFragment.of("u2")); until { a.t(contactInfo) == "Bo O" }
        io { contactDao().updateName("u2", "Al") }; until { a.t(contactInfo) == "Al O" }
    }

    /** Job 6: home toolbar (kind 24), websocket events (25). */
    @Test fun homeAndSocket() {
        val bar = (a.v(home_activity_app_bar_layout) as AppBarLayout).apply { liftOnScrollTargetViewId = 0 }
        a.v(home_fragment_toolbar_avatar).visibility = VISIBLE
        tap(a, "Communities")
        assertEquals(listOf("Communities", GONE, menuNavigationScrollView), listOf(a.t(home_fragment_toolbar_title), a.v(home_fragment_toolbar_avatar).visibility, bar.liftOnScrollTargetViewId))
        val vm = get<WebSocketEventsViewModel>()
        until { state.sockets.size > 0 }
        state.report("t1")
        until { (vm.events.value as? ItemReportedResponse)?.content == "t1" }
    }
}
