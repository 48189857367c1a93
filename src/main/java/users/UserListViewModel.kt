/*
 * Observes users from the contact table, with PAGE_SIZE passed to the query. Each list is turned
 * into list items and posted to items, and errors go to the ErrorReporter. The subscription is
 * kept in disposables.
 */
package users

import androidx.lifecycle.MutableLiveData
import app.channel.handlers.ChannelActionFunction
import app.channel.handlers.RxViewModel
import app.channel.handlers.typed
import app.dao.ContactDao
import model.User
import reporting.ErrorReporter

class UserListItem(val user: User)

class UserListViewModel(contactDao: ContactDao, errorReporter: ErrorReporter) : RxViewModel() {
    val items = MutableLiveData<List<UserListItem>>()

    init {
        disposables.add(contactDao.observeUsers(PAGE_SIZE).map(typed<List<User>, List<UserListItem>>(ChannelActionFunction(this)))
            .subscribe(items::postValue, errorReporter::report))
    }

    companion object {
        const val PAGE_SIZE = 50
    }
}
