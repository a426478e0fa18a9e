package com.dorveria.handshake.mentorold;

import com.dorveria.handshake.payment.PaymentApiClient;

/**
 * Feature code's handle on the old account service, whose base URL EnvironmentSwitcher stores as
 * current_mentor_old_base_url: services come from the configured PaymentApiClient.
 */
public final class MentoroldNetManager {

    public static MentoroldNetManager getInstance() {
        return InstanceHolder.instance;
    }

    public static MentoroldNetManager get() {
        return getInstance();
    }

    public static MentoroldNetManager api() {
        return getInstance();
    }

    private MentoroldNetManager() {
    }

    public <T> T create(Class<T> service) {
        return PaymentApiClient.getInstance().createService(service);
    }

    public <T> T getService(Class<T> service) {
        return create(service);
    }

    private static final class InstanceHolder {
        private static final MentoroldNetManager instance = new MentoroldNetManager();
    }
}
