/*
 * Empty final subclass that gives WXEntryImplActivity's behavior a class in the gp.wxapi package.
 */
package com.dorveria.handshake.gp.wxapi;

import com.dorveria.handshake.wxapi.WXEntryImplActivity;

public final class WXEntryActivity extends WXEntryImplActivity {
}
