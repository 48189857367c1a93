/*
 * Declares the server's REST endpoints for Retrofit, which builds the implementation; each path is
 * relative to the Retrofit instance's base URL. Methods use three call styles: RxJava
 * Single/Observable, suspend functions, and Call, which does nothing until it is executed or
 * enqueued. Where the return type is Response, a non-2xx status arrives as a Response whose
 * isSuccessful is false rather than as an error, while transport failures still fail the call. A
 * list query parameter is sent once per element, and null query values are left out.
 */
package com.coyoapp.messenger.android.io.api

import app.data.PageResponse
import app.entity.ChannelReadRequest
import app.entity.Message
import app.entity.UserData
import com.coyoapp.messenger.android.io.model.receive.AppResponse
import com.coyoapp.messenger.android.io.model.receive.ArticleDetailsResponse
import com.coyoapp.messenger.android.io.model.receive.ChannelResponse
import com.coyoapp.messenger.android.io.model.receive.CommentResponse
import com.coyoapp.messenger.android.io.model.receive.ContentResponse
import com.coyoapp.messenger.android.io.model.receive.LanguagesResponse
import com.coyoapp.messenger.android.io.model.receive.LikeCountResponse
import com.coyoapp.messenger.android.io.model.receive.SubscriptionsResponse
import com.coyoapp.messenger.android.io.model.receive.TimelineItemResponse
import com.coyoapp.messenger.android.io.model.receive.TranslationResponse
import com.coyoapp.messenger.android.io.model.receive.WikiArticleResponse
import com.coyoapp.messenger.android.io.model.send.CreateChannelRequest
import com.coyoapp.messenger.android.io.model.send.CreateTimelinePostRequest
import com.coyoapp.messenger.android.io.model.send.RegisterDeviceRequest
import com.coyoapp.messenger.android.io.model.send.SendMessageRequest
import com.coyoapp.messenger.android.io.persistence.data.Community
import com.coyoapp.messenger.android.io.persistence.data.FileDetails
import com.coyoapp.messenger.android.io.persistence.data.Subscription
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface CoyoApiInterface {
    /**
     * Path values are URL-encoded before they are substituted, so an id with reserved characters
     * still fills exactly one segment.
     */
    @PUT("web/channels/{channelId}/read")
    fun markChannelRead(@Path("channelId") channelId: String, @Body readRequest: ChannelReadRequest): Single<Response<Unit>>

    /**
     * page and size ask for one slice of the channel list, and the slice comes back wrapped in a
     * ContentResponse.
     */
    @GET("web/channels")
    fun getChannels(@Query("page") page: Int, @Query("size") size: Int): Observable<ContentResponse<ChannelResponse>>

    /** Creates a channel of the user and [CreateChannelRequest.memberIds]. */
    @POST("web/channels")
    suspend fun createChannel(@Body request: CreateChannelRequest): Response<ChannelResponse>

    /**
     * Removes the given user from the channel's members; with a Unit body, only the status
     * matters.
     */
    @DELETE("web/channels/{channelId}/members/{userId}")
    suspend fun leaveChannel(@Path("channelId") channelId: String, @Path("userId") userId: String): Response<Unit>

    /**
     * Pages through users the same way getChannels pages through channels.
     */
    @GET("web/users")
    fun getContacts(@Query("page") page: Int, @Query("size") size: Int): Observable<ContentResponse<UserData>>

    @POST("web/users/{userId}/devices")
    fun registerDevice(@Path("userId") userId: String, @Body request: RegisterDeviceRequest): Single<Response<Unit>>

    @GET("web/languages")
    fun getLanguages(): Single<List<LanguagesResponse>>

    @GET("web/translations/{language}")
    fun getTranslations(@Path("language") language: String): Observable<Response<List<TranslationResponse>>>

    /**
     * Two overloads share this path, and this suspend one sends only offset and limit.
     */
    @GET("web/pages")
    suspend fun getPageFeed(@Query("offset") offset: Int, @Query("limit") limit: Int): Response<ContentResponse<PageResponse>>

    /**
     * This Call overload adds fields, search and filter; a null filter is left out of the query.
     */
    @GET("web/pages")
    fun getPageFeed(
        @Query("fields") fields: String, @Query("search") search: String, @Query("offset") offset: Int,
        @Query("limit") limit: Int, @Query("filter") filter: String?
    ): Call<ContentResponse<PageResponse>>

    @GET("web/pages/{pageId}")
    suspend fun getPage(@Path("pageId") pageId: String): Response<PageResponse>

    /**
     * senderIds repeats once per id; for example, [a, b] sends senderIds=a&senderIds=b.
     */
    @GET("web/users/{userId}/subscriptions")
    suspend fun getSubscriptions(@Path("userId") userId: String, @Query("senderIds") senderIds: List<String>): Response<List<SubscriptionsResponse>>

    /**
     * Sends the same request as getSubscriptions, but as a Call that can be executed on the
     * calling thread.
     */
    @GET("web/users/{userId}/subscriptions")
    fun getSubscriptionsSynchronously(@Path("userId") userId: String, @Query("senderIds") senderIds: List<String>): Call<List<SubscriptionsResponse>>

    /** 200 with the subscription if the user follows [targetId], else 404. */
    @GET("web/users/{userId}/subscriptions/{targetId}")
    suspend fun getSubscription(@Path("userId") userId: String, @Path("targetId") targetId: String): Response<SubscriptionsResponse>

    /**
     * Sends the same request as subscribeToTarget.
     */
    @POST("web/users/{userId}/subscriptions")
    suspend fun addSubscription(@Path("userId") userId: String, @Body body: Subscription): Response<Unit>

    @POST("web/users/{userId}/subscriptions")
    suspend fun subscribeToTarget(@Path("userId") userId: String, @Body subscription: Subscription): Response<Unit>

    /**
     * Sends the same request as unsubscribeFromTarget, with the Kotlin parameter pageId filling
     * the targetId segment.
     */
    @DELETE("web/users/{userId}/subscriptions/{targetId}")
    suspend fun deleteSubscription(@Path("userId") userId: String, @Path("targetId") pageId: String): Response<Unit>

    @DELETE("web/users/{userId}/subscriptions/{targetId}")
    suspend fun unsubscribeFromTarget(@Path("userId") userId: String, @Path("targetId") targetId: String): Response<Unit>

    /**
     * begin, count and sinceId are dropped from the query when null, and flags is sent as _flags
     * unchanged.
     */
    @GET("web/timeline-items")
    suspend fun getTimeline(
        @Query("targetId") targetId: String, @Query("type") targetType: String, @Query("begin") begin: Int?,
        @Query("count") count: Int?, @Query("sinceId") sinceId: Int?, @Query("_flags") flags: String
    ): Response<ContentResponse<TimelineItemResponse>>

    @GET("web/timeline-items/{timelineItemId}")
    suspend fun getTimelineItem(
        @Path("timelineItemId") timelineItemId: String, @Query("senderId") senderId: String,
        @Query("type") timelineType: String, @Query("_flags") flags: String
    ): Response<TimelineItemResponse>

    /**
     * Unlike in getTimeline, sinceId is required here, and the response body is discarded as Unit.
     */
    @GET("web/timeline-items/new")
    suspend fun getNewTimelineItems(
        @Query("senderId") senderId: String, @Query("type") timelineType: String, @Query("max") max: Int?,
        @Query("begin") begin: Int?, @Query("sinceId") sinceId: Int, @Query("_flags") flags: String
    ): Response<Unit>

    /**
     * The body is read as a single integer.
     */
    @GET("web/timeline-items/new/count")
    suspend fun getNewTimelineItemsCount(@Query("targetId") targetId: String): Response<Int>

    @POST("web/timeline-items")
    suspend fun createTimelineItem(@Body request: CreateTimelinePostRequest, @Query("_flags") flags: String): Response<TimelineItemResponse>

    /**
     * With a Void body, only the status is of use.
     */
    @DELETE("web/timeline-items/{postId}")
    suspend fun deletePost(@Path("postId") postId: String): Response<Void>

    @POST("web/timeline-items/shares/{timelineItemId}/read")
    suspend fun readShareTimelineItem(@Path("timelineItemId") timelineItemId: String): Response<Any>

    @POST("web/timeline-items/{timelineItemId}/read")
    suspend fun readTimelineItem(@Path("timelineItemId") timelineItemId: String): Response<Any>

    /**
     * Both the map and each of its values may be null, so callers have to handle ids that come
     * back with no count.
     */
    @GET("web/like-targets/{targetType}")
    suspend fun getLikes(
        @Path("targetType") targetType: String, @Query("senderId") currentUserId: String, @Query("ids") ids: List<String>
    ): Response<Map<String, LikeCountResponse?>?>

    /**
     * Each map entry becomes one query parameter.
     */
    @GET("web/like-targets/{targetType}/{targetId}")
    suspend fun getLikeCount(
        @Path("targetType") targetType: String, @Path("targetId") targetId: String, @QueryMap params: Map<String, String>
    ): Response<LikeCountResponse>

    /**
     * Like unlike below, this returns a LikeCountResponse for the target after the change.
     */
    @POST("web/like-targets/{targetType}/{targetId}/likes/{userId}")
    suspend fun like(@Path("targetType") targetType: String, @Path("targetId") targetId: String, @Path("userId") userId: String): Response<LikeCountResponse>

    @DELETE("web/like-targets/{targetType}/{targetId}/likes/{userId}")
    suspend fun unlike(@Path("targetType") targetType: String, @Path("targetId") targetId: String, @Path("userId") userId: String): Response<LikeCountResponse>

    /** First page of comments of each target, keyed by target id. */
    @GET("web/comments/{targetType}")
    suspend fun getCommentCounts(
        @Path("targetType") targetType: String, @Query("senderId") currentUserId: String, @Query("ids") ids: List<String>
    ): Response<Map<String, ContentResponse<CommentResponse>>>

    /**
     * Sends the same request, with the same result type, as getCommentCounts.
     */
    @GET("web/comments/{targetType}")
    suspend fun getCommentsCount(
        @Path("targetType") targetType: String, @Query("senderId") currentUserId: String, @Query("ids") ids: List<String>
    ): Response<Map<String, ContentResponse<CommentResponse>>>

    @GET("web/senders/{senderId}/apps/{appId}/{type}/articles/{postId}")
    suspend fun getArticleDetails(
        @Path("type") type: String, @Path("senderId") senderId: String?, @Path("appId") appId: String?,
        @Path("postId") postId: String?, @Query("_permissions") flags: String
    ): Response<ArticleDetailsResponse>

    /**
     * Not paged: the whole community list comes back in one response.
     */
    @GET("web/communities")
    suspend fun getCommunities(): Response<List<Community>>

    @DELETE("web/communities/{communityId}/members/{userId}")
    suspend fun leaveCommunity(@Path("communityId") communityId: String, @Path("userId") userId: String): Response<Unit>

    @GET("web/senders/{senderId}/apps")
    suspend fun getApps(@Path("senderId") senderId: String): Response<List<AppResponse>>

    @GET("web/senders/{senderId}/files")
    suspend fun getFiles(@Path("senderId") senderId: String): Response<List<FileDetails>>

    /**
     * The Observable emits the channel's messages as a single list, with userId sent as a query
     * parameter.
     */
    @GET("web/channels/{channelId}/messages")
    fun getMessages(@Path("channelId") channelId: String, @Query("userId") userId: String): Observable<List<Message>>

    /**
     * The caller supplies the message id in the path, together with the request body.
     */
    @PUT("web/channels/{channelId}/messages/{messageId}")
    fun sendMessage(
        @Path("channelId") channelId: String, @Path("messageId") messageId: String, @Body request: SendMessageRequest
    ): Single<Response<Unit>>

    /**
     * A null senderId, parentId or sortOrder is left out of the query.
     */
    @GET("web/apps/{appId}/wiki/articles")
    suspend fun getWikiArticles(
        @Path("appId") appId: String, @Query("senderId") senderId: String?, @Query("parentId") parentId: String?,
        @Query("sortOrder") sortOrder: String?
    ): Response<List<WikiArticleResponse>>

}
