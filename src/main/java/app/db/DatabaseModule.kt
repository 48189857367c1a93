package app.db

import androidx.room.Room
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val databaseModule = module {
    single { Room.databaseBuilder(androidContext(), AppDatabase::class.java, "app.db").build() }
    single { get<AppDatabase>().appResponseDao() }
    single { get<AppDatabase>().attachmentDao() }
    single { get<AppDatabase>().attachmentCountDao() }
    single { get<AppDatabase>().chatDao() }
    single { get<AppDatabase>().clearableDao() }
    single { get<AppDatabase>().messageDao() }
    single { get<AppDatabase>().channelReadDao() }
    single { get<AppDatabase>().commentDao() }
    single { get<AppDatabase>().communityDao() }
    single { get<AppDatabase>().contactDao() }
    single { get<AppDatabase>().conversationDao() }
    single { get<AppDatabase>().draftDao() }
    single { get<AppDatabase>().fileDao() }
    single { get<AppDatabase>().groupDao() }
    single { get<AppDatabase>().likeableTimelineDao() }
    single { get<AppDatabase>().timelineLikeDao() }
    single { get<AppDatabase>().listDao() }
    single { get<AppDatabase>().membershipDao() }
    single { get<AppDatabase>().notificationCountDao() }
    single { get<AppDatabase>().outboxDao() }
    single { get<AppDatabase>().pageDao() }
    single { get<AppDatabase>().pageSyncDao() }
    single { get<AppDatabase>().pendingDao() }
    single { get<AppDatabase>().profileDao() }
    single { get<AppDatabase>().reservedDao() }
    single { get<AppDatabase>().searchDao() }
    single { get<AppDatabase>().statDao() }
    single { get<AppDatabase>().syncJobDao() }
    single { get<AppDatabase>().syncStateDao() }
    single { get<AppDatabase>().tokenDao() }
    single { get<AppDatabase>().unreadCountDao() }
    single { get<AppDatabase>().wikiArticleDao() }
    single { get<AppDatabase>().wikiWidgetDao() }
}
