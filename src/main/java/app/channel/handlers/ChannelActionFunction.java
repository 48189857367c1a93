/*
 * Bundles eleven Rx mapping lambdas into one Function class. Each constructor stores its owner in
 * receiver and fixes kind, and apply switches on kind, casting both the owner and the incoming
 * item before running that branch. Kind 0 sends a channel-read request and chains kind 1 to turn
 * the HTTP response into a value or an error. Kinds 5 and 6 fetch pages in order until a page
 * check passes. The other branches look up a message, combine text with a timestamp, refresh,
 * register a device, read the terms flag, merge translations or wrap users, and any throwable
 * raised in a branch leaves apply unchanged.
 */
package app.channel.handlers;

import android.os.Build;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import java.util.concurrent.Callable;
import kotlin.Unit;
import okhttp3.ResponseBody;
import retrofit2.Response;

import channels.ChannelsViewModel;
import combine.MessageTextCombiner;
import contacts.ContactsViewModel;
import functions.FirstOrDefault;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import mapping.ContactPageFlattener;
import model.SendChannelRead;
import model.User;
import overview.OverviewViewModel;
import repository.MessageRepository;
import sync.ChannelPageCheck;
import sync.ChannelSync;
import sync.ChannelSyncConsumer;
import sync.ChannelSyncFunction;
import sync.ContactPageCheck;
import sync.ContactSync;
import sync.ContactSyncConsumer;
import sync.ContactSyncFunction;
import terms.TermsViewModel;
import translations.TranslationRepository;
import users.UserListItem;
import users.UserListViewModel;

import com.coyoapp.messenger.android.feature.onboard.weblogin.WebLoginViewModel;
import com.coyoapp.messenger.android.io.api.CoyoApiInterface;
import com.coyoapp.messenger.android.io.model.receive.TranslationResponse;
import com.coyoapp.messenger.android.io.model.send.RegisterDeviceRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

// Shared Rx mapping function; "kind" selects which owner and mapping is used.
public final class ChannelActionFunction implements Function {
	/**
	 * Branch selector fixed by the constructor: 0 to 9 pick the numbered cases, and 10
	 * (UserListViewModel) falls to the default branch.
	 */
	public final int kind;
	/**
	 * Owner whose state the branch reads; each constructor pairs it with its own kind, which is
	 * what lets apply cast it without a check.
	 */
	public final Object receiver;

	public ChannelActionFunction(OverviewViewModel viewModel) {
		this.kind = 4;
		this.receiver = viewModel;
	}

	public ChannelActionFunction(WebLoginViewModel viewModel) {
		this.kind = 7;
		this.receiver = viewModel;
	}

	public ChannelActionFunction(ChannelsViewModel viewModel) {
		this.kind = 5;
		this.receiver = viewModel;
	}

	public ChannelActionFunction(UserListViewModel viewModel) {
		this.kind = 10;
		this.receiver = viewModel;
	}

	public ChannelActionFunction(SendChannelRead sendChannelRead) {
		this.kind = 1;
		this.receiver = sendChannelRead;
	}

	public ChannelActionFunction(TranslationRepository repository) {
		this.kind = 9;
		this.receiver = repository;
	}

	public ChannelActionFunction(TermsViewModel viewModel) {
		this.kind = 8;
		this.receiver = viewModel;
	}

	public ChannelActionFunction(ContactsViewModel viewModel) {
		this.kind = 6;
		this.receiver = viewModel;
	}

	public ChannelActionFunction(MessageInputViewModel viewModel) {
		this.kind = 3;
		this.receiver = viewModel;
	}

	public ChannelActionFunction(ChannelReadSender sender) {
		this.kind = 0;
		this.receiver = sender;
	}

	public ChannelActionFunction(ChannelViewModel viewModel) {
		this.kind = 2;
		this.receiver = viewModel;
	}

	/**
	 * Casts the item to the type this kind expects, so the Rx stage using this function must feed
	 * matching items; a wrong type throws ClassCastException, which the operator turns into a
	 * stream error.
	 */
	@Override
	public final Object apply(Object input) {
		try {
			switch (kind) {
				case 0: {
					ChannelReadSender sender = (ChannelReadSender) receiver;
					SendChannelRead sendChannelRead = (SendChannelRead) input;
					Intrinsics.checkNotNullParameter(sender, "this$0");
					Intrinsics.checkNotNullParameter(sendChannelRead, "sendChannelRead");
					// Sends the read marker for the channel; the response is checked by a kind 1
					// function holding this same request, so it can emit that request back on
					// success.
					Single markRead = sender.api.markChannelRead(sendChannelRead.channelId, sendChannelRead.readRequest);
					ChannelActionFunction checkResponse = new ChannelActionFunction(sendChannelRead);
					Objects.requireNonNull(markRead);
					Single checked = markRead.flatMap(checkResponse);
					// SendChannelRead.EMPTY stands in when kind 1 fails with the server's error text.
					Single fallback = Single.just(SendChannelRead.EMPTY);
					Function fallbackSupplier = Functions.justFunction(fallback);
					// Any failure, whether from the network call or from the error built by kind
					// 1, is replaced by the EMPTY item, so subscribers never receive an error from
					// this Single.
					return checked.onErrorResumeNext(fallbackSupplier);
				}
				case 1: {
					SendChannelRead sendChannelRead = (SendChannelRead) receiver;
					Response response = (Response) input;
					Intrinsics.checkNotNullParameter(sendChannelRead, "$sendChannelRead");
					Intrinsics.checkNotNullParameter(response, "it");
					Single result;
					// A 2xx response emits the original request unchanged; anything else becomes
					// an error whose message is the raw error body, e.g. a 403 with body
					// "forbidden" gives RuntimeException("forbidden").
					if (response.isSuccessful()) {
						Objects.requireNonNull(sendChannelRead, "item is null");
						result = Single.just(sendChannelRead);
					} else {
						ResponseBody errorBody = response.errorBody();
						// A failed response with no error body throws here instead, which still
						// ends as an error on the stream.
						Intrinsics.checkNotNull(errorBody);
						String message = errorBody.string();
						RuntimeException error = new RuntimeException(message);
						// Single.error with this callable hands the same exception instance to
						// every subscriber.
						Callable errorSupplier = Functions.justCallable(error);
						result = Single.error(errorSupplier);
					}
					return result;
				}
				case 2: {
					ChannelViewModel viewModel = (ChannelViewModel) receiver;
					String messageId = (String) input;
					Intrinsics.checkNotNullParameter(viewModel, "this$0");
					Intrinsics.checkNotNullParameter(messageId, "it");
					MessageRepository repository = viewModel.messageRepository;
					String channelId = viewModel.channelId;
					Objects.requireNonNull(repository);
					Intrinsics.checkNotNullParameter(channelId, "channelId");
					Intrinsics.checkNotNullParameter(messageId, "messageId");
					// Looks up one stored message of the owner's channel by the incoming id; the
					// Single becomes an Observable so it can sit inside an Observable flatMap.
					Single message = repository.messageDao.getMessage(channelId, messageId);
					Objects.requireNonNull(message);
					return message.toObservable();
				}
				case 3: {
					MessageInputViewModel viewModel = (MessageInputViewModel) receiver;
					String messageText = (String) input;
					Intrinsics.checkNotNullParameter(viewModel, "this$0");
					Intrinsics.checkNotNullParameter(messageText, "messageText");
					Objects.requireNonNull(messageText, "item is null");
					Observable textSource = Observable.just(messageText);
					MessageRepository repository = viewModel.messageRepository;
					String channelId = viewModel.channelId;
					Objects.requireNonNull(repository);
					Intrinsics.checkNotNullParameter(channelId, "channelId");
					Observable messageTimes = repository.messageDao.observeLatestMessageTimes(channelId);
					Long now = System.currentTimeMillis();
					// FirstOrDefault gets the clock value read now, when apply runs, not when the
					// zip later fires.
					FirstOrDefault firstOrDefault = new FirstOrDefault<>(now);
					Objects.requireNonNull(messageTimes);
					Observable latestTime = messageTimes.map(firstOrDefault);
					Intrinsics.checkNotNullExpressionValue(latestTime,
							"default: T): Observable<\u2026y()) default else it[0] }");
					// take(1) keeps only the first reading of the live query and ends that
					// subscription, so the zip yields one combined value.
					Observable firstTime = latestTime.take(1L);
					MessageTextCombiner combiner = MessageTextCombiner.INSTANCE;
					Function combineFunction = Functions.toFunction(combiner);
					int bufferSize = Observable.bufferSize();
					ObservableSource[] sources = {textSource, firstTime};
					ObjectHelper.verifyPositive(bufferSize, "bufferSize");
					// With delayError false the zip fails as soon as either source errors; the
					// combiner gets the text first and the time second, matching the sources array
					// order.
					return Observable.zipArray(combineFunction, false, bufferSize, sources);
				}
				case 4: {
					OverviewViewModel viewModel = (OverviewViewModel) receiver;
					Unit unit = (Unit) input;
					Intrinsics.checkNotNullParameter(viewModel, "this$0");
					Intrinsics.checkNotNullParameter(unit, "it");
					// Each Unit trigger refreshes the owner's item for the user id read from
					// storage at that moment.
					return viewModel.repository.refresh(viewModel.itemId, viewModel.userPrefsStorage.getUserId());
				}
				case 5: {
					ChannelsViewModel viewModel = (ChannelsViewModel) receiver;
					Unit unit = (Unit) input;
					Intrinsics.checkNotNullParameter(viewModel, "this$0");
					Intrinsics.checkNotNullParameter(unit, "it");
					ChannelSync channelSync = viewModel.channelSync;
					Objects.requireNonNull(channelSync);
					// Page indexes 0, 1, 2 and onward are requested one at a time by concatMap, so
					// page n+1 is fetched only after page n completes; the open-ended range relies
					// on the check below to stop.
					Observable pages = Observable.range(0, Integer.MAX_VALUE).concatMap(new ChannelSyncFunction(channelSync, 0));
					ChannelPageCheck pageCheck = ChannelPageCheck.INSTANCE;
					// takeUntil passes on the page that satisfies the check and then completes, so
					// that last page is still flattened and stored.
					Observable checkedPages = pages.takeUntil(pageCheck);
					ChannelPageFlattener flattener = ChannelPageFlattener.INSTANCE;
					Observable items = checkedPages.flatMapSingle(flattener);
					ChannelSyncFunction mapper = new ChannelSyncFunction(channelSync, 1);
					Observable mapped = items.map(mapper);
					ChannelSyncConsumer store = new ChannelSyncConsumer(channelSync, 0);
					// Channels are mapped first and the mapped value is what gets stored; the
					// contact branch below does the reverse.
					Observable result = mapped.doOnNext(store);
					Intrinsics.checkNotNullExpressionValue(result,
							"range(0, Integer.MAX_VAL\u2026epository.insertAll(it) }");
					return result;
				}
				case 6: {
					ContactsViewModel viewModel = (ContactsViewModel) receiver;
					Unit unit = (Unit) input;
					Intrinsics.checkNotNullParameter(viewModel, "this$0");
					Intrinsics.checkNotNullParameter(unit, "it");
					ContactSync contactSync = viewModel.contactSync;
					Objects.requireNonNull(contactSync);
					// Same paging scheme as the channel branch, with the contact sync's own page
					// function and page check.
					Observable pages = Observable.range(0, Integer.MAX_VALUE).concatMap(new ContactSyncFunction(contactSync, 1));
					ContactPageCheck pageCheck = ContactPageCheck.INSTANCE;
					Observable checkedPages = pages.takeUntil(pageCheck);
					ContactPageFlattener flattener = ContactPageFlattener.INSTANCE;
					Observable items = checkedPages.flatMapSingle(flattener);
					ContactSyncConsumer store = new ContactSyncConsumer(contactSync, 2);
					// Stores each flattened page before mapping, so the stored value is the
					// unmapped one.
					Observable stored = items.doOnNext(store);
					ContactSyncFunction mapper = new ContactSyncFunction(contactSync, 2);
					Observable result = stored.map(mapper);
					Intrinsics.checkNotNullExpressionValue(result,
							"range(0, Integer.MAX_VAL\u2026dPrefsStorage.userId) } }");
					return result;
				}
				case 7: {
					WebLoginViewModel viewModel = (WebLoginViewModel) receiver;
					User user = (User) input;
					Intrinsics.checkNotNullParameter(viewModel, "this$0");
					Intrinsics.checkNotNullParameter(user, "it");
					String userId = viewModel.userPrefsStorage.getUserId();
					String pushToken = viewModel.userPrefsStorage.getPushToken();
					// A blank push token or user id sends no registration and ends with Unit.
					if (StringsKt.isBlank(pushToken) || StringsKt.isBlank(userId)) {
						return Single.just(Unit.INSTANCE);
					}
					CoyoApiInterface api = viewModel.api;
					// Joins brand and model with one space, e.g. brand "acme" and model "X1" give
					// "acme X1".
					String deviceName = Build.BRAND + " " + Build.MODEL;
					return api.registerDevice(userId, new RegisterDeviceRequest(deviceName, pushToken));
				}
				case 8: {
					TermsViewModel viewModel = (TermsViewModel) receiver;
					Boolean loggedIn = (Boolean) input;
					Intrinsics.checkNotNullParameter(viewModel, "this$0");
					Intrinsics.checkNotNullParameter(loggedIn, "it");
					Observable result;
					// A logged-in user gets a live view of the stored flag, which defaults to
					// false when never set; a logged-out user gets a single false.
					if (loggedIn) {
						result = viewModel.userPrefsStorage.preferences.getBoolean("has_to_agree_terms", Boolean.FALSE).asObservable();
						Intrinsics.checkNotNullExpressionValue(result,
								"prefs.getBoolean(KEY_HAS\u2026REE_TERMS).asObservable()");
					} else {
						result = Observable.just(Boolean.FALSE);
						Intrinsics.checkNotNullExpressionValue(result, "just(false)");
					}
					return result;
				}
				case 9: {
					TranslationRepository repository = (TranslationRepository) receiver;
					Response response = (Response) input;
					Intrinsics.checkNotNullParameter(repository, "this$0");
					Intrinsics.checkNotNullParameter(response, "it");
					Map translations = null;
					Iterable body = (List) response.body();
					// A null body, as Retrofit gives for an unsuccessful response, re-emits the
					// current translations as they are.
					if (body != null) {
						translations = new LinkedHashMap<>();
						// Copies the current translations so response entries override matching
						// keys and others survive, e.g. {a:1, b:2} plus response [b:3, c:4] gives
						// {a:1, b:3, c:4}; within the response the last duplicate key wins.
						translations.putAll(repository.getTranslations());
						for (TranslationResponse translation : (Iterable<TranslationResponse>) body) {
							translations.put(translation.getKey(), translation.getTranslation());
						}
					}
					Map result = translations == null ? repository.getTranslations() : translations;
					return Observable.just(result);
				}
				default: {
					UserListViewModel viewModel = (UserListViewModel) receiver;
					Iterable users = (List) input;
					Intrinsics.checkNotNullParameter(viewModel, "this$0");
					Intrinsics.checkNotNullParameter(users, "it");
					// Sizes the list to the input's size when it is a Collection, else to 10; an
					// empty input yields an empty list.
					int capacity = CollectionsKt.collectionSizeOrDefault(users, 10);
					ArrayList items = new ArrayList<>(capacity);
					for (Object element : users) {
						Objects.requireNonNull(viewModel);
						User user = (User) element;
						Intrinsics.checkNotNullParameter(user, "item");
						// Each user becomes one item in input order; a null element throws and
						// fails the stream.
						items.add(new UserListItem(user));
					}
					return items;
				}
			}
		} catch (Throwable ex) {
			// Rethrows the original throwable rather than wrapping it, so downstream error
			// handlers see its real type.
			throw sneakyThrow(ex);
		}
	}

	/**
	 * The unchecked cast to T lets checked exceptions leave apply, which declares no throws
	 * clause; it never returns, and the RuntimeException return type only lets callers write throw
	 * in front of it.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
