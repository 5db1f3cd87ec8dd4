/*
 * Observer for the tests: it keeps the last value or error a request delivered, so a test can poll
 * done() until one arrives.
 */
package testutil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** An observer that keeps what a request answered. */
public class Capture<T> implements Observer<T> {

    /**
     * Volatile because the callbacks may run on another thread than the test that reads these
     * fields.
     */
    public volatile T value;
    public volatile Throwable error;

    public boolean done() {
        return value != null || error != null;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        value = t;
    }

    @Override
    public void onError(Throwable e) {
        error = e;
    }

    @Override
    public void onComplete() {
    }
}
