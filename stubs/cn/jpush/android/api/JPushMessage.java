// Stand-in for JPush cn.jpush.android.api.JPushMessage: the JPush Android SDK is not served by Maven and
// cannot run here. The result of an alias or tag request, as JPushMessageReceiver gets it.
package cn.jpush.android.api;

import java.util.Set;

public class JPushMessage {
    private String alias;
    private Set<String> tags;
    private int errorCode;
    private int sequence;

    public String getAlias() { return alias; }

    public Set<String> getTags() { return tags; }

    public int getErrorCode() { return errorCode; }

    public int getSequence() { return sequence; }
}
