/*
 * Holds integer view ID constants: the em_notification_ names cover title, content, date, icon and
 * style, and the em_bigview_ names a text and an image view.
 */
package com.dorveria.third.huanxin;

public final class R$id {
    private R$id() {
    }

    public static final int em_bigview_TextView= 2131296670;
    public static final int em_bigview_imageView = 2131296671;
    public static final int em_notification_content = 2131296672;
    public static final int em_notification_date = 2131296673;
    public static final int em_notification_icon = 2131296674;
    public static final int em_notification_style = 2131296675;
    public static final int em_notification_title = 2131296676;
}
