/*
 * Helpers that move RxJava work onto the io scheduler and deliver its outcome on the Android main
 * thread.
 */
package app.core;

import app.util.Logger;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public class RxUtils {
    /**
     * subscribeOn moves subscription and upstream work onto io, and observeOn delivers every
     * observer callback on the main thread.
     */
    public static <T> void subscribeAsync(Observable<T> observable, Observer<T> observer){
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Runs the runnable on an io thread, then calls action on the main thread after completion,
     * with a null action replaced by a no-op. An exception from the runnable goes to
     * Functions.ON_ERROR_MISSING, which hands it to RxJavaPlugins' error handler.
     */
    public static void runOnIoThread(final Runnable runnable, Action action) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                runnable.run();
                emitter.onComplete();
                // This log line runs on the io thread after onComplete has been emitted, so it can
                // print after action has started.
                Logger.log("CheckResult runnable.run()");
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Functions.emptyConsumer(),
                        Functions.ON_ERROR_MISSING,
                        action == null ? Functions.EMPTY_ACTION : action);
    }
}
