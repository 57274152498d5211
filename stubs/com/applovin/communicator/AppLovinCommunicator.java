// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk), whose published versions lack the members called here.
package com.applovin.communicator;

import android.content.Context;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Topic-based message bus between AppLovin components. No AppLovin mediation runs in this app,
 * so nothing publishes; subscriptions are kept per topic.
 */
public class AppLovinCommunicator {
    /** Library version (an obfuscated field the code reads to check the library). */
    public static final String g = "1";

    private static AppLovinCommunicator instance;
    private final Map<String, List<AppLovinCommunicatorSubscriber>> subscribers = new ConcurrentHashMap<>();

    public static synchronized AppLovinCommunicator getInstance() {
        if (instance == null) instance = new AppLovinCommunicator();
        return instance;
    }

    public static AppLovinCommunicator getInstance(Context context) { return getInstance(); }

    public void subscribe(AppLovinCommunicatorSubscriber subscriber, String topic) {
        List<AppLovinCommunicatorSubscriber> list = subscribers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>());
        if (!list.contains(subscriber)) list.add(subscriber);
    }

    public void unsubscribe(AppLovinCommunicatorSubscriber subscriber, String topic) {
        List<AppLovinCommunicatorSubscriber> list = subscribers.get(topic);
        if (list != null) list.remove(subscriber);
    }
}
