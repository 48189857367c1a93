/*
 * Koin definitions for the home sections' view models and the user sync use case. Definitions that
 * destructure a parameter need the caller to pass that value with parametersOf. The value is
 * passed as the last constructor argument, except for TimelineViewModel, which takes it first.
 */
package app.home

import androidx.lifecycle.LiveData
import app.communities.CommunitiesViewModel
import app.communities.CommunityViewModel
import app.observers.AppsViewModel
import app.timeline.TimelineViewModel
import app.users.UserSyncUseCase
import app.websocket.WebSocketEventsViewModel
import com.coyoapp.messenger.android.feature.search.SearchViewModel
import com.coyoapp.messenger.android.io.model.receive.WebSocketResponse
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val homeModule = module {
  viewModel { CommunitiesViewModel(get(), get(), get()) }
  viewModel { (id: String) -> CommunityViewModel(get(), get(), get(), get(), get(), id) }
  viewModel { (senderId: String) -> AppsViewModel(get(), get(), get(), senderId) }
  viewModel { WebSocketEventsViewModel(get()) }
  viewModel { SearchViewModel(get(), get(), get(), get()) }
  // A single UserSyncUseCase instance is shared by everything that injects it.
  single { UserSyncUseCase(get()) }
  viewModel { (events: LiveData<WebSocketResponse?>) -> TimelineViewModel(events, get(), get(), get(), get()) }
}
