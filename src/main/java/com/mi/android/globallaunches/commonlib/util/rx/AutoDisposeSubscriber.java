package com.mi.android.globallaunches.commonlib.util.rx;

/**
 * Adds itself to the given disposable container when it starts. The
 * onXXX callbacks do nothing.
 *
 * @param <T> the received value type
 */
public class AutoDisposeSubscriber<T> extends io.reactivex.c.a_2<T> {

    /**
     * Caller-owned container; this class adds itself to it but never clears or disposes it.
     */
    private final io.reactivex.disposables.a_2 disposables;

    public AutoDisposeSubscriber(io.reactivex.disposables.a_2 disposables) {
        this.disposables = disposables;
    }

    @Override
    public void a() {
        // The superclass start step runs before this subscriber is handed to the container.
        super.a();
        disposables.a(this);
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
