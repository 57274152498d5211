// Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform), which is not served here.
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
    public static class Builder {
        public Builder(Context context) {}

        public Builder addTestDeviceHashedId(String hashedId) { return this; }

        public ConsentDebugSettings build() { return new ConsentDebugSettings(); }
    }
}
