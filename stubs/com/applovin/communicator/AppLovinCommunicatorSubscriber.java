// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk), whose published versions lack the members called here.
package com.applovin.communicator;

public interface AppLovinCommunicatorSubscriber {
    String getCommunicatorId();

    void onMessageReceived(AppLovinCommunicatorMessage message);
}
