/*
 * Loads, creates, deletes and reacts to timeline items through the API and keeps the timeline
 * repository in step with the results. A fetch first saves the raw items, then refreshes like
 * counts, comment counts and comments for all of them, and article permissions for blog and wiki
 * items only. The like and comment-count updates write by timeline item id, and they run after
 * saveItems. Almost every method catches any exception, passes it to errorHandler and returns null
 * or nothing. The exceptions are updateLikesAndComments, updateComments and
 * updateWikiOrBlogPermissions, which rely on their callers to catch.
 */
package app.pages

import com.coyoapp.messenger.android.io.api.CoyoApiInterface
import com.coyoapp.messenger.android.io.model.LinkPreviewResponse
import com.coyoapp.messenger.android.io.model.receive.ContentResponse
import com.coyoapp.messenger.android.io.model.receive.PermissionsResponse
import com.coyoapp.messenger.android.io.model.receive.TargetTypeEnum
import com.coyoapp.messenger.android.io.model.receive.TargetTypeEnum.BLOG_ARTICLE
import com.coyoapp.messenger.android.io.model.receive.TargetTypeEnum.TIMELINE_ITEM
import com.coyoapp.messenger.android.io.model.receive.TargetTypeEnum.WIKI_ARTICLE
import com.coyoapp.messenger.android.io.model.receive.TimelineItemResponse
import com.coyoapp.messenger.android.io.model.receive.TimelineItemType
import com.coyoapp.messenger.android.io.model.receive.TimelineItemType.BLOG
import com.coyoapp.messenger.android.io.model.receive.TimelineItemType.POST
import com.coyoapp.messenger.android.io.model.receive.TimelineItemType.WIKI
import com.coyoapp.messenger.android.io.model.send.CreateTimelinePostRequest
import com.coyoapp.messenger.android.io.model.send.SendMessageRequest
import com.coyoapp.messenger.android.io.model.send.TimelineMessageData
import com.coyoapp.messenger.android.io.model.send.WebPreviewsRequest
import com.coyoapp.messenger.android.io.network.UnsuccessfulRequestException
import com.coyoapp.messenger.android.io.persistence.data.ArticleTimelineData
import com.coyoapp.messenger.android.io.persistence.data.Subscription
import errors.ErrorHandler
import model.TimelineItem
import repository.TimelineRepository
import responses.unwrap
import retrofit2.Response
import storage.SharedPrefsStorage
import java.util.Locale

/**
 * sharedPrefsStorage supplies currentUserId, which is used for subscription, like and
 * comment-count calls and to choose the timeline type in getTimelineItem.
 */
class TimelineInteractor(
        private val coyoApiInterface: CoyoApiInterface,
        private val errorHandler: ErrorHandler,
        private val sharedPrefsStorage: SharedPrefsStorage,
        private val timelineRepository: TimelineRepository,
        private val commentableRepository: CommentableRepository
) {
    /**
     * With the defaults this asks for the first 8 items (offset 0, limit DEFAULT_PAGE_SIZE,
     * sinceId 0) of the "sender" timeline. The raw response is returned. Null comes back when
     * anything in the try throws, including the enrichment steps after the items were already
     * saved.
     */
    suspend fun getTimeline(targetId: String, offset: Int? = 0, limit: Int? = DEFAULT_PAGE_SIZE, sinceId: Int? = 0, isUserTimeline: Boolean = false, timelineType: String = USER_TIMELINE): Response<ContentResponse<TimelineItemResponse>>? {
        try {
            val response = coyoApiInterface.getTimeline(
                    targetId = targetId,
                    targetType = timelineType,
                    begin = offset,
                    count = limit,
                    sinceId = sinceId,
                    flags = FLAG
            )
            // When unwrap gives null or content is null, items is empty, so saving and every later
            // step run over an empty list.
            val items = response.unwrap()?.content ?: emptyList()

            // Only update sender id when getting user timeline
            if (isUserTimeline) {
                timelineRepository.setTimelineSenderId(targetId)
            }
            // Items are saved before the like, comment and permission updates below, which write
            // to the repository by item id.
            timelineRepository.saveItems(
                items = items,
                senderId = targetId,
                isUserTimeline = false
            )

            // Only WIKI and BLOG items reach the permission refresh. It sends one request per
            // item, in order, before likes and comments are touched. The list that apply returns
            // is discarded.
            items
                    .filter { it.itemType == WIKI || it.itemType == BLOG }
                    .map { it.toTimelineItem() }
                    .apply { updateWikiOrBlogPermissions(this) }

            // Each TimelineItem is built again here from the raw items, separately from the
            // filtered list above.
            val transformedItems = items.map { it.toTimelineItem() }
            updateLikesAndComments(transformedItems)
            updateComments(transformedItems)
            return response
        } catch (e: Exception) {
            errorHandler.handleError(e)
        }
        return null
    }

    /**
     * The timeline type depends on who sent the item. If senderId equals currentUserId, "personal"
     * is uppercased to "PERSONAL". Any other sender gets "sender".
     */
    suspend fun getTimelineItem(itemId: String, senderId: String): Response<TimelineItemResponse>? {
        try {
            val timelineType = if (senderId == sharedPrefsStorage.currentUserId) {
                ITEM_TIMELINE.uppercase(Locale.US)
            } else {
                USER_TIMELINE
            }

            val response = coyoApiInterface.getTimelineItem(
                    timelineItemId = itemId,
                    senderId = senderId,
                    timelineType = timelineType,
                    flags = "comment,like,delete"
            )

            // When the body unwraps to null, the response is returned as is and nothing is saved
            // or refreshed.
            val item = response.unwrap() ?: return response
            timelineRepository.saveItems(
                    items = listOf(item),
                    senderId = senderId,
                    isUserTimeline = false
            )

            // Update perms for this item if it's a blog or wiki post
            if (item.itemType == WIKI || item.itemType == BLOG) {
                updateWikiOrBlogPermissions(listOf(item).map { it.toTimelineItem() })
            }

            val transformedItems = listOf(item.toTimelineItem())
            updateLikesAndComments(transformedItems)
            updateComments(transformedItems)
            return response
        } catch (e: Exception) {
            errorHandler.handleError(e)
        }
        return null
    }

    /**
     * Two requests are made. The first asks the "personal" new-items endpoint with the caller's
     * limit and offset. On success the timeline is reloaded through getTimeline with its default
     * offset 0 and limit 8. The caller receives the reload's response, not the first one. A failed
     * first request throws UnsuccessfulRequestException, which the catch below hands to
     * errorHandler before returning null.
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    suspend fun getNewTimelineItems(senderId: String, limit: Int?, offset: Int?): Response<ContentResponse<TimelineItemResponse>>? {
        try {
            val response = coyoApiInterface.getNewTimelineItems(
                    senderId = senderId,
                    timelineType = ITEM_TIMELINE,
                    max = limit,
                    begin = offset,
                    sinceId = 0,
                    flags = FLAG
            )

            // If request succeeded, load the timeline again
            if (response.isSuccessful) {
                // getTimeline sets the same sender id again because isUserTimeline is true.
                timelineRepository.setTimelineSenderId(senderId)
                // Use interactor to get timeline so all "new" logic is the same
                return getTimeline(senderId, isUserTimeline = true, timelineType = ITEM_TIMELINE)
            }

            throw UnsuccessfulRequestException
        } catch (e: Exception) {
            errorHandler.handleError(e)
        }
        return null
    }

    /**
     * Fetches the number of new items of the given timeline.
     */
    suspend fun getNewTimelineItemsCount(timelineTargetId: String): Response<Int>? {
        try {
            // The count response is passed through without touching the repository, whether or not
            // it succeeded.
            val response = coyoApiInterface.getNewTimelineItemsCount(
                    targetId = timelineTargetId
            )
            return response
        } catch (e: Exception) {
            errorHandler.handleError(e)
        }
        return null
    }


    /*
            ##### Post create/delete actions:
     */
    suspend fun createTimelinePost(targetId: String, senderIds: List<String>, text: String?, attachments: List<SendMessageRequest.Attachment>?, linkPreviews: List<LinkPreviewResponse>?): Response<TimelineItemResponse>? {
        try {
            val response = coyoApiInterface.createTimelineItem(
                    request = CreateTimelinePostRequest(
                            senderId = targetId,
                            data = TimelineMessageData(text),
                            targetIds = senderIds,
                            type = POST.name.lowercase(Locale.US),
                            attachments = attachments,
                            webPreviews = WebPreviewsRequest(linkPreviews = linkPreviews)),
                    flags = "*"
            )

            // persist timeline item in timeline repo
            response.unwrap()?.let {
                timelineRepository.saveItems(
                        items = listOf(it),
                        senderId = senderIds.first(),
                        isUserTimeline = true
                )

                // Update subscription status
                timelineRepository.setSubscribed(it.id, true)
            }

            return response
        } catch (e: Exception) {
            errorHandler.handleError(e)
        }
        return null
    }

    /**
     * The local item is removed only after the server reports success. Any other status throws,
     * which ends in errorHandler and a null result.
     */
    suspend fun deletePost(postId: String): Response<Void>? {
        try {
            val response = coyoApiInterface.deletePost(postId = postId)
            if (response.isSuccessful) {
                timelineRepository.deleteItem(postId)
            } else {
                throw IllegalArgumentException("Couldn't delete post")
            }

            return response
        } catch (e: Exception) {
            errorHandler.handleError(e)
        }
        return null
    }


    /*
        ##### Shared/read items
     */
    suspend fun readShareTimelineItem(itemId: String): Response<Any>? {
        try {
            val response = coyoApiInterface.readShareTimelineItem(timelineItemId = itemId)
            return response
        } catch (e: Exception) {
            errorHandler.handleError(e)
        }
        return null
    }

    /**
     * Same pass-through as readShareTimelineItem, but for the plain read endpoint.
     */
    suspend fun readTimelineItem(itemId: String): Response<Any>? {
        try {
            val response = coyoApiInterface.readTimelineItem(timelineItemId = itemId)
            return response
        } catch (e: Exception) {
            errorHandler.handleError(e)
        }
        return null
    }


    /*
               ###### Post menu actions:
        Subscription/unsubscription, updates to various stats etc
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    suspend fun toggleSubscription(item: TimelineItem) {
        try {
            // Toggle subscription
            if (item.isSubscribed) {
                val response = coyoApiInterface.unsubscribeFromTarget(sharedPrefsStorage.currentUserId, item.realTargetId)
                if (response.isSuccessful) {
                    timelineRepository.setSubscribed(item.id, false)
                }

                return
            } else {
                item.senderId!!.let {
                    // The subscription is keyed on realTargetId and the string value of the item's
                    // targetType.
                    val subscription = Subscription(
                            senderId = it,
                            targetId = item.realTargetId,
                            targetType = item.targetType.value
                    )

                    val response = coyoApiInterface.subscribeToTarget(sharedPrefsStorage.currentUserId, subscription)
                    if (response.isSuccessful) {
                        timelineRepository.setSubscribed(item.id, true)
                    }
                }
            }
        } catch (e: Exception) {
            errorHandler.handleError(e)
        }
    }


    /*
            ###### AFTER TIMELINE RETURNED
     */
    suspend fun updateLikesAndComments(items: List<TimelineItem>) {
        // Group stuff by type so that we can hit endpoints correctly + efficiently
        val groupedItems: MutableMap<TimelineItemType, MutableList<TimelineItem>> = mutableMapOf()
        items.forEach {
            val groupedList = groupedItems.getOrPut(it.type) { mutableListOf() }
            groupedList.add(it)
        }

        groupedItems.forEach { entry ->
            // get target type for filtered type set above
            val type = when (entry.key) {
                BLOG -> BLOG_ARTICLE
                WIKI -> WIKI_ARTICLE
                else -> TIMELINE_ITEM
            }
            // Get IDs to send to endpoint. if Blog or Wiki list we need ID of post, not of the item
            val ids = if (entry.key == BLOG || entry.key == WIKI) entry.value.map { it.data?.article?.id ?: "" } else entry.value.map { it.id }

            // Likes and counts go out per group. Each call catches its own failure, so a failing
            // group does not stop the others.
            updateLikes(entry.value, type, ids)
            updateCommentCount(entry.value, type, ids)
        }
    }

    /**
     * Each returned entry pairs an id with a like count. For article types the id is matched
     * against data.article.id, but the count is stored under the matching timeline item's id. Only
     * the first match is updated, and returned ids with no matching item are ignored.
     */
    suspend fun updateLikes(items: List<TimelineItem>, targetType: TargetTypeEnum, targetIds: List<String>) {
        try {
            val response = coyoApiInterface.getLikes(
                    targetType = targetType.value,
                    currentUserId = sharedPrefsStorage.currentUserId,
                    ids = targetIds
            )

            response.unwrap()?.let { likes ->
                when (targetType) {
                    WIKI_ARTICLE, BLOG_ARTICLE -> likes.forEach { (articleId, likeCount) ->
                        items.firstOrNull { it.data?.article?.id == articleId }?.let {
                            timelineRepository.updateLikes(it.id, likeCount)
                        }
                    }

                    else -> {
                        likes.forEach { (timelineId, likeCount) ->
                            items.firstOrNull { it.id == timelineId }?.let {
                                timelineRepository.updateLikes(it.id, likeCount)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            errorHandler.handleError(e)
        }
    }

    /**
     * Mirrors updateLikes and stores commentPage.totalElements as the comment count. Article ids
     * are mapped back to timeline item ids the same way.
     */
    suspend fun updateCommentCount(items: List<TimelineItem>, targetType: TargetTypeEnum, targetIds: List<String>) {
        try {
            val response = coyoApiInterface.getCommentCounts(
                    targetType = targetType.value,
                    currentUserId = sharedPrefsStorage.currentUserId,
                    ids = targetIds
            )
            response.unwrap()?.let { comments ->
                when (targetType) {
                    WIKI_ARTICLE, BLOG_ARTICLE -> {
                        comments.forEach { (articleId, commentPage) ->
                            items.firstOrNull { it.data?.article?.id == articleId }?.let {
                                // comment count is stored on the timeline item, not the article
                                timelineRepository.setCommentCount(it.id, commentPage.totalElements)
                            }
                        }
                    }
                    else -> {
                        comments.forEach { (timelineId, commentPage) ->
                            items.firstOrNull { it.id == timelineId }?.let {
                                timelineRepository.setCommentCount(it.id, commentPage.totalElements)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            errorHandler.handleError(e)
        }
    }

    /**
     * Delegates to commentableRepository with the items exactly as given.
     */
    suspend fun updateComments(items: List<TimelineItem>) {
        commentableRepository.updateComments(items)
    }

    /**
     * Sends one getArticleDetails call per item. The type is the lowercase enum name, for example
     * BLOG gives "blog". Null sender, app or article ids are passed through unchanged. No catch is
     * present here, so the first exception stops the loop and goes to the caller. A failed
     * response other than 404 leaves the item unchanged.
     */
    suspend fun updateWikiOrBlogPermissions(items: List<TimelineItem>) {
        items.forEach {
            val type = it.type.name.lowercase(Locale.US)
            val senderId = it.data?.article?.sender?.id
            val appId = it.data?.article?.app?.id
            val postId = it.data?.article?.id

            val response = coyoApiInterface.getArticleDetails(type, senderId, appId, postId, "*")

            // Rebuild timeline data object with updated article object
            if (response.isSuccessful) {
                // The article is rebuilt field by field and only subscriptionInfo comes from the
                // fetched post. When the item has no data, dataCopy is null, and the item is
                // stored with null data and the fetched permissions.
                response.unwrap()?.let { post ->
                    val dataCopy = it.data?.copy(
                            article = it.data?.article?.let { article ->
                                ArticleTimelineData(
                                        id = article.id,
                                        typeName = article.typeName,
                                        title = article.title,
                                        timestamp = article.timestamp,
                                        target = article.target,
                                        app = article.app,
                                        summary = article.summary,
                                        teaserImage = article.teaserImage,
                                        teaserImageSmall = article.teaserImageSmall,
                                        sortOrder = article.sortOrder,
                                        sender = article.sender,
                                        subscriptionInfo = post.subscriptionInfo
                                )
                            })

                    timelineRepository.updatePermissions(it.copy(data = dataCopy), post.permissionsResponse)
                }
            } else if (response.code() == 404) {
                // Empty array of perms if it was deleted
                timelineRepository.updatePermissions(it, PermissionsResponse())
            }
        }
    }

    /**
     * ITEM_TIMELINE is sent lowercase to the list and new-items endpoints and uppercased only in
     * getTimelineItem. DEFAULT_PAGE_SIZE is used only as getTimeline's default limit.
     */
    companion object {
        private const val ITEM_TIMELINE = "personal"
        private const val USER_TIMELINE = "sender"
        private const val FLAG = "like,comment,delete"
        private const val DEFAULT_PAGE_SIZE = 8
    }
}
