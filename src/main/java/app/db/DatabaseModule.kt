/*
 * Koin module that builds one Room database file named "app.db" in the application context and
 * exposes a selection of its DAOs as singletons. Each DAO is resolved from that same database.
 */
package app.db

import androidx.room.Room
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val databaseModule = module {
    // Koin builds it lazily on the first request, and every DAO definition below gets this
    // instance through get().
    single { Room.databaseBuilder(androidContext(), AppDatabase::class.java, "app.db").build() }
    single { get<AppDatabase>().appResponseDao() }
    single { get<AppDatabase>().chatDao() }
    single { get<AppDatabase>().messageDao() }
    single { get<AppDatabase>().channelReadDao() }
    single { get<AppDatabase>().commentDao() }
    single { get<AppDatabase>().communityDao() }
    single { get<AppDatabase>().contactDao() }
    single { get<AppDatabase>().draftDao() }
    single { get<AppDatabase>().fileDao() }
    single { get<AppDatabase>().likeableTimelineDao() }
    single { get<AppDatabase>().membershipDao() }
    single { get<AppDatabase>().pageDao() }
    single { get<AppDatabase>().wikiArticleDao() }
    single { get<AppDatabase>().wikiWidgetDao() }
}
