package app

import androidx.paging.PageKeyedDataSource.*
import app.errors.ErrorHandler
import app.pages.PageRepository
import app.prefs.SharedPrefsStorage
import app.resource.Resource
import app.ui.PageUiModel
import com.coyoapp.messenger.android.io.persistence.data.Page
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.*
import org.koin.core.component.get

class PagesTest : AppTest() {
    val repo get() = get<PageRepository>()
    val dao get() = db.pageDao()
    fun page(id: String) = runBlocking { dao.findPage(id) }!!
    fun Page?.s() = this?.let { "$id $isSubscribed $isSubscriptionLocked $version" }
    fun failed(): Boolean { idle(); return get<ErrorHandler>().messages.value != null }
    fun subs() = state.subscriptions["u1"]!!.map { it.senderId }

    @Before fun user() { state.assumedUser = "u1"; get<SharedPrefsStorage>().userId = "u1" }

    /** Job 1: load the page feed. */
    @Test fun feed() = runBlocking {
        val all = listOf("p1 true false null", "p2 true true null", "p3 false false null")
        assertEquals(all, repo.getPagesWithSubscription(0, 10).map { it.s() })
        assertEquals(all, all.map { page(it.take(2)).s() })
        server.shutdown()
        assertTrue(repo.getPagesWithSubscription(0, 10).isEmpty() && failed())
    }

    /** Job 2: (un)subscribe a page. */
    @Test fun subscribe() = runBlocking {
        repo.getPagesWithSubscription(0, 10)
        assertTrue(repo.updateSubscription(page("p3")) && "p3" in subs())
        assertEquals("p3 true false 1", page("p3").s())
        assertTrue(repo.updateSubscription(page("p3")) && "p3" !in subs())
        assertEquals("p3 false false 0", page("p3").s())
        val n = server.requestCount
        assertFalse(repo.updateSubscription(page("p2")))
        assertEquals(n, server.requestCount)
    }

    /** Job 3: observe one page. */
    @Test fun observe() = runBlocking {
        io { pageDao().upsert(Page("p1", isSubscribed = true)) }
        val r = repo.getPage("p1").onEach { if (it.data?.name != null && it.data?.version == null) io { pageDao().updatePage("p1", true, 7) } }
            .take(4).toList().map { it.javaClass.simpleName + " " + it.data.s() + " " + it.data?.name }
        assertEquals(listOf("Loading null null", "Loading p1 true false null null", "Success p1 true false null Company News",
            "Success p1 true false 7 Company News"), r)
        val e = repo.getPage("px").take(3).toList()
        assertEquals(listOf(null, null, "Client Error"), e.map { it.data ?: it.message })
        assertTrue(e[2] is Resource.Error && failed())
    }

    /** Job 4: search pages page by page. */
    @Test fun search() {
        val src = PageRepository.PageSearchSource("", repo, listOf("news", "leisure"), get())
        val out = mutableListOf<String?>()
        fun add(d: List<PageUiModel>, k: Int?) { out += d.map { it.page.s() } + "$k" }
        src.loadInitial(LoadInitialParams(10, false), object : LoadInitialCallback<Int, PageUiModel>() {
            override fun onResult(d: List<PageUiModel>, p: Int, t: Int, b: Int?, k: Int?) = add(d, k)
            override fun onResult(d: List<PageUiModel>, b: Int?, k: Int?) = add(d, k)
        })
        val after = object : LoadCallback<Int, PageUiModel>() { override fun onResult(d: List<PageUiModel>, k: Int?) = add(d, k) }
        src.loadAfter(LoadParams(1, 10), after)
        assertEquals(listOf("p1 true false null", "p3 false false null", "1", "p3 false false null", "2"), out)
        server.shutdown()
        src.loadAfter(LoadParams(2, 10), after)
        assertTrue(out.size == 5 && failed())
    }
}
