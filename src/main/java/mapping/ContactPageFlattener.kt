/*
 * Turns a content page into a Single that emits only the page's content list, for use in flatMap
 * chains.
 */
package mapping

import com.coyoapp.messenger.android.io.model.receive.ContentResponse
import io.reactivex.Single
import io.reactivex.functions.Function

object ContactPageFlattener : Function<ContentResponse<*>, Single<List<*>>> {
    override fun apply(page: ContentResponse<*>): Single<List<*>> = Single.just(page.content)
}
