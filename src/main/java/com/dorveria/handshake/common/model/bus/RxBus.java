package com.dorveria.handshake.common.model.bus;

public final class RxBus {

    private final rx.subjects.Subject<Object, Object> subject = new rx.subjects.SerializedSubject<>(rx.subjects.PublishSubject.create());

    private static RxBus getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The single instance is built when this holder class first loads.
     */
    private static final class SingletonHolder {
        private static final RxBus INSTANCE = new RxBus();
    }

    private RxBus() {
    }

    public static <T> void post(T event) {
        // Holding the class lock keeps concurrent posts from emitting at the same time.
        synchronized (RxBus.class) {
            getInstance().subject.onNext(event);
        }
    }

    public static <T> rx.Observable<T> observe(final Class<T> eventType) {
        return getInstance().subject.ofType(eventType).asObservable().observeOn(
                rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    public static <T> rx.Observable<T> toObservable(Class<T> eventType) {
        return observe(eventType);
    }
}
