/*
 * Holds integer view ID constants for push notification layouts, grouped by name prefix: push_big_
 * for the expandable notification views and push_pure_ for the picture banner views.
 */
package com.dorveria.third.huanxinpush;

public final class R$id {
    private R$id() {
    }

    public static final int push_big_bigtext_defaultView = 2131297340;
    public static final int push_big_bigview_defaultView = 2131297341;
    public static final int push_big_defaultView = 2131297342;
    public static final int push_big_notification = 2131297343;
    public static final int push_big_notification_content = 2131297344;
    public static final int push_big_notification_date = 2131297345;
    public static final int push_big_notification_icon = 2131297346;
    public static final int push_big_notification_icon2 = 2131297347;
    public static final int push_big_notification_title = 2131297348;
    public static final int push_big_pic_default_Content = 2131297349;
    public static final int push_big_text_notification_area = 2131297350;
    /**
     * The values jump after push_big_text_notification_area, so the IDs are not consecutive across
     * the two groups; look views up through these fields, not by arithmetic on their values.
     */
    public static final int push_pure_bigview_banner = 2131297366;
    public static final int push_pure_bigview_expanded = 2131297367;
}
