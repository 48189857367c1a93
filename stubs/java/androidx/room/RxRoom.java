// Stand-in for androidx.room:room-rxjava2's RxRoom (not served): only the members Room 2.6.1's generated DAO code calls.
package androidx.room;

import androidx.annotation.NonNull;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import java.util.Set;
import java.util.concurrent.Callable;

public final class RxRoom {
    /** Emits the callable's result now and again whenever one of [tableNames] changes; null results are skipped. */
    public static <T> Observable<T> createObservable(RoomDatabase db, boolean inTransaction, String[] tableNames, Callable<T> callable) {
        Observable<Object> changes = Observable.create(source -> {
            io.reactivex.ObservableEmitter<Object> emitter = source.serialize();
            InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                @Override
                public void onInvalidated(@NonNull Set<String> tables) {
                    emitter.onNext(tables);
                }
            };
            db.getInvalidationTracker().addObserver(observer);
            emitter.setCancellable(() -> db.getInvalidationTracker().removeObserver(observer));
            emitter.onNext(tableNames);
        });
        return changes.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .concatMapMaybe(any -> io.reactivex.Maybe.fromCallable(callable));
    }

    public static <T> Single<T> createSingle(Callable<T> callable) {
        return Single.fromCallable(callable).subscribeOn(Schedulers.io());
    }
}
