// Stand-in for MSA OAID com.bun.miitmdid.core.JLibrary: the MSA SDK is not served by Maven and ships
// native code. Only the static context field the app reads; nothing in this build sets it, so it stays
// null unless the application assigns it.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static Context context;
}
