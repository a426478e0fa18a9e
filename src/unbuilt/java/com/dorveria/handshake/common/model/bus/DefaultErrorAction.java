package com.dorveria.handshake.common.model.bus;

/* package */ final class DefaultErrorAction implements p.n.b<Throwable> {
    /**
     * Discards every throwable without logging.
     */
    @Override
    public void call(Throwable throwable) {
    }
}
