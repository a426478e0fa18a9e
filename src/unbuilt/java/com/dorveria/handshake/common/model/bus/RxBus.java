package com.dorveria.handshake.common.model.bus;

public final class RxBus {

    private final p.s.c<Object, Object> subject = new p.s.b<>(p.s.a.g());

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

    public static <T> p.e_2<T> observe(final Class<T> eventType) {
        return getInstance().subject.b(eventType).a().a(
                p.m.b.a.b());
    }
}
