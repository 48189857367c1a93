// ContinuationImpl is internal to the Kotlin standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.wiki

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Resumes reloadLikeAndCommentCount on the given view model, passing itself back as the
 * continuation.
 */
internal class ReloadCountsContinuation(
    private val viewModel: WikiArticleViewModel,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    var savedState: Any? = null
    /**
     * Starts as a successful null until invokeSuspend stores the value it resumes with.
     */
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // ORs in the sign bit and keeps the low bits, so label 1 becomes -2147483647.
        this.label = this.label or Int.MIN_VALUE
        return viewModel.reloadLikeAndCommentCount(this)
    }
}
