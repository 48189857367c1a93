/*
 * Koin wiring for the wiki feature. The activity scope reads the app id and sender id from the
 * launching intent. The details-fragment scope holds ids that are passed in as parameters, plus
 * one DetailComponent. The remaining definitions are shared across the app: the repository, an IO
 * dispatcher and single instances of translations, user data and tracking.
 */
package app.wiki

import app.base.MeRepository
import app.decoration.DividerDecoration
import app.detail.DetailComponent
import com.coyoapp.messenger.android.feature.apps.wikis.WikiAppActivity
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import tracking.Tracker
import translations.TranslationRepository

object WikiAppModule {

    val module: Module = module {
        scope<WikiAppActivity> {
            // Resolved lazily from the activity that owns the scope. Because of the two !!
            // operators, a missing extra throws when the value is first requested, not when the
            // activity starts.
            scoped(named("appId")) { getSource<WikiAppActivity>()!!.intent.getStringExtra(WikiAppActivity.EXTRA_APP_ID)!! }
            scoped(named("senderId")) { getSource<WikiAppActivity>()!!.intent.getStringExtra(WikiAppActivity.EXTRA_SENDER_ID)!! }
            viewModel(definition = ViewModelCreator)
        }

        // Definitions living as long as the wiki details screen
        scope<WikiDetailsFragment> {
            factory { WikiDetailsViewModel(get(named("wikiAppClickedWikiId")), get(named("wikiAppId")), get(named("senderId")), get(), get(), get(), get(), get(), get(), androidContext()) }
            // Each of these ids comes from the parameter given the first time it is resolved in
            // the fragment's scope. That same value is then reused for the rest of the scope's
            // lifetime.
            scoped(named("wikiAppClickedWikiId")) { (wikiId: String) -> wikiId }
            scoped(named("wikiAppId")) { (wikiAppId: String) -> wikiAppId }
            scoped(named("senderId")) { (senderId: String) -> senderId }
            scoped { DetailComponent() }
        }

        factory { WikiAppRepository(get(), get(), get(), get(), get()) }
        // Bound as a CoroutineContext under the ApiDispatcher qualifier, so it is injected by that
        // name rather than by its Dispatchers type.
        single<CoroutineContext>(named("ApiDispatcher")) { Dispatchers.IO }
        single { TranslationRepository(androidContext(), get()) }
        single { MeRepository(get()) }
        single { Tracker() }
        factory { (listener: OnWikiClickListener) -> WikiArticleListAdapter(listener) }
        factory { DividerDecoration(androidContext()) }
    }

}
