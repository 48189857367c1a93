/*
 * A single Observer implementation serves many unrelated LiveData reactions. Each public
 * constructor pairs one target object with a fixed integer kind, and onChanged switches on that
 * kind, casts both the target and the emitted value to the types that branch expects, and then
 * acts on the target. The value flows from the observed source into onChanged, where the matching
 * branch updates views, adapters, dialogs or LiveData holders, or launches coroutines. An instance
 * holds only its kind and target, both fixed at construction, and the branches share no state. The
 * PagedListFragment constructor uses kind 29, which has no branch of its own, so it reaches the
 * else branch.
 */
package app.observers

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.paging.PagedList

import app.alerts.ErrorAlertFragment
import app.avatar.AvatarViewHolder
import app.channel.handlers.ChannelMembersHandler
import app.channel.handlers.FileMessageViewHolder
import app.channelcreation.CreateChannelFragment
import app.channelcreation.CreateChannelResult
import app.channelinfo.ChannelInfoFragment
import app.channels.ChannelWithMembers
import app.chat.message.FileMessageView
import app.chat.message.TimeFormatUtils
import app.chat.message.VoiceMessageView
import app.communities.CommunityDetailsFragment
import app.communities.CommunityViewModel
import app.contactpicker.ContactPickerFragment
import app.contactpicker.ScrollToPositionAction
import app.contactpicker.SelectableContact
import app.contacts.ContactsViewModel
import app.databinding.ChannelAttachmentsBinding
import app.databinding.CommunitiesBinding
import app.databinding.ContactDetailsBinding
import app.databinding.UsersBinding
import app.databinding.WikiBinding
import app.drafts.MessageChangedConsumer
import app.groupdetails.GroupDetailsFragment
import app.lists.PagedListFragment
import app.logging.Logger
import app.media.MediaFragment
import app.model.Draft
import app.model.User
import app.timeline.TimelineFragment
import app.timeline.TimelineViewModel
import app.transfer.FileTransfer
import app.ui.FragmentExtensions
import app.users.UserSyncUseCase
import app.websocket.WebSocketEventsViewModel

import com.coyoapp.messenger.android.feature.channel.DraftManager
import com.coyoapp.messenger.android.feature.channel.UnreadHeaderDecoration
import com.coyoapp.messenger.android.feature.channel.VoiceMessageViewHolder
import com.coyoapp.messenger.android.feature.channel.details.group.GroupActionState
import com.coyoapp.messenger.android.feature.channel.media.ChannelAttachmentsActivity
import com.coyoapp.messenger.android.io.model.receive.WebSocketResponse
import com.coyoapp.messenger.android.io.model.receive.WebSocketResponse.TimelineLikeWebSocketResponse.ItemReportedResponse
import com.coyoapp.messenger.android.io.persistence.data.Community
import com.coyoapp.messenger.android.io.persistence.data.MembershipStatus
import com.coyoapp.wwinside.engage.android.R
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.launch

/**
 * Observer that forwards each change to the handling selected by [kind] for [target].
 */
class ObserverDispatcher private constructor(
  val kind: Int,
  val target: Any
) : Observer<Any?> {

  /**
   * When an argument fits several constructors, Kotlin picks the most specific parameter type at
   * compile time, so the kind follows the argument's static type.
   */
  constructor(fragment: ChannelInfoFragment) : this(11, fragment)

  constructor(holder: AvatarViewHolder) : this(26, holder)

  constructor(progressBar: ProgressBar) : this(6, progressBar)

  constructor(textView: TextView) : this(4, textView)

  constructor(activity: FragmentActivity) : this(24, activity)

  constructor(fragment: GroupDetailsFragment) : this(12, fragment)

  constructor(viewModel: TimelineViewModel) : this(28, viewModel)

  constructor(fragment: TimelineFragment) : this(27, fragment)

  constructor(draftManager: DraftManager) : this(8, draftManager)

  constructor(decoration: UnreadHeaderDecoration) : this(9, decoration)

  constructor(holder: VoiceMessageViewHolder) : this(10, holder)

  constructor(activity: ChannelAttachmentsActivity) : this(14, activity)

  constructor(viewModel: CommunityViewModel) : this(16, viewModel)

  constructor(fragment: CommunityDetailsFragment) : this(17, fragment)

  constructor(fragment: PagedListFragment) : this(29, fragment)

  constructor(viewModel: ContactsViewModel) : this(19, viewModel)

  constructor(fragment: ContactPickerFragment) : this(20, fragment)

  constructor(fragment: CreateChannelFragment) : this(21, fragment)

  constructor(binding: UsersBinding) : this(22, binding)

  constructor(binding: ChannelAttachmentsBinding) : this(13, binding)

  constructor(binding: ContactDetailsBinding) : this(18, binding)

  constructor(binding: WikiBinding) : this(3, binding)

  constructor(binding: CommunitiesBinding) : this(15, binding)

  constructor(useCase: UserSyncUseCase) : this(23, useCase)

  constructor(fragment: AppsFragment) : this(0, fragment)

  constructor(fragment: ErrorAlertFragment) : this(1, fragment)

  constructor(fragment: MediaFragment) : this(2, fragment)

  constructor(viewModel: WebSocketEventsViewModel) : this(25, viewModel)

  constructor(holder: FileMessageViewHolder) : this(5, holder)

  constructor(handler: ChannelMembersHandler) : this(7, handler)

  /**
   * The casts are not checked against the source, so an instance must observe a source that emits
   * the type its branch casts to. Branches that cast to a non-null type, such as Boolean, Int,
   * Float, String, Draft, User or ChannelWithMembers, throw when the source emits null.
   */
  override fun onChanged(o: Any?) {
    when (kind) {
      0 -> {
        val fragment = target as AppsFragment
        val list = o as List<*>?
        if (list != null) {
          // Each non-null list replaces adapter.apps. A null list leaves the adapter untouched.
          val adapter = fragment.adapterLazy.value
          // The list is cleared before addAll so the adapter mirrors the latest list instead of
          // appending to it. notifyDataSetChanged then redraws every row, because no diff is
          // computed.
          adapter.apps.clear()
          adapter.apps.addAll(list)
          adapter.notifyDataSetChanged()
        }
      }

      // A null message shows nothing, and a fragment with no activity drops the message.
      1 -> {
        val fragment = target as ErrorAlertFragment
        val message = o as String?
        if (message != null) {
          val activity = fragment.activity
          if (activity != null) {
            val builder = com.google.android.material.dialog.MaterialAlertDialogBuilder(
              activity,
              R.style.Coyo_Theme_MaterialComponents_Light_Dialog_Alert_Destroying
            )
            builder.setMessage(message)
            // The empty click lambda means the button only closes the dialog, which AlertDialog
            // buttons do by default.
            builder.setPositiveButton(fragment.getString(R.string.shared_ok)) { _, _ -> }
            builder.show()
          }
        }
      }

      2 -> {
        val fragment = target as MediaFragment
        val list = o as PagedList<Any>?
        if (fragment.binding().recyclerView.adapter == null) {
          fragment.binding().recyclerView.adapter = fragment.adapterLazy.value
        }
        fragment.adapterLazy.value.submitList(list)
      }

      3 -> {
        val binding = target as WikiBinding
        // Each emission mirrors the loading flag onto the swipe-refresh spinner.
        binding.swipeRefreshLayout.isRefreshing = o as Boolean
      }

      4 -> {
        val textView = target as TextView
        textView.text = o as String?
      }

      5 -> {
        val holder = target as FileMessageViewHolder
        val status = o as FileTransfer.Status?
        if (status != null) {
          (holder.itemView as FileMessageView).setFileTransferStatus(status)
        }
      }

      6 -> {
        val progressBar = target as ProgressBar
        // The fraction is truncated toward zero, so 42.9f shows as progress 42.
        progressBar.progress = (o as Float).toInt()
      }

      7 -> {

        val handler = target as ChannelMembersHandler
        val channel = o as ChannelWithMembers
        // The current user is left out: members with ids [1, 2, 3] and current user 2 give [1, 3].
        val memberIds = channel.members.map { it.id }
        val otherMemberIds = memberIds.filterNot {
          it == handler.session.currentUserId()
        }
        // launch is a CoroutineScope extension, so updateMembers runs in the handler's own scope
        // rather than inside onChanged.
        handler.launch {
          handler.updateMembers(otherMemberIds)
        }

      }

      8 -> {
        val draftManager = target as DraftManager
        val draft = o as Draft
        // The restored draft text is written into the composer input before the change
        // subscription is set up.
        draftManager.channelFragment.messageComposer().input().setMessage(draft.message)
        // Debouncing by 100 ms means only the last change after a 100 ms pause reaches
        // MessageChangedConsumer. The empty error handler ignores stream errors.
        val disposable = draftManager.messageChangedTrigger.debounce(
          100L,
          TimeUnit.MILLISECONDS
        ).subscribe(
          MessageChangedConsumer(draftManager),
          {}
        )
        // The field holds the latest subscription and replaces whatever it held before.
        draftManager.messageChangedDisposable = disposable
      }

      9 -> {
        (target as UnreadHeaderDecoration).unreadCount = o as Int
      }

      10 -> {
        val holder = target as VoiceMessageViewHolder
        val status = o as FileTransfer.Status?
        if (status != null) {
          (holder.itemView as VoiceMessageView).setFileTransferStatus(status)
        }
      }

      11 -> {
        val fragment = target as ChannelInfoFragment
        // The string must be non-null, and each emission shows one toast.
        FragmentExtensions.showToast(fragment, o as String)
      }

      12 -> {
        val fragment = target as GroupDetailsFragment
        val state = o as GroupActionState?
        state?.let {
          when (state) {
            GroupActionState.LOADING -> {
              fragment.progressDialog().show()
            }
            GroupActionState.FINISHED -> {
              fragment.progressDialog().dismiss()
              fragment.requireActivity().finish()
            }
            GroupActionState.IDLE -> {
              fragment.progressDialog().dismiss()
            }
          }
        }
      }

      13 -> {
        val binding = target as ChannelAttachmentsBinding
        // A null title passed to setText shows an empty title.
        binding.toolbarTitle.setText(o as String?)
      }

      14 -> {
        val activity = target as ChannelAttachmentsActivity
        activity.attachmentsAdapter().submitList(o as PagedList<Any>?)
      }

      15 -> {
        val binding = target as CommunitiesBinding
        binding.swipeRefreshLayout.isRefreshing = o as Boolean
      }

      16 -> {
        (target as CommunityViewModel).community.setValue(o as Community?)
      }

      17 -> {
        val fragment = target as CommunityDetailsFragment
        val community = o as Community?
        val nameView = fragment.view?.findViewById<TextView>(R.id.communityName)
        // The lookups use !!, so this branch needs the fragment's view and each looked-up child to
        // exist. A null community blanks the name, description and counts.
        nameView!!.text = community?.name
        nameView.visibility = TimeFormatUtils.visibilityOf(community?.isPublic)
        fragment.view?.findViewById<TextView>(R.id.communityDescription)!!.text = community?.description
        val membersCountView = fragment.view?.findViewById<TextView>(R.id.communityMembersCount)
        // A null community gives an empty string. A public community gives the public label, the
        // dot and the member count. Otherwise the label is private when visibility equals
        // "PRIVATE" and protected for any other value. memberCount both selects the plural form
        // and is formatted through numberFormat, so 1200 members picks the form for 1200 and shows
        // numberFormat's rendering of 1200.
        val membersCountText = if (community == null) {
          ""
        } else if (community.isPublic) {
          String.format(
            "%s %s %s",
            fragment.resources.getString(R.string.community_public),
            fragment.getString(R.string.dot),
            fragment.resources.getQuantityString(
              R.plurals.community_members_count,
              community.memberCount,
              fragment.numberFormat.format(community.memberCount)
            )
          )
        } else {
          String.format(
            "%s %s %s",
            fragment.resources.getString(
              if (community.visibility == "PRIVATE") R.string.community_private
              else R.string.community_protected
            ),
            fragment.getString(R.string.dot),
            fragment.resources.getQuantityString(
              R.plurals.community_members_count,
              community.memberCount,
              fragment.numberFormat.format(community.memberCount)
            )
          )
        }
        membersCountView!!.text = membersCountText
        // Old tags are removed first so that repeated emissions do not pile up tags.
        fragment.view?.findViewById<FlexboxLayout>(R.id.communityCategories)?.removeAllViews()
        val categories = community?.categories
        if (categories != null) {
          for (category in categories) {
            val categoriesLayout = fragment.view?.findViewById<FlexboxLayout>(R.id.communityCategories)
            val name = category.name
            // The view is inflated with a null root, so its layout is set by addView's defaults
            // rather than by the root's layout attributes.
            val tagView = View.inflate(fragment.context, R.layout.view_tag, null)
            tagView.findViewById<TextView>(R.id.tagText).text = name
            categoriesLayout!!.addView(tagView)
          }
        }
        val tagIconView = fragment.view?.findViewById<TextView>(R.id.tagIcon)
        // The tag icon appears only when there is at least one category.
        tagIconView!!.visibility =
          if (!community?.categories.isNullOrEmpty()) View.VISIBLE else View.GONE
        // The leave action shows only for APPROVED or ADMIN membership. A null community makes
        // both comparisons true, which hides it.
        if (community?.membershipStatus != MembershipStatus.APPROVED &&
          community?.membershipStatus != MembershipStatus.ADMIN
        ) {
          fragment.view?.findViewById<TextView>(R.id.leaveCommunityTextView)!!.visibility = View.GONE
        } else {
          val leaveView = fragment.view?.findViewById<TextView>(R.id.leaveCommunityTextView)!!
          leaveView.visibility = View.VISIBLE
          // Each emission installs a new listener that holds the latest community.
          leaveView.setOnClickListener(LeaveCommunityClickListener(fragment, community))
        }
      }

      18 -> {
        val binding = target as ContactDetailsBinding
        binding.toolbarTitle.text = o as String?
      }

      19 -> {
        (target as ContactsViewModel).contacts.postValue(o as PagedList<SelectableContact>?)
      }

      20 -> {
        val fragment = target as ContactPickerFragment
        val selectedContacts = o as PagedList<SelectableContact>?
        fragment.binding().selectionBar.refresh()
        fragment.selectedContactsAdapter().selection.refresh()
        if (selectedContacts != null) {
          val currentContacts = fragment.selectedContactsAdapter().currentList
          // Computed before submitList replaces currentList. Growing from 3 to 5 items scrolls to
          // position 3, the first new item. No growth, or no current list, gives -1, which means
          // no scroll.
          val scrollPosition =
            if (currentContacts == null || selectedContacts.size <= currentContacts.size) {
              -1
            } else {
              currentContacts.size
            }
          fragment.selectedContactsAdapter().submitList(selectedContacts)
          if (scrollPosition != -1) {
            // Scrolling waits for layout, so the new items exist before the list scrolls to them.
            TimeFormatUtils.afterLayout(
              fragment.selectionView().selectedContactsList(),
              ScrollToPositionAction(fragment, scrollPosition)
            )
          }
          // An empty selection hides the list and shows the nothing-selected hint instead.
          if (!selectedContacts.isEmpty()) {
            fragment.selectionView().selectedContactsList().visibility = View.VISIBLE
            fragment.selectionView().nothingSelectedHintView.visibility = View.GONE
          } else {
            fragment.selectionView().selectedContactsList().visibility = View.GONE
            fragment.selectionView().nothingSelectedHintView.visibility = View.VISIBLE
          }
          fragment.updateSelection(selectedContacts)
        }
      }

      21 -> {
        val fragment = target as CreateChannelFragment
        val result = o as CreateChannelResult?
        result?.let {
          when (result) {
            is CreateChannelResult.Loading -> fragment.progressDialog().show()
            is CreateChannelResult.Created -> {
              fragment.progressDialog().dismiss()
              fragment.viewModel().inputState.reset()
              fragment.navigator().openChannel(result.channelId, true)
            }
            // Failed is matched by equality, without is, because it is a single object.
            CreateChannelResult.Failed -> {
              fragment.progressDialog().dismiss()
              fragment.viewModel().inputState.reset()
            }
          }
        }
      }

      22 -> {
        val binding = target as UsersBinding
        binding.toolbarTitle.text = o as String?
      }

      23 -> {
        val useCase = target as UserSyncUseCase
        useCase.users.postValue(o as PagedList<User>?)
      }

      24 -> {
        val activity = target as FragmentActivity
        val titleText = o as String?
        val titleTextView = activity.findViewById<TextView>(R.id.home_fragment_toolbar_title)
        titleTextView?.text = titleText

        val toolbarAvatar = activity.findViewById<View>(R.id.home_fragment_toolbar_avatar)
        toolbarAvatar?.visibility = View.GONE

        val floatActionButton = activity.findViewById<FloatingActionButton>(R.id.floatActionButton)
        floatActionButton?.let {
          // The floating action button is animated for 200 ms. The meaning of the other arguments
          // is defined by TimeFormatUtils.
          TimeFormatUtils.animateView(it, 200L, 0, 2)
        }

        val appBar = activity.findViewById<AppBarLayout>(R.id.home_activity_app_bar_layout)
        appBar?.let {
          // The app bar expands with animation and lifts according to the scroll view's position.
          it.setExpanded(true, true)
          it.setLiftOnScrollTargetViewId(R.id.menuNavigationScrollView)
        }
      }

      25 -> {
        (target as WebSocketEventsViewModel).events.setValue(o as WebSocketResponse?)
      }

      26 -> {
        val holder = target as AvatarViewHolder
        val user = o as User
        // The user must be non-null. The avatar loader receives both the image view and the
        // initials view.
        holder.avatarLoader.load(
          user,
          holder.itemView
            .findViewById<ImageView>(R.id.avatar_view_image),
          holder.itemView
            .findViewById<TextView>(R.id.avatar_view_initials_text)
        )
      }

      27 -> {
        val fragment = target as TimelineFragment
        val webSocketResponse = o as WebSocketResponse?
        val webSocketResponseForTimeline =
          webSocketResponse as? ItemReportedResponse
        if (webSocketResponseForTimeline == null) {
          Logger.log(
            "webSocketEvents: Unexpected WebSocket event"
          )
        } else {
          val itemId = webSocketResponseForTimeline.content
          // A reported item with null content is skipped. Removal runs in a coroutine on the view
          // model.
          if (null != itemId) {
            val viewModel = fragment.viewModel()
            viewModel.launch {
              viewModel.removeReportedItem(itemId)
            }
          }
        }
      }

      28 -> {
        (target as TimelineViewModel).webSocketEvents.setValue(
          o as WebSocketResponse?
        )
      }

      else -> {
        val fragment = target as PagedListFragment
        // The adapter may be null, and in that case the emitted list is dropped.
        fragment.adapter?.submitList(o as PagedList<Any>?)
      }
    }
  }
}
