/*
 * Lazily created singleton that forwards tag and alias settings to JPush using an application
 * context stored by init. The context is held weakly, so setTags and setAlias do nothing before
 * init or after the context has been collected. Null arguments are also ignored.
 */
package com.dorveria.handshake.push;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.lang.ref.WeakReference;
import java.util.Set;

public final class PushManager  {
    private WeakReference<Context> contextRef;

    private Context getContext() {
        if (contextRef == null) {
            return null;
        }
        return contextRef.get();
    }

    /* ------ Static Factory ------ */

    public static PushManager getInstance() {
        // The holder class is initialized on the first call here, and JVM class initialization
        // creates the instance exactly once, even across threads.
        return InstanceHolder.instance;
    }

    /* ------ Private Constructor ------ */

    private PushManager() {
        return;
    }

    public void init(Context context) {
        // Storing the application context rather than the caller's avoids keeping an activity
        // reachable.
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    public void setTags(Set<String> tags) {
        if (tags == null) {
            return;
        }
        Context context = getContext();
        if (context != null) {
            // 10001 is the sequence number of the tag request
            JPushInterface.setTags(context, 10001, tags);
        }
    }

    public void setAlias(String alias) {
        if (alias == null) {
            return;
        }
        Context context = getContext();
        if (context != null) {
            // 10002 is the sequence number of the alias request
            JPushInterface.setAlias(context, 10002, alias);
        }
    }

    /* ------ Instance Holder ------ */

    private static final class InstanceHolder {
        private static final PushManager instance = new PushManager();
    }
}
