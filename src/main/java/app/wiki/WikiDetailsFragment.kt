/*
 * Shows one wiki article in a WebView, with a list of sub-articles, like, comment and subscribe
 * controls, and a comments bottom sheet. The page URL comes from the view model, and a JavaScript
 * bridge sends page events back to handleEvent. onViewCreated wires the views to the
 * WikiArticleViewModel's LiveData through observers tied to the view's lifecycle, and user actions
 * go back to the view model. Taps on sub-articles are forwarded to the host activity if it
 * implements OnWikiClickListener. A back press first collapses a full-height comments sheet and
 * otherwise lets the view model handle it with the WebView.
 */
package app.wiki

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.data.PageResponse
import base.openUrl
import bridge.KotlinJsBridge
import com.coyoapp.messenger.android.databinding.FragmentWikiDetailsBinding
import com.coyoapp.messenger.android.io.model.receive.AppResponse
import com.coyoapp.messenger.android.io.persistence.data.*
import com.coyoapp.wwinside.engage.android.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.hoc081098.viewbindingdelegate.viewBinding
import extensions.hide
import extensions.initialize
import java.lang.ref.WeakReference
import keyboard.isKeyboardOpen
import kotlinx.android.synthetic.main.fragment_wiki_details.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import menu.MenuClickListener
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import repository.WikiArticleRepository
import teaser.TeaserSlideViewHolder
import tracking.Tracker
import web.ArticleWebViewHelper
import web.BaseWebViewFragment
import web.BridgeEvent
import web.BridgeEventListener
import widgets.*

class WikiDetailsFragment :
  BaseWebViewFragment(R.layout.fragment_wiki_details),
  BridgeEventListener,
  OnWikiClickListener {

  // Mirrors viewModel.selectedArticle; the observer in onViewCreated keeps it up to date.
  var selectedArticle: WikiArticle? = null
  var senderPage: PageResponse? = null
  // A Lazy, so the adapter is built only when .value is first read, which happens when
  // pagesContainer gets it.
  val adapter = lazy { DetailsPageListItemAdapter() }
  var appResponse: AppResponse? = null
  private var wikiRepository: WikiArticleRepository? = null
  var hasLoaded: Boolean = false
  // Holds the coroutine that loads the page, started only on a fresh view with no saved state.
  private var loadJob: Job? = null

  val viewModel: WikiArticleViewModel by viewModel()
  val tracker: Tracker by inject()
  // Built with this fragment as its listener, so taps on sub-articles reach onArticleSelected.
  private val wikiArticleAdapter by lazy {
    WikiArticleAdapter(this)
  }

  val binding by viewBinding(FragmentWikiDetailsBinding::bind)

  // Set only in onAttach, and only when the host context implements the interface; otherwise
  // onArticleSelected has no effect.
  private var listener: OnWikiClickListener? = null

  override fun onAttach(context: Context) {
    super.onAttach(context)
    if (context is OnWikiClickListener) {
      listener = context
    }
  }

  override val kotlinJsBridge: KotlinJsBridge
    get() = KotlinJsBridge(WeakReference(this))

  override fun onSaveInstanceState(outState: Bundle) {
    // The binding is read only while a view exists; the WebView state saved here comes back in
    // onViewCreated.
    if (view != null) binding.articleWebView.saveState(outState)
  }

  // The helper's URL is the view model's article URL for the current domain; it is created inside
  // the coroutine in onViewCreated.
  suspend fun createArticleWebViewHelper() = ArticleWebViewHelper(viewModel.articleUrl(meRepository.domain()))

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // A new view, also back from the back stack, is filled anew.
    hasLoaded = false
    // A saved state means the WebView restores its own page below, so the page is loaded only when
    // there is none.
    if (savedInstanceState == null) {
      loadJob = launch {
        val webViewHelper = createArticleWebViewHelper()
        webViewHelper.load(binding.articleWebView)
      }
    }

    if (savedInstanceState != null) {
      binding.articleWebView.restoreState(savedInstanceState)
    }

    attachWebView(binding.articleWebView)
    createWebViewClient().attachTo(binding.articleWebView)

    binding.articleWebView.initialize()
    binding.articleWebView.webViewClient = createWebViewClient()
    binding.articleWebView.webChromeClient = webChromeClient
    // The bridge sends page events to this fragment's handleEvent, and page scripts can call it
    // under the name AndroidJavascriptBridge.
    javascriptBridge.also { bridge ->
      bridge.eventListener = this
      bridge.setWebView(WeakReference(binding.articleWebView))
      bridge.dataRepository = dataRepository
      bridge.cacheRepository = cacheRepository
      bridge.setConfig(meRepository)
      binding.articleWebView.addJavascriptInterface(bridge, "AndroidJavascriptBridge")
    }
    // Lets the article page set and send third-party cookies in this WebView.
    cookieManager.setAcceptThirdPartyCookies(binding.articleWebView, true)
    // Web contents debugging stays disabled
    WebView.setWebContentsDebuggingEnabled(false)

    viewModel.selectedArticle.observe(viewLifecycleOwner, Observer {
      selectedArticle = it
    })

    viewModel.articleToolbarTitle.observe(viewLifecycleOwner, Observer {
      binding.toolbar.title = it
    })

    binding.toolbar.setNavigationOnClickListener {
      onBackPressed()
    }
    binding.toolbar.setOnMenuItemClickListener(MenuClickListener(this))

    binding.subArticlesList.layoutManager = LinearLayoutManager(binding.subArticlesList.context)
    binding.subArticlesList.adapter = wikiArticleAdapter
    // With nested scrolling off, the sub-article list moves with the surrounding content and does
    // not scroll on its own.
    binding.subArticlesList.isNestedScrollingEnabled = false
    viewModel.subArticleList.observe(viewLifecycleOwner, Observer {
      wikiArticleAdapter.updateWikiList(it)
    })
    // The request comes after the observer is registered, so the first result goes straight to the
    // adapter.
    viewModel.loadSubList()

    viewModel.app.observe(viewLifecycleOwner) {
      // The comments container is only shown for news apps
      fragmentContainer.visibility = if (viewModel.isNewsApp()) View.VISIBLE else View.GONE

      if (!viewModel.isNewsApp()) {
        // Removes the room kept for the comments bar, since that container is hidden for apps that
        // are not news apps.
        binding.contentContainer.setPadding(0, 0, 0, 0)
      }

      if (viewModel.isNewsApp()) {
        socialComponents2.setOnClickListener {
          BottomSheetBehavior.from(fragmentContainer).state = BottomSheetBehavior.STATE_EXPANDED
        }
      }
    }

    val bottomSheetBehavior = BottomSheetBehavior.from(fragmentContainer)
    val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
      override fun onStateChanged(bottomSheet: View, newState: Int) {
        // Dragging the sheet while the keyboard is open hides the keyboard first
        if (newState == BottomSheetBehavior.STATE_DRAGGING && isKeyboardOpen(this@WikiDetailsFragment.context)) {
          inputBox.hide()
          // Waits 200 ms after hiding the input box, then handles the drag as a back press.
          inputBox.postDelayed({
            onBackPressed()
          }, 200L)
        }
      }

      override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }
    bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback)

    viewModel.articleCommentCount.observe(viewLifecycleOwner, Observer {
      socialComponents2.setCommentState(it)
    })
    viewModel.isLiked.observe(viewLifecycleOwner, Observer {
      socialComponents2.setLikeState(it)
    })
    viewModel.likeCount.observe(viewLifecycleOwner, Observer {
      // A new count is shown with the current like value, which may still be null before the first
      // isLiked emission.
      socialComponents2.setLikeState(viewModel.isLiked.value, it)
    })
    viewModel.subscribableUpdateCount.observe(viewLifecycleOwner, Observer {
      // Count changes redraw only the counter; the subscribed state is set by the observer below.
      socialComponents2.setSubscribeUnSubscribe(
        color = viewModel.navColor,
        countOnly = true,
      )
    })
    viewModel.isSubscribed.observe(viewLifecycleOwner, Observer {
      socialComponents2.setSubscribeUnSubscribe(
        isSubscribed = it,
        color = viewModel.navColor,
      )
    })

    socialComponents2.setOnLikeClickListener {
      viewModel.toggleLike()
    }
    socialComponents2.setOnLikeCountListener {
      viewModel.showLikersList()
    }
    socialComponents2.setOnToggleSubscriptionClickListener {
      viewModel.toggleSubscription()
    }
    // Like, follow and back controls and the comments sheet's header, as the layout's bindings would
    listOf(R.string.wiki_like, R.string.wiki_subscribe, R.string.shared_go_back).forEachIndexed { action, text ->
      socialComponents2.addView(TextView(context).apply { setText(text); setOnClickListener(WikiDetailClickListener(this@WikiDetailsFragment, action)) }, 2 + action)
    }
    // The whole container uses action 3, the number after the three text views.
    binding.socialComponentsContainer.setOnClickListener(WikiDetailClickListener(this, 3))
    // The widgets stored with the article; each opens its link as ClickDispatcher says.
    viewModel.articleLoaded.observe(viewLifecycleOwner) { loaded ->
      if (loaded) launch {
        // Each time the article reports loaded, the stored widgets are added to the end of
        // contentContainer; a null result adds nothing, and a null entry throws on w!!. The key
        // picks the view: button, image or video, and any other key falls back to a teaser slide.
        viewModel.wikiRepository.widgetDao.findWidgets(viewModel.wikiId)?.forEach { w ->
          val c = requireContext()
          binding.contentContainer.addView(when (w!!.key) {
            "button" -> ButtonWidgetView(c).apply { bind(WidgetSettings.ButtonWidgetSettings(w.title, w.url), session.baseUrl()) }
            "image" -> ImageWidgetView(c).apply { bind(WidgetSettings.ImageWidgetSettings(w.url)) }
            "video" -> VideoWidgetView(c).apply { bind(WidgetSettings.VideoWidgetSettings(w.url)) }
            else -> TeaserSlideViewHolder(TextView(c), session).apply { bind(TeaserSlide(w.title, w.url)) }.itemView
          })
        }
      }
    }

    binding.pagesContainer.adapter = adapter.value
    // Each source is registered with its own number; comment count, app, article loaded, like
    // count and subscription also have the observers above, and all of them run on each change.
    viewModel.details.observe(viewLifecycleOwner, WikiDetailObserver(this, 0))
    viewModel.articleCommentCount.observe(viewLifecycleOwner, WikiDetailObserver(this, 1))
    viewModel.app.observe(viewLifecycleOwner, WikiDetailObserver(this, 2))
    viewModel.pages.observe(viewLifecycleOwner, WikiDetailObserver(this, 3))
    pageLoaded.observe(viewLifecycleOwner, WikiDetailObserver(this, 4))
    viewModel.articleLoaded.observe(viewLifecycleOwner, WikiDetailObserver(this, 5))
    viewModel.likeCount.observe(viewLifecycleOwner, WikiDetailObserver(this, 6))
    viewModel.isSubscribed.observe(viewLifecycleOwner, WikiDetailObserver(this, 7))
    viewModel.message.observe(viewLifecycleOwner, WikiDetailObserver(this, 9))
  }

  override fun handleEvent(data: BridgeEvent) {
    // Any other event type is ignored.
    when (data) {
      is BridgeEvent.Navigate -> {
        try {
          // An empty or null link is skipped without error.
          if (!data.link.isNullOrEmpty()) {
            navigator.openDeepLink(data.link ?: "")
          }
        } catch (t: Exception) {
          // A failed deep link only adds an observer: the toast appears once bailWithToast holds
          // true.
          viewModel.bailWithToast.observe(
            viewLifecycleOwner,
            Observer {
              if (it) {
                Toast.makeText(requireContext(), R.string.something_went_wrong, Toast.LENGTH_LONG).show()
              }
            },
          )
        }
      }
      is BridgeEvent.OpenUrl -> {
        data.path?.let {
          hostActivity.openUrl("https://${meRepository.domain()}$it")
        }
      }
      is BridgeEvent.OpenArticle -> {
        navigator.openArticle(data.article)
      }
      is BridgeEvent.DownloadFile -> {
        navigator.handleFileUrlDownload(data.url)
      }
      else -> {
      }
    }
  }

  override fun onArticleSelected(wikiArticle: WikiArticle) {
    // Only passes the article on to the host; this fragment does not navigate by itself.
    listener?.onArticleSelected(wikiArticle)
  }

  /**
   * Returns true when the press is consumed. An expanded sheet is collapsed only if its height is
   * MATCH_PARENT. In every other case the view model decides, using the WebView.
   */
  override fun onBackPressed(): Boolean {
    val backProcessed =
      when (BottomSheetBehavior.from(binding.bottomSheet)
          .state) {
        BottomSheetBehavior.STATE_EXPANDED -> {
          when (binding.bottomSheet.layoutParams.height) {
            ViewGroup.LayoutParams.MATCH_PARENT -> {
              BottomSheetBehavior.from(binding.bottomSheet)
                .state = BottomSheetBehavior.STATE_COLLAPSED
              true
            }
            else -> false
          }
        }
        else -> false
      }
    if (!backProcessed) {
      return viewModel.onBackPressed(binding.articleWebView)
    }
    return true
  }
}
