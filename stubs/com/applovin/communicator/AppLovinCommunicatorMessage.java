// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk), whose published versions lack the members called here.
package com.applovin.communicator;

import android.os.Bundle;

/** A message on a communicator topic; its data is a Bundle. */
public class AppLovinCommunicatorMessage {
    /** Version of the message format (an obfuscated field the code reads to check the library). */
    public static final String b = "1";

    private final Bundle messageData;
    private final String topic;

    public AppLovinCommunicatorMessage(Bundle messageData, String topic) {
        this.messageData = messageData;
        this.topic = topic;
    }

    public Bundle getMessageData() { return messageData; }

    public String getTopic() { return topic; }
}
