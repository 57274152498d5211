// Stand-in for the JPush SDK's JPushMessage (cn.jpush.android.api): the result of an alias or tag operation.
package cn.jpush.android.api;

import java.util.Set;

public class JPushMessage {
    public Set<String> tags;

    public Set<String> getTags() {
        return tags;
    }

    @Override
    public String toString() {
        return "JPushMessage{tags=" + tags + "}";
    }
}
