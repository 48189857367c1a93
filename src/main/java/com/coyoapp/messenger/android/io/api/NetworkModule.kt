/*
 * Koin definitions for the networking stack: one preferences store, Gson, an OkHttp client, a
 * Retrofit on that client, both API interfaces, and the repositories built from them. The client
 * keeps session cookies in the preferences store and sends every Retrofit request to the server
 * URL kept there. Every entry is a single created on first get, except TimelineInteractor, which
 * is new on each injection.
 */
package com.coyoapp.messenger.android.io.api

import android.content.Context
import app.dao.LikeableTimelineDao
import app.dao.WikiArticleDao
import app.errors.ErrorHandler
import app.pages.CommentableRepository
import app.pages.PageRepository
import app.pages.TimelineInteractor
import app.prefs.SharedPrefsStorage
import com.coyoapp.messenger.android.io.model.receive.TargetTypeEnum
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.google.gson.Gson
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import repository.TimelineRepository
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** Keeps the web session's cookies with the settings, as long as the signed-in state; a reset clears them with the rest. */
private class SessionCookies(prefs: SharedPrefsStorage) : CookieJar {
    private val cookies = prefs.rxPreferences.getStringSet("cookies")
    /**
     * Merges by name: stored cookies that parse for this url stay unless the response sets one of
     * the same name, and then the new ones are added. Example: stored a=1 and b=2, response sets
     * b=3, saved set is a=1 and b=3. The kept part comes from loadForRequest, so the saved set
     * holds only entries that parse for this url.
     */
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) =
        this.cookies.set(loadForRequest(url).filter { c -> cookies.none { it.name == c.name } }.plus(cookies).map { it.toString() }.toSet())
    /**
     * Cookie.parse reads each stored header string against the request url; strings it rejects
     * give null and are skipped.
     */
    override fun loadForRequest(url: HttpUrl) = cookies.get().mapNotNull { Cookie.parse(url, it) }
}

val networkModule = module {
    single { SharedPrefsStorage(RxSharedPreferences.create(androidContext().getSharedPreferences("app", Context.MODE_PRIVATE))) }
    single { ErrorHandler() }
    single { Gson() }
    single {
        val prefs: SharedPrefsStorage = get()
        OkHttpClient.Builder()
            .cookieJar(SessionCookies(prefs))
            // Each request goes to the server URL of the settings as it is at that moment.
            .addInterceptor { chain ->
                val server = prefs.serverUrl.toHttpUrlOrNull() ?: throw IOException("No server URL set")
                val url = chain.request().url
                chain.proceed(chain.request().newBuilder().url(server.newBuilder()
                    .addEncodedPathSegments(url.encodedPath.removePrefix("/"))
                    .encodedQuery(url.encodedQuery).build()).build())
            }
            .build()
    }
    // The Rx adapter subscribes every Rx-typed call on the io scheduler.
    single {
        // The placeholder base is never called: the interceptor replaces it on every request.
        Retrofit.Builder().baseUrl("http://localhost/").client(get())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(GsonConverterFactory.create(get()))
            .build()
    }
    single { get<Retrofit>().create(CoyoApiInterface::class.java) }
    single { get<Retrofit>().create(OnboardApiInterface::class.java) }
    single { LikeApi(get(), mapOf(TargetTypeEnum.WIKI_ARTICLE to get<WikiArticleDao>(), TargetTypeEnum.TIMELINE_ITEM to get<LikeableTimelineDao>())) }
    single { TimelineRepository(get()) }
    single { CommentableRepository(get(), get(), get()) }
    single { PageRepository(get(), get(), get(), get(), get(), Dispatchers.IO) }
    factory { TimelineInteractor(get(), get(), get(), get(), get()) }
}
