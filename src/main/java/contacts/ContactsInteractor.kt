/*
 * Each read of myContact builds a new getMe Single; nothing is cached.
 */
package contacts

import com.coyoapp.messenger.android.io.api.OnboardApiInterface
import io.reactivex.Single
import model.Contact

class ContactsInteractor(private val api: OnboardApiInterface) {
    val myContact: Single<Contact> get() = api.getMe()
}
