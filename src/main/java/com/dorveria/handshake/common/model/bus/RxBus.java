package com.dorveria.handshake.common.model.bus;

public final class RxBus {

    private final rx.subjects.Subject<Object, Object> subject = new rx.subjects.SerializedSubject<>(rx.subjects.PublishSubject.create());

    /** The last event of each type posted with postSticky. */
    private final java.util.Map<Class<?>, Object> stickyEvents = new java.util.concurrent.ConcurrentHashMap<>();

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

    /**
     * Like post, and the event is also kept: observers that subscribe later receive the last
     * sticky event of their type first.
     */
    public static <T> void postSticky(T event) {
        getInstance().stickyEvents.put(event.getClass(), event);
        post(event);
    }

    public static <T> rx.Observable<T> observe(final Class<T> eventType) {
        rx.Observable<T> events = getInstance().subject.ofType(eventType).asObservable();
        Object sticky = getInstance().stickyEvents.get(eventType);
        if (sticky != null) {
            events = events.startWith(eventType.cast(sticky));
        }
        return events.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    public static <T> rx.Observable<T> toObservable(Class<T> eventType) {
        return observe(eventType);
    }
}
