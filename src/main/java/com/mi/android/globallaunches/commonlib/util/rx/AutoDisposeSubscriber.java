package com.mi.android.globallaunches.commonlib.util.rx;

/**
 * Adds itself to the given disposable container when it starts. The
 * onXXX callbacks do nothing.
 *
 * @param <T> the received value type
 */
public class AutoDisposeSubscriber<T> extends io.reactivex.observers.DisposableObserver<T> {

    /**
     * Caller-owned container; this class adds itself to it but never clears or disposes it.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables;

    public AutoDisposeSubscriber(io.reactivex.disposables.CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    @Override
    public void onStart() {
        // The superclass start step runs before this subscriber is handed to the container.
        super.onStart();
        disposables.add(this);
    }

    @Override
    public void onNext(T t) {

    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
