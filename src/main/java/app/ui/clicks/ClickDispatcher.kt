/*
 * Routes clicks from list rows, widgets, timeline delegates, auth screens and settings through one
 * View.OnClickListener type. Each secondary constructor stores a fixed integer kind and two
 * captured objects, and onClick switches on that kind, casts the objects back to the types that
 * constructor took, and calls into them. An instance keeps only what its constructor captured, so
 * nothing is shared between listeners. Most branches pass a value on to a listener, navigator or
 * link opener. The change-password and login branches instead check form input and start RxJava
 * chains, and their subscriptions are added to the view model's disposables.
 */
package app.ui.clicks

import actions.TimelineItemTarget
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import auth.AuthProviderViewHolder
import auth.AuthResultConsumer
import auth.AuthResultMapper
import auth.ChangePasswordErrorCallback
import auth.ChangePasswordFragment
import auth.LoginErrorCallback
import auth.LoginFragment
import auth.ServerUrlFragment
import auth.ServerUrlResultCallback
import callbacks.ChangePasswordResultMapper
import callbacks.LoginResultConsumer
import chat.LinkPreviewRemovedCallback
import com.coyoapp.messenger.android.feature.search.SearchAdapter
import com.coyoapp.messenger.android.feature.settings.password.PasswordFragment
import com.coyoapp.messenger.android.io.model.LinkPreviewResponse
import com.coyoapp.messenger.android.io.model.receive.AuthProvider
import com.coyoapp.messenger.android.io.model.receive.ImageUrls
import com.coyoapp.messenger.android.io.model.receive.LanguagesResponse
import com.coyoapp.messenger.android.io.model.receive.TimelineItemType
import com.coyoapp.messenger.android.io.model.receive.VideoPreviewResponse
import com.coyoapp.messenger.android.io.model.send.ChangePasswordRequest
import com.coyoapp.messenger.android.io.persistence.data.Attachment
import com.coyoapp.messenger.android.io.persistence.data.Community
import com.coyoapp.messenger.android.io.persistence.data.FileDetails
import com.coyoapp.messenger.android.io.persistence.data.FilterDefaultIds
import com.coyoapp.messenger.android.io.persistence.data.Page
import com.coyoapp.messenger.android.io.persistence.data.TeaserSlide
import com.coyoapp.messenger.android.io.persistence.data.WidgetSettings
import com.coyoapp.messenger.android.views.AttachmentDocs
import com.coyoapp.messenger.android.views.AttachmentWithPreview
import com.coyoapp.messenger.android.views.TimelineHeaderView
import com.coyoapp.wwinside.engage.android.R
import com.google.android.material.button.MaterialButton
import contacts.ContactRow
import contacts.ContactViewHolder
import databinding.FragmentChangePasswordBinding
import databinding.FragmentLoginBinding
import databinding.FragmentServerUrlBinding
import files.FilesAdapter
import handlers.DismissClickListener
import handlers.LinkMessageClickedHandler
import handlers.ResetAppClickListener
import language.LanguageViewHolder
import links.UrlUtils
import mappers.FileMappers
import model.Contact
import model.UserProfile
import network.LoginResponseMapper
import repository.LoginStateUpdater
import search.FilterChipsAdapter
import search.SearchFiltersAdapter
import settings.SettingsOption
import teaser.TeaserSlideViewHolder
import timeline.ArticleDelegate
import timeline.GalleryDelegate
import timeline.ImagesDelegate
import timeline.PostDelegate
import timeline.SharedPostDelegate
import timeline.TimelineRow
import util.ViewUtils
import widgets.ButtonWidgetView
import widgets.ImageWidgetView
import widgets.VideoWidgetView
import java.util.UUID

/**
 * One click listener for many views; [kind] selects which handler runs
 * with the two captured values [first] and [second].
 */
class ClickDispatcher private constructor(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : View.OnClickListener {

    /**
     * Gives kind 0, and the option may be null. The argument order of each constructor decides
     * which of first and second holds which object, and the matching branch in onClick must cast
     * in that same order. The kind numbers do not follow the order of the constructors; they only
     * have to match the when branches.
     */
    constructor(option: SettingsOption?, holder: SettingsOptionViewHolder) : this(0, option, holder)

    constructor(
        holder: ContactViewHolder,
        row: ContactRow
    ) : this(6, holder, row)

    constructor(
        holder: ContactViewHolder,
        profile: UserProfile
    ) : this(7, holder, profile)

    constructor(
        delegate: ImagesDelegate,
        imageUrls: List<ImageUrls>
    ) : this(1, delegate, imageUrls)

    constructor(
        delegate: PostDelegate,
        data: TimelineRow.Item
    ) : this(2, delegate, data)

    constructor(
        delegate: SharedPostDelegate,
        data: TimelineRow.Item
    ) : this(3, delegate, data)

    constructor(
        delegate: GalleryDelegate,
        imageUrls: List<ImageUrls>
    ) : this(4, delegate, imageUrls)

    constructor(
        delegate: ArticleDelegate,
        data: TimelineRow.Item
    ) : this(5, delegate, data)

    constructor(
        holder: LanguageViewHolder,
        language: LanguagesResponse
    ) : this(16, holder, language)

    constructor(
        holder: FilesAdapter.FileViewHolder,
        fileDetails: FileDetails
    ) : this(18, holder, fileDetails)

    constructor(
        teaserSlide: TeaserSlide,
        holder: TeaserSlideViewHolder
    ) : this(19, teaserSlide, holder)

    constructor(
        settings: WidgetSettings.ButtonWidgetSettings,
        view: ButtonWidgetView
    ) : this(20, settings, view)

    constructor(
        view: ImageWidgetView,
        settings: WidgetSettings.ImageWidgetSettings
    ) : this(21, view, settings)

    constructor(
        video: WidgetSettings.VideoWidgetSettings,
        view: VideoWidgetView
    ) : this(22, video, view)

    constructor(
        docs: AttachmentDocs,
        attachment: Attachment
    ) : this(23, docs, attachment)

    constructor(
        attachment: Attachment,
        preview: AttachmentWithPreview
    ) : this(24, attachment, preview)

    /**
     * Gives kind 25. The constructor below takes the same handler type with a video preview and
     * gives 27, so the type of the second argument alone selects the branch.
     */
    constructor(
        handler: LinkMessageClickedHandler,
        linkPreview: LinkPreviewResponse
    ) : this(25, handler, linkPreview)

    constructor(
        handler: LinkMessageClickedHandler,
        videoLinkPreview: VideoPreviewResponse
    ) : this(27, handler, videoLinkPreview)

    /**
     * Gives kind 26. It takes the same preview type as kind 25, but a removal callback replaces
     * the click handler.
     */
    constructor(
        callback: LinkPreviewRemovedCallback,
        linkPreview: LinkPreviewResponse
    ) : this(26, callback, linkPreview)

    /**
     * Gives kind 28, which has no branch of its own and is handled by the final else in onClick.
     */
    constructor(
        context: Context,
        header: TimelineHeaderView
    ) : this(28, context, header)

    constructor(
        holder: SearchAdapter.CommunityViewHolder,
        adapter: SearchAdapter
    ) : this(13, holder, adapter)

    /**
     * Gives kind 12, while the community holder above gives 13. The adapter is captured so the
     * click can reach its page listener.
     */
    constructor(
        holder: SearchAdapter.PageViewHolder,
        adapter: SearchAdapter
    ) : this(12, holder, adapter)

    constructor(
        adapter: FilterChipsAdapter,
        holder: FilterChipsAdapter.ViewHolder
    ) : this(14, adapter, holder)

    constructor(
        adapter: SearchFiltersAdapter,
        holder: SearchFiltersAdapter.ViewHolder
    ) : this(15, adapter, holder)

    constructor(
        holder: AuthProviderViewHolder,
        authProvider: AuthProvider
    ) : this(11, holder, authProvider)

    constructor(
        fragment: ChangePasswordFragment,
        binding: FragmentChangePasswordBinding
    ) : this(8, fragment, binding)

    constructor(
        fragment: ServerUrlFragment,
        binding: FragmentServerUrlBinding
    ) : this(9, fragment, binding)

    constructor(
        fragment: LoginFragment,
        binding: FragmentLoginBinding
    ) : this(10, fragment, binding)

    constructor(
        button: MaterialButton,
        fragment: PasswordFragment
    ) : this(17, button, fragment)

    /**
     * Every branch casts first and second without checks. This holds only because the primary
     * constructor is private, so each kind is always paired with the types its own constructor
     * took.
     */
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val option = first as SettingsOption?
                val holder = second as SettingsOptionViewHolder
                // A null option makes the click do nothing.
                if (option != null) {
                    holder.listener.onOptionSelected(option)
                }
            }
            1 -> {
                val delegate = first as ImagesDelegate
                val imageUrls = second as List<ImageUrls>
                // The whole captured list of image URLs is handed to the navigator, not just the
                // one that was tapped.
                delegate.navigator().openImages(imageUrls)
            }
            2 -> {
                val delegate = first as PostDelegate
                val data = second as TimelineRow.Item
                // Opens details for the timeline item wrapped in the row's entry. Kind 3 does the
                // same for shared posts.
                delegate.onClickDetailsTimelineItem.onDetailsClicked(data.entry.item)
            }
            3 -> {
                val delegate = first as SharedPostDelegate
                val data = second as TimelineRow.Item
                delegate.onClickDetailsTimelineItem.onDetailsClicked(data.entry.item)
            }
            4 -> {
                val delegate = first as GalleryDelegate
                val imageUrls = second as List<ImageUrls>
                // Works the same as kind 1, but for the gallery delegate.
                delegate.navigator().openImages(imageUrls)
            }
            5 -> {
                val delegate = first as ArticleDelegate
                val data = second as TimelineRow.Item
                val linkOpener = delegate.linkOpener()
                val actions = delegate.navigator()
                // The URL parameters come from the article's target params when present.
                // Otherwise, when the article has an app, a map of that app's id under "appId" and
                // the article's own id under "id" is built. For example, no target, app id 5 and
                // article id "a1" give {appId=5, id=a1}. If timelineData, article, or both target
                // and app are null, null is passed.
                val url = actions.articleUrl(
                    data.entry.item.timelineData?.article?.run { target?.params ?: app?.let { mapOf("appId" to it.id, "id" to id) } }
                )
                linkOpener.open(url)
            }
            6 -> {
                val holder = first as ContactViewHolder
                val row = second as ContactRow
                // Builds a Contact by copying row.contact's fields in the constructor's order.
                holder.listener.onContactClicked(
                    Contact(
                        row.contact.id,
                        row.contact.name,
                        row.contact.createdAt,
                        row.contact.updatedAt,
                        row.contact.firstName,
                        row.contact.lastName,
                        row.contact.jobTitle,
                        row.contact.active,
                        row.contact.imageUrls,
                        row.contact.status,
                        row.contact.external
                    )
                )
            }
            7 -> {
                val holder = first as ContactViewHolder
                val profile = second as UserProfile
                // Builds a Contact from a profile. A missing name becomes "", both timestamps are
                // 0, active is always true, and the image URLs are built from the avatar and cover
                // URLs.
                holder.listener.onContactClicked(
                    Contact(
                        profile.id,
                        profile.name ?: "",
                        0,
                        0,
                        profile.firstName,
                        profile.lastName,
                        profile.jobTitle,
                        true,
                        ImageUrls(profile.avatarUrl, profile.coverUrl),
                        profile.status,
                        profile.external
                    )
                )
            }
            8 -> {
                val fragment = first as ChangePasswordFragment
                val binding = second as FragmentChangePasswordBinding
                // The keyboard is hidden on every click, before any validation.
                ViewUtils.hideKeyboard(v)
                val viewModel = fragment.viewModelLazy.value
                val oldPw = binding.oldPassword.text.toString()
                val newPw = binding.newPassword.text.toString()
                val confirmPw = binding.confirmPassword.text.toString()
                val errorCallback = ChangePasswordErrorCallback(binding, fragment)
                // Errors from an earlier attempt are cleared before this attempt is checked.
                viewModel.errorEvents.clear()
                // The checks run in order, and only the first failure is reported. For example,
                // new "abc" with confirm "abd" reports the mismatch, even though "abc" is also too
                // short.
                when {
                    newPw != confirmPw -> {
                        errorCallback.invoke(
                            true,
                            R.string.auth_change_password_do_not_match_error
                        )
                    }
                    // A new password of 7 characters fails here; one of 8 passes.
                    newPw.length < 8 -> {
                        errorCallback.invoke(
                            true,
                            R.string.auth_change_password_min_length_requirement_error
                        )
                    }
                    // Reusing the old password is reported with the generic error message.
                    oldPw == newPw -> {
                        errorCallback.invoke(true, R.string.auth_change_password_generic_error)
                    }
                    else -> {
                        // Loading is switched on and any shown error is hidden with invoke(false,
                        // 0) before the request starts.
                        viewModel.loading.value = true
                        errorCallback.invoke(false, 0)
                        val disposables = viewModel.disposables
                        val repository = viewModel.repository
                        // The request sends the CSRF token from the token store along with the old
                        // and new passwords.
                        val request = repository.onboardApiInterface.changePassword(
                            repository.tokenStore.csrfToken(),
                            ChangePasswordRequest(oldPw, newPw)
                        )
                        // The response is first mapped with the error callback, then through
                        // AuthResultMapper in mode 0. It is then moved to observeScheduler, so
                        // both consumers run there. Success goes to AuthResultConsumer in mode 0,
                        // and errors go to the same class in mode 1.
                        val mapped = request.flatMap(ChangePasswordResultMapper(errorCallback))
                        val observed = mapped.flatMap(AuthResultMapper(viewModel, 0)).observeOn(viewModel.observeScheduler)
                        val withSuccess = observed.doOnSuccess(AuthResultConsumer(viewModel, 0))
                        val observer = withSuccess.subscribe({}, AuthResultConsumer(viewModel, 1))
                        // The subscription is kept in the view model's disposables collection.
                        disposables.add(observer)
                    }
                }
            }
            9 -> {
                val fragment = first as ServerUrlFragment
                val binding = second as FragmentServerUrlBinding
                ViewUtils.hideKeyboard(v)
                val viewModel = fragment.viewModel
                val serverUrl = binding.serverUrl.text.toString()
                val cacheDir = fragment.requireContext().cacheDir

                // The server configuration is loaded from the typed URL, using the app's cache
                // directory. The fragment and binding are passed so the callback can handle the
                // result on that screen.
                viewModel.loadServerConfig(serverUrl, cacheDir, ServerUrlResultCallback(fragment, binding))
            }
            10 -> {
                val fragment = first as LoginFragment
                val binding = second as FragmentLoginBinding
                ViewUtils.hideKeyboard(v)
                val viewModel = fragment.viewModel
                val email = binding.username.text.toString()
                val password = binding.password.text.toString()
                val errorCallback = LoginErrorCallback(binding)
                val settings = viewModel.settings
                // The API context is switched and "web" is stored under api_context before the
                // input is checked, so this happens even when the input is then rejected.
                viewModel.useApiContextForUser()
                settings.rxPreferences.getString("api_context", "").set("web")

                // The review account is sent to a separate server
                if (email == "review.user@mail.example") {
                    viewModel.settings.setApiHost("review.server.example")
                }

                // Old error events and any visible error message are cleared, so only this
                // attempt's outcome is shown.
                viewModel.errorEvents.clear()
                errorCallback.invoke(false, 0)
                // A blank email or password reports invalid credentials and sends no request.
                // Input made only of spaces counts as blank.
                val invalidInput = if (!email.isBlank() && !password.isBlank()) {
                    false
                } else {
                    errorCallback.invoke(true, R.string.auth_login_invalid_credentials_error)
                    true
                }
                if (!invalidInput) {
                    viewModel.loading.value = true
                    // A new random client_id is stored on every attempt that passes the blank
                    // check.
                    viewModel.settings.rxPreferences.getString("client_id", "")
                        .set(UUID.randomUUID().toString())
                    val disposables = viewModel.disposables
                    viewModel.useApiContextForUser()
                    val csrfRequest = viewModel.repository.fetchCsrf()
                    val repository = viewModel.repository
                    val loginRequest = repository.onboardApiInterface.webLogin(email, password)
                        .flatMap(LoginResponseMapper)
                        .doOnSuccess(LoginStateUpdater(repository, 0))
                    // concatArray subscribes to the four Singles one after another: CSRF, login,
                    // CSRF again, then the user's own contact. An error in any of them stops the
                    // rest and is passed on.
                    val concatenated = io.reactivex.Single.concatArray(
                        csrfRequest,
                        loginRequest,
                        viewModel.repository.fetchCsrf(),
                        viewModel.contactsInteractor.myContact
                    )
                    // lastOrError keeps only the final emission, which is the contact result, and
                    // drops the earlier three.
                    val last = concatenated.lastOrError()
                    // That result goes through AuthResultMapper in mode 1 and then mode 2, and is
                    // then moved to observeScheduler.
                    val mapped = last
                        .flatMap(AuthResultMapper(viewModel, 1))
                        .flatMap(AuthResultMapper(viewModel, 2))
                        .observeOn(viewModel.observeScheduler)
                    // The success consumer receives the email. The error consumer receives the
                    // error callback, so login failures are shown on the form.
                    val withSuccess = mapped.doOnSuccess(LoginResultConsumer(viewModel, email))
                    val observer = withSuccess.subscribe({}, LoginResultConsumer(viewModel, errorCallback))
                    disposables.add(observer)
                }
            }
            11 -> {
                val holder = first as AuthProviderViewHolder
                val authProvider = second as AuthProvider
                holder.listener.onAuthProviderClicked(authProvider)
            }
            12 -> {
                val holder = first as SearchAdapter.PageViewHolder
                val adapter = second as SearchAdapter
                // Reads the result of the holder's current item as a Page.
                val page = holder.item?.result as Page
                adapter.pageClickListener.onPageClicked(page)
            }
            13 -> {
                val holder = first as SearchAdapter.CommunityViewHolder
                val adapter = second as SearchAdapter
                val community = holder.item?.result as Community
                adapter.communityClickListener.onCommunityClicked(community)
            }
            14 -> {
                val adapter = first as FilterChipsAdapter
                val holder = second as FilterChipsAdapter.ViewHolder
                // The filter is looked up by the holder's adapterPosition at click time, not by
                // the position it had when it was bound.
                val searchFilter = adapter.searchFilters[holder.adapterPosition]
                // The tapped filter's selected flag is flipped before its id is examined.
                searchFilter.selected = !searchFilter.selected
                val id = searchFilter.id
                // Tapping ALL or NA calls selectOnly with that filter's id. Tapping any other
                // filter refreshes its chip and deselects both ALL and NA. For example, choosing a
                // specific filter while ALL is selected clears ALL.
                if (id == FilterDefaultIds.ALL.name
                    || id == FilterDefaultIds.NA.name
                ) {
                    adapter.selectOnly(searchFilter.id)
                } else {
                    adapter.notifyItemChanged(holder.adapterPosition)
                    adapter.deselect(FilterDefaultIds.ALL.name)
                    adapter.deselect(FilterDefaultIds.NA.name)
                }
            }
            15 -> {
                val adapter = first as SearchFiltersAdapter
                val holder = second as SearchFiltersAdapter.ViewHolder
                // Passes the filter at the holder's current adapter position to the click
                // listener.
                adapter.filterClickListener.onFilterClicked(adapter.searchFilters[holder.adapterPosition])
            }
            16 -> {
                val holder = first as LanguageViewHolder
                val language = second as LanguagesResponse
                holder.listener.onLanguageClicked(language)
            }
            17 -> {
                val button = first as MaterialButton
                val fragment = second as PasswordFragment
                // Shows a confirmation dialog with the destroying alert style. Only the positive
                // button runs ResetAppClickListener with the fragment; cancel uses
                // DismissClickListener.
                val builder =
                    com.google.android.material.dialog.MaterialAlertDialogBuilder(button.context, R.style.Coyo_Theme_MaterialComponents_Light_Dialog_Alert_Destroying)
                builder.setTitle(R.string.security_reset_app_confirmation_title)
                builder.setMessage(R.string.security_reset_app_confirmation_subtitle)
                builder.setPositiveButton(R.string.shared_reset, ResetAppClickListener(fragment))
                builder.setNegativeButton(R.string.shared_cancel, DismissClickListener).show()
            }
            18 -> {
                val holder = first as FilesAdapter.FileViewHolder
                val fileDetails = second as FileDetails
                // FileDetails is converted with FileMappers before it reaches the navigator.
                holder.navigator.openFile(FileMappers.fromFileDetails(fileDetails))
            }
            19 -> {
                val teaserSlide = first as TeaserSlide
                val holder = second as TeaserSlideViewHolder
                // A slide without a URL ignores the click. Otherwise the URL is resolved against
                // the environment's base URL before it is opened.
                teaserSlide.url?.let { url ->
                    holder.linkOpener.open(
                        UrlUtils.resolveUrl(url, holder.environment.baseUrl())
                    )
                }
            }
            20 -> {
                val settings = first as WidgetSettings.ButtonWidgetSettings
                val view = second as ButtonWidgetView
                // Works like kind 19, but resolves the button's link against the widget view's
                // baseUrl.
                settings.link?.let { url ->
                    view.linkOpener.open(
                        UrlUtils.resolveUrl(
                            url,
                            view.baseUrl
                        )
                    )
                }
            }
            21 -> {
                val view = first as ImageWidgetView
                val settings = second as WidgetSettings.ImageWidgetSettings
                // The image widget's link is passed to the opener as it is, without being resolved
                // against a base URL.
                view.linkOpener.open(
                    settings.link
                )
            }
            22 -> {
                val video = first as WidgetSettings.VideoWidgetSettings
                val view = second as VideoWidgetView
                video.url?.let { url ->
                    val navigator = view.navigator
                    // The video URL is normalized and parsed into an ACTION_VIEW intent.
                    val uri = Uri.parse(UrlUtils.normalizeVideoUrl(url))
                    val intent = Intent("android.intent.action.VIEW", uri)
                    // Any exception from startActivity, such as no activity handling the intent,
                    // is logged and swallowed, so the click has no other effect.
                    try {
                        navigator.context.startActivity(intent)
                    } catch (e: Exception) {
                        timber.log.Timber.e("Could not be opened")
                    }
                }
            }
            23 -> {
                val docs = first as AttachmentDocs
                val attachment = second as Attachment
                // The docs view, the attachment and the clicked view are all passed to
                // AttachmentDocs.onAttachmentClicked.
                AttachmentDocs.onAttachmentClicked(docs, attachment, v)
            }
            24 -> {
                val attachment = first as Attachment
                val preview = second as AttachmentWithPreview
                // An attachment without a URL ignores the click. Otherwise the URL and the
                // attachment name go to the image handler.
                attachment.url?.let {
                    preview.mOpenImageHandler.openImage(it, attachment.name)
                }
            }
            25 -> {
                val handler = first as LinkMessageClickedHandler
                val linkPreview = second as LinkPreviewResponse
                // Opens the URL of a plain link preview. Kind 27 sends a video preview's URL to
                // the same handler.
                handler.onLinkClicked(linkPreview.url)
            }
            26 -> {
                val callback = first as LinkPreviewRemovedCallback
                val linkPreview = second as LinkPreviewResponse
                // Passes the whole preview object, not just its URL, to the removal callback.
                callback.onLinkPreviewRemoved(linkPreview)
            }
            27 -> {
                val handler = first as LinkMessageClickedHandler
                val videoLinkPreview = second as VideoPreviewResponse
                handler.onLinkClicked(videoLinkPreview.url)
            }
            else -> {
                // Handles kind 28, the only kind the constructors produce that has no listed
                // branch.
                var context: Context? = first as Context
                val header = second as TimelineHeaderView
                // Unwrap the context until the hosting activity is found
                var activity: FragmentActivity? = null
                // Follows the baseContext chain of each ContextWrapper and stops at the first
                // FragmentActivity. A context that is neither ends the loop with no activity
                // found, and then no sheet is shown.
                while (context != null) {
                    if (context is FragmentActivity) {
                        activity = context
                        break
                    }
                    context = (context as? ContextWrapper)?.baseContext
                }
                // The delete action is offered only when the item's delete permission is true and
                // the item is neither a WIKI nor a BLOG. For example, a BLOG item with delete
                // permission still gets no delete action.
                activity?.let { act ->
                    val hasDeleteAction = header.item.permissions?.delete == true
                            && header.item.type != TimelineItemType.WIKI
                            && header.item.type != TimelineItemType.BLOG
                    // The sheet is shown on the activity's support fragment manager, with the item
                    // id as its target and the header's callback for the chosen action.
                    TimelineItemActionsSheet().show(
                        act.supportFragmentManager,
                        TimelineItemTarget(header.item.id),
                        hasDeleteAction,
                        header.callback
                    )
                }
            }
        }
    }
}
