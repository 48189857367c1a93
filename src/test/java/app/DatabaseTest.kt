/*
 * Checks each DAO's queries on a fresh in-memory Room database that @Before registers as the
 * AppDatabase single, so the inherited db getter resolves to it and the test thread may query it
 * directly. r() runs suspend DAO calls on the test thread; v() subscribes to a LiveData forever
 * and idles for a while before returning whatever value it holds; all() reads up to 99 rows from a
 * paged factory. Each test feeds in a few rows, then asserts exact counts, orders and values.
 */
package app

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Room
import androidx.room.paging.LimitOffsetDataSource
import androidx.sqlite.db.SimpleSQLiteQuery as Q
import app.dao.*
import app.db.AppDatabase
import app.entity.*
import com.coyoapp.messenger.android.io.model.receive.*
import com.coyoapp.messenger.android.io.persistence.data.*
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals as eq
import org.junit.*
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.koin.core.component.get

/** The DAOs alone, on an in-memory database that the test thread may query. */
class DatabaseTest : AppTest() {
    @Before fun memory() = loadKoinModules(module { single { Room.inMemoryDatabaseBuilder(get(), AppDatabase::class.java).allowMainThreadQueries().build() } })
    private val k = LikeCountResponse(1, true)
    private fun r(b: suspend AppDatabase.() -> Unit) = runBlocking { db.b() }
    private fun <T> l(vararg a: T) = listOf(*a)
    /**
     * All 50 rounds always run; the sleep happens only while no value has arrived, and null is
     * returned if none does.
     */
    private fun <T> LiveData<T>.v(): T? { observeForever {}; repeat(50) { if (value == null) Thread.sleep(20); idle() }; return value }
    private fun <T> DataSource.Factory<Int, T>.all() = (create() as LimitOffsetDataSource<T>).loadRange(0, 99)

    /** EntityDao inserts, updates, upserts. */
    @Test fun entity() = r {
        val d = get<DraftDao>()
        // Updating the absent x changes 0 rows; the upserts set a to "2" and add c and b.
        d.insert(Draft("a")); eq(0, d.update(Draft("x"))); d.upsert(Draft("a", "2")); d.upsertAll(l(Draft("c", "3"), Draft("b")))
        // Of b and d only d was absent before, and it alone comes back; b now holds "4".
        eq(l(Draft("d")), d.upsertAllAndReturnExisting(l(Draft("b", "4"), Draft("d"))))
        // Updating c with no message clears it, leaving a, b and c as "2", "4" and null.
        eq(1, d.update(Draft("c"))); eq(l("2", "4", null), l("a", "b", "c").map { d.findDraft(it)?.message })
    }

    /** Apps. */
    @Test fun apps() = r {
        val d = get<AppResponseDao>()
        d.insertAll(l(AppResponse("a", "s"), AppResponse("b", "s"), AppResponse("c")))
        eq("a", d.observeApp("a").first()?.id); eq(2, d.observeBySender("s").first().size)
        d.deleteApp("a"); eq(null, d.fetchById("a")); eq(l(AppResponse("b", "s")), d.fetchBySender("s"))
    }

    /** Attachments. */
    @Test fun attachments() = r {
        val d = attachmentDao()
        d.insertAll(l(Attachment("a", "p", "i", 2, 1, "c"), Attachment("b", "p", "i", 5, 0, "c")))
        eq(l(1, 2, 5), l(d.countForPost("p"), d.countForChannel("c"), d.countByMessageAndType("p", "i")))
        // updateStatus returns the rows it changed: 0 for the unknown x, 1 for a.
        eq(l(0, 1), l(d.updateStatus("x", "ok", null), d.updateStatus("a", "ok", null))); eq("ok", d.fetchById("a")?.status)
        d.deleteAttachment("a"); eq(1, d.findByMessage("p").size)
    }

    /** Chats (an Rx query re-emits on change), conversations. */
    @Test fun chats() = r {
        val c = chatDao(); val v = conversationDao()
        // The Rx query emits at subscription and again after a row is deleted; the two emissions
        // carry ids a and then b.
        c.insertAll(l(Chat("a", "p", "t"), Chat("b", "p", "t"))); val t = c.pagedChats("p", "t").test(); t.awaitCount(1)
        c.deleteChat("a"); t.awaitCount(2); eq(l("a", "b"), t.values().map { it.id })
        messageDao().insertAll(l(Message("1", "b"), Message("2", "o"))); eq(1L, c.observeChat("b").v()); clearableDao().clearFor("b"); eq(1, v.countMessages("o"))
        // markRead zeroes Ann's count of 3, and findByAlias matches "ann" to Ann.
        v.insertAll(l(Conversation(1, "Ann", count = 3), Conversation(2, "Bob"))); v.markRead("1"); eq(0, v.findByAlias("ann").count)
        eq(2L, v.searchFiltered(ConversationFilter("o"))[0].key); eq(2, v.pagedQuery(Q("SELECT * FROM conversation")).all().size)
    }

    /** Comments and likes. */
    @Test fun comments() = r {
        val d = commentDao(); val w = TargetTypeEnum.COMMENT
        d.insertAll(l(Comment("a", "r"), Comment("b", "r", "a"))); eq(l(2, 1), l(d.countComments("r"), d.countReplies("a")))
        // Likes are inserted with raw SQL; the row with 0 in its last column is left out of both
        // the page and the count.
        openHelper.writableDatabase.execSQL("insert into likes values('COMMENT','a','b',1),('COMMENT','a','A',1),('COMMENT','a','x',0)")
        eq(l("A", "b"), d.pagedLikes("a", w).all().map { it.author }); eq(2, d.countLikes("a", w))
        d.updateLikeCount("a", k); eq(k, d.fetchLikeCount("a"))
    }

    /** Contacts, filters and trimmers. */
    @Test fun contacts() = r {
        val d = contactDao()
        d.insertAll(l(UserData("a", "Ann", "Zed"), UserData("b", "Bo", "Young", "Bob"), UserData("c", "Ann", active = false)))
        d.updateName("a", "Al"); eq("Bob", d.observeContactById("b").v()?.displayName)
        fun p(s: String, o: String = "") = d.pagedActiveContacts(ContactNameFilter(StringTrimmer(s)), o).all().map { it.id }
        // A blank query matches every active contact, b before a; " al " is trimmed and matches
        // the renamed Al; "id," orders by id; c is inactive and never listed.
        eq(l("b", "a"), p(" ")); eq(l("a"), p(" al ")); eq(l("a", "b"), p("", "id,"))
        // Blank strings are dropped and the rest trimmed.
        eq(l("a"), l(" ", "a ").filter(NonBlankFilter).map(TrimmedStringMapper))
        d.deleteContacts(l("b")); eq(1, d.findContacts(l("a", "b")).size)
    }

    /** Communities, groups, memberships. */
    @Test fun communities() = r {
        val c = communityDao(); val m = membershipDao(); val g = groupDao(); val M = CommunityLocalType.MINE; val P = MembershipStatus.PENDING
        c.insertAll(l(Community("a", localType = M), Community("b", localType = M), Community("c"))); eq(2, c.countByLocalType(M))
        // Only b is both MINE and PENDING.
        c.updateMembership("b", P); eq(l("b"), c.pagedByStatus(M, P).all().map { it.id })
        m.insertAll(l(Membership("1", "a", "g", "pending", 3), Membership("2", "b", "g", flags = 2))); eq(3, m.findMembers("g")[0].pendingInvites)
        g.insertAll(l(Group("g"), Group("h"))); eq(2, g.observeGroups(l("g", "h", "x")).v()?.size)
    }

    /** Notification and unread counts. */
    @Test fun counts() = r {
        val n = notificationCountDao(); val u = unreadCountDao()
        n.insertAll(l(NotificationCount("1", "a", 7, 5, 1, 1), NotificationCount("2", "b", 7, 1), NotificationCount("3", "a")))
        eq(2, n.countUnread())
        u.insertAll(l(UnreadCount(id = "c", total = 2), UnreadCount(id = "c", total = 3), UnreadCount(id = "d")))
        // Rows sharing the id c are both kept: two unread rows whose totals add to 2 + 3 = 5.
        eq(2, u.countUnread("c")); eq(5, u.countTotal("c"))
    }

    /** Files. */
    @Test fun files() = r {
        val f = fileDao()
        f.insertAll(l(FileDetails("a", "p", "x"), FileDetails("b", "p", "y"), FileDetails("a", "p", "x", "2", 2)))
        // Both rows with id a are kept, so the parent has three; observeFile returns the one with
        // the empty content version.
        eq("", f.observeFile("a").first()?.contentversion); eq(3, f.countByParent("p", "%"))
        // A like count for the missing x updates 0 rows; b then gets the count, 4 and liked, as
        // the full row below shows.
        eq(0, f.updateLikeCount("x", k)); f.updateLikeCount("b", k); f.applyLikeCount("b", 4); f.setLiked("b", true)
        eq(FileDetails("b", "p", "y", "", null, 0, null, k, 4, true), f.findFile("b", ""))
    }

    /** Timeline and its likes. */
    @Test fun timeline() = r {
        val d = likeableTimelineDao(); val t = timelineLikeDao()
        d.insertAll(l(TimelineItem("1", TimelineItemType.POST, "u"), TimelineItem("2", TimelineItemType.POST, "u"))); attachmentDao().insert(Attachment("a", "u:1"))
        t.insertAll(l(TimelineLike("x", "u:1", true), TimelineLike("y", "u:1"))); d.setCount("u:1", 3); d.setPinned("u:1", true)
        d.updateLikeCount("u:1", k); val e = d.findDetails("u:1")!!
        // Two likes and one attachment are joined to u:1, whose comment count, pin and likes were
        // set above; both ids page in.
        eq(l(2, 1, 3, true, k, 2), l(e.likeRows.size, e.attachments.size, e.item.comments, e.item.pinned, e.item.likes, d.pagedTimeline(l("u:1", "u:2")).all().size))
        // The unknown key q is ignored.
        t.applyLikeCounts(mapOf("x" to k, "q" to k)); eq(k, t.observeLikeCount("x").v())
        t.setCount("y", 5); eq(5, t.observeLikeCount("y").v()?.count)
    }

    /** Wiki. */
    @Test fun wiki() = r {
        val w = wikiArticleDao()
        w.insertAll(l(WikiArticle("a", "w", "A", title = "b"), WikiArticle("b", "w", title = "a"), WikiArticle("c", "w", parentId = "a")))
        w.applyLikeCounts(mapOf("a" to k, "x" to k)); w.setFlagAll(l("a"), true)
        // Articles come back ordered by title, so b (titled "a") precedes a, while c, which has a
        // parent, is left out; a carries the flag and the like count.
        val a = w.observeApp("w").v()!!; eq(l("b", "a"), a.map { it.id }); eq(l(true, k), l(a[1].flag, a[1].likeCount))
    }

    /** Pages and page sync. */
    @Test fun pages() = r {
        val p = pageDao(); val s = pageSyncDao()
        p.insertAll(l(Page("a"), Page("b", isSubscribed = true))); p.updatePage("a", true, 3); eq(2, p.countPages())
        s.insertAll(l(PageSync("a", "t", 5), PageSync("b", "u"))); s.updateSync("a", 9, "ok")
        // After updateSync the item reports "ok", yet observeSynced is still false.
        eq("ok", s.findSyncItems("a").blockingFirst()[0].status); eq(false, s.observeSynced("a").blockingGet())
        s.deletePageSync("a"); eq(1, s.pagedSync(Q("SELECT * FROM page_sync")).all().size)
    }

    /** Sync bookkeeping. */
    @Test fun sync() = r {
        val j = syncJobDao(); val s = syncStateDao(); val t = 9999999999
        // Updating the unknown job x does nothing; clearJobs leaves two rows, with statuses QUEUED
        // and S.
        j.insertAll(l(SyncJob("1", "k"), SyncJob("2"), SyncJob("3", status = "S"))); j.updateJob("x", "k", 5); j.clearJobs()
        eq(l("QUEUED", "S"), j.pagedJobs()!!.all().map { it.status }); eq(true, j.observeRunning().v())
        // Setting a time on job 1 makes observeRunning emit null.
        j.updateJobTime("1", 6); eq(null, j.observeRunning().v())
        // clearStale keeps a, whose timestamp is the far-future t, drops c with timestamp 1 though
        // it is listed, and drops the unlisted b.
        s.insertAll(l(SyncState("a", t), SyncState("b", t), SyncState("c", 1))); s.clearStale(l("a", "c")); eq(l("a"), s.loadAll().map { it.type })
    }

    /** The small stores. */
    @Test fun stores() = r {
        val o = outboxDao(); val t = tokenDao(); val s = searchDao()
        // Outbox rows for m come back ordered by their third field, 1 then 2.
        o.insertAll(l(Outbox("2", "m", 2), Outbox("1", "m", 1), Outbox("3", "l", 0))); eq(l("1", "2"), o.findOutbox("m")?.map { it?.id })
        t.insert(Token("a", "1")); t.clearTokens(); eq(null, t.findByOwner("a")); s.insert(Search(key = "k", term = "a"))
        profileDao().insert(Profile(1)); statDao().insert(Stat(key = "a", timestamp = 9)); listDao().insert(ListEntity("a"))
        // Only the stat stamped 9 falls after 5.
        eq(l(1, 1, 1, "a", l(1L)), l(statDao().countSince(5), profileDao().fetchAllRecords().size, listDao().fetchAll().size, s.findSearch("k")?.term, statDao().findIdsBy("a").blockingFirst()))
    }
}
