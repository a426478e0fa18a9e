/*
 * Holds integer layout resource IDs for the expandable big-image, big-text and picture-only push
 * notifications.
 */
package com.dorveria.third.huanxinpush;

public final class R$layout {
    private R$layout() {
    }

    public static final int push_expandable_big_image_notification = 2131493621;
    public static final int push_expandable_big_text_notification = 2131493622;
    public static final int push_pure_pic_notification = 2131493624;
}
