package app

import android.view.*
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.errors.ErrorHandler
import app.home.HomeActivity
import app.pages.TimelineInteractor
import app.prefs.SharedPrefsStorage
import app.timeline.TimelineFragment
import com.coyoapp.messenger.android.views.TimelineHeaderView
import com.coyoapp.messenger.android.io.model.receive.ImageUrls
import com.coyoapp.messenger.android.io.persistence.data.*
import com.coyoapp.wwinside.engage.android.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.*
import org.koin.core.component.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import timeline.*

class TimelineTest : AppTest() {
    val ti get() = get<TimelineInteractor>()
    fun details(id: String, o: String = "u1") = runBlocking { db.likeableTimelineDao().findDetails("$o:$id") }
    fun item(id: String) = details(id)?.item
    fun until(c: () -> Boolean) { repeat(200) { idle(); if (c()) return; Thread.sleep(20) }; fail() }

    @Before fun user() { state.assumedUser = "u1"; get<SharedPrefsStorage>().userId = "u1" }

    /** Job 1: load a timeline. */
    @Test fun timeline() = runBlocking {
        assertEquals(3, ti.getTimeline("u1", timelineType = "personal")!!.body()!!.content.size)
        assertEquals("1 1 null", item("t1")!!.run { "${likes!!.count} $comments ${data!!.article}" })
        assertEquals("1 1 false", item("t3")!!.run { "${likes!!.count} $comments ${data!!.article!!.subscriptionInfo!!.subscribed}" })
        server.shutdown()
        assertNull(ti.getTimeline("u1"))
        idle()
        assertNotNull(get<ErrorHandler>().messages.value)
    }

    /** Job 2: load one item. */
    @Test fun oneItem() = runBlocking {
        ti.getTimelineItem("t2", "u1")
        ti.getTimelineItem("t1", "p1")
        assertTrue(item("t2") != null && details("t1", "p1") != null)
        val p = generateSequence { server.takeRequest(1, java.util.concurrent.TimeUnit.MILLISECONDS)?.path }.filter { "items/t" in it }.toList()
        assertTrue("type=PERSONAL" in p[0] && "type=sender" in p[1])
        assertEquals(404, ti.getTimelineItem("t9", "u1")!!.code())
    }

    /** Job 3: new items and their count. */
    @Test fun newItems() = runBlocking {
        assertEquals(3, ti.getNewTimelineItemsCount("u1")!!.body())
        assertEquals(3, ti.getNewTimelineItems("u1", 9, 0)!!.body()!!.content.size)
        assertNotNull(item("t3"))
        assertEquals(0, ti.getNewTimelineItemsCount("u1")!!.body())
    }

    /** Job 4: create and delete a post. */
    @Test fun createDelete() = runBlocking {
        val id = ti.createTimelinePost("u1", listOf("u1"), "Hi", null, null)!!.body()!!.id
        assertTrue(item(id)!!.isSubscribed && id in state.items)
        state.assumedUser = "u2"
        assertTrue(ti.deletePost(id) == null && item(id) != null)
        state.assumedUser = "u1"
        ti.deletePost(id)
        assertFalse(item(id) != null || id in state.items)
    }

    /** Job 5: mark read and read-shared. */
    @Test fun read() = runBlocking {
        ti.readTimelineItem("t1")
        ti.readShareTimelineItem("t2")
        assertEquals(setOf("t1") to setOf("t2"), state.read["u1"] to state.readShares["u1"])
    }

    /** Job 6: toggle a subscription. */
    @Test fun toggle() = runBlocking {
        fun on() = item("t1")!!.isSubscribed to state.subscriptions["u1"]!!.any { it.targetId == "t1" }
        ti.getTimelineItem("t1", "u1")
        ti.toggleSubscription(item("t1")!!)
        assertEquals(true to true, on())
        ti.toggleSubscription(item("t1")!!)
        assertEquals(false to false, on())
    }

    fun screen(): TimelineFragment {
        val s = state.items
        s["t1"] = s["t1"]!!.copy(targets = listOf("u1"))
        s["t2"] = s["t2"]!!.copy(authorId = "u1")
        s["t3"] = s["t3"]!!.run { copy(authorId = "u1", targets = listOf("u1"), item = item.copy(data = TimelineData(article =
            item.data!!.article!!.copy(target = Author("p2", params = mapOf("appId" to "w1", "id" to "a1")))))) }
        state.articles["a1"] = state.articles["a1"]!!.copy(author = Author("u1"))
        val a = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val f = TimelineFragment()
        a.open("", f)
        until { rows(f).size == 3 }
        return f
    }
    fun rows(f: TimelineFragment) = f.view?.findViewById<RecyclerView>(R.id.recyclerView)!!.run { (0 until childCount).map { getChildAt(it) as ViewGroup } }
    fun text(r: ViewGroup) = (r.getChildAt(1) as TextView).text
    fun row(f: TimelineFragment, t: String) = rows(f).first { text(it) == t }
    fun opens(v: View, end: String) { v.performClick(); shadowOf(v.context as HomeActivity).nextStartedActivity.dataString!!.let { assertTrue(it, it.endsWith(end)) } }

    /** Job 7: tap a post, shared post, images, gallery, article. */
    @Test fun taps() {
        val f = screen()
        opens(row(f, "Hello Una").getChildAt(1), "/timeline-items/t2")
        opens(row(f, "Getting started").getChildAt(1), "/apps/w1/articles/a1")
        val v = View(f.requireActivity())
        SharedPostDelegate(f).bind(v, TimelineRow.Item(details("t1")!!))
        opens(v, "/timeline-items/t1")
        ImagesDelegate(f.navigator).bind(v, listOf(ImageUrls(cover = "/i/1")))
        opens(v, "/i/1")
        GalleryDelegate(f.navigator).bind(v, listOf(ImageUrls("/i/2")))
        opens(v, "/i/2")
    }

    /** Job 8: the header's actions sheet. */
    @Test fun actions() {
        val f = screen()
        until { rows(f).any { (it.getChildAt(0) as TimelineHeaderView).item.permissions?.delete == true } }
        assertEquals(listOf(1, 2, 1), rows(f).map { "${text(it)}" }.map {
            row(f, it).getChildAt(0).performClick()
            idle()
            val s = f.parentFragmentManager.findFragmentByTag("timeline_item_actions") as DialogFragment
            (s.dialog as AlertDialog).listView.adapter.count.also { s.dismiss(); idle() }
        })
    }

    /** Job 9: a reported item disappears. */
    @Test fun reported() {
        val f = screen()
        until { state.sockets.isNotEmpty() }
        state.sockets.forEach { it.send("{\"type\":\"X\",\"content\":\"t1\"}") }
        state.report("t2")
        until { rows(f).size == 2 }
        assertEquals(listOf("Getting started", "Welcome to Company News"), rows(f).map(::text))
    }
}
